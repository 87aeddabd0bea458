package com.ibm.cic.common.ui.services;

import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * This class helps you to get services that have a runtime dependency on 
 * either RAP or SWT.
 */
public class UiServices {
	
	private static IUiServices _instance = null;
	
	private UiServices() {
	}
	
	/**
	 * Lazily caches the first lookup; without a bundle context this returns null and retries on
	 * the next call.
	 */
	public static IUiServices getInstance() {
		if (_instance == null) {
			_instance = getInstanceViaDeclarativeServices();
		}
		return _instance;
	}

	private static IUiServices getInstanceViaDeclarativeServices() {
		IUiServices result = null;
		
		BundleContext bundleContext = CicCommonUiPlugin.getBundleContext();
		if (bundleContext == null) {
			// No bundle context to look the service up in
			return null;
		}
		// Looks the service up by interface name, so exactly one of the SWT or RAP bundles must
		// register it.
		ServiceReference ref = bundleContext.getServiceReference(IUiServices.class.getName());
		if (ref != null) {
			result = (IUiServices) bundleContext.getService(ref);
		}
		
		// The services must exist. 
		if (result == null) {
			// A missing implementation is a configuration error, so this fails loudly instead of
			// returning null.
			throw new RuntimeException("IUIServices implementation is missing. " + //$NON-NLS-1$
					"Check that your runtime configuration includes com.ibm.cic.common.ui.swt bundle for SWT GUI or com.ibm.cic.common.ui.rap bundle for WEB UI." +  //$NON-NLS-1$
					"\n Note, that these bundles are mutually exclusive and cannot be included at the same time."); //$NON-NLS-1$
		}
		return result;
	}
	
}
