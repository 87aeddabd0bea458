/*
 * Builds a scrollable welcome-style view part. createPartControl lays out a scrolled content
 * composite with an optional title image, a center composite that subclasses fill through
 * createImagesAndText, and a bottom logo label. The createImageAndText overloads add link rows.
 * Most of them fall back to the bold font and white color that createPartControl builds before it
 * calls createImagesAndText. Each link with an action stores that IAction as its href, and the
 * view, as hyperlink listener, runs it on activation. The nested BackgroundFixer repaints child
 * backgrounds from root pixels, and the help context is reapplied to the shell whenever focus is
 * set.
 */
package com.ibm.cic.common.ui.internal.views;

import com.ibm.cic.common.ui.internal.AbstractCICLabelProvider;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.CommonImages;
import com.ibm.cic.common.ui.internal.CommonUILabelProvider;
import com.ibm.cic.common.ui.internal.CommonUIUtils;
import com.ibm.cic.common.ui.internal.parts.ImageDesHyperlink;
import com.ibm.cic.common.ui.internal.wizardry.IHelpRefPage;
import com.ibm.cic.common.ui.utils.DisplayKeeper;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.views.IViewDescriptor;

/**
 * Abstract welcome view; extends {@link ViewPart} to configure
 * background images and add logo and image/text rows via a
 * {@link ScrolledComposite}
 */
public abstract class AbstractQSView extends ViewPart implements IHyperlinkListener, IHelpRefPage
{

    /**
     * Listens for Paint and Dispose on a root and all its descendants. On each paint where a
     * control's rectangle, mapped into root coordinates, has changed, it copies that area of the
     * root into a new image and makes it the control's background. Replaced images are held until
     * the next change and then disposed; everything still held, and the GC, is disposed on a
     * Dispose event.
     */
    static protected class BackgroundFixer implements Listener
    {
        /**
         * Composite whose pixels are copied and into whose coordinates every control's bounds are
         * mapped.
         */
        final Composite root;

        /**
         * Images currently set as backgrounds by this fixer; they must stay alive because
         * setBackgroundImage does not copy them.
         */
        private final Set inUseImages = new HashSet();

        /**
         * Images taken out of use, disposed at the start of the next paint that creates a new
         * image.
         */
        private final Set disposableImages = new HashSet();

        /**
         * GC on the root, created once in the constructor, reused for every copyArea and disposed
         * on the Dispose event.
         */
        private final GC rootImageGC;

        /**
         * Becomes true once the async runnable has toggled the root's background mode; both the
         * paint handler and the runnable run on the UI thread.
         */
        boolean modeRecovered;

        public BackgroundFixer(Composite parent)
        {
            root = parent;

            // The GC is created before hooking so the first paint event can already copy from the
            // root.
            rootImageGC = new GC(parent);

            // Only controls existing now are hooked; controls created later must be passed to the
            // public hookListener(Control[]).
            hookListener(root);
        }

        /**
         * Registers this listener for Paint and Dispose on the control, then recurses into every
         * child of a Composite, so a whole subtree is covered.
         */
        private void hookListener(Control control)
        {
            control.addListener(SWT.Paint, this);
            control.addListener(SWT.Dispose, this);
            if (control instanceof Composite)
            {
                for (Control element : ((Composite) control).getChildren())
                {
                    hookListener(element);
                }
            }
        }

        /**
         * Entry point for hooking controls created after this fixer was constructed.
         */
        public void hookListener(Control[] control)
        {
            for (Control element : control)
            {
                hookListener(element);
            }
        }

        /**
         * Mirror of hookListener, removing both listeners from the control and its whole subtree.
         */
        private void releaseListener(Control control)
        {
            control.removeListener(SWT.Paint, this);
            control.removeListener(SWT.Dispose, this);
            if (control instanceof Composite)
            {
                for (Control element : ((Composite) control).getChildren())
                {
                    releaseListener(element);
                }
            }
        }

        public void releaseListener(Control[] control)
        {
            for (Control element : control)
            {
                releaseListener(element);
            }
        }

