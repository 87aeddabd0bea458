/*
 * Picks a per-platform policy for reporting the windowing system, where the Linux policy adds the
 * GTK version. One shared factory builds the policy through the inherited platform lookup, and
 * getPolicy casts it to the common base. The Windows policy keeps the plain Platform.getWS value.
 */
package com.ibm.cic.common.ui.utils;

import com.ibm.cic.common.core.utils.AbstractPlatformPolicyFactory;
import com.ibm.cic.common.logging.ExceptionUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.core.runtime.Platform;

class PPPlatformUtils extends AbstractPlatformPolicyFactory {
	static PPPlatformUtils m_factory = new PPPlatformUtils();

	protected Object createLinuxPolicy() {
		return new PPLinux();
	}

	protected Object createWindowsPolicy() {
		return new PPWindows();
	}

	static PPCommon getPolicy() {
		return (PPCommon) m_factory.getPlatformPolicy();
	}

	/**
	 * Inner rather than static classes, so each instance is tied to the factory that creates it.
	 */
	abstract class PPCommon {
		public String getWS() {
			return Platform.getWS();
		}
	}

	class PPWindows extends PPCommon {
		// Nothing
	};

	class PPLinux extends PPCommon {
		public String getWS() {
			String return_value = super.getWS();
			if ("gtk".equals(return_value)) { //$NON-NLS-1$
				Class os = null;
				try {
					// Looked up by name through reflection, so this class loads without the
					// GTK-specific SWT internals; any failure is logged and plain "gtk" is
					// returned.
					os = Class.forName("org.eclipse.swt.internal.gtk.GTK"); //$NON-NLS-1$
					if (os != null) {
						Method maj = os.getMethod("gtk_get_major_version"); //$NON-NLS-1$
						// Invoking with a null target calls the static method, and its int result
						// arrives boxed as an Integer.
						Integer major = ((Integer)maj.invoke(null));
						Method min = os.getMethod("gtk_get_minor_version"); //$NON-NLS-1$
						Integer minor = ((Integer)min.invoke(null));
						Method mic = os.getMethod("gtk_get_micro_version"); //$NON-NLS-1$
						Integer micro = ((Integer)mic.invoke(null));
						return_value += " "+major+"."+minor+"."+micro; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}
				} catch (ClassNotFoundException e) {
					ExceptionUtil.debugLogToReview(e);
				} catch (NoSuchMethodException e) {
					ExceptionUtil.debugLogToReview(e);
				} catch (InvocationTargetException e) {
					ExceptionUtil.debugLogToReview(e);
				} catch (IllegalAccessException e) {
					ExceptionUtil.debugLogToReview(e);
				}
			}
			return return_value;
		}
	}
};
