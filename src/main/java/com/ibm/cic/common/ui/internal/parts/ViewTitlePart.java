/*
 * Builds a header area with a title, an optional message icon, a clickable message link and a
 * title image, laid out in a two-column grid. The left column holds a nested composite indented 32
 * pixels left and 16 from the top, with the title on its own row above the icon and link. The
 * error and warning statuses set through the two setters are only stored; they are read when the
 * link is clicked, and a detail dialog opens for whichever is set, with the error status taking
 * precedence. Message text changes lay out the parent again only when the text actually differs.
 */
package com.ibm.cic.common.ui.internal.parts;

import com.ibm.cic.common.ui.internal.CommonUIUtils;
import com.ibm.cic.common.ui.internal.dialogs.WrapDetailUIDErrorDialog;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * This part displays a title, a message and a link
 */
public class ViewTitlePart {
	/**
	 * Outermost composite; callers reach its parent for relayout and set its background image,
	 * which children inherit through INHERIT_DEFAULT.
	 */
	private Composite titleArea;
	private Label titleTextLabel;
	private Link messageTextLabel;
	private Label messageImageLabel;
	private Label titleImageLabel;
	/**
	 * Shown in the detail dialog on link click in preference to warningStatus; null means no error
	 * status, and if both are null a click does nothing.
	 */
	private IStatus errorOrCancelStatus;
	private IStatus warningStatus;

	public ViewTitlePart(Composite parent, FormToolkit toolkit, int style) {
		titleArea = toolkit.createComposite(parent);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		titleArea.setLayout(layout);

		GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		titleArea.setLayoutData(gd);

		// Created before titleImageLabel, so GridLayout places it in the first of the two columns
		// and the image lands in the second.
		Composite messageGunk = new Composite(titleArea, SWT.NONE);
		layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.marginLeft = 32;
		layout.marginTop = 16;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		messageGunk.setLayout(layout);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		messageGunk.setLayoutData(gd);

		Composite titleTextArea = new Composite(messageGunk, SWT.NONE);
		layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 4;
		titleTextArea.setLayout(layout);
		titleTextArea.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

		// Spans both columns of titleTextArea, so the icon and the link share the row beneath the
		// title.
		titleTextLabel = new Label(titleTextArea, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1);
		titleTextLabel.setLayoutData(gd);
		titleTextLabel.setFont(JFaceResources.getHeaderFont());

		messageImageLabel = new Label(titleTextArea, SWT.NONE);
		gd = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		messageImageLabel.setLayoutData(gd);

		messageTextLabel = new Link(titleTextArea, SWT.WRAP);
		messageTextLabel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		messageTextLabel.setFont(JFaceResources.getDialogFont());
		// This listener is always attached, so any listener added through setLinkSelectionListener
		// runs alongside it on each click.
		messageTextLabel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (errorOrCancelStatus != null || warningStatus != null) {
					// Example: with both an error and a warning status set, the error status is
					// the one shown and used to pick the dialog title.
					IStatus messageStatus = (errorOrCancelStatus != null ? errorOrCancelStatus : warningStatus);
					WrapDetailUIDErrorDialog w = new WrapDetailUIDErrorDialog(titleTextArea.getShell(),
							CommonUIUtils.getDialogTitleBasedOnStatus(messageStatus), null, messageStatus,
							IStatus.ERROR | IStatus.WARNING | IStatus.INFO | IStatus.CANCEL,
							true);
					w.open();
				}
			}
		});

		// Second child of titleArea, so it fills the right-hand column next to messageGunk.
		titleImageLabel = new Label(titleArea, SWT.NONE);
		titleImageLabel.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));

		// Lets the labels and nested composites draw the background image set on titleArea instead
		// of their own background.
		titleArea.setBackgroundMode(SWT.INHERIT_DEFAULT);
	}

	/**
	 * Only stored; it takes effect on the next link click, and passing null clears it.
	 */
	public void setErrorMessageStatus(IStatus msgStatus) {
		errorOrCancelStatus = msgStatus;
	}

	public void setWarningMessageStatus(IStatus status) {
		warningStatus = status;
	}

	public void setBackgroundImage(Image image) {
		titleArea.setBackgroundImage(image);
	}

	public void setTitle(String title) {
		changeLabelText(titleTextLabel, title);
	}

	public void setTitleImage(Image image) {
		changeLabelImage(titleImageLabel, image);
	}

	/**
	 * The message must not be null, since changeLabelText calls equals on it; the parent is laid
	 * out only when the text changed, so repeated identical messages cost no layout pass.
	 */
	public void setMessageText(String message) {
		if (changeLabelText(messageTextLabel, message)) {
			// If the message status changed, then the
			// message area may need to grow or
			// shrink to fit the new message. This
			// must be handled by laying out the
			// parent of this message area.
			Composite parent = titleArea.getParent();
			if (parent != null)
				parent.layout(new Control[] {messageTextLabel});
		}

		// Flushing the drawing here helps distinguish probles with
		// the control and
		// problems with its text.
		if (Platform.getOS().equals(org.eclipse.core.runtime.Platform.OS_MACOSX))
			messageTextLabel.update();
	}

	/**
	 * Put an icon matching the message kind next to the message (left side).
	 * Any other kind removes the icon.
	 *
	 * @param messageKind
	 */
	public void setMessageImage(int messageKind) {
		Image image = null;
		// Any kind other than these three, such as IMessageProvider.NONE, leaves image null, which
		// removes the icon.
		if (messageKind == IMessageProvider.INFORMATION)
			image = JFaceResources.getImage("dialog_messasge_info_image");
		else if (messageKind == IMessageProvider.WARNING)
			image = JFaceResources.getImage("dialog_messasge_warning_image");
		else if (messageKind == IMessageProvider.ERROR)
			image = JFaceResources.getImage("dialog_message_error_image");

		changeLabelImage(messageImageLabel, image);

		// Adding/removing the image will make a difference
		// to the layout
		messageImageLabel.getParent().getParent().layout();
	}

	private boolean changeLabelText(Label label, String text) {
		// Returns true only when the new text differs from the current text, which callers use to
		// decide whether relayout is needed; a null text throws.
		if (!text.equals(label.getText())) {
			label.setText(text);
			return true;
		}
		return false;
	}

	private boolean changeLabelText(Link label, String text) {
		if (!text.equals(label.getText())) {
			label.setText(text);
			return true;
		}
		return false;
	}

	private void changeLabelImage(Label label, Image image) {
		label.setImage(image);
	}

	/**
	 * Add a listener to the message link.
	 *
	 * @param selectionListener
	 */
	public void setLinkSelectionListener(SelectionListener selectionListener) {
		// Adds to, rather than replaces, the built-in status-dialog listener.
		if (messageTextLabel != null)
			messageTextLabel.addSelectionListener(selectionListener);
	}

}