        /**
         * @note there should be a way to do this without managing the images
         */
        public void handleEvent(Event event)
        {
            if (event.type == SWT.Paint)
            {
                // check if a listening control has a background image and attempt to repair it.
                final Control control = (Control) event.widget;
                // skip controls whose mapped bounds have not changed
                Rectangle lastBounds = (Rectangle) control.getData(LASTBOUNDS);

                // The control's client rectangle (0,0,w,h) is mapped into root coordinates; a
                // 100x40 control at 20,30 inside the root gives Rectangle(20,30,100,40), the exact
                // area copied below.
                Rectangle imageSection = DisplayKeeper.INSTANCE.getDisplay().map(control, root,
                        new Rectangle(0, 0, control.getSize().x, control.getSize().y));

                // Same mapped bounds means the current background still matches what lies behind
                // the control, so no new image is allocated on this paint.
                if (imageSection.equals(lastBounds))
                {
                    return;
                }

                // Images retired by earlier changes are released now, before a new one is made.
                for (Iterator iter = disposableImages.iterator(); iter.hasNext();)
                {
                    Image image = (Image) iter.next();
                    image.dispose();
                }
                disposableImages.clear();

                // update listening bounds of control

                control.setData(LASTBOUNDS, imageSection);

                // Image sized to the mapped rectangle, which equals the control's own size.
                final Image childImage = new Image(DisplayKeeper.INSTANCE.getDisplay(), imageSection.width,
                        imageSection.height);

                // GC.copyArea(Image, x, y) on a control GC copies that area of the root's screen
                // into childImage, so childImage holds the root pixels behind the control.
                rootImageGC.copyArea(childImage, imageSection.x, imageSection.y);

                // set the new image to the listening control
                // if we have an old image, add it to be disposed later.
                // Control#setBackgroundImage does not copy the image, so the application must not dispose
                // it until Control#setBackgroundImage is invoked again.
                // because of this, we need to collect all the images that we ever create,
                // and dispose them when the root control is disposed.
                //
                // see also: Control#getBackgroundImage() docs

                final Image oldImage = control.getBackgroundImage();
                // Only images this fixer created are retired; a background set elsewhere is not in
                // inUseImages, so remove returns false and that image is left alone.
                if (inUseImages.remove(oldImage))
                {
                    disposableImages.add(oldImage);
                }
                inUseImages.add(childImage);

                // The first time, setting the image is deferred into asyncExec so the mode toggle
                // runs before it.
                if (!modeRecovered)
                {
                    // the first time, toggle the root's background mode off and back on
                    // so that the display repaints the background, then set the image

                    DisplayKeeper.INSTANCE.getDisplay().asyncExec(new Runnable()
                    {
                        public void run()
                        {
                            // Several paints may queue runnables before the first one runs; the
                            // re-check makes only the first toggle the mode.
                            if (!modeRecovered)
                            {
                                // The current mode is saved so it can be restored right after
                                // switching to INHERIT_NONE.
                                int rootImageMode = root.getBackgroundMode();

                                root.setBackgroundMode(SWT.INHERIT_NONE);
                                root.setBackgroundMode(rootImageMode);
                                modeRecovered = true;

                            }
                            // Set inside the runnable so the image is applied after the mode has
                            // been restored.
                            control.setBackgroundImage(childImage);
                        }
                    });
                }
                else
                {
                    control.setBackgroundImage(childImage);
                }
                return;
            }
            else if (event.type == SWT.Dispose)
            {
                // On disposal, both the in-use and the retired images are released along with the
                // root GC.
                for (Iterator iter = inUseImages.iterator(); iter.hasNext();)
                {
                    Image image = (Image) iter.next();
                    image.dispose();
                }
                for (Iterator iter = disposableImages.iterator(); iter.hasNext();)
                {
                    Image image = (Image) iter.next();
                    image.dispose();
                }
                rootImageGC.dispose();

            }

        }

    }

