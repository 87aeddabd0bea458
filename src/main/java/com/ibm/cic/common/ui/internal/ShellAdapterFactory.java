/*
 * Adapts any object to Shell by returning the plugin's time-triggered progress dialog shell; every
 * other adapter type gets null.
 */
package com.ibm.cic.common.ui.internal;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.swt.widgets.Shell;

public class ShellAdapterFactory implements IAdapterFactory {
    public Object getAdapter(Object adaptableObject, Class adapterType) {
        if (Shell.class.equals(adapterType)) {
            return CicCommonUiPlugin.getDefault().getTimeTriggeredProgressDlgShell();
        }

        return null;
    }

    public Class[] getAdapterList() {
        return new Class[] { Shell.class };
    }
}
