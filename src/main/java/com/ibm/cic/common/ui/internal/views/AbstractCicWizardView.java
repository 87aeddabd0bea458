/*
 * Hosts a JFace wizard inside a workbench view and acts as its container, with a title bar, a
 * scrolling page area topped by breadcrumbs, and a button bar stacked over a progress part. Back
 * and Next presses walk the page chain, skipping entry-evaluated pages that don't say stop, and
 * hand the target to showPage and updateForPage, which flip page visibility and call update to
 * refresh the title, buttons, help and page-changed listeners. Several wizards can share one view:
 * createdWizards remembers every wizard ever set, while nestedWizards is the ordered chain whose
 * pages feed the breadcrumbs and the finish cascade. Long work goes through run, which disables
 * the page and swaps in the progress part; when the job ends, a job listener restores the UI on
 * the display thread and moves on to the completion page. Closing tears down the perspective and
 * disposes every created wizard.
 */
package com.ibm.cic.common.ui.internal.views;

import com.ibm.cic.common.core.utils.JettyDataKeeper;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.CommonImages;
import com.ibm.cic.common.ui.internal.Messages;
import com.ibm.cic.common.ui.internal.SWTUtil;
import com.ibm.cic.common.ui.internal.dialogs.WrapDetailUIDErrorDialog;
import com.ibm.cic.common.ui.internal.parts.ProgressPart;
import com.ibm.cic.common.ui.internal.parts.ViewTitlePart;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizard;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizardPage;
import com.ibm.cic.common.ui.internal.wizardry.IHelpRefPage;
import com.ibm.cic.common.ui.internal.wizardry.IWizardBreadCrumbs;
import com.ibm.cic.common.ui.listeners.ICancelButtonStateListener;
import com.ibm.cic.common.ui.listeners.ICancelStatusListener;
import com.ibm.cic.common.ui.services.UiServices;
import com.ibm.cic.common.ui.utils.DisplayKeeper;
import com.ibm.cic.common.ui.wizards.ISkippableWizardPage;
import com.ibm.cic.common.ui.wizards.SkippableWizardPage;
import com.ibm.cic.eclipse.internals.dialogs.TimeTriggeredProgressMonitorDialog;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.ControlEnableState;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.IPageChangeProvider;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.layout.PixelConverter;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.forms.FormColors;

/**
 * Subclasses supply the wizard through getWizard, which createPartControl calls once. As the
 * IWizardContainer, this view is what pages and wizards call back into for showPage,
 * updateButtons, updateMessage and run.
 */