    /**
     * Key under which each control's last mapped rectangle is stored with setData, compared on
     * every paint.
     */
    private static final String LASTBOUNDS = "LASTBOUNDS";//$NON-NLS-1$

    /**
     * Scrolled content composite; it also receives focus in setFocus.
     */
    private Composite top;

    /**
     * Bold font built in createPartControl, disposed with the parent, used as the default link
     * font and returned by getFont.
     */
    private Font niceFont;

    protected BackgroundFixer backgroundFixer;

    /**
     * White color used as the default link and description color; disposed with the parent.
     */
    private Color niceColor;

    /**
     * Source of link images for createImageAndText; images obtained with get are not disposed by
     * this class.
     */
    protected abstract AbstractCICLabelProvider getImageCache();

    /**
     * creates a ScrolledComposite whose content composite gets the configured background, an optional
     * product title (BiDi locales), a center composite filled by #createImagesAndText(Composite) and
     * a logo label at the bottom.
     * 
     * @param parent
     */
    public final void createPartControl(Composite parent)
    {
        DisplayKeeper.INSTANCE.getDisplay().getSystemImage(SWT.ICON_INFORMATION);

        final Font systemFont = parent.getFont();
        
        // Only the first entry's height is raised by 5, e.g. 9 becomes 14; the loop then ORs BOLD
        // into every entry, keeping its existing style bits.
        FontData[] boldFontData = systemFont.getFontData();
        boldFontData[0].setHeight(boldFontData[0].getHeight()+5);
        for (FontData fontData : boldFontData)
        {
            fontData.setStyle(fontData.getStyle()|SWT.BOLD);
        }
        niceFont = new Font(DisplayKeeper.INSTANCE.getDisplay(), boldFontData);
        
        
        niceColor = new Color(DisplayKeeper.INSTANCE.getDisplay(), 255, 255, 255);
        
        // Font and Color are OS resources, so they are released when the parent goes away; fields
        // are nulled so a second dispose call is skipped.
        parent.addDisposeListener(new DisposeListener()
        {

            public void widgetDisposed(DisposeEvent e)
            {
                if (niceFont != null)
                {
                    niceFont.dispose();
                    niceFont = null;
                }
                if (niceColor != null)
                {
                    niceColor.dispose();
                    niceColor = null;
                }
                if(commonUILabelProvider != null)
                {
                    // the view connected below, not this DisposeListener, is disconnected
                    commonUILabelProvider.disconnect(AbstractQSView.this);
                }
            }
        });

        //TODO should this be done by parent?
        ScrolledComposite scroller = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
        // Expanding in both directions plus setMinSize below makes scroll bars appear only when
        // the view is smaller than the computed content size.
        scroller.setAlwaysShowScrollBars(false);
        scroller.setExpandHorizontal(true);
        scroller.setExpandVertical(true);
       // The shared label provider is connected to this view here and disconnected in the dispose
       // listener above.
       commonUILabelProvider = CicCommonUiPlugin.getDefault().getLabelProvider();
       commonUILabelProvider.connect(this);

        top = new Composite(scroller, SWT.NONE);
        scroller.setContent(top);
        top.setLayout(new GridLayout());
        top.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // The title label exists only in BiDi locales; it is created even when no title image
        // descriptor is given and then stays empty.
        if (CommonUIUtils.runningBiDiLocale())
        {
            Label productTitle = new Label(top, SWT.NONE);
            ImageDescriptor productTitleID = getProductTitleImage();
            if (productTitleID != null)
            {
                productTitle.setImage(commonUILabelProvider.get(productTitleID));
            }
                
            GridData productTitleData = new GridData();
            productTitleData.horizontalAlignment = GridData.BEGINNING;
            productTitleData.verticalAlignment = GridData.BEGINNING;
            productTitle.setLayoutData(productTitleData);
        }
        
        // The center composite grabs spare space and centers in it, with a 20-pixel gap above.
        Composite center = new Composite(top, SWT.NONE);
        center.setLayout(new GridLayout());
        GridData centerGridData = new GridData(SWT.CENTER, SWT.CENTER, true, true);
        centerGridData.verticalIndent = 20;
        center.setLayoutData(centerGridData);
        
        // Background setup comes before the rows are built; setting INHERIT_DEFAULT afterwards
        // lets children without their own background draw the top's background image.
        configureBackgroundControl(top);
        createImagesAndText(center);

        top.setBackgroundMode(SWT.INHERIT_DEFAULT);
        // The minimum size is computed at this point, before the logo label below exists, so the
        // logo is not part of it.
        scroller.setMinSize(scroller.computeSize(SWT.DEFAULT, SWT.DEFAULT));

        Label ibmLogo = new Label(top, SWT.NONE);
        ibmLogo.setImage(commonUILabelProvider.get(CommonImages.WELCOME_IBM_LOGO));
        GridData data = new GridData();
        data.horizontalAlignment = GridData.BEGINNING;
        data.verticalAlignment = GridData.END;
        ibmLogo.setLayoutData(data);
        
        // A fixer is created only when high contrast is off and
        // CommonUIUtils.isWindowsServer2003() is true; it is created last so it hooks every
        // control already built, including the logo.
        if (!DisplayKeeper.INSTANCE.getDisplay().getHighContrast() && CommonUIUtils.isWindowsServer2003())
        {
            backgroundFixer = new BackgroundFixer(top);
        }
    }

