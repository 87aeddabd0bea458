/*
 * Contract for a breadcrumb trail control: callers set the crumb labels and the selected index,
 * choose fonts and gradient border, fill and text colors separately for the selected and
 * unselected crumbs, and get the backing SWT control to place in a layout.
 */
package com.ibm.cic.common.ui.internal.wizardry;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

/**
 * The breadcrumbs definition.
 * 
 */
public interface IWizardBreadCrumbs {
    
    public Point computeSize(int widthHint, int heightHint, boolean changed);

    public void paintControl(PaintEvent e);

    /**
     * currentCrumb is an index into crumbs that marks which crumb uses the selected font and
     * colors.
     */
    public void setCrumbs(String[] crumbs, int currentCrumb);

    public void setSelectedFont(Font font);
    
    public void setUnselectedFont(Font font);
    
    public void setSelectedBorderEndColor(Color color);
    
    public void setSelectedBorderStartColor(Color color);
    
    public void setSelectedFillEndColor(Color color);
    
    public void setSelectedFillStartColor(Color color);
    
    public void setSelectedTextColor(Color color);
    
    public void setUnselectedBorderEndColor(Color color);
    
    public void setUnselectedBorderStartColor(Color color);
    
    public void setUnselectedFillEndColor(Color color);
    
    public void setUnselectedFillStartColor(Color color);
    
    public void setUnselectedTextColor (Color color);
    
    public Control getControl();
}
