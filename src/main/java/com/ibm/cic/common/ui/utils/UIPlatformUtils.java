/*
 * Public access to the windowing-system name from the package-private platform policy.
 */
package com.ibm.cic.common.ui.utils;

import com.ibm.cic.common.logging.Logger;

/**
 * Platform utilities for UI.
 * 
 */
public class UIPlatformUtils {
	
	static final Logger log=Logger.getLogger(UIPlatformUtils.class);

	public static String getWS(){
		return PPPlatformUtils.getPolicy().getWS();
	}
}