    /**
     * installs a {@link BackgroundHandler} on the composite using #getBackgroundImageDescriptor(). override to configure the background differently.
     * @param parent
     */
    protected void configureBackgroundControl(Composite parent)
    {
        // BackgroundHandler does nothing when the first descriptor is null; with a lower-right
        // descriptor it redraws that adornment whenever the composite's size changes.
        new BackgroundHandler(parent, getBackgroundImageDescriptor(),
                getBackgroundLowerRightImageDescriptor());
    }

    /**
     * override for different image. can be null.
     * @return the background image descriptor, or null to leave the background as it was.
     */
    protected ImageDescriptor getBackgroundImageDescriptor()
    {
        return CommonImages.WELCOME_BG_BIDI;
    }

    /**
     * Null means no lower-right adornment is drawn.
     */
    protected ImageDescriptor getBackgroundLowerRightImageDescriptor()
    {
        return null;
    }

    /**
     * Null leaves the BiDi title label without an image.
     */
    protected ImageDescriptor getProductTitleImage()
    {
        return null;
    }

    /**
     * adds the image and text rows of the view
     * @param parent the center composite of the scrolled content
     */
    protected abstract void createImagesAndText(Composite parent);

    /**
     * creates an image hyperlink with a description below its text
     */
    protected final void createImageAndText(Composite parent, ImageDescriptor descr, ImageDescriptor hoverDescr, String label, Font font,
            IAction actionToRun, Color linkColor, String description, Color descriptionColor)
    {
        // The description variant uses ImageDesHyperlink with CENTER and WRAP; its description
        // font is taken from the parent.
        ImageDesHyperlink link = new ImageDesHyperlink(parent, SWT.CENTER | SWT.WRAP);
        link.setText(label);
        link.setImage(getImageCache().get(descr));
        if (hoverDescr != null)
        {
            link.setHoverImage(getImageCache().get(hoverDescr));
        }
        // Without an action the link gets no listener, href or tooltip, so activating it does
        // nothing.
        if (actionToRun != null)
        {
            link.setToolTipText(actionToRun.getToolTipText());
            link.addHyperlinkListener(this);
            link.setHref(actionToRun);
        }
        link.setFont(font);
        link.setForeground(linkColor);
        link.setDescription(description);
        link.setDescriptionFont(parent.getFont());
        link.setDescriptionColor(descriptionColor);

        // The 300-pixel width hint sets the preferred width that wrapping works against, while
        // FILL lets the link stretch horizontally.
        GridData data = new GridData(SWT.FILL, SWT.NONE, true, false);
         data.widthHint = 300;
         link.setLayoutData(data );

    }