public abstract class AbstractCicWizardView extends AbstractCicView implements
        IWizardContainer, IPageChangeProvider {

    /**
     * The wizard that owns the current page. updateForPage swaps it through setWizard when a page
     * of another wizard is shown, so finish, cancel, help and title queries always reach the
     * owning wizard. It is always the last element of nestedWizards, because setWizard either
     * appends it or pops the entry after it.
     */
    private AbstractCicWizard wizard;

    /**
     * Every wizard ever passed to setWizard, with no duplicates. It is the set that receives the
     * progress part's cancel listeners and that preCloseCleanup disposes, even for wizards that
     * have since dropped out of nestedWizards.
     */
    private final ArrayList createdWizards = new ArrayList();

    /**
     * Ordered chain of active wizards; getExpandedPages concatenates their pages. Example: with
     * the chain [A, B], showing a page of A pops B and leaves [A]. Showing a page of B again then
     * appends it, giving [A, B]. A created wizard that isn't second-to-last is appended again,
     * even if it already sits further back in the chain.
     */
    private final ArrayList nestedWizards = new ArrayList();

    // ui controls

    private IWizardPage currentPage = null;

    /**
     * Shows the page title, the image and the error, warning or description message. It is rebuilt
     * on every update through updateTitleBar.
     */
    private ViewTitlePart titleArea;

    /**
     * Scrolls wizardArea. update sets its minimum size, so scroll bars appear only when the view
     * is smaller than the size the page area needs at the layout's minimum width.
     */
    private ScrolledComposite scrolledWizardArea;

    private Composite wizardArea;

    /**
     * The four descriptors are set only through the protected setters and are read when the
     * matching getter runs. The title-bar and default-page images are read while createPartControl
     * builds the controls, so these setters must run before that.
     */
    private ImageDescriptor titleBarBackgroundImageDescriptor;

    private ImageDescriptor wizardProgressBarBackgroundImageDescriptor;

    private ImageDescriptor wizardProgressLabelImageDescriptor;

    private ImageDescriptor defaultPageBackgroundImageDescriptor;

    // the button bar has two states: showing the standard buttons or showing
    // the in-wizard progress. The button area is a composite and stack layout
    // that reflects these two states.
    private StackLayout buttonAreaStack;

    // back, next, finish and cancel
    private Composite buttonBar;

    // animation and a progressive text field
    private Composite progressBar;

    /**
     * Runs jobs and tracks cancel state inside progressBar. It stays null until createButtonBar,
     * which is why setWizard and several accessors check it for null.
     */
    private ProgressPart progressPart;

    // the buttons
    private Button backButton;

    /**
     * backButton and nextButton stay null when the wizard says it doesn't need previous and next
     * buttons; updateButtons checks for that.
     */
    private Button nextButton;

    private Button finishButton;

    private Button cancelButton;

    /**
     * A ToolBar holding a single help item. Its visibility and enablement follow
     * wizard.isHelpAvailable and are refreshed whenever the active wizard changes.
     */
    protected Control helpButton;

    /**
     * Added to the view site's shell in createPartControl and removed in dispose, so Escape is
     * caught anywhere in that window.
     */
    private Listener escKeyListener;

    /**
     * waitCursor and arrowCursor are created per run in aboutToStart and disposed in stopped once
     * the job finishes.
     */
    private Cursor waitCursor;

    private Cursor arrowCursor;

    /**
     * Switched on by showCompletionPage. From then on updateButtons hides every disabled leaf
     * control in the button bar.
     */
    private boolean isHidingDisabledButtons = false;

    /**
     * One-shot flag set by backPressed and consumed by showPage. It stops showPage from
     * overwriting the target's previous-page link with the page being left. Without it, going back
     * from C to B would make C the previous page of B, and pressing Back again would bounce
     * between B and C.
     */
    private boolean isMovingToPreviousPage = false;

    /**
     * Built in the constructor so it already exists when createCancelButton attaches it. The
     * cancel button bypasses buttonPressed and reaches cancelPressed through this listener.
     */
    private final SelectionAdapter cancelListener;

    /**
     * The name handed to the progress part for the next run; setJobName can change it before run
     * is called.
     */
    private String jobName = Messages.AbstractCicWizardView_defaultJobName;

    /**
     * The status of the last finished job. finish passes it to getCompletionPage, so it stays OK
     * when no job has run.
     */
    private IStatus result = Status.OK_STATUS;

    /**
     * update reads minimumWidth from this layout to size the scrolled content. The crumbs control
     * is registered as its permanent control whenever the breadcrumbs are shown.
     */
    private final WizardAreaLayout wizardAreaLayout = new WizardAreaLayout(
            28, 6, 600, 225);

    /**
     * Listeners registered through IPageChangeProvider; firePageChanged notifies all of them after
     * every update.
     */
    private final ListenerList pageChangedListeners = new ListenerList();

    private IWizardBreadCrumbs crumbs;

    /**
     * Null until finish asks the wizard for it. Comparisons of currentPage with this field decide
     * completion-state behaviour in updateButtons, okToClose and updateWizardProgressBar.
     */
    private IWizardPage completionPage = null;

    /**
     * Holds the shell's menu bar while it is hidden, so showMenuBar(true) can put the same menu
     * back.
     */
    private Menu menuBar = null;

    /**
     * The listener for the latest run; it removes itself from the job manager when a matching job
     * ends.
     */
    private IJobChangeListener jobChangeListener = null;

    /**
     * True from runInProgressPart until a job of the matching family ends. waitForJobDone pumps
     * events until it drops back to false.
     */
    private boolean busy = false;

    /**
     * UI state saved by aboutToStart for the running job. It is cleared after stopped restores it,
     * and it stays null when the page is read-only or there is no shell.
     */
    private Object state = null;

    /**
     * Key under which aboutToStart stores the control that had focus, so stopped can give focus
     * back to it.
     */
    private static final String FOCUS_CONTROL = "focusControl"; //$NON-NLS-1$

    public AbstractCicWizardView() {
        cancelListener = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                cancelPressed();
            }
        };
    }

    @Override
    public void createPartControl(Composite parent) {
        // Runs before anything else here, because every later step asks for getToolkit().
        super.createPartControl(parent);

        // get the wizard & its pages
        AbstractCicWizard inputWizard = getWizard();

        // wizardArea and progressPart are still null at this point. Page controls therefore come
        // from createWizardArea, and cancel listeners are registered in createButtonBar rather
        // than here.
        setWizard(inputWizard);

        // Remove menu bar
        showMenuBar(false);

        // Pages must exist before createViewControls, because createWizardArea builds controls for
        // every expanded page and createButtonBar queries the wizard for its buttons and progress
        // options.
        wizard.addPages();

        // create UI controls
        createViewControls(parent);

        // install esc key

        escKeyListener = new Listener() {
            public void handleEvent(Event e) {
                if (e.detail == SWT.TRAVERSE_ESCAPE
                        && buttonAreaStack.topControl == buttonBar) {
                    // track escape only while the button bar is showing
                    cancelPressed();
                }
            }
        };
        // Escape is only acted on while the standard buttons are on top of the stack; during a run
        // the progress part owns cancelling.
        getViewSite().getShell().addListener(SWT.Traverse, escKeyListener);

        // Runs last, because the starting page needs wizardArea, the crumbs and the buttons to
        // exist before update can refresh them.
        showStartingPage();
    }

    /**
     * A single-column grid with no margins or spacing, so the title bar, page area and button bar
     * stack edge to edge. The call order below fixes that top-to-bottom order.
     */
    private void createViewControls(Composite parent) {
        Composite viewContainer = getToolkit().createComposite(parent);
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 0;
        layout.horizontalSpacing = 0;
        viewContainer.setLayout(layout);

        createTitleBar(viewContainer);

        createWizardArea(viewContainer);

        createButtonBar(viewContainer);
    }

    private void createTitleBar(Composite parent) {
        // The title link acts only when the current page is a SkippableWizardPage; for any other
        // page a click does nothing.
        titleArea = new ViewTitlePart(parent, getToolkit(), SWT.DEFAULT);
        titleArea.setBackgroundImage(getTitleBarBackgroundImage());

        // add a important link listener
        titleArea.setLinkSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (currentPage != null
                        && currentPage instanceof SkippableWizardPage) {
                    SkippableWizardPage pg = (SkippableWizardPage) currentPage;
                    pg.performLinkSelection();
                }
            }
        });
    }

    private void createWizardArea(Composite viewContainer) {
        // a scrolled composite
        scrolledWizardArea = new ScrolledComposite(viewContainer,
                SWT.V_SCROLL | SWT.H_SCROLL);
        // Adapting gives the scrolled area the toolkit's colours, so it blends with the
        // form-styled wizard area it holds.
        getToolkit().adapt(scrolledWizardArea);
        scrolledWizardArea.setAlwaysShowScrollBars(false);
        // With both expands on, the content fills the viewport until the view becomes smaller than
        // the minimum size set in update; only then do the scroll bars show.
        scrolledWizardArea.setExpandHorizontal(true);
        scrolledWizardArea.setExpandVertical(true);
        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        scrolledWizardArea.setLayout(layout);
        scrolledWizardArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
                true));

        // wizard area is child of scrolled area
        wizardArea = getToolkit().createComposite(scrolledWizardArea,
                SWT.NONE);
        wizardArea.setLayout(wizardAreaLayout);
        wizardArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // Content is set only after wizardArea has its layout, because update later calls
        // wizardArea.computeSize through this scrolled area.
        scrolledWizardArea.setContent(wizardArea);

        // install crumbs
        crumbs = UiServices.getInstance().createWizardBreadcrumbs(wizardArea);

        // one control isn't managed by layout
        wizardAreaLayout.setPermanent(crumbs.getControl());
        // Ten colours are blended from system colours; this method owns them, and the dispose
        // listener below frees them with the crumbs control. Example: createRGB(SWT.COLOR_WHITE,
        // SWT.COLOR_BLACK, 50) mixes white 255 and black 0 at 50 percent, giving about 127 per
        // channel.
        final Display display = DisplayKeeper.INSTANCE.getDisplay();
        final Color selectedTextColor = new Color(display, createRGB(
                SWT.COLOR_WHITE, SWT.COLOR_BLACK, 50));
        final Color unselectedTextColor = new Color(display, createRGB(
                SWT.COLOR_WHITE, SWT.COLOR_BLACK, 50));
        final Color selectedFillStartColor = new Color(display, createRGB(
                SWT.COLOR_WHITE, SWT.COLOR_WIDGET_BORDER, 90));
        final Color selectedFillEndColor = new Color(display, createRGB(
                SWT.COLOR_WHITE, SWT.COLOR_WIDGET_BORDER, 80));
        final Color unselectedFillStartColor = new Color(
                display,
                createRGB(SWT.COLOR_WHITE, SWT.COLOR_WIDGET_LIGHT_SHADOW, 50));
        final Color unselectedFillEndColor = new Color(
                display,
                createRGB(SWT.COLOR_WHITE, SWT.COLOR_WIDGET_LIGHT_SHADOW, 50));
        final Color selectedBorderStartColor = new Color(display, createRGB(
                SWT.COLOR_WHITE, SWT.COLOR_WIDGET_BORDER, 50));
        final Color selectedBorderEndColor = new Color(display, createRGB(
                SWT.COLOR_WHITE, SWT.COLOR_WIDGET_BORDER, 30));
        final Color unselectedBorderStartColor = new Color(
                display,
                createRGB(SWT.COLOR_WHITE, SWT.COLOR_WIDGET_NORMAL_SHADOW, 40));
        final Color unselectedBorderEndColor = new Color(
                display,
                createRGB(SWT.COLOR_WHITE, SWT.COLOR_WIDGET_NORMAL_SHADOW, 40));
        // In high-contrast mode the selected text and fill colours are passed as null instead of
        // the blended ones. The Color objects are still created above and still disposed below.
        if (!DisplayKeeper.INSTANCE.getDisplay().getHighContrast()) {
            crumbs.setSelectedTextColor(selectedTextColor);
        } else {
            crumbs.setSelectedTextColor(null);
        }
        crumbs.setUnselectedTextColor(unselectedTextColor);
        crumbs.setUnselectedFillStartColor(unselectedFillStartColor);
        crumbs.setUnselectedFillEndColor(unselectedFillEndColor);
        if (!DisplayKeeper.INSTANCE.getDisplay().getHighContrast()) {
            crumbs.setSelectedFillStartColor(selectedFillStartColor);
            crumbs.setSelectedFillEndColor(selectedFillEndColor);
        } else {
            crumbs.setSelectedFillStartColor(null);
            crumbs.setSelectedFillEndColor(null);
        }
        crumbs.setSelectedBorderStartColor(selectedBorderStartColor);
        crumbs.setSelectedBorderEndColor(selectedBorderEndColor);
        crumbs.setUnselectedBorderStartColor(unselectedBorderStartColor);
        crumbs.setUnselectedBorderEndColor(unselectedBorderEndColor);
        // Tying disposal to the crumbs control frees the colours exactly when the breadcrumbs go
        // away, because nothing else holds them.
        crumbs.getControl().addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                dispose(selectedTextColor);
                dispose(unselectedTextColor);
                dispose(selectedFillStartColor);
                dispose(selectedFillEndColor);
                dispose(unselectedFillStartColor);
                dispose(unselectedFillEndColor);
                dispose(selectedBorderStartColor);
                dispose(selectedBorderEndColor);
                dispose(unselectedBorderStartColor);
                dispose(unselectedBorderEndColor);
            }

            private void dispose(Resource resource) {
                if (resource != null) {
                    resource.dispose();
                }
            }
        });
        // The crumbs stretch across the area but don't grab extra height, leaving vertical space
        // to the page.
        GridData crumbsData = new GridData(SWT.FILL, SWT.BEGINNING, true,
                false);
        crumbs.getControl().setLayoutData(crumbsData);

        // create pages in lock-step
        createPageControls(wizardArea);

    }

    /*
     * Returns the RGB value made from an opacity percentage blend of the
     * background and foreground values
     * 
     * @param foreground the foreground SWT color constant
     * 
     * @param background the background SWT color constant
     * 
     * @param percentOpacity the opacity of the RGB, 100 would be all
     * foreground, no background
     * 
     * @return RGB of the blend
     */
    private RGB createRGB(final int foreground, final int background,
            final int percentOpacity) {
        // FormColors.blend weights its first RGB by percentOpacity percent and its second by the
        // rest. The first argument here is therefore the one that opacity measures. Example:
        // createRGB(WHITE, WIDGET_BORDER, 90) is 90 percent white and 10 percent border colour.
        return FormColors.blend(DisplayKeeper.INSTANCE.getDisplay()
                .getSystemColor(foreground).getRGB(), DisplayKeeper.INSTANCE
                .getDisplay().getSystemColor(background).getRGB(),
                percentOpacity);
    }

    /**
     * Runs on setup and again whenever a new wizard joins the chain. It visits every expanded page
     * of all nested wizards, not just the new ones, so a page already prepared gets the same
     * treatment again. Only pages whose control exists are touched.
     */
    private void createPageControls(Composite parent) {
        wizard.createPageControls(parent);

        IWizardPage[] pages = getExpandedPages();
        for (IWizardPage page : pages) {
            if (page.getControl() != null) {
                // Pages may be sash forms rather than plain composites;
                // sash forms are not adapted to the toolkit.
                Composite pageComposite = (Composite) page.getControl();
                // A page's own background image is kept. Otherwise the view's default page image
                // is applied, and only when there isn't one is the composite adapted to the
                // toolkit.
                if (pageComposite.getBackgroundImage() == null) {
                    Image image = getDefaultPageBackgroundImage();
                    if (image != null) {
                        pageComposite.setBackgroundImage(image);
                    } else {
                        if (!(pageComposite instanceof SashForm)) {
                            adapt(pageComposite);
                        }
                    }
                }
                // INHERIT_FORCE makes every child draw over the page background or image instead
                // of its own background.
                pageComposite.setBackgroundMode(SWT.INHERIT_FORCE);
                // Every page starts hidden; showStartingPage or updateForPage makes one visible at
                // a time.
                page.getControl().setVisible(false); // initializes
            }
        }
    }

    /**
     * The button area is a stack with two layers, the standard buttons and the progress part, and
     * buttonBar starts on top. run and the job listener swap the top layer.
     */
    protected void createButtonBar(Composite parent) {
        // container composite that supports stacked layout with ui stack
        Composite buttonArea = getToolkit().createComposite(parent);
        buttonArea.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
                false));
        buttonAreaStack = new StackLayout();
        buttonArea.setLayout(buttonAreaStack);

        // standard button bar
        buttonBar = getToolkit().createComposite(buttonArea, SWT.NONE);
        buttonAreaStack.topControl = buttonBar;

        // progress bar
        progressBar = getToolkit().createComposite(buttonArea);
        // The download and suspend flags come from the wizard that is active at this moment; later
        // wizards don't change how the progress part was built.
        progressPart = new ProgressPart(getToolkit(), progressBar, this,
                wizard.hasDownloadActivities(), wizard.isDisplaySuspend());
        progressBar.setBackgroundMode(SWT.INHERIT_DEFAULT);
        // Registers the progress part with every wizard created so far. Wizards added later get it
        // directly in setWizard, because progressPart is non-null by then.
        registerCancelStatusListener(progressPart);
        registerCancelButtonStateListener(progressPart);

        // Margins and spacing are given in dialog units, so the button bar scales with the
        // parent's font.
        PixelConverter pc = new PixelConverter(parent);

        GridLayout layout = new GridLayout();
        // Starts at one column, which the spacer fills. Each helper that adds another control
        // increments numColumns, so everything lands in one row. Example: help +1 gives 2,
        // back/next composite +1 gives 3, finish +1 gives 4, cancel +1 gives 5, matching the five
        // children.
        layout.numColumns = 1;
        layout.makeColumnsEqualWidth = false;
        layout.marginWidth = pc.convertHorizontalDLUsToPixels(7);
        layout.marginHeight = pc.convertVerticalDLUsToPixels(7);
        layout.horizontalSpacing = pc.convertHorizontalDLUsToPixels(4);
        layout.verticalSpacing = pc.convertVerticalDLUsToPixels(4);
        buttonBar.setLayout(layout);
        buttonBar.setFont(parent.getFont());

        createButtonsForButtonBar(buttonBar);
    }

    /**
     * Register the cancel status listener for the wizard and all its nested
     * wizards.
     * 
     * @param listener
     */
    private void registerCancelStatusListener(ICancelStatusListener listener) {
        // Only AbstractCicWizard instances can take the listener; other IWizard types in
        // createdWizards are skipped.
        if (createdWizards == null || createdWizards.isEmpty()) {
            return;
        }
        for (int i = 0; i < createdWizards.size(); i++) {
            IWizard createdWizard = (IWizard) createdWizards.get(i);
            if (createdWizard instanceof AbstractCicWizard) {
                ((AbstractCicWizard) createdWizard)
                        .addCancelStatusListener(listener);
            }
        }
    }

    /**
     * Register the cancel button state listener for the wizard and all its
     * nested wizards.
     * 
     * @param listener
     */
    private void registerCancelButtonStateListener(
            ICancelButtonStateListener listener) {
        // Same walk as registerCancelStatusListener, for the cancel button state listener.
        if (createdWizards == null || createdWizards.isEmpty()) {
            return;
        }
        for (int i = 0; i < createdWizards.size(); i++) {
            IWizard createdWizard = (IWizard) createdWizards.get(i);
            if (createdWizard instanceof AbstractCicWizard) {
                ((AbstractCicWizard) createdWizard)
                        .addCancelButtonStateListener(listener);
            }
        }
    }

    // The help button (a toolbar) sits in line with the other buttons,
    // taking one more column of the button bar's GridLayout.
    private ToolBar createHelpImageButton(Composite parent, final Image image) {
        // NO_FOCUS keeps the help toolbar out of keyboard focus; its one column is added to the
        // parent grid here.
        ToolBar toolBar = new ToolBar(parent, SWT.FLAT | SWT.NO_FOCUS);
        toolBar.setBackground(parent.getBackground());
        ((GridLayout) parent.getLayout()).numColumns++;

        GridData data = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
        toolBar.setLayoutData(data);

        // show hand cursor
        final Cursor cursor = new Cursor(
                DisplayKeeper.INSTANCE.getDisplay(), SWT.CURSOR_HAND);
        toolBar.setCursor(cursor);
        // Cursor needs to be explicitly disposed
        toolBar.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                cursor.dispose();
            }
        });

        ToolItem item = new ToolItem(toolBar, SWT.NONE);

        item.setImage(image);
        // The tooltip text comes from JFace's own resource bundle rather than this plugin's
        // messages.
        item.setToolTipText(JFaceResources.getString("helpToolTip")); //$NON-NLS-1$
        // Clicks go straight to helpPressed; the help button never passes through buttonPressed.
        item.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                helpPressed();
            }
        });

        return toolBar;
    }

    /**
     * Creates the buttons for this wizard's button bar.
     * <p>
     * The default implementation of this framework method creates a help
     * button and the standard Back, Next, Finish, and Cancel buttons.
     * Subclasses may override.
     * </p>
     * 
     * @param bar
     *            the parent control
     */
    protected void createButtonsForButtonBar(Composite bar) {
        // A new Image is created for each button bar and freed by the dispose listener below, so
        // it lives exactly as long as the help button.
        final Image image = CommonImages.DESC_HELP_ELCL.createImage();
        helpButton = createHelpImageButton(bar, image);
        helpButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
                false));
        helpButton.addDisposeListener(new DisposeListener() {

            public void widgetDisposed(DisposeEvent e) {
                // Image needs to be explicitly disposed
                if (image != null) {
                    image.dispose();
                }
            }

        });
        // Reflects only the wizard that is active now; updateForPage re-evaluates help when a page
        // from another wizard takes over.
        boolean helpAvailable = wizard.isHelpAvailable();
        helpButton.setVisible(helpAvailable);
        helpButton.setEnabled(helpAvailable);

        // filler so help isn't forced right
        Label spacer = getToolkit().createLabel(bar, ""); //$NON-NLS-1$
        spacer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        if (wizard.needsPreviousAndNextButtons()) {
            createPreviousAndNextButtons(bar);
        }
        // Finish is created as a non-default button; updateButtons chooses between Next and Finish
        // as the shell default later.
        finishButton = createButton(bar, IDialogConstants.FINISH_ID,
                wizard.getFinishLabel(), false);
        cancelButton = createCancelButton(bar);
    }

    /**
     * Creates the "previous" and "next" buttons in a composite that takes one
     * more column of the parent's grid layout.
     */
    private void createPreviousAndNextButtons(Composite bar) {
        // increment the number of columns in the button bar
        ((GridLayout) bar.getLayout()).numColumns++;
        Composite composite = getToolkit().createComposite(bar, SWT.NONE);
        GridLayout layout = new GridLayout();
        // Starts at zero columns because createButton increments numColumns for each button it
        // adds, which leaves exactly two columns for Back and Next.
        layout.numColumns = 0;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 0;
        composite.setLayout(layout);
        GridData data = new GridData(GridData.HORIZONTAL_ALIGN_CENTER
                | GridData.VERTICAL_ALIGN_CENTER);
        composite.setLayoutData(data);
        composite.setFont(composite.getParent().getFont());

        // Create and configure the "Back" button
        backButton = createButton(
                composite,
                IDialogConstants.BACK_ID,
                com.ibm.cic.common.ui.internal.licensePanel.Messages.Wizard_BackButtonLabel,
                false);

        // Create and configure the "Next" button
        nextButton = createButton(
                composite,
                IDialogConstants.NEXT_ID,
                com.ibm.cic.common.ui.internal.licensePanel.Messages.Wizard_NextButtonLabel,
                false);

    }

    /**
     * Creates and returns a button with the given properties.
     * <p>
     * This framework method creates a standard push button, registers for
     * selection events, and registers as a default button in the parent's
     * shell if appropriate.
     * </p>
     * <p>
     * <b>Note:</b> If replacing a pre-existing button with a new one, ensure
     * that the tab order of the new button is set to be the same in order to
     * not break keyboard navigation. Moving the control ordering can be done
     * using <code>Control.moveAbove(Control)</code> or setting the tab list in
     * the parent using <code>Composite.setTabList(Control[])</code>.
     * 
     * @param parent
     *            the parent composite
     * @param id
     *            the id of the button (see <code>IDialogConstants.*_ID</code>
     *            constants for standard dialog button ids)
     * @param label
     *            the label from the button
     * @param defaultButton
     *            <code>true</code> if the button is to be the default button,
     *            and <code>false</code> otherwise
     * 
     * @return the new button
     */
    protected Button createButton(Composite parent, final int id,
            String label, boolean defaultButton) {
        ((GridLayout) parent.getLayout()).numColumns++;
        Button button = getToolkit().createButton(parent, label, SWT.PUSH);
        button.setFont(JFaceResources.getDialogFont());
        // The id stored as widget data is what the listener reads back to dispatch in
        // buttonPressed, so buttons sharing this listener are told apart only by this value.
        button.setData(Integer.valueOf(id));
        button.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                buttonPressed(((Integer) event.widget.getData()).intValue());
            }
        });
        if (defaultButton) {
            Shell shell = parent.getShell();
            if (shell != null) {
                shell.setDefaultButton(button);
            }
        }
        // Sets a width hint on the button's layout data; createButton relies on the parent using a
        // GridLayout, as the column increment above already assumes.
        SWTUtil.setButtonDimensionHint(button);
        return button;
    }

    /**
     * Creates a Cancel button in this wizard's button bar.
     * 
     * @param parent
     *            the parent composite
     * @return the new cancel button
     */
    private Button createCancelButton(Composite parent) {
        // increment the number of columns in the button bar
        ((GridLayout) parent.getLayout()).numColumns++;
        // Cancel stores CANCEL_ID but uses cancelListener, not buttonPressed, which is why
        // buttonPressed has no cancel case. showCompletionPage later relabels this button to close
        // the view.
        Button button = getToolkit().createButton(
                parent,
                com.ibm.cic.common.ui.internal.licensePanel.Messages.Wizard_CancelButtonLabel,
                SWT.PUSH);
        button.setFont(JFaceResources.getDialogFont());
        button.setData(Integer.valueOf(IDialogConstants.CANCEL_ID));
        button.addSelectionListener(cancelListener);
        SWTUtil.setButtonDimensionHint(button);
        return button;
    }

    /**
     * Three cases. The first call, or a wizard never seen before, is remembered, appended to the
     * chain and given page controls once wizardArea exists. A known wizard that is second-to-last
     * pops the last wizard off the chain, which is how going back across a wizard boundary shrinks
     * the chain. Any other known wizard is appended again.
     */
    protected void setWizard(AbstractCicWizard newWizard) {

        wizard = newWizard;
        wizard.setContainer(this);
        // Both calls run on every switch, including a return to a known wizard, so the wizard's
        // container and toolkit always point at this view.
        wizard.setToolkit(getToolkit());

        if (!createdWizards.contains(wizard)) {
            // remember wizard so we can clean kill it later
            createdWizards.add(wizard);
            // progressPart is null during the call from createPartControl; createButtonBar covers
            // that first wizard through the registerCancel methods.
            if (progressPart != null) {
                // add the cancel listener of the new wizard
                wizard.addCancelStatusListener(progressPart);
                wizard.addCancelButtonStateListener(progressPart);
            }

            nestedWizards.add(wizard);

            // new pages need UI controls
            if (wizardArea != null) {
                // wizardArea exists only after createWizardArea, so this catches wizards that join
                // later; the first wizard's pages are built by createWizardArea itself.
                createPageControls(wizardArea);
            }
        } else {
            // jump to this wizard
            int size = nestedWizards.size();
            if (size >= 2 && nestedWizards.get(size - 2) == wizard) {
                nestedWizards.remove(size - 1);
            } else {
                nestedWizards.add(wizard);
            }
        }
    }

    /**
     * Unlike showPage, this sets no previous-page link and shows no busy cursor. If the wizard has
     * no starting page, the view stays empty and no buttons are updated.
     */
    private void showStartingPage() {
        currentPage = wizard.getStartingPage();
        if (currentPage == null) {
            return;
        }

        if (currentPage.getControl() == null) {
            currentPage.createControl(wizardArea);
            // Assert.isNotNull throws if the page's createControl failed to set a control, rather
            // than failing later on setVisible.
            Assert.isNotNull(currentPage.getControl());
        }
        currentPage.setVisible(true);

        updateWizardProgressBar();

        update();
    }

    /**
     * Links the target back to the page being left unless backPressed set the one-shot flag, which
     * is reset here so the next forward move links normally.
     */
    public void showPage(final IWizardPage page) {
        if (!isMovingToPreviousPage) {
            // set previous page
            page.setPreviousPage(currentPage);
        } else {
            isMovingToPreviousPage = false;
        }

        // Without a toolkit the update runs directly, with no busy cursor.
        if (getToolkit() == null) {
            // no toolkit yet: update without a busy indicator
            updateForPage(page);
        } else {
            BusyIndicator.showWhile(DisplayKeeper.INSTANCE.getDisplay(),
                    new Runnable() {
                        public void run() {
                            updateForPage(page);
                        }
                    });
        }
        // Runs after the page flip, because the breadcrumb position is computed from the new
        // currentPage.
        updateWizardProgressBar();
    }

    /**
     * The help context is set on the whole shell, not the page. Pages that aren't IHelpRefPage
     * leave whatever help reference was set before.
     */
    private void updateHelp() {
        // If the page is an instance of IHelpRefPage, then
        // the helpRef for the Shell is set to the page's help ref.
        if (getCurrentPage() instanceof IHelpRefPage) {
            IHelpRefPage helpRefPage = (IHelpRefPage) getCurrentPage();
            Control shell = getCurrentPage().getControl().getShell();
            IWorkbench wb = PlatformUI.getWorkbench();
            wb.getHelpSystem().setHelp(shell, helpRefPage.getHelpRef());
        }
    }

    /**
     * Update the progress bar at the top of the top (where the pages are
     * listed)
     */
    private void updateWizardProgressBar() {
        // Breadcrumbs are hidden on the completion page, when fewer than two pages exist, or when
        // the expanded page count equals the wizard's primary page count. That last case, for
        // example, hides the crumbs while no nested wizard has added pages.
        IWizardPage[] pages = getExpandedPages();
        if (currentPage == completionPage
                || pages.length < 2
                || (wizard.getPrimaryPages() != null && pages.length == wizard
                        .getPrimaryPages().length)) {
            // no progress bar; the page takes the crumbs' place, and a page created just now
            // (such as the completion page) gets its bounds
            wizardAreaLayout.setPermanent(null);
            crumbs.getControl().setVisible(false);
            wizardArea.layout(true);

        } else {
            // compact - incorporate crumbs into layout as usual
            wizardAreaLayout.setPermanent(crumbs.getControl());
            // update crumbs
            ArrayList list = new ArrayList(pages.length);
            int position = 0;
            String previousCrumbName = ""; //$NON-NLS-1$
            // Only adjacent duplicate names collapse. Example: names Install, Licenses, Licenses,
            // Summary with the third page current give crumbs Install, Licenses, Summary at
            // position 1. The third page matches the previous name, so nothing is added, and the
            // position becomes size minus 1, which is 1.
            for (IWizardPage page : pages) {
                String crumbName = page.getName();
                // if there are several pages with the same title, only show one
                if (!crumbName.equals(previousCrumbName)) {
                    list.add(crumbName);
                    previousCrumbName = crumbName;
                }
                if (currentPage == page) {
                    position = list.size() - 1;
                }
            }
            crumbs.setCrumbs((String[]) list.toArray(new String[list.size()]),
                    position);
            crumbs.getControl().setVisible(true);
            // Re-layout is needed because the crumbs may have just re-joined the layout as a
            // permanent control.
            wizardArea.setBackgroundMode(SWT.INHERIT_DEFAULT);
            wizardArea.layout(true);
        }
    }

    /**
     * Gets all pages of all nested wizards, in order.
     */
    private IWizardPage[] getExpandedPages() {
        ArrayList allPages = new ArrayList();
        for (int i = 0; i < nestedWizards.size(); i++) {
            for (IWizardPage page : ((IWizard) nestedWizards.get(i))
                    .getPages()) {
                allPages.add(page);
            }
        }
        return (IWizardPage[]) allPages
                .toArray(new IWizardPage[allPages.size()]);
    }

    /**
     * The wizard switch comes first, so the help button, title, buttons and finish logic below all
     * query the page's own wizard.
     */
    private void updateForPage(final IWizardPage page) {
        // ensure wizard reference is in sync with page
        // (multiple wizards in one pane)
        if (wizard != page.getWizard()) {
            // The cast requires every page shown here to belong to an AbstractCicWizard.
            setWizard((AbstractCicWizard) page.getWizard());
            helpButton.setVisible(wizard.isHelpAvailable());
            helpButton.setEnabled(wizard.isHelpAvailable());
        }

        // ensure controls are created
        if (page.getControl() == null) {
            page.createControl(wizardArea);
            Assert.isNotNull(page.getControl());
        }

        // flip the visible page
        IWizardPage oldPage = currentPage;
        // currentPage is reassigned before update, so the title, buttons, help and listeners all
        // see the new page.
        currentPage = page;
        currentPage.setVisible(true);
        if (oldPage != null) {
            oldPage.setVisible(false);
        }

        update();

        // tickle the page on Mac, in case it draws badly
        if (Platform.getOS().equals("macosx")) { //$NON-NLS-1$
            page.getControl().update();
        }

        // shrink the page by one pixel to force a redraw
        Point size = currentPage.getControl().getSize();
        currentPage.getControl().setSize(size.x - 1, size.y - 1);
    }

    /**
     * Only back, next, finish and help are dispatched here; cancel has its own listener, and any
     * other id is ignored.
     */
    protected void buttonPressed(int buttonId) {
        switch (buttonId) {
        case IDialogConstants.BACK_ID:
            backPressed();
            break;
        case IDialogConstants.NEXT_ID:
            nextPressed();
            break;
        case IDialogConstants.FINISH_ID:
            finishPressed();
            break;
        case IDialogConstants.HELP_ID:
            helpPressed();
            break;
        }
    }

    /**
     * Opens dynamic help for the workbench; it does nothing while no page is shown.
     */
    protected void helpPressed() {
        if (currentPage != null) {
            PlatformUI.getWorkbench().getHelpSystem().displayDynamicHelp();
        }
    }

    /**
     * Walks previous-page links and skips skippable pages whose entry evaluation isn't EVAL_STOP.
     * Example: C's previous is skippable B, which doesn't return stop, and B's previous is plain
     * A, so Back from C lands on A. A null previous link ends the walk and leaves the view on the
     * current page.
     */
    protected void backPressed() {
        IWizardPage page = currentPage;
        while (page != null) {
            page = page.getPreviousPage();
            boolean isSkippableWizardPage = page instanceof ISkippableWizardPage;
            if (!isSkippableWizardPage
                    || ((ISkippableWizardPage) page).evalPageEntry().equals(
                            ISkippableWizardPage.EvalStatus.EVAL_STOP)) {
                // page has no eval associated
                // or eval means stop
                // stop looking
                break;
            }
        }

        if (page != null && page != currentPage) {
            // Set only when a move will happen, because showPage consumes and resets it.
            isMovingToPreviousPage = true;
            if (currentPage instanceof AbstractCicWizardPage) {
                AbstractCicWizardPage pg = (AbstractCicWizardPage) currentPage;
                // The page being left is told before showPage runs, so it can react while it is
                // still current.
                pg.previousPage();
            }
            showPage(page);
        }
    }

    /**
     * Back and Next are disabled up front so repeated clicks can't advance several pages while
     * validation and lookup run. On validation failure the method stops after the error dialog, no
     * page changes and the buttons follow the page again.
     */
    public void nextPressed() {

        // disable back and next buttons to
        // prevent over-clicking the next button causing multiple pages
        boolean originalStatus = backButton.getEnabled();
        backButton.setEnabled(false);
        nextButton.setEnabled(false);

        // if the current page is not-AbstractCicWizardPage
        // its validation was processed during finishPage /
        // canFlipToNextPage.
        if (currentPage instanceof AbstractCicWizardPage) {
            try {
                AbstractCicWizardPage pg = (AbstractCicWizardPage) currentPage;
                pg.validatePage();
                pg.nextPage();
            } catch (AbstractCicWizardPage.ValidationFailed e) {
                String err = currentPage.getErrorMessage();
                // An empty or missing page error message is replaced by a generic one, so the
                // dialog never opens with no text.
                if (err == null || err.length() == 0) {
                    err = Messages.AbstractCicWizardView_unexpectedPageValidationError;
                }
                MessageDialog
                        .openError(
                                getShell(),
                                Messages.AbstractCicWizardView_validationErrorDialogTitle,
                                err);
                updateButtons();
                return;
            }
        }

        // find next page
        IWizardPage page = currentPage;
        while (page != null && canGoNext(page)) {
            page = page.getNextPage();
            boolean isSkippableWizardPage = page instanceof ISkippableWizardPage;
            if (!isSkippableWizardPage
                    || ((ISkippableWizardPage) page).evalPageEntry().equals(
                            ISkippableWizardPage.EvalStatus.EVAL_STOP)) {
                // page has no eval associated
                // or eval means stop
                // stop looking
                break;
            }

        }

        if (page == null) {
            finishPressed();
        } else if (page != currentPage) {
            showPage(page);
        } else {
            // couldn't move forward
            if ((!(page instanceof AbstractCicWizardPage) || !((AbstractCicWizardPage) page)
                    .hasInternalNavigation())
                    && page.getErrorMessage() == null) {
                nextButton.setEnabled(true);
            }
            backButton.setEnabled(originalStatus);
        }
    }

    /**
     * Pages with internal navigation always allow the walk to continue; for the others,
     * completeness decides.
     */
    private boolean canGoNext(IWizardPage page) {

        // if the page has internal navigation it
        // doesn't participate in complete dependent navigation
        if (page instanceof AbstractCicWizardPage
                && ((AbstractCicWizardPage) page).hasInternalNavigation()) {
            return true;
        }
        return page.isPageComplete();
    }

    /**
     * Only the active wizard's performFinish decides success; the earlier wizards in the chain
     * finish in finishSucceeded.
     */
    protected void finishPressed() {
        if (wizard.performFinish()) {
            finishSucceeded();
        }
    }

    /**
     * Since the active wizard is always last in nestedWizards, this finishes every earlier wizard
     * in chain order; their return values are ignored. The job listener also calls this on a
     * successful run.
     */
    public void finishSucceeded() {
        // call performFinish on all nested wizards but the last one
        for (int i = 0; i < nestedWizards.size() - 1; i++) {
            ((IWizard) nestedWizards.get(i)).performFinish();
        }

        finish();
    }

    public void finish() {
        // The completion page depends on result, so after a failed or cancelled job the wizard can
        // pick a different page.
        completionPage = wizard.getCompletionPage(result);
        showCompletionPage();
    }

    private void showCompletionPage() {

        // Set before showPage, so the update inside it already hides the disabled buttons on the
        // completion page.
        setHideDisabledButtons(true);

        if (completionPage == null) {
            // Without a completion page the view closes at once, as a normal close that may show
            // the wizard's return view.
            hardClose(false, false);
        } else {

            showPage(completionPage);

            // change cancel label to close
            cancelButton.setText(wizard.getCompletionPageFinishLabel());
            SWTUtil.setButtonDimensionHint(cancelButton);
            // A longer label may need a wider button, so the bar is laid out again.
            cancelButton.getParent().layout(); // in case re sized
        }
    }

    /**
     * A cancel close: running work is cancelled and no return view is shown.
     */
    public void cancelPressed() {

        if (okToClose(false)) {
            hardClose(true, false);
        }
    }

    /**
     * Called when the workbench closes the view; hardClose then waits for any running job instead
     * of opening a return view.
     */
    public boolean close() {

        if (okToClose(true)) {
            return hardClose(true, true);
        }

        return false;
    }

    /**
     * On the completion page closing counts as done; on any other page it counts as cancel. Before
     * any page is shown, currentPage and completionPage are both null and therefore count as
     * equal.
     */
    protected boolean okToClose(boolean promptToSave) {

        if (currentPage == completionPage) {
            return wizard.performDone();
        } else {
            return wizard.performCancel();
        }
    }

    public IWizardPage getCurrentPage() {
        return currentPage;
    }

    public void setFocus() {
        // nothing
    }

    /**
     * Called once from createPartControl; the result must not be null, because setWizard and
     * addPages use it right away.
     */
    protected abstract AbstractCicWizard getWizard();

    /**
     * Closes the whole perspective without saving or confirmation, then disposes the wizards. It
     * always returns true.
     */
    protected boolean hardClose(boolean cancel, boolean closeFromWorkbench) {
        IWorkbenchPage page = getViewSite().getPage();
        IPerspectiveDescriptor persp = page.getPerspective();

        // The menu bar comes back while the view can still reach its shell: closing the
        // perspective disposes the view, after which its site may no longer answer the shell.
        if (!closeFromWorkbench) {
            showMenuBar(true);
        }

        // close the perspective without saving and without confirmation
        page.closePerspective(persp, false, false);

        preCloseCleanup(cancel);

        // A workbench close waits for the job to finish and skips the return view and menu bar
        // steps.
        if (closeFromWorkbench) {
            waitForJobDone();
            return true;
        }

        // The return view is only asked for on a normal close; a failure to open it is logged and
        // doesn't stop the close.
        String returnViewId = null;
        if (!cancel) {
            returnViewId = wizard.getReturnViewId();
        }
        if (returnViewId != null) {
            try {
                page.showView(returnViewId);
            } catch (PartInitException e) {
                CicCommonUiPlugin.logException(e);
            }
        }
        return true;
    }

    /**
     * The runnable runs on the UI thread and keeps dispatching events until the job listener
     * clears busy. The dialog appears only if waiting lasts longer than the delay given to it.
     */
    protected void waitForJobDone() {
        IRunnableWithProgress runnable = new IRunnableWithProgress() {

            public void run(IProgressMonitor monitor) {
                monitor.beginTask("", IProgressMonitor.UNKNOWN); //$NON-NLS-1$
                while (busy) {
                    Display display = DisplayKeeper.INSTANCE.getDisplay();
                    if (display != null && !display.isDisposed()) {
                        if (!display.readAndDispatch()) {
                            display.sleep();
                        }
                    }
                }
                monitor.done();
            }
        };
        try {
            // show up the progress monitor dialog after certain period of time
            TimeTriggeredProgressMonitorDialog dialog = new TimeTriggeredProgressMonitorDialog(
                    getSite().getShell(), 800);
            dialog.run(false, false, runnable);
        } catch (InvocationTargetException e) {
            CicCommonUiPlugin.logException(e);
        } catch (InterruptedException e) {
            CicCommonUiPlugin.logException(e);
        }
    }

    /**
     * Disposes and detaches every created wizard, including ones no longer in nestedWizards. On
     * cancel the progress part is resumed before it is marked cancelled.
     */
    protected void preCloseCleanup(boolean cancel) {

        for (int i = 0; i < createdWizards.size(); i++) {
            IWizard createdWizard = (IWizard) createdWizards.get(i);
            createdWizard.dispose();
            createdWizard.setContainer(null);
        }

        if (cancel && progressPart != null) {
            // cancel the running work
            progressPart.resumeBeforeCancel();
            progressPart.setCanceled(true);
        }
    }

    /**
     * Runs through the workbench window instead of the progress part, so the page isn't disabled
     * and the buttons aren't swapped.
     */
    public void runInWorkbenchWindow(boolean fork, boolean cancelable,
            IRunnableWithProgress runnable) throws InvocationTargetException,
            InterruptedException {
        getViewSite().getWorkbenchWindow().run(fork, cancelable, runnable);
    }

    /**
     * Runs the given runnable in the progress part of this view. The
     * <code>fork</code> flag is ignored.
     * 
     * @param fork
     *            not used
     * @param cancelable
     *            <code>true</code> to make the operation cancelable, <code>false</code>
     *            otherwise
     */
    public void run(boolean fork, boolean cancelable,
            IRunnableWithProgress runnable) {
        // save and disable the page UI, unless the page is read-only
        if ((currentPage != null)
                && !((currentPage instanceof SkippableWizardPage) && ((SkippableWizardPage) currentPage)
                        .isReadOnlyPage())) {
            state = aboutToStart();
        }

        // swap button pane and wizard area pane with progress and cancel button
        if (buttonAreaStack.topControl != progressBar) {
            buttonAreaStack.topControl = progressBar;
            // ensure layout is called, else text flickers
            progressBar.getParent().layout();
        }

        // Restoring the UI and moving to the completion page is left to the job listener installed
        // in runInProgressPart, not done by this method.
        runInProgressPart(cancelable, runnable);

    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    /**
     * Runs on the display thread once the job ends. It restores the page's enablement, drops and
     * disposes both run cursors, and returns focus to the saved control when it still exists.
     * savedState must be the map from aboutToStart; the caller checks it for null.
     */
    private void stopped(Object savedState) {
        if (getShell() != null && !getShell().isDisposed()) {
            Map stateMap = (Map) savedState;
            restoreUIState(stateMap);
            if (currentPage != null) {
                currentPage.getControl().setCursor(null);
            }
            if (waitCursor != null && !waitCursor.isDisposed()) {
                waitCursor.dispose();
            }
            waitCursor = null;

            if (arrowCursor != null && !arrowCursor.isDisposed()) {
                arrowCursor.dispose();
            }
            arrowCursor = null;

            Control focusControl = (Control) stateMap.get(FOCUS_CONTROL);
            if (focusControl != null && !focusControl.isDisposed()) {
                focusControl.setFocus();
            }
        }
    }

    /**
     * Restores the enabled/disabled state of the current page.
     * 
     * @param stateMap
     *            the map returned by <code>saveUIState</code>
     */
    private void restoreUIState(Map stateMap) {
        // Only the page entry is restored; it holds the ControlEnableState captured when the run
        // started.
        Object pageValue = stateMap.get("page"); //$NON-NLS-1$
        if (pageValue != null) {
            ((ControlEnableState) pageValue).restore();
        }
    }

    /**
     * Focus is kept only when it lies in this view's shell. The page gets a wait cursor while the
     * progress bar gets an arrow cursor, so the cancel control still looks clickable. Returns null
     * without a shell, which skips restoring later.
     */
    private Object aboutToStart() {
        Map savedState = null;
        if (getShell() != null) {
            // Save focus control
            Control focusControl = DisplayKeeper.INSTANCE.getDisplay()
                    .getFocusControl();
            if (focusControl != null && focusControl.getShell() != getShell()) {
                focusControl = null;
            }
            Display display = DisplayKeeper.INSTANCE.getDisplay();
            waitCursor = new Cursor(display, SWT.CURSOR_WAIT);
            // set the new cursor over the pages.
            if (currentPage != null) {
                currentPage.getControl().setCursor(waitCursor);
            }

            arrowCursor = new Cursor(display, SWT.CURSOR_ARROW);
            progressBar.setCursor(arrowCursor);

            savedState = saveUIState();
            if (focusControl != null) {
                savedState.put(FOCUS_CONTROL, focusControl);
            }
        }
        return savedState;
    }

    /**
     * Disables the current page and saves its enabled/disabled state.
     */
    private Map saveUIState() {
        // ControlEnableState.disable records the enabled state of the page's controls before
        // disabling them, so restore puts back each one's own earlier state rather than enabling
        // everything.
        Map savedState = new HashMap(5);
        // Just save the page bits
        if (currentPage != null) {
            savedState.put("page", ControlEnableState.disable(currentPage //$NON-NLS-1$
                    .getControl()));
        }
        return savedState;
    }

    /**
     * The listener is installed before the job starts, so its end can't be missed. It reacts to
     * any job of the com.ibm.cic.common.ui family, not only the one started here.
     */
    private void runInProgressPart(boolean cancelable,
            IRunnableWithProgress runnable) {
        // listen for the end of the job to restore the UI
        jobChangeListener = new JobChangeAdapter() {
            public void done(final IJobChangeEvent event) {
                Job job = event.getJob();
                if (!job.belongsTo("com.ibm.cic.common.ui")) { //$NON-NLS-1$
                    return;
                }
                // done may run off the UI thread, so only plain fields are touched here and the UI
                // work is posted with asyncExec below. The cancel status is reset to 0.
                busy = false;
                setCancelStatus(0);

                // Removing itself makes the listener one-shot for this run.
                Job.getJobManager().removeJobChangeListener(this);
                final IStatus status = event.getResult();

                // if the UI session is gone there is no UI to update
                if (JettyDataKeeper.INSTANCE.isUISessionDestroyed()) {
                    return;
                }

                DisplayKeeper.INSTANCE.getDisplay().asyncExec(new Runnable() {

                    public void run() {
                        Shell shell = getShell();
                        if (shell == null) {
                            // window has already closed
                            return;
                        }

                        Display display = DisplayKeeper.INSTANCE.getDisplay();
                        if (display == null || display.isDisposed()) {
                            return;
                        }
                        // state is cleared after use, so a second done callback can't restore the
                        // page twice.
                        if (null != state) {
                            stopped(state);
                            state = null;
                        }

                        // swap to the buttons
                        // ensure layout is called, else text flickers
                        buttonAreaStack.topControl = buttonBar;
                        buttonBar.getParent().layout();

                        // re-show the current perspective
                        try {
                            IPerspectiveDescriptor pd = getSite().getPage()
                                    .getPerspective();
                            PlatformUI
                                    .getWorkbench()
                                    .showPerspective(pd.getId(),
                                            getSite().getWorkbenchWindow());
                        } catch (WorkbenchException e) {
                            CicCommonUiPlugin.logException(e);
                        }

                        // Stored before finish, because getCompletionPage reads result to choose
                        // the completion page.
                        result = status;
                        // matches is true when the severity is any of the given bits. Error and
                        // cancel results show a dialog unless the wizard is keeping fetched files,
                        // and then go to completion. Warnings go to completion silently. Only
                        // success runs finishSucceeded and the earlier wizards' performFinish.
                        if (status.matches(IStatus.ERROR | IStatus.CANCEL)) {
                            /* Error or cancel: report and show completion */
                            if (!wizard.isKeepFetchedFilesInvoked()) {
                                String currentJobName = job.getName();
                                String message = null;
                                String statusMessage = status.getMessage();
                                // A generic message naming the job is built only when the status
                                // carries no text of its own.
                                if (statusMessage == null
                                        || statusMessage.length() == 0) {
                                    message = NLS.bind(Messages.RunJobErrorMsg,
                                            currentJobName);
                                }

                                WrapDetailUIDErrorDialog.openError(shell,
                                        currentJobName, message, status,
                                        IStatus.ERROR | IStatus.WARNING
                                                | IStatus.CANCEL);
                            }
                            finish();
                        } else if (status.matches(IStatus.WARNING)) {
                            /* Warning: show completion */
                            finish();
                        } else {
                            /* Success */
                            finishSucceeded();
                        }
                    }
                });
            }
        };

        // Listener first, then busy, then the run, so the done callback always finds busy set.
        Job.getJobManager().addJobChangeListener(jobChangeListener);
        busy = true;
        // always remember the entering status regardless what the
        // status is before silent related actions.
        restoreConfirmCancelStatus();
        progressPart.run(cancelable, runnable, jobName);
    }

    /**
     * Update both the Current page and the banner about the current page
     */
    protected void update() {
        // Computes the height the pages need at the layout's minimum width; when the view is
        // narrower or shorter than that, the scrolled area shows scroll bars.
        Point minSize = wizardArea.computeSize(wizardAreaLayout.minimumWidth,
                SWT.DEFAULT);
        scrolledWizardArea.setMinSize(minSize);
        updateWindowTitle();
        updateTitleBar();
        updateButtons();
        updateHelp();
        
        // Listeners are notified last, so they see the title, buttons and help already updated for
        // the new page.
        fireCurrentPageChanged();
    }

    /**
     * Fires the page changed event for the new current page.
     */
    public void fireCurrentPageChanged() {
        // must update for any listeners, even if the new page is the same
        firePageChanged(new PageChangedEvent(this, getCurrentPage()));
    }

    /*
     * (non-Javadoc) Updates this wizard's window title.
     */
    public final void updateWindowTitle() {
    }

    /**
     * Updates the enabled state of this wizard's buttons appropriately.
     * Subclasses may extend.
     * 
     * @see org.eclipse.jface.wizard.IWizardContainer#updateButtons()
     */
    public void updateButtons() {
        // Nothing is updated while no page is shown, not even the layout.
        if (currentPage == null) {
            return;
        }
        // On the completion page everything but cancel is disabled, and cancel, now labelled for
        // closing, becomes the default button.
        if (currentPage == completionPage) {
            if (backButton != null) {
                backButton.setEnabled(false);
            }
            if (nextButton != null) {
                nextButton.setEnabled(false);
            }
            finishButton.setEnabled(false);
            getShell().setDefaultButton(cancelButton);
        } else {

            boolean canFlipToNextPage = false;

            // ask the wizard if it can finish
            boolean canFinish = wizard.canFinish();

            if (backButton != null) {
                // back button
                boolean hasPreviousPage = false;
                // AbstractCicWizardPage decides for itself whether Back is allowed; other pages
                // only need a previous-page link.
                if (currentPage instanceof AbstractCicWizardPage) {
                    hasPreviousPage = ((AbstractCicWizardPage) currentPage)
                            .canFlipToPreviousPage();
                } else {
                    hasPreviousPage = currentPage.getPreviousPage() != null;
                }
                backButton.setEnabled(hasPreviousPage);
            }

            if (nextButton != null) {
                // next button
                try {
                    // An exception from the page becomes an error dialog and a disabled Next. This
                    // repeats on each updateButtons call for as long as the page keeps throwing.
                    canFlipToNextPage = currentPage.canFlipToNextPage();
                } catch (Exception e) {
                    String reason = e.getMessage();
                    if (reason == null || reason.length() == 0) {
                        reason = e.toString();
                    }

                    MessageDialog
                            .openError(
                                    getShell(),
                                    Messages.CanFlipToNextPage_errorTitle,
                                    NLS.bind(Messages.CanFlipToNextPage_errorMsg,
                                            reason));
                    canFlipToNextPage = false;
                }
                nextButton.setEnabled(canFlipToNextPage);
            }

            // set the finish button on or off
            finishButton.setEnabled(canFinish);

            // if we cannot finish but may proceed, make next the default
            if (canFlipToNextPage && !canFinish) {
                getShell().setDefaultButton(nextButton);
            } else {
                getShell().setDefaultButton(finishButton);
            }
        }
        if (isHidingDisabledButtons) {
            hideDisabledButtons(buttonBar);
        }
        // The stack's parent is laid out, because hidden buttons or a changed label change the
        // row's size.
        buttonBar.getParent().layout();
    }

    /**
     * Hide the disabled buttons (under the child of composite) since too many
     * buttons may confuse the user.
     * 
     * @param composite
     */
    private void hideDisabledButtons(Composite composite) {
        // Only leaf controls are shown or hidden. Composites such as the back/next holder and the
        // help ToolBar are recursed into instead, and a ToolBar's items aren't child controls, so
        // help is left as it is. Enabled leaves such as the spacer are made visible.
        for (Control child : composite.getChildren()) {
            if (child instanceof Composite) {
                hideDisabledButtons((Composite) child);
            } else {
                child.setVisible(child.isEnabled());
            }
        }
    }

    /**
     * Updates the title bar's title and message area, based upon the current
     * wizard and current page
     */
    public void updateTitleBar() {
        // handle default page title
        String title = wizard.getDefaultPageTitle();

        if (title == null && currentPage != null) {
            title = currentPage.getTitle();
        }
        if (title == null) {
            title = ""; //$NON-NLS-1$
        }

        titleArea.setTitle(title);

        Image image = null;

        if (currentPage != null) {
            image = currentPage.getImage();
        }

        if (image == null) {
            image = wizard.getDefaultPageImage();
        }

        titleArea.setTitleImage(image);

        // update message as well
        updateMessage();
    }

    /**
     * Updates the title bar's message area, based upon the current wizard and
     * current page
     */
    public void updateMessage() {
        // handle ordinary message
        String message = null;
        int msgKind = IMessageProvider.NONE;

        if (currentPage != null) {
            msgKind = IMessageProvider.ERROR;
            message = currentPage.getErrorMessage();
            if (message == null && currentPage instanceof IMessageProvider) {
                IMessageProvider messageProviderPage = (IMessageProvider) currentPage;
                message = messageProviderPage.getMessage();
                msgKind = messageProviderPage.getMessageType();
            }
            if (message == null) {
                message = currentPage.getDescription();
                msgKind = IMessageProvider.NONE;
            }

        }
        if (message == null) {
            message = ""; //$NON-NLS-1$
        }

        titleArea.setMessageImage(msgKind);
        titleArea.setMessageText(message);

    }

    /**
     * Set whether disabled buttons should be hidden.
     * 
     * @param hide whether the disabled buttons should be hidden
     */
    protected void setHideDisabledButtons(boolean hide) {
        isHidingDisabledButtons = hide;
    }

    protected boolean isHidingDisabledButtons() {
        return isHidingDisabledButtons;
    }

    /**
     * Notifies the page changed listeners of the given event.
     */
    protected void firePageChanged(final PageChangedEvent event) {
        // Iterates a snapshot of the listeners, and SafeRunnable keeps one failing listener from
        // stopping the rest.
        Object[] listeners = pageChangedListeners.getListeners();
        for (Object listener : listeners) {
            final IPageChangedListener pageListener = (IPageChangedListener) listener;
            SafeRunnable.run(new SafeRunnable() {
                public void run() {
                    pageListener.pageChanged(event);
                }
            });
        }
    }

    /**
     * Only stores the descriptor; it takes effect when the matching getter runs. For the title bar
     * that happens during createPartControl.
     */
    protected void setTitleBarBackgroundImageDescriptor(
            ImageDescriptor descriptor) {
        titleBarBackgroundImageDescriptor = descriptor;
    }

    protected void setWizardProgressBarBackgroundImageDescriptor(
            ImageDescriptor descriptor) {
        wizardProgressBarBackgroundImageDescriptor = descriptor;
    }

    protected void setWizardProgressLabelImageDescriptor(
            ImageDescriptor descriptor) {
        wizardProgressLabelImageDescriptor = descriptor;
    }

    protected void setDefaultPageBackgroundImageDescriptor(
            ImageDescriptor descriptor) {
        defaultPageBackgroundImageDescriptor = descriptor;
    }

    public Image getTitleBarBackgroundImage() {
        return getBackgroundImage(titleBarBackgroundImageDescriptor);
    }

    public Image getWizardProgressBarBackgroundImage() {
        return getBackgroundImage(wizardProgressBarBackgroundImageDescriptor);
    }

    public Image getWizardProgressLabelImageDescriptor() {
        return getBackgroundImage(wizardProgressLabelImageDescriptor);
    }

    public Image getDefaultPageBackgroundImage() {
        return getBackgroundImage(defaultPageBackgroundImageDescriptor);
    }

    /*
     * (non-Javadoc) Method declared on IPageChangeProvider.
     */
    public Object getSelectedPage() {
        // Same as getCurrentPage; it satisfies IPageChangeProvider for page-changed listeners.
        return getCurrentPage();
    }

    /*
     * (non-Javadoc) Method declared on IPageChangeProvider.
     */
    public void addPageChangedListener(IPageChangedListener listener) {
        pageChangedListeners.add(listener);
    }

    /*
     * (non-Javadoc) Method declared on IPageChangeProvider.
     */
    public void removePageChangedListener(IPageChangedListener listener) {
        pageChangedListeners.remove(listener);
    }

    /**
     * @see org.eclipse.ui.part.ViewPart#dispose()
     */
    @Override
    public void dispose() {
        // The progress part goes first; the Escape listener is removed only while the shell still
        // exists, and the field is cleared so a later call skips it.
        if (progressPart != null) {
            progressPart.dispose();
        }

        Shell shell = getViewSite().getShell();
        if (shell != null && !shell.isDisposed()) {
            if (escKeyListener != null) {
                shell.removeListener(SWT.Traverse, escKeyListener);
                escKeyListener = null;
            }
        }
        super.dispose();
    }

    /**
     * Conceals or reveals the menu bar of this view's shell.
     * 
     * @param show
     *            use <code>true</code> to show the menu bar, and
     *            <code>false</code> to hide it
     */
    private void showMenuBar(boolean show) {
        // Acts only when the requested state differs from the shell's current one. Hiding saves
        // the current menu bar, and showing puts the saved one back and re-lays out the shell,
        // because the menu changes the client area.
        Shell shell = getShell();
        if (shell != null) {
            Menu currentMenuBar = shell.getMenuBar();
            boolean showing = currentMenuBar != null;
            if (show != showing) {
                if (show) {
                    shell.setMenuBar(menuBar);
                    shell.layout(true);
                } else {
                    menuBar = currentMenuBar;
                    shell.setMenuBar(null);
                }
            }
        }
    }

    public void removeCreatedWizard(IWizard constructedWizard) {
        // Only createdWizards is changed, so the wizard is no longer disposed at close. If
        // setWizard sees it again, it is treated as new: appended and given page controls again.
        createdWizards.remove(constructedWizard);
    }

    /**
     * Return true if a job started through run is still running.
     * 
     * @return true if a job is running, false if not
     */
    public boolean hasJobRunning() {

        // Stays true until a job of the matching family ends, as observed by the job listener.
        return busy;
    }

    /**
     * Return true if the JOB has been cancelled
     * 
     * @return true if the JOB is canceled
     */
    public boolean isCanceled() {
        // A view whose progress part hasn't been created yet always reports not cancelled.
        if (progressPart != null && progressPart.isCanceled()) {
            return true;
        }

        return false;
    }

    /**
     * 
     * Set the cancel status to confirm
     */
    public void confirmCancel() {
        // Uses progressPart without a null check, so it may only be called after createPartControl
        // has built the button bar.
        progressPart.confirmCancel();
    }

    /**
     * 
     * Get the current status about the cancel button
     */
    public int getConfirmCancelStatus() {
        // Returns -1 when no progress part exists yet; otherwise the status comes from the
        // progress part.
        if (progressPart != null) {
            return progressPart.getConfirmCancelStatus();
        }
        return -1;
    }

    /**
     * 
     * Restore the cancel status to the status that has entered into the job
     * before silent related actions
     */
    public void restoreConfirmCancelStatus() {
        if (progressPart != null) {
            progressPart.restoreConfirmCancelStatus();
        }
    }

    /**
     * Simply set the cancel status with the given status
     */
    private void setCancelStatus(int status) {
        // Called from the job listener, which only runs after runInProgressPart has used
        // progressPart, so it is non-null there.
        progressPart
                .setCancelStatus(status);
    }

    /**
     * Update the error status message with the given status message
     * 
     * @param msgStatus
     */
    public void updateErrorMessageStatus(IStatus msgStatus) {
        // Passes the status straight to the title area; updateMessage may later replace the
        // message text on the next update.
        titleArea.setErrorMessageStatus(msgStatus);
    }

    /**
     * Update the warning status message with the given status message
     * 
     * @param msgStatus
     */
    public void updateWarningMessageStatus(IStatus msgStatus) {
        titleArea.setWarningMessageStatus(msgStatus);
    }

}
