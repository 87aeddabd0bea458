/*
 * An error dialog that replaces JFace's built-in details list with its own scrollable FormText
 * area. The constructor normalizes the status and shows its anchor-stripped message, and
 * shouldShowDetailsButton also offers Details when the status carries a UID. buttonPressed sends
 * the Details button to toggleDetailsArea, which either disposes the area or builds it through
 * createDetailsArea, then resizes the shell by the change in preferred height. createDetailsArea
 * fills the area from getDetailContents, using FormText markup when the status has anchors and
 * plain text otherwise, and adds link launching and a Copy menu. The fields displayDetailsArea,
 * detailScrolledForm, detailAreaText and detailsButton are shared state among these methods.
 */
package com.ibm.cic.common.ui.internal.dialogs;

import com.ibm.cic.common.core.sharedUI.CommonSharedUIUtils;
import com.ibm.cic.common.core.utils.OutputFormatter;
import com.ibm.cic.common.core.utils.StatusFormatter;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.FormTextUtil;
import com.ibm.cic.common.ui.services.IClipboard;
import com.ibm.cic.common.ui.services.UiServices;
import com.ibm.cic.common.ui.utils.DisplayKeeper;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.SharedScrolledComposite;

@SuppressWarnings("restriction")
public class WrapDetailUIDErrorDialog extends ErrorDialog {

	/**
	 * True while the details area exists. The constructor seeds it from showDetailsByDefault,
	 * createDetailsArea sets it true, and toggleDetailsArea clears it.
	 */
	private boolean displayDetailsArea = false;
	/**
	 * Null until createDetailsArea first runs; toggleDetailsArea disposes it when hiding.
	 */
	private SharedScrolledComposite detailScrolledForm = null;
	private FormText detailAreaText = null;
	private Button detailsButton;
	/**
	 * The normalized status, used for the UID check, the detail text and the clipboard contents.
	 */
	private final IStatus status;

	/**
	 * Pixel cap on the dialog width, applied in create.
	 */
	private static int DIALOG_DEFAULT_WIDTH = 640;
	/**
	 * Holds the last clipboard so each copy can dispose it before creating a new one, and close
	 * disposes the last.
	 */
	private IClipboard clipboard = null;

	/* 
	 * A MultiStatus without a message is normalized before it is
	 * handed to ErrorDialog. The displayed message is the status
	 * message with its anchors stripped.
	 * @param parentShell
	 * @param dialogTitle
	 * @param message
	 * @param status
	 * @param displayMask
	 */
	public WrapDetailUIDErrorDialog(Shell parentShell, String dialogTitle, String message, IStatus status, int displayMask) {
		this(parentShell, dialogTitle, message, status, displayMask, false);
	}

	/* 
	 * A MultiStatus without a message is normalized before it is
	 * handed to ErrorDialog. The displayed message is the status
	 * message with its anchors stripped.
	 * @param parentShell
	 * @param dialogTitle
	 * @param message
	 * @param status
	 * @param displayMask
	 * @param showDetailsByDefault
	 */
	public WrapDetailUIDErrorDialog(Shell parentShell, String dialogTitle, String message, IStatus status, int displayMask, boolean showDetailsByDefault) {
		// The parameter is reassigned inside the super call because super must be the first
		// statement, so this is the only way the superclass can receive the normalized status.
		super(parentShell, dialogTitle, message, status = StatusUtil.fixMultiStatusNoMsgProblem(status), displayMask);
		// The caller's message argument is replaced for display by the status's own message with
		// its anchors removed.
		this.message = StatusUtil.stripAnchors(status.getMessage());
		this.status = status;
		// Only records the request; the area itself is built later in createDetailsButton.
		displayDetailsArea = showDetailsByDefault;
	}

	public boolean isDialogMessageContainsAnchor() {
		return StatusUtil.hasAnchor(status.getMessage());
	}

	protected boolean shouldShowDetailsButton() {
		// The UID check below adds the button for statuses that the superclass alone would not
		// offer details for.
		boolean shouldDisplayDetailButton = super.shouldShowDetailsButton();
		if (shouldDisplayDetailButton == false) { // only do this check if it is not shown already.
			// show the details button if the UID for this error is found
			if (CommonSharedUIUtils.hasUID(status)) {
				shouldDisplayDetailButton = true;
			}
		}
		return shouldDisplayDetailButton;
	}