    /**
     * creates an image hyperlink
     */
    protected final void createImageAndText(Composite parent, ImageDescriptor descr, ImageDescriptor hoverDescr, String label, Font font,
            IAction actionToRun, Color linkColor)
    {
        // Plain ImageHyperlink with no layout data, so the parent layout's defaults apply.
        ImageHyperlink link = new ImageHyperlink(parent, SWT.NONE);
        link.setText(label);
        link.setImage(getImageCache().get(descr));
        if (hoverDescr != null)
        {
            link.setHoverImage(getImageCache().get(hoverDescr));
        }
        if (actionToRun != null)
        {
            link.setToolTipText(actionToRun.getToolTipText());
            link.addHyperlinkListener(this);
            link.setHref(actionToRun);
        }
        link.setFont(font);
        link.setForeground(linkColor);
    }

    /**
     * This overload and those below fill in the bold default font and, where none is passed, the
     * white default color.
     */
    protected final void createImageAndText(Composite parent, ImageDescriptor descr, String string, IAction actionToRun)
    {
        createImageAndText(parent, descr, null, string, niceFont, actionToRun, niceColor);
    }

    protected final void createImageAndText(Composite parent, ImageDescriptor descr, ImageDescriptor hoverDescr, String string, IAction actionToRun)
    {
        createImageAndText(parent, descr, hoverDescr, string, niceFont, actionToRun, niceColor);
    }
    
    protected final void createImageAndText(Composite parent, ImageDescriptor descr, ImageDescriptor hoverDescr, String string, IAction actionToRun,
            String description)
    {
        // The white default is used for both the link text and the description.
        createImageAndText(parent, descr, hoverDescr, string, niceFont, actionToRun, niceColor, description, niceColor);
    }

    protected final void createImageAndText(Composite parent, ImageDescriptor descr, String string, IAction actionToRun, Color linkColor)
    {
        createImageAndText(parent, descr, null, string, niceFont, actionToRun, linkColor);
    }

    protected final void createImageAndText(Composite parent, ImageDescriptor descr, ImageDescriptor hoverDescr, String string, IAction actionToRun,
            Color linkColor)
    {
        createImageAndText(parent, descr, hoverDescr, string, niceFont, actionToRun, linkColor);
    }

    protected final void createImageAndText(Composite parent, ImageDescriptor descr, ImageDescriptor hoverDescr, String string, IAction actionToRun,
            Color linkColor, String description, Color desColor)
    {
        createImageAndText(parent, descr, hoverDescr, string, niceFont, actionToRun, linkColor, description, desColor);
    }

    protected abstract void logException(Exception e);

    /**
     * The help reference may have changed through setHelpRef, so it is reapplied to the shell each
     * time the view gains focus.
     */
    public void setFocus()
    {
        resetSetHelp();
        top.setFocus();
        
        
    }
   private void resetSetHelp()
   {
         // getHelpRef returns null until setHelpRef has been called.
         PlatformUI.getWorkbench().getHelpSystem().setHelp(getSite().getShell(), getHelpRef());
   }

    /**
     * Looks the id up in the workbench view registry; find returns null when no view has that id.
     */
    static final IViewDescriptor getViewDescriptor(String id)
    {
        return PlatformUI.getWorkbench().getViewRegistry().find(id);
    }

    public Font getFont()
    {
        return niceFont;
    }

    /**
     * Links built here get an IAction href and this listener only together, so the cast holds for
     * them.
     */
    public void linkActivated(HyperlinkEvent e)
    {
        IAction action = (IAction) e.getHref();
        action.run();
    }

    public void linkEntered(HyperlinkEvent e)
    {
    }

    public void linkExited(HyperlinkEvent e)
    {
    }
    /**
     * Help context id applied to the shell in setFocus.
     */
    private String helpRef;

   /**
    * Provider obtained from the plugin in createPartControl; it supplies the title and logo
    * images.
    */
   private CommonUILabelProvider commonUILabelProvider;

    public void setHelpRef(String helpRef)
    {
        this.helpRef = helpRef;
    }
    
    public String getHelpRef()
    {
        return helpRef;
    }
  
}
