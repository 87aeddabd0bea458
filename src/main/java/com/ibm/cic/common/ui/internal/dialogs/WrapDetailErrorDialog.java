package com.ibm.cic.common.ui.internal.dialogs;

import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * This error dialog provides a details viewer where the text wraps.
 */
public class WrapDetailErrorDialog extends ErrorDialog {

    private boolean detailAreaCreated = false;
    private StyledText detailAreaText = null;
    private Button detailsButton;
    private IStatus status;
    /**
     * Set by both constructors; the default 65535 only holds until then.
     */
    private int displayMask = 65535;
    private Clipboard clipboard;
    private static final String NESTING_INDENT = "  "; //$NON-NLS-1$
    private static int DIALOG_DEFAULT_WIDTH = 640;

    public WrapDetailErrorDialog(Shell parentShell, String dialogTitle, String message, IStatus status, int displayMask) {
        super(parentShell, dialogTitle, message, status, displayMask);
        this.status = status;
        this.displayMask = displayMask;
    }

    public WrapDetailErrorDialog(Shell parentShell, String dialogTitle, String message, IStatus status, int displayMask, boolean showDetailAtDefault) {
        super(parentShell, dialogTitle, message, status, displayMask);
        this.status = status;
        this.displayMask = displayMask;
        this.detailAreaCreated = showDetailAtDefault;

    }

    protected void createDetailsButton(Composite parent) {
        super.createDetailsButton(parent);
        detailsButton = getButton(IDialogConstants.DETAILS_ID);
        // Here detailAreaCreated holds the showDetailAtDefault request rather than a created area,
        // so the details open with the dialog.
        if (detailAreaCreated) {
            // The details area goes in the button bar's grandparent, the dialog contents
            // composite, the same one toggleDetailsArea uses.
            createDetailsArea(detailsButton.getParent().getParent());
            detailsButton.setText(IDialogConstants.HIDE_DETAILS_LABEL);
        }
    }

