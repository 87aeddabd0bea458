/*
 * Checks, inside the running workbench, that the plug-in is active and that its id, bundle
 * context, display and registered UI services are the very objects the static accessors hand out.
 */
package com.ibm.cic.common.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.services.IUiServices;
import com.ibm.cic.common.ui.services.UiServices;
import com.ibm.cic.common.ui.utils.DisplayKeeper;

import org.eclipse.ui.PlatformUI;
import org.junit.Test;
import org.osgi.framework.Bundle;

public class StartTest {

	@Test
	public void bundleStartsInTheWorkbench() {
		CicCommonUiPlugin plugin = CicCommonUiPlugin.getDefault();
		assertEquals(Bundle.ACTIVE, plugin.getBundle().getState());
		assertEquals("com.ibm.cic.common.ui", CicCommonUiPlugin.getPluginId());
		assertSame(plugin.getBundle().getBundleContext(), CicCommonUiPlugin.getBundleContext());
		assertSame(PlatformUI.getWorkbench().getDisplay(), DisplayKeeper.INSTANCE.getDisplay());
		// Looks the IUiServices service up through the OSGi registry by interface name, so the
		// next assertion ties the static singleton to the registered service object.
		IUiServices registered = (IUiServices) CicCommonUiPlugin.getBundleContext().getService(
				CicCommonUiPlugin.getBundleContext().getServiceReference(IUiServices.class.getName()));
		assertSame(registered, UiServices.getInstance());
	}
}
