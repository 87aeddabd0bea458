package com.ibm.cic.common.ui.internal.views;

import com.ibm.cic.common.ui.internal.CommonImages;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Sets a background image on a composite. If an adornment image is given, it is
 * drawn into the lower right corner of a copy of the background whenever the
 * composite's size changes; the images are disposed with the composite.
 */
public class BackgroundHandler implements DisposeListener, ControlListener, Listener
{
    private Composite parent;

    private Image backgroundImage;

    private Image adornmentImage;

    private Image image;

    /** last painted size of parent */
    private Point parentSize;

    private Point adornmentSize;

    public BackgroundHandler(Composite parent, ImageDescriptor bg, ImageDescriptor ad)
    {
        // With a null bg nothing is registered and every field stays null.
        if (bg != null)
        {
            this.parent = parent;
            parentSize = new Point(0, 0);
            backgroundImage = CommonImages.createBackgroundImage(bg);

            parent.addDisposeListener(this);
            // Without an adornment the plain background is set once; resize and paint listeners
            // are added only when composing an adornment.
            if (ad == null)
            {
                parent.setBackgroundImage(backgroundImage);
            }
            else
            {
                adornmentImage = ad.createImage();

                Rectangle bounds = adornmentImage.getBounds();
                adornmentSize = new Point(bounds.width, bounds.height);

                // Listens on the shell, not on parent; the listener is removed when parent is
                // disposed.
                parent.getShell().addControlListener(this);
                parent.addListener(SWT.Paint, this);
            }
        }

    }

    public void widgetDisposed(DisposeEvent e)
    {
        parent.getShell().removeControlListener(this);
        disposeImage(backgroundImage);
        disposeImage(adornmentImage);
        disposeImage(image);
    }

    private void disposeImage(Image im)
    {
        if (im != null && !im.isDisposed())
        {
            im.dispose();
        }
    }

    /**
     * control just resized
     * redraw itself for listeners
     */
    public void controlResized(ControlEvent e)
    {
        ((Composite) e.widget).redraw();
    }

    public void controlMoved(ControlEvent e)
    { /* paint of target takes care of moving */
    }

    /**
     * Rebuilds the composed image only when the size changes; parentSize starts at 0,0, so the
     * first paint of a sized control always builds it.
     */
    public void paintControl(Event e)
    {
        Control ctrl = (Control) e.widget;
        Point ctrlSize = ctrl.getSize();
        if (parentSize.x == ctrlSize.x && parentSize.y == ctrlSize.y)
            return;
        parentSize = ctrlSize;
        // Offsets place the adornment's bottom-right at the control's corner, e.g. 800x600 with
        // 100x40 gives 700,560; if the control is smaller, they go negative.
        int x = parentSize.x - adornmentSize.x;
        int y = parentSize.y - adornmentSize.y;

        // The earlier composed image is disposed before the new one replaces it as background.
        disposeImage(image);
        image = new Image(e.display, backgroundImage, SWT.IMAGE_COPY);
        GC imageGC = new GC(image);
        imageGC.drawImage(adornmentImage, x, y);
        imageGC.dispose();
        parent.setBackgroundImage(image);

    }

    public void handleEvent(Event event)
    {
        if (event.type == SWT.Paint)
        {
            paintControl(event);
        }

    }
}
