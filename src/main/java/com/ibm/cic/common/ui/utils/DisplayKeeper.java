/*
 * Holds one Display shared process-wide through INSTANCE; getDisplay returns null until setDisplay
 * is called.
 */
package com.ibm.cic.common.ui.utils;

import org.eclipse.swt.widgets.Display;

public class DisplayKeeper {

	public static final DisplayKeeper INSTANCE=new DisplayKeeper();
	
	private Display theDisplay=null;
	
	private DisplayKeeper(){
		
	}
	public void setDisplay(Display display){
		theDisplay=display;
	}
	
	public Display getDisplay(){
		return theDisplay;
	}
}