	/**
	 * overridden to keep a local copy of the details button. 
	 * Super.detailsButton is not accessible
	 */
	protected void createDetailsButton(Composite parent) {
		super.createDetailsButton(parent);
		// getButton can return null if the superclass created no Details button, hence the check.
		detailsButton = getButton(IDialogConstants.DETAILS_ID);
		if (detailsButton != null){
			// open the details area right away when requested and label the button "Hide Details"
			if(displayDetailsArea) {
				createDetailsArea(detailsButton.getParent().getParent());
				detailsButton.setText(JFaceResources.getString("hideDetails")); //$NON-NLS-1$
			}						
		}		
	}

	private void toggleDetailsArea() {
		// The current size keeps any user resizing. Only the difference in preferred height is
		// applied: with a 640x300 window whose preferred height grows from 200 to 450, the new
		// size is 640x550. Hiding gives a negative difference and shrinks the window.
		Point windowSize = getShell().getSize();
		Point oldSize = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);
		if (displayDetailsArea) {
			detailAreaText.dispose();
			detailScrolledForm.dispose();
			// Cleared here because only createDetailsArea sets the flag back to true.
			displayDetailsArea = false;
			detailsButton.setText(JFaceResources.getString("showDetails")); //$NON-NLS-1$
		} else {
			createDetailsArea((Composite) getContents());
			detailsButton.setText(JFaceResources.getString("hideDetails")); //$NON-NLS-1$
		}
		Point newSize = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);
		getShell().setSize(new Point(windowSize.x, windowSize.y + (newSize.y - oldSize.y)));
	}

	/* (non-Javadoc)
	 * Method declared on Dialog.
	 * Overridden to toggle this dialog's own details area.
	 */
	protected void buttonPressed(int id) {
		// Details is handled here so that the superclass's own details list is never shown.
		if (id == IDialogConstants.DETAILS_ID) {
			toggleDetailsArea();
		} else {
			super.buttonPressed(id);
		}
	}

	protected void createDetailsArea(Composite parent) {
		FormToolkit toolKit = CicCommonUiPlugin.getDefault().getFormToolkit();
		// Markup mode is used only when the status contains anchors.
		boolean useXMLFormating = StatusUtil.hasAnchor(status);
		String detailContents = getDetailContents(useXMLFormating);
		// create the output	
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		// one single text field on this area of the dialog, so no spacing between fields is necessary
		gridLayout.horizontalSpacing = 0;
		// Replaces the parent's layout with a single column.
		parent.setLayout(gridLayout);
		// The empty braces declare a subclass, which is needed because SharedScrolledComposite is
		// abstract.
		detailScrolledForm = new SharedScrolledComposite(parent, SWT.V_SCROLL | SWT.BORDER | toolKit.getOrientation()) {
		};
		toolKit.adapt(detailScrolledForm);
		detailScrolledForm.setExpandVertical(true);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.heightHint = calculateHeight(detailScrolledForm);
		detailScrolledForm.setLayoutData(gridData);

		detailAreaText = new FormText(detailScrolledForm, SWT.WRAP);
		toolKit.adapt(detailAreaText, true, true);
		detailAreaText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		detailAreaText.setParagraphsSeparated(false); // do not put an extra line between each tag

		if (useXMLFormating) {
			try {
				// will throw an exception if there is invalid xml argument in message
				detailAreaText.setWhitespaceNormalized(true); // do collapse all spaces/tabs etc and make just one wrapped paragraph
				// Parses the contents as FormText markup without turning plain URLs into links.
				// Markup that the parser rejects raises IllegalArgumentException.
				detailAreaText.setText(detailContents, true, false);
			} catch (IllegalArgumentException e) {
				// the xml in the message caused a problem,
				// so fall back on the non xml formatted output 
				detailContents = getDetailContents(false);
				detailAreaText.setWhitespaceNormalized(false);
				detailAreaText.setText(detailContents, false, true);
			}
		} else {
			detailAreaText.setWhitespaceNormalized(false);
			detailAreaText.setText(detailContents, false, true);
		}
		detailAreaText.setHyperlinkSettings(toolKit.getHyperlinkGroup());

		detailAreaText.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				// Tries the program that handles the href. If launchProgram reports failure, it
				// retries with the program associated with *.xml files.
				String href = e.getHref().toString();
				if (!UiServices.getInstance().launchProgram(href))
					// default failed. Try the program associated with XML files.
					UiServices.getInstance().findAndExecuteProgram("*.xml", href);
			}
		});

		detailScrolledForm.setContent(detailAreaText);

		// Reflow is queued on the display so it runs after the current layout. The dispose check
		// covers the area being hidden before the queued runnable runs.
		DisplayKeeper.INSTANCE.getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (!detailScrolledForm.isDisposed())
					detailScrolledForm.reflow(true);
			}
		});
		// A context menu with one Copy item. Both normal and default selection copy the text.
		Menu copyMenu = new Menu(detailAreaText);
		MenuItem copyItem = new MenuItem(copyMenu, SWT.NONE);
		copyItem.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				copyToClipboard();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				copyToClipboard();
			}
		});
		copyItem.setText(JFaceResources.getString("copy"));
		detailAreaText.setMenu(copyMenu);
		// Set last so toggleDetailsArea sees the area as present only after it has been fully
		// built.
		displayDetailsArea = true;
	}

	private int calculateHeight(Composite comp) {
		return UiServices.getInstance().calculateCompositeHeight(comp);
	}

	private String getDetailContents(boolean useXMLFormating) {
		String taggedDetails;
		OutputFormatter untaggedOutput = new OutputFormatter(2); // generate flat text without
		// any tags or colors
		CommonSharedUIUtils.populateDetailArea(status, untaggedOutput);
		// Both modes start from the same flat output; markup mode converts it with FormTextUtil.
		if (useXMLFormating) {
			// convert the flat output into FormText markup
			taggedDetails = FormTextUtil.toFormText(untaggedOutput);

		} else {
			// no anchors in the status, so just take the flat text output as-is
			taggedDetails = untaggedOutput.toString();
		}
		return taggedDetails;
	}

	private void copyToClipboard() {
		// Only one clipboard is held at a time; the previous one is disposed before it is
		// replaced.
		if (clipboard != null)
			clipboard.dispose();
		clipboard = UiServices.getInstance().createClipboard(DisplayKeeper.INSTANCE.getDisplay());
		if (clipboard != null) {
			// Copies StatusFormatter's rendering of the whole status as plain text, not the text
			// shown in the details area.
			clipboard.setContents(new Object[] { StatusFormatter.toString(status) }, new Transfer[] { TextTransfer.getInstance() });
		}
	}

	public boolean close() {
		if (clipboard != null)
			clipboard.dispose();
		return super.close();
	}

	public void create() {
		// The shell exists and has its computed size only after super.create, so the width cap
		// must come afterwards.
		super.create();
		Point dlgSize = getShell().getSize();
		if (dlgSize.x > DIALOG_DEFAULT_WIDTH) {
			getShell().setSize(DIALOG_DEFAULT_WIDTH, dlgSize.y);
			// move the dialog so its centered on the parent
			Shell parentShell = getParentShell();
			if (parentShell != null) {
				Point dlgLocation = getShell().getLocation();
				// Centers horizontally on the parent. A parent at x=100 that is 1000 wide gives
				// 100 + (1000 - 640) / 2 = 280. A parent narrower than 640 gives a negative
				// offset, so the dialog starts left of the parent. The y position is kept.
				int newX = parentShell.getLocation().x + ((parentShell.getSize().x - DIALOG_DEFAULT_WIDTH) / 2);
				getShell().setLocation(newX, dlgLocation.y);
			}
		}
	}

	/* Opens the dialog showing statuses of every severity.
	 */
	public static int openError(Shell parent, String dialogTitle, String message, IStatus status) {
		// The mask includes all four severities, so no child status is filtered out by severity.
		return openError(parent, dialogTitle, message, status, IStatus.OK | IStatus.INFO | IStatus.WARNING | IStatus.ERROR);
	}

	/* 
	 * Opens the dialog with the given display mask.
	 */
	public static int openError(Shell parentShell, String title, String message, IStatus status, int displayMask) {
		WrapDetailUIDErrorDialog dialog = new WrapDetailUIDErrorDialog(parentShell, title, message, status, displayMask);
		// Blocks according to the dialog's modality and returns the code of the button that closed
		// it.
		return dialog.open();
	}

}
