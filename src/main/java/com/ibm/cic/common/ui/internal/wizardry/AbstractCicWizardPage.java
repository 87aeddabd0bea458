package com.ibm.cic.common.ui.internal.wizardry;

import com.ibm.cic.common.ui.internal.parts.IContextMenuFiller;
import com.ibm.cic.common.ui.utils.DisplayKeeper;
import com.ibm.cic.common.ui.wizards.SkippableContainerWizardPage;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public abstract class AbstractCicWizardPage extends SkippableContainerWizardPage {

    protected FormToolkit toolkit;
    protected Map variedFonts = null;

    protected interface ISectionFiller{
		void fill(Composite sectionClient);
	}
	
    public AbstractCicWizardPage(String id, FormToolkit toolkit, String description) {
    	this(id, toolkit, null, description);
    }

    public AbstractCicWizardPage(String id, FormToolkit toolkit, String title, String description) {
    	super(id, title, null);
        setDescription(description);
        this.toolkit = toolkit;
    }
    
	// Data keys for the section title bar and its tool bar
	private static final String TITLEBAR = "titlebar";
	private static final String TOOLBAR = "toolbar";
	
	// PROTECTED: Image, resource, data, etc. tags
	protected static final String TOOLBAR_KEY = "TOOLBAR";
	protected static final String SECTION_KEY = "SECTION";

    // PROTECTED: Style constants
	protected static final int SECTION_STYLE = Section.SHORT_TITLE_BAR;

	public static class ValidationFailed extends Exception{
		public ValidationFailed(){
			super();
		}
		public ValidationFailed(String msg){
			super(msg);
		}
	}
		
    /*
     * Disposes the background image of the page control and the cached fonts.
     */
    public void dispose() {
        Control control = getControl();
        // The background image is disposed here, so an image set on the page control must not be
        // shared with other controls.
        if (control != null && !control.isDisposed() && control.getBackgroundImage() != null && !control.getBackgroundImage().isDisposed()) {
            control.getBackgroundImage().dispose();
            control.setBackgroundImage(null);
        }
        // Fonts in the cache were created by this page and must be disposed by it; they are
        // skipped if already disposed.
        if (variedFonts != null) {
            for (Iterator it = variedFonts.values().iterator(); it.hasNext();) {
                Font font = (Font) it.next();
                if (!font.isDisposed())
                    font.dispose();
            }
            // Reset to null so a later font request builds a fresh cache instead of reusing
            // disposed fonts.
            variedFonts = null;
        }
        super.dispose();
    }


    /*
     * Accessors
     */
    protected FormToolkit getToolkit() {
        return toolkit;
    }

    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // Focus is moved only after the superclass has made the page visible, since an invisible
        // control cannot take focus.
        if (visible) {
            setFocus();
        }
    }
    
    /*
     * This method is used to validate the page.
     */
    public void validatePage() throws ValidationFailed{
    }
    
    public void nextPage() {
    }

    public void previousPage() {
    }
    

    /*
     * This method creates and lays out the GUI components
     */
    public abstract void createControl(Composite parent);


    /*
     * Sets focus to the control you wish to have focus on your page.
     * Must be subclassed in your specific page.  Automatically called
     * when the page becomes visible.
     */
    protected abstract void setFocus();
    
    
    /*
     * Utility method for creating the top-level Composite of a page.
     * Params: parent - the Composite from createControl().
     * 			layout - the layout for the new composite.
     * Return value: a filling composite with the given layout that lets its
     * 					children inherit its background.
     */
    protected Composite createTop(Composite parent, GridLayout layout) {
        Composite top = new Composite(parent, SWT.NONE);
        top.setLayout(layout);
        top.setLayoutData(createFillData());
        top.setBackgroundMode(SWT.INHERIT_DEFAULT);
        return top;
    }

    /*
     * Utility method for creating a label followed by a wrapping label in a composite.
     * Returns the handle to the second label in case its value needs to
     * be changed dynamically by the caller.
     */
    protected final Label createLabelAndLabel(Composite parent, String text) {
        Label l = new Label(parent, SWT.NONE);
        l.setText(text);
        l = new Label(parent, SWT.WRAP);
        l.setLayoutData(createHorizontalFillData(SWT.NONE));
        return l;
    }


    /*
     * Utility method for creating a label and a text area in a composite using form-toolkit
     * conventions for a read-only entry box (text area that can't be edited).
     * Returns the handle to the text box in case the contents of the text box needs to
     * be changed dynamically by the caller.  Recommended for use to help with consistent
     * formatting for this type of entry box in an app.
     */
    protected final Text createLabelAndReadonlyText(Composite parent, String text) {
    	return createLabelAndReadonlyText(parent, text, 1);
    }
    
    protected final Text createLabelAndReadonlyText(Composite parent, String text, int numTextLines) {
        Text t = createLabelAndText(parent, text, numTextLines, SWT.READ_ONLY);
        // Adapting without tracking focus or keyboard gives the read-only box the form look while
        // leaving it uneditable.
        toolkit.adapt(t, false, false);
        return t;
    }

    /*
     * Utility method for creating a label and a text area in a composite for an
     * editable entry box.  Returns the handle to the text box in case
     * the caller wants to attach listeners and/or change the contents of the text box.
     * Recommended for use to help with consistent formatting for this type of entry box
     * in an app.
     */
    protected Text createLabelAndText(Composite parent, String label, int numTextLines) {
    	return createLabelAndText(parent, label, numTextLines, SWT.BORDER);
    }
    
    private Text createLabelAndText(Composite parent, String label, int numTextLines, int style) {
    	
    	// A single line, or zero or negative line counts, gives a one-line centred box; only
    	// counts above 1 give a multi-line, top-aligned box with a scroll bar.
    	boolean multiline = numTextLines > 1;
    	int valign = multiline ? SWT.TOP : SWT.CENTER;
    	
        /*
         * Add the label to the Composite (the label is immutable);
         */
        Label lbl = new Label(parent, SWT.NONE);
        lbl.setText(label);
        lbl.setLayoutData(new GridData(SWT.NONE, valign, false, false));

        /*
         * Multi-line entry boxes need SWT.MULTI and a vertical scroll bar.
         */
        if (multiline) {
            style |= SWT.MULTI | SWT.V_SCROLL;
        }

        Text text = new Text(parent, style);
        text.setLayoutData(new GridData(SWT.FILL, valign, true, false));
        
        if (multiline) {
        	// size the text box to the height of the requested number of lines
        	GC gc = new GC(text);
        	Point textSize = gc.stringExtent(" ");
        	gc.dispose();
        	GridData gd = (GridData) text.getLayoutData();
        	// Height is line height times line count plus 2 pixels of slack; for example a
        	// 15-pixel line and 4 lines give 62.
        	gd.heightHint = (textSize.y * numTextLines) + 2;
        }
        return text;
    }

    /*
     * Utility method for creating horizontal-fill layout data using intended "reasonable"
     * conventions for an interactive UI.
     */
    public GridData createHorizontalFillData(int valign) {
        return new GridData(SWT.FILL, valign, true, false);
    }

    /*
     * Utility method for creating horizontal-and-vertical fill layout data using intended
     * "reasonable" conventions for an interactive UI.
     */
    public GridData createFillData() {
        return new GridData(SWT.FILL, SWT.FILL, true, true);
    }
    

	/**
	 * Creates a scrolled composite in a 1-column layout and creates a section
	 * and section client inside of it.
	 * 
	 * @return the client for this section
	 */
    protected Composite createScrolledSectionAndClient(Composite parent, String title, Layout clientLayout, GridData clientData, ISectionFiller sectionFiller) {
    	
    	ScrolledComposite sc = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.H_SCROLL);
    	toolkit.adapt(sc);
		sc.setAlwaysShowScrollBars(false);
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
		sc.setLayout(createGridLayout(1, 0, 0, 0, 0, 0, 0));
		sc.setLayoutData(createFillData());
		
		// The section is the parent of the returned client, and it, not the client, becomes the
		// scrolled content.
		final Composite sectionClient = createSectionAndClient(sc, title, clientLayout, clientData);
		Composite section = sectionClient.getParent();
		
		// Fill the client only after the section, its client and its titlebar are all created.
		sectionFiller.fill(sectionClient);
		
		sc.setContent(section);
		// Measured after filling; once the area is smaller than this size, scroll bars appear.
		Point computedSize = section.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		sc.setMinSize(computedSize);
		
		return sectionClient;
    }
    
	/**
	 * Creates a section that is filled by the clientLayout and clientData.
	 * 
	 * @return an SWT Composite that represents the client of the section to be populated
	 */
	private Composite createSectionAndClient(Composite parent, String title, Layout clientLayout, GridData clientData) {
		Composite section = new Composite(parent, SWT.NONE);
		section.setLayout(createGridLayout(1, 0, 0, 10, 0, 10, 0));
		section.setLayoutData(createFillData());
		
		Composite sectionTitleBar = new Composite(section, SWT.NONE);
		sectionTitleBar.setLayout(createGridLayout(2, 0, 0, 0, 10, 0, 0));
		sectionTitleBar.setLayoutData(createHorizontalFillData(SWT.CENTER));
		
		// create title label
		Label sectionTitle = new Label(sectionTitleBar, SWT.NONE);
		sectionTitle.setFont(getBoldFont(parent));
		sectionTitle.setText(title);
		sectionTitle.setLayoutData(createHorizontalFillData(SWT.CENTER));
		
		// real client for the section
		Composite sectionClient = new Composite(section, SWT.NONE);
		sectionClient.setLayout(clientLayout);
		sectionClient.setLayoutData(clientData);
		
		// keep the title bar for later retrieval, see: getSectionTitleToolBar
		sectionClient.setData(TITLEBAR, sectionTitleBar);
		return sectionClient;
	}
	
	protected ToolItem createToolItemInSectionTitleBar(Composite sectionClient, int style) {
		ToolBar sectionTitleToolBar = getSectionTitleToolBar(sectionClient);
		return new ToolItem(sectionTitleToolBar, style);
	}
	
	protected ToolBar getSectionTitleToolBar(Composite sectionClient) {
		ToolBar sectionTitleToolBar = (ToolBar) sectionClient.getData(TOOLBAR);
		// The tool bar is created lazily on first request and then cached on the client, so at
		// most one exists per section.
		if (sectionTitleToolBar == null) {
			// Only clients made by createSectionAndClient carry a title bar; any other composite
			// yields null here and the tool bar cannot be created.
			Composite sectionTitleBar = (Composite) sectionClient.getData(TITLEBAR);
			sectionTitleToolBar = new ToolBar(sectionTitleBar, SWT.FLAT);
			sectionClient.setData(TOOLBAR,sectionTitleToolBar);
		}
		return sectionTitleToolBar;
	}
    
    /*
     * Utility functions returning a bold or italic variant of the font of a passed-in
     * Control, cached per control.
     * The cached font is disposed automatically upon disposal of the page.
     */
    protected Font getBoldFont(Control c) {
    	return getVariedFont(c, SWT.BOLD);
    }
    
    protected Font getItalicFont(Control c) {
    	return getVariedFont(c, SWT.ITALIC);
    }
    
    /**
     * Cached per control and style, so a control can have both a bold and an italic font.
     */
    private Font getVariedFont(Control c, int variation) {
        if (variedFonts == null) {
            variedFonts = new HashMap();
        }
        Object key = Arrays.asList(c, Integer.valueOf(variation));
        Font cached = (Font) variedFonts.get(key);
        if (cached == null) {
        	Font originalFont = c.getFont();
        	// getFontData returns copies, so changing the style here leaves the control's own font
        	// unchanged.
        	FontData[] fontDatas = originalFont.getFontData();
        	for (FontData fontData : fontDatas) {
				fontData.setStyle(fontData.getStyle() | variation);
			}
            cached = new Font(DisplayKeeper.INSTANCE.getDisplay(), fontDatas);
            variedFonts.put(key, cached);
            return cached;
        }
        return cached;
    }

	/*
	 * Utility method for creating a new GridLayout
	 */
	protected GridLayout createGridLayout(int cols, int mw, int mh, int ml, int mr,
			int mt, int mb) {
		GridLayout layout = new GridLayout(cols, false);
		layout.marginWidth = mw;
		layout.marginHeight = mh;
		layout.marginLeft = ml;
		layout.marginRight = mr;
		layout.marginTop = mt;
		layout.marginBottom = mb;
		return layout;
	}
	
	static protected void setupContextMenu(Control control, final IContextMenuFiller menuFiller) {
        MenuManager popupMenuManager = new MenuManager();
        IMenuListener listener = new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
            	menuFiller.fillContextMenu(manager);
            }
        };
        popupMenuManager.addMenuListener(listener);
        // The menu is emptied before every display and refilled by the filler, so the entries can
        // depend on the current state.
        popupMenuManager.setRemoveAllWhenShown(true);
		
        Menu menu = popupMenuManager.createContextMenu(control);
        control.setMenu(menu);
	}
	
	protected ScrolledComposite createCushionedSection(Composite parent, String title) {
		// create our own wrapper
		final Composite c = toolkit.createComposite(parent);
		c.setLayout(createGridLayout(1, 5, 0, 0, 0, 5, 0));
		c.setLayoutData(new GridData(GridData.FILL_BOTH));

		// create section
		final Section s = toolkit.createSection(c, SECTION_STYLE);
		s.setText(title);
		s.setLayoutData(new GridData(GridData.FILL_BOTH));
		s.clientVerticalSpacing = 4;
		s.marginWidth = 5;
		s.marginHeight = 5;
		final ToolBar toolBar = new ToolBar(s, SWT.FLAT);
		toolkit.adapt(toolBar, true, true);
		s.setTextClient(toolBar);

		// create scrolled client
		final ScrolledComposite client = new ScrolledComposite(s, SWT.V_SCROLL | SWT.H_SCROLL);
		toolkit.adapt(client);
		client.setAlwaysShowScrollBars(false);
		client.setExpandHorizontal(true);
		client.setExpandVertical(true);
		client.setLayout(createGridLayout(1, 0, 0, 10, 0, 0, 0));
		client.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		s.setClient(client);
		// The tool bar and section are stored on the scrolled client so callers holding only the
		// client can reach them.
		client.setData(TOOLBAR_KEY, toolBar);
		client.setData(SECTION_KEY, s);
		return client; // section is parent of this.
	}
	
	protected ScrolledComposite createResizableScrolledComposite(SashForm top) {
		ScrolledComposite sc = new ScrolledComposite(top, SWT.V_SCROLL | SWT.H_SCROLL);
		sc.setAlwaysShowScrollBars(false);
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
		sc.setLayoutData(createFillData());
		sc.setLayout(createGridLayout(1, 0, 0, 0, 0, 0, 0));
		toolkit.adapt(sc);
		return sc;
	}
	
	protected SashForm createSashForm(Composite parent) {
    	SashForm sashForm = new SashForm(parent, SWT.VERTICAL | SWT.SMOOTH);
    	sashForm.setLayoutData(createFillData());
    	sashForm.setLayout(new GridLayout());
    	toolkit.adapt(sashForm);
    	return sashForm;
    }
    
    /**
     * The widest control sets the width and the heights are summed, i.e. the controls are assumed
     * stacked vertically; for example widths 100 and 80 with heights 20 and 30 give 100 x 50.
     */
    protected org.eclipse.swt.graphics.Point calcMinSize(Control[] controls) {
		org.eclipse.swt.graphics.Point size = new org.eclipse.swt.graphics.Point(0, 0);
		for (Control c : controls) {
			org.eclipse.swt.graphics.Point s = c.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
			if (s.x > size.x) {
				size.x = s.x;
			}
			size.y += s.y;
		}
		return size;
	}
	
	protected Section createLaidOutSection(Composite parent, String title) {
		// create our own wrapper
		final Composite cushion = toolkit.createComposite(parent);
		cushion.setLayout(createGridLayout(1, 5, 0, 0, 0, 5, 0));
		cushion.setLayoutData(new GridData(GridData.FILL_BOTH));

		// create the section itself
		final Section section = toolkit.createSection(cushion, SECTION_STYLE);
		section.setText(title);
		section.setLayoutData(new GridData(GridData.FILL_BOTH));
		section.clientVerticalSpacing = 4;
		section.marginWidth = 5;
		section.marginHeight = 5;

		final ToolBar toolBar = new ToolBar(section, SWT.FLAT);
		toolkit.adapt(toolBar, true, true);
		section.setTextClient(toolBar);
		
		return section;
	}

	private void addIfEnabled(IMenuManager manager, IAction action) {
		// Disabled actions are left out of the menu rather than shown greyed.
		if (action.isEnabled()) {
			manager.add(action);
		}
	}
	
	protected void fillRightClickMenu(IMenuManager manager) {}
	
	protected void addActionGroup(IMenuManager manager, IAction[] actions) {
		int num = manager.getItems().length;
		// A separator is added only between groups: never on an empty menu and never twice in a
		// row.
		if (num > 0 && !(manager.getItems()[num - 1] instanceof Separator)) {
			manager.add(new Separator());
		}
		for (IAction action : actions) {
			addIfEnabled(manager, action);
		}
	}
	
	protected void addRightClickMenu(Composite tree) {
        MenuManager popupMenuManager = new MenuManager();
        popupMenuManager.setRemoveAllWhenShown(true);
        popupMenuManager.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
        		fillRightClickMenu(manager);
            }
        });
        Menu menu = popupMenuManager.createContextMenu(tree);
        tree.setMenu(menu);
	}
	
	/** subclasses should override and return <code>true</code> if their card does not automatically navigate back a card */
	 public boolean hasInternalNavigation() {
		 return false;
	 }
	 
	 /**
	  * Returns <code>true</code> if there is a previous page to go back to.
	  */
	 @Override
	 public boolean canFlipToPreviousPage() {
		 if (getPreviousPage() != null)
			 return true;
		 return false;
	 }

}