    /**
     * 
     * Toggle to Details Area based on displayed state.
     */
    private void toggleDetailsArea() {
        Point windowSize = getShell().getSize();
        // The preferred size is taken before the toggle so the height delta can be computed
        // afterwards.
        Point oldSize = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);
        if (detailAreaCreated) {
            // Dispose to get back to original size.
            detailAreaText.dispose();
            detailAreaCreated = false;
            detailsButton.setText(IDialogConstants.SHOW_DETAILS_LABEL);
        } else {
            // Recreate the details
            createDetailsArea((Composite) getContents());
            detailsButton.setText(IDialogConstants.HIDE_DETAILS_LABEL);
            // The shell is laid out again before measuring so the new text widget counts in the
            // preferred size.
            getContents().getShell().layout();
        }
        // Adjust the height by the change in preferred size.
        Point newSize = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);
        // Only the height changes, by the change in preferred height, so a width the user set is
        // kept; hiding details makes the change negative.
        getShell().setSize(new Point(windowSize.x, windowSize.y + (newSize.y - oldSize.y))); 
    }

    /** Called when a button has been pressed.
     * <p>
     * The <code>Dialog</code> implementation of this framework method 
     * handles the "Show Details" (id: IDialogConstants.DETAILS_ID) button
     * specially otherwise forwards the button press to the subclass
     * by calling <code>buttonPressed</code>.
     * </p>
     * <p>
     * This implementation re-implements <code>Dialog.buttonPressed</code>.
     * </p>
     */
    protected void buttonPressed(int id) {
        // The details button is handled here and never reaches the superclass, so the wrapping
        // text area takes the place of the inherited list.
        if (id == IDialogConstants.DETAILS_ID) {
            toggleDetailsArea();
        } else {
            super.buttonPressed(id);
        }
    }

    protected void createDetailsArea(Composite parent) {
        FormToolkit toolKit = CicCommonUiPlugin.getDefault().getFormToolkit();
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.horizontalSpacing = 0;
        // Replaces the parent's layout with one column, so the text widget sits under the dialog's
        // existing rows.
        parent.setLayout(gridLayout);

        StringBuffer detailTextStringBuffer = new StringBuffer();
        populateDetailArea(detailTextStringBuffer);

        detailAreaText = new StyledText(parent, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
        detailAreaText.setText(detailTextStringBuffer.toString());
        detailAreaText.setEditable(false);

        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);

        detailAreaText.setLayoutData(gridData);

        // Listen for resize event.
        detailAreaText.addControlListener(new ControlListener() {
            public void controlMoved(ControlEvent e) {
                // Do nothing
            }

            public void controlResized(ControlEvent e) {
                showHideVerticalBar();
            }
        });

        toolKit.adapt(detailAreaText, true, true);
        Menu copyMenu = new Menu(detailAreaText);
        MenuItem copyItem = new MenuItem(copyMenu, SWT.NULL);

        copyItem.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                copyToClipboard();
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                copyToClipboard();

            }
        });
        copyItem.setText(JFaceResources.getString("copy")); //$NON-NLS-1$
        detailAreaText.setMenu(copyMenu);
        detailAreaCreated = true;
        // Set last because calculateHeight only adds the margins once detailAreaText exists.
        gridData.heightHint = calculateHeight(parent);
    }

    /**
     * Show and or Hide the vertical bar depending on whether the details are bigger than the
     * message area.
     */
    private void showHideVerticalBar() {
        if (detailAreaText != null) {
            Rectangle textBound = detailAreaText.getBounds();

            String detailString = detailAreaText.getText();
            if (detailString != null && detailString.length() > 0) {
                // The end offset is inclusive, so length - 1 covers the whole text; empty text is
                // skipped because the range would be invalid.
                Rectangle stringBound = detailAreaText.getTextBounds(0, detailString.length() - 1);
                // The vertical bar is shown only when the text is at least as tall as the widget,
                // so short details never get a scroll bar.
                if (textBound.height > stringBound.height) {
                    // Hide the vertical scroll bar if all of it is shown.
                    ScrollBar vBar = detailAreaText.getVerticalBar();
                    if (vBar != null && vBar.isVisible()) {
                        vBar.setVisible(false);
                    }
                } else {
                    // Show the vertical bar.
                    ScrollBar vBar = detailAreaText.getVerticalBar();
                    if (vBar != null && !vBar.isVisible()) {
                        vBar.setVisible(true);
                    }
                }
            }

        }
    }

    /**
     * Calculate the height of text to be displayed in the styled text widget.
     * 
     * @param comp -
     *            Composite in which the styled text is laid out.
     * @return - calculated height of the styled text in pixels.
     * 
     */
    private int calculateHeight(Composite comp) {
        int height = 0;

        GC gc = new GC(comp);
        gc.setFont(comp.getFont());
        FontMetrics fm = gc.getFontMetrics();

        int lineHeight = fm.getHeight();
        gc.dispose();
        // Ten lines high, plus ten times the top margin of the text widget; with 15-pixel lines
        // and a 2-pixel margin this gives 150 + 20 = 170 pixels.
        height = 10 * lineHeight;

        if (detailAreaText != null) {
            height += (10 * detailAreaText.getTopMargin());
        }
        return height;
    }

    /**
     * 
     * Populate the detail area with string representation of the status to be used in detail area
     * of dialog.
     * 
     * @param detailTextStringBuffer
     */
    private void populateDetailArea(StringBuffer detailTextStringBuffer) {
        // The root status message is left out (includeStatus false); that message is already shown
        // at the top of the dialog.
        populateDetailArea(detailTextStringBuffer, status, 0, false); 
    }

    /**
     * Recursively walk through IStatus tree using nesting to format output.
     * 
     * @param sb
     * @param buildingStatus
     * @param nesting
     * @param includeStatus
     */
    private void populateDetailArea(StringBuffer sb, IStatus buildingStatus, int nesting, boolean includeStatus) {
        // Statuses whose severity does not match displayMask are dropped together with their whole
        // subtree, since children are only reached below this check.
        if (!buildingStatus.matches(displayMask))
            return;

        if (sb == null)
            sb = new StringBuffer();

        Throwable t = buildingStatus.getException();
        boolean isCoreException = t instanceof CoreException;
        boolean incrementNesting = false;
        
        //Add the status message and increment nesting
        if(includeStatus) {
            for (int i = 0; i < nesting; i++)
                sb.append(NESTING_INDENT);
            sb.append(buildingStatus.getMessage());
            sb.append(System.getProperty("line.separator")); //$NON-NLS-1$
            incrementNesting = true;
        }
        
        //Add the exception if it was not a CoreException
        
        if (!isCoreException && t != null) {
                for (int i = 0; i < nesting; i++)
                    sb.append(NESTING_INDENT);
                String msg = t.getLocalizedMessage();
                if (msg == null)
                    msg = t.toString();
                sb.append(msg);
                sb.append(System.getProperty("line.separator")); //$NON-NLS-1$
                incrementNesting = true;
        }
     
        // Nesting grows by one level for each level that wrote a line, so a status that only
        // forwards to children or a CoreException adds no indent.
        if(incrementNesting)
            nesting++;
        
        if (isCoreException) {
            CoreException ce = (CoreException) t;
            IStatus eStatus = ce.getStatus();
            // Skips a nested CoreException status whose message already appears in the dialog
            // message, so the same text is not shown twice; a null dialog message never skips.
            if(this.message == null || message.indexOf(eStatus.getMessage()) == -1)
                populateDetailArea(sb, eStatus, nesting, true);
        }

        IStatus[] children = buildingStatus.getChildren();
        for (int i = 0; i < children.length; i++) {
            populateDetailArea(sb, children[i], nesting, true);
        }

    }

    private void copyToClipboard() {
        if (clipboard != null)
            clipboard.dispose();

        StringBuffer statusBuffer = new StringBuffer();
        // Starts with includeStatus true, unlike the detail area, so the copied text also begins
        // with the top status message.
        populateDetailArea(statusBuffer, status, 0, true); 

        clipboard = new Clipboard(detailAreaText.getDisplay());
        clipboard.setContents(new Object[] { statusBuffer.toString() }, new Transfer[] { TextTransfer.getInstance() });

    }

    public boolean close() {
        if (clipboard != null)
            clipboard.dispose();
        return super.close();
    }

    
    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.ErrorDialog#create()
     */
    public void create() {
        super.create();
        Point dlgSize = getShell().getSize();
        // Only a dialog wider than DIALOG_DEFAULT_WIDTH is narrowed and then centred horizontally
        // over the parent; its vertical position stays the same.
        if (dlgSize.x > DIALOG_DEFAULT_WIDTH) {
            Point dlgLocation = getShell().getLocation();
            getShell().setSize(DIALOG_DEFAULT_WIDTH, dlgSize.y);
            // For example, a parent at x = 100 and 1000 wide gives 100 + (1000 - 640) / 2 = 280.
            int newX = getParentShell().getLocation().x + (getParentShell().getSize().x - DIALOG_DEFAULT_WIDTH)/2;
            getShell().setLocation(newX, dlgLocation.y);
        }
    }

}
