/*
 * Shows an error dialog, built on the JFace ErrorDialog, with no Details button, whose message is
 * an SWT Link and which adds a support link at the trailing edge under the inherited dialog area.
 * The inherited createContents drives the build: createMessageArea places the status image, with
 * an accessible name, and then the message link, and createDialogArea appends a spacer and the
 * support link. Once the contents exist, createContents rotates the tab order so its last control
 * comes first. Each link's selection goes to a LinkListener given this dialog's shell and the same
 * title and launch-failure message.
 */
package com.ibm.cic.common.ui.internal.misc;

import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.ui.internal.LinkListener;
import com.ibm.cic.common.ui.internal.Messages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

class PaErrorDialog extends ErrorDialog {

    /**
     * Created only when the dialog has a message; otherwise it stays null.
     */
    private Link messageLink;

    /**
     * Set while the dialog area is built; its text carries the support URL.
     */
    private Link supportLink;
    final private static String PA_ECARE_URL = "http://www.vendor.example/software/support/ecare.html"; //$NON-NLS-1$

    public PaErrorDialog(Shell parentShell, String dialogTitle, String message, IStatus status, int displayMask) {
        super(parentShell, dialogTitle, message, status, displayMask);
    }

    @Override
    protected boolean shouldShowDetailsButton() {
        // Returning false makes the inherited dialog leave out its Details button.
        return false;
    }

    @Override
    protected Control createMessageArea(Composite composite) {
        // Image first, then message, so the icon comes before the text in the parent's layout.
        createMessageImage(composite);
        createMessageLabel(composite);
        return composite;
    }

    protected void createMessageLabel(Composite parent) {
        // With a null message no link is made. The width hint of 300 dialog units, turned into
        // pixels for the current font, bounds the line length so the wrapping text grows in height
        // rather than width, and grab(true, false) lets it take spare width only.
        if (message != null) {
            messageLink = new Link(parent, SWT.WRAP | SWT.READ_ONLY);
            messageLink.setText(message);
            messageLink.addListener(SWT.Selection, new LinkListener(parent.getShell(), Messages.PaErrorDialog_title,
                        Messages.PaErrorDialog_program_launch_failed));
            GridDataFactory.fillDefaults().align(SWT.FILL, GridData.BEGINNING).grab(true, false)
                        .hint(convertHorizontalDLUsToPixels(300), SWT.DEFAULT).applyTo(messageLink);

        }
    }

    /**
     * Creates the error image label for this dialog.
     * 
     * @param composite
     *            the parent composite
     */
    protected void createMessageImage(Composite composite) {
        // The icon comes from the inherited dialog; null means no icon and no label.
        Image image = getImage();

        if (image != null) {
            imageLabel = new Label(composite, SWT.NULL);
            // Image.setBackground sets the colour used for the image's transparent pixels, so they
            // match the label behind them.
            image.setBackground(imageLabel.getBackground());
            imageLabel.setImage(image);
            addImageAccessibleListeners(imageLabel, image);
            GridDataFactory.fillDefaults().align(SWT.CENTER, GridData.BEGINNING).applyTo(imageLabel);
        }
    }

    /**
     * Add Accessible Listeners to the label
     * 
     * @param l
     * The label to add the Accessible listeners
     * @param i
     * The image that the listener is associated with
     */
    protected void addImageAccessibleListeners(Label l, final Image i) {
        // Screen readers ask for the label's name through getName; the answer is a localized word
        // for whichever of the four standard dialog images this is.
        l.getAccessible().addAccessibleListener(new AccessibleAdapter() {
            @Override
            public void getName(AccessibleEvent e) {
                String name = getAccessibleMessageForImage(i);
                // For any other image the event's result is left as it was.
                if (name == null)
                    return;
                e.result = name;
            }

            private String getAccessibleMessageForImage(Image i) {
                // The image is compared with equals against the standard error, warning, info and
                // question images, in that order, and the first match wins.
                if (i.equals(getErrorImage()))
                    return JFaceResources.getString("error"); //$NON-NLS-1$
                if (i.equals(getWarningImage()))
                    return JFaceResources.getString("warning"); //$NON-NLS-1$
                if (i.equals(getInfoImage()))
                    return JFaceResources.getString("info"); //$NON-NLS-1$
                if (i.equals(getQuestionImage()))
                    return JFaceResources.getString("question"); //$NON-NLS-1$
                return null;
            }
        });
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // The support area is added to the same composite the inherited dialog area returned,
        // after its content; the cast assumes that control is a Composite.
        Composite control = (Composite) super.createDialogArea(parent);

        createPaMessageArea(control);

        return control;
    }

    private void createPaMessageArea(final Composite parent) {
        // The empty label fills and grabs the horizontal space, which pushes the END-aligned
        // support link to the trailing edge.
        Label spacer = new Label(parent, SWT.NONE);
        spacer.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

        // The URL constant is bound into the localized support message text.
        String msg = NLS.bind(Messages.Pa_Support_Link, PA_ECARE_URL);
        supportLink = createSupportLink(parent, msg);

        GridData gridData = new GridData(SWT.END, SWT.NONE, false, false);
        supportLink.setLayoutData(gridData);
    }

    protected Link createSupportLink(final Composite parent, String msg) {
        // No layout data is set here; createPaMessageArea sets it after this returns.
        Link link = new Link(parent, SWT.WRAP | SWT.READ_ONLY);
        link.setText(msg);
        link.addListener(SWT.Selection, new LinkListener(parent.getShell(), Messages.PaErrorDialog_title,
                    Messages.PaErrorDialog_program_launch_failed));

        return link;
    }

    protected Link createInstallLink(final Composite parent, String msg) {
        Link link = new Link(parent, SWT.WRAP | SWT.READ_ONLY);
        link.setText(msg);
        // Unlike createSupportLink, this sets its own layout data: fill horizontally across one
        // column.
        GridData gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.horizontalSpan = 1;
        link.setLayoutData(gridData);
        link.addListener(SWT.Selection, new LinkListener(parent.getShell(), Messages.PaErrorDialog_title,
                    Messages.PaErrorDialog_program_launch_failed));

        return link;
    }

    @Override
    protected Control createContents(Composite parent) {
        Composite contents = (Composite) super.createContents(parent);

        // Rotates the tab list right by one: the last control moves to the front and the rest
        // shift back. For [A, B, C] the loop writes A to slot 1 and B to slot 2, then C goes to
        // slot 0, giving [C, A, B]; a one-entry list stays as it is. The local supportLink hides
        // the field and holds whatever control is last.
        Control controlList[] = contents.getTabList();
        Control controlListNew[] = new Control[controlList.length];
        Control supportLink = controlList[controlList.length - 1];

        for (int index = controlList.length - 2; index >= 0; index--)
            controlListNew[index + 1] = controlList[index];

        controlListNew[0] = supportLink;

        contents.setTabList(controlListNew);

        return contents;
    }
}
