/*
 * Prompts for the directory that holds a numbered disk, checks it when OK is pressed, and stays
 * open with an error message if the check fails. A DiskChangePrompt built in the constructor
 * supplies the disk number, the label, the prompt text, the starting path and the validator. The
 * dialog area shows that prompt above an editable path field and a browse button. Editing the path
 * or choosing a directory clears any error and restores the explanation line. OK validates the
 * trimmed path and keeps the resulting status for callers to read through getOkStatus. Title
 * images are created on first use, cached per descriptor and disposed on close.
 */
package com.ibm.cic.common.ui.internal.dialogs;

import com.ibm.cic.common.core.console.shared.manager.DiskChangePrompt;
import com.ibm.cic.common.core.repository.CicFileLocation;
import com.ibm.cic.common.core.repository.ICicLocation;
import com.ibm.cic.common.core.volrepo.IDiskInsertedValidator;
import com.ibm.cic.common.ui.internal.CommonImages;
import com.ibm.cic.common.ui.internal.Messages;
import com.ibm.cic.common.ui.services.IBaseDialogService;
import com.ibm.cic.common.ui.services.UiServices;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class InsertDiskDialog extends TitleAreaDialog {

	private final String dlgTitle;
	private Text pathText;
	private Button browseButton;
	/**
	 * Cache of images keyed by ImageDescriptor, filled by getImageItem; the dialog owns these
	 * images and disposes them in close.
	 */
	private final Map images = new HashMap();

	private final DiskChangePrompt diskPrompt;
	/**
	 * Null until OK has been pressed; afterwards it holds the latest validation result, including
	 * an error result that kept the dialog open.
	 */
	private IStatus okStatus;

	/**
	 * Measured in horizontal dialog units, not pixels; getInitialSize converts it using the dialog
	 * font.
	 */
	private static final int DEFAULT_DLG_WIDTH = 460;

	public InsertDiskDialog(Shell parentShell, IDiskInsertedValidator validator,
			ICicLocation rootDir, String diskLabel, int diskNum) {
		super(parentShell);
		this.dlgTitle = Messages.InsertDiskDialog_title;
		// Every disk-specific value the dialog uses is read from this object: number, label,
		// prompt text, starting path and validator.
		this.diskPrompt = new DiskChangePrompt(validator, rootDir, diskLabel, diskNum);

		setShellStyle(getShellStyle() | SWT.RESIZE);

	}

	public void create() {

		// The title-area setters below need the controls that super.create builds, so this call
		// must come first.
		super.create();

		setTitle(Messages.InsertDiskDialog_title);

		setTitleImage(getImageItem(CommonImages.WIZ_NEXTDISC));

		// Binds the disk number into the explanation text; for disk 2 the placeholder receives 2.
		// clearError rebuilds the same text so the message can be restored after an error.
		String msg = NLS.bind(Messages.InsertDiskDialog_insertDiskExplanation,
				Integer.valueOf(this.diskPrompt.diskNum));

		this.setMessage(msg);

	}

	/**
	 * Create the text area area of the dialog.
	 * 
	 * @param parent
	 *            The parent <code>Composite</code>of the dialog.
	 * @return <code>Control</code>.
	 */

	protected Control createDialogArea(Composite parent) {

		Composite parentComposite = (Composite) super.createDialogArea(parent);

		Font font = parentComposite.getFont();

		Composite comp = new Composite(parentComposite, SWT.NONE);
		
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		comp.setLayout(layout);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		// A fixed width hint lets the wrapping prompt label wrap, rather than widening the layout
		// to the full length of the prompt.
		gridData.widthHint = 350;
		comp.setLayoutData(gridData);

		Label insertDiskLabel = new Label(comp, SWT.WRAP);

		insertDiskLabel.setFont(font);
		insertDiskLabel.setText(this.diskPrompt.getPromptMessage());
		GridData gdLabel = new GridData();
		gdLabel.horizontalAlignment = GridData.FILL;
		gdLabel.grabExcessHorizontalSpace = true;
		insertDiskLabel.setLayoutData(gdLabel);

		/* Create the text control for the browsePath. */
		this.pathText = new Text(comp, SWT.BORDER);
		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		this.pathText.setLayoutData(data);
		this.pathText.setFont(font);
		// Starts from the location the prompt suggests, so the user can accept it unchanged.
		this.pathText.setText(diskPrompt.getPathLocation());

		// Any edit removes a stale validation error, because it refers to the text that was there
		// before.
		this.pathText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				modifyPathText();
			}

		});

		this.browseButton = new Button(comp, SWT.PUSH);
		this.browseButton.setFont(font);
		data = new GridData();
		data.horizontalAlignment = GridData.END;
		this.browseButton.setLayoutData(data);
		this.browseButton.setText(Messages.InsertDiskDialog_browseButtonText);

		this.browseButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent event) {
				browseButtonPressed();
			}
		});

		return parentComposite;

	}

	/**
	 * Clears the error line and puts back the same explanation that create set.
	 */
	private void clearError() {
		setErrorMessage(null);

		String msg = NLS.bind(Messages.InsertDiskDialog_insertDiskExplanation,
				Integer.valueOf(this.diskPrompt.diskNum));

		this.setMessage(msg);
	}

	protected void modifyPathText() {
		clearError();
	}

	/**
	 * Open an appropriate input dialog for the receiver and if successfully
	 * populate the path single path.
	 */
	protected void browseButtonPressed() {

		// The directory chooser opens at whatever is currently typed in the path field.
		IBaseDialogService service = UiServices.getInstance().getDirectoryDialog(getShell())
				.title(Messages.InsertDiskDialog_browseDirectory_title)
				.filterPath(pathText.getText());

		// add setLabel information to the caption string
		if (this.diskPrompt.diskLabel != null) {
			// When the disk has a label, the caption names both the disk number and the label;
			// otherwise it names only the number.
			service.message(NLS.bind(
					Messages.InsertDiskDialog_browseDirectory_messageWithSetLabel,
					Integer.valueOf(this.diskPrompt.diskNum), this.diskPrompt.diskLabel));
		} else {
			service.message(NLS.bind(Messages.InsertDiskDialog_browseDirectory_message,
					Integer.valueOf(this.diskPrompt.diskNum)));
		}

		// A null result skips the update, leaving the field and any error as they were.
		String selectedDirectoryName = service.run();

		if (selectedDirectoryName != null) {
			pathText.setText(selectedDirectoryName);
			clearError();
		}
	}

	protected void configureShell(Shell newShell) {

		newShell.setText(this.dlgTitle);
		super.configureShell(newShell);
	}

	public Button getOkButton() {
		return getButton(IDialogConstants.OK_ID);
	}

	protected void cancelPressed() {
		super.cancelPressed();
	}

	protected void okPressed() {

		// obtain the root location and validate it

		String path = pathText.getText().trim();
		// Surrounding whitespace is trimmed, so a pasted path with a trailing space is validated
		// without it.
		CicFileLocation location = new CicFileLocation(path);

		// The status is stored before it is checked, so getOkStatus reports the failure even while
		// the dialog remains open.
		this.okStatus = this.diskPrompt.validator.validateDisk(location);

		// Only error severity blocks closing; OK, info, warning and cancel results fall through
		// and close the dialog with that status.
		if (this.okStatus.matches(IStatus.ERROR)) {
			setErrorMessage(this.okStatus.getMessage());

			// Returning without calling super keeps the dialog open so the user can correct the
			// path.
			return;
		}

		super.okPressed();
	}

	protected Point getInitialSize() {
		final Point origSize = super.getInitialSize();

		// Only the width is raised, to at least the converted default, and the height is
		// unchanged. If the default converts to 690 pixels and the natural width is 500, the
		// dialog opens 690 wide; a natural width of 800 is kept.
		return new Point(Math.max(convertHorizontalDLUsToPixels(DEFAULT_DLG_WIDTH), origSize.x),
				origSize.y);
	}

	public IStatus getOkStatus() {
		return this.okStatus;
	}

	/**
	 * Returns null for a null descriptor; otherwise it creates the image once and returns the
	 * cached one on later calls.
	 */
	private Image getImageItem(ImageDescriptor imageDes) {
		if (imageDes != null) {
			Image image = (Image) this.images.get(imageDes);
			if (image == null) {
				image = imageDes.createImage();
				this.images.put(imageDes, image);
			}
			return image;
		}

		return null;
	}

	public boolean close() {
		// Images are disposed here because the dialog created them and nothing else releases them.
		disposeMyImages();
		return super.close();
	}

	private void disposeMyImages() {
		for (Iterator iter = this.images.values().iterator(); iter.hasNext();) {
			((Image) iter.next()).dispose();
		}

	}

}
