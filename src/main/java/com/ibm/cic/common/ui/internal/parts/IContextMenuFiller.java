package com.ibm.cic.common.ui.internal.parts;

import org.eclipse.jface.action.IMenuManager;

/**
 * The context menu filler provides a means to add provider specific context menu items.
 */
public interface IContextMenuFiller {
	/**
	 * Build up the context menu by adding grouping and SubmenuManagers as needed.
	 * 
	 * @param mgr the menu manager whose menu is attached to the control.
	 */
	void fillContextMenu(IMenuManager mgr);
}
