package com.ibm.cic.common.ui.wizards;

import com.ibm.cic.common.core.sharedUI.CommonSharedUIUtils;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.logging.LogUtil;
import com.ibm.cic.common.ui.internal.Messages;
import com.ibm.cic.common.ui.internal.dialogs.WrapDetailUIDErrorDialog;
import com.ibm.cic.common.ui.internal.views.AbstractCicWizardView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;

/**
 * This wizard page provides the ability to set and unset errors and warnings
 * for this page by calling the setErrorState() and setWarningState() methods,
 * respectively.
 * <p>
 * Every error and warning is kept under its own id. The page shows the
 * messages of all errors (or warnings) currently set, one per line. Setting a
 * null message clears the entry for the given id.
 */
public abstract class CustomMessageWizardPage extends WizardPage {

	/**
	 * This class is used for providing unique key ids for setting current
	 * errors.
	 */
	protected static class ErrorId {
		public ErrorId() {
		}
	}

	/**
	 * This class is used for providing unique key ids for setting current
	 * warnings.
	 */
	protected static class WarningId {
		public WarningId() {
		}
	}

	private final Map currentPageErrors = new HashMap();
	private final Map currentPageWarnings = new HashMap();

	private boolean isInitializingPage = false;

	/**
	 * Creates a custom message wizard page
	 * 
	 * @param pageName
	 */
	protected CustomMessageWizardPage(String pageName) {
		super(pageName);
	}

	/**
	 * Creates a custom message wizard page with the title and title image
	 * 
	 * @param pageName
	 * @param title
	 * @param titleImage
	 */
	protected CustomMessageWizardPage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	/**
	 * Sets a warning message for this page for the given id
	 * 
	 * @param warningId
	 * @param text
	 */
	protected void setWarningState(WarningId warningId, String text) {
		boolean messageUpdated = setWarningMessage(warningId, text);
		if (messageUpdated) {
			getContainer().updateButtons();
		}
	}

	/**
	 * Sets a warning status for this page for the given id
	 * 
	 * @param warningId
	 * @param status
	 */
	protected void setWarningStateWithStatus(WarningId warningId, IStatus status) {
		boolean messageUpdated = setWarningMessageWithStatus(warningId, status);
		if (messageUpdated) {
			getContainer().updateButtons();
		}
	}

	/**
	 * Sets a warning message for this page for the given id
	 * 
	 * @param warningId
	 * @param text
	 * @return true if the shown warnings changed
	 */
	protected boolean setWarningMessage(WarningId warningId, String text) {
		if (text == null) {
			return setWarningMessageWithStatus(warningId, null);
		} else {
			return setWarningMessageWithStatus(warningId, Statuses.WARNING.get(text));
		}
	}

	/**
	 * Sets a warning status for this page for the given id
	 * 
	 * @param warningId
	 * @param status
	 * @return true if the shown warnings changed
	 */
	protected boolean setWarningMessageWithStatus(WarningId warningId, IStatus status) {
		// While the page is initializing nothing is stored, so warnings set then are lost rather
		// than shown once the flag is cleared.
		if (isInitializingPage) {
			// we are initializing the page so ignore warnings
			return false;
		}

		boolean needsUpdate = false;
		if (status == null) {
			// Clearing an id that has no entry is not a change and returns false without touching
			// the page.
			needsUpdate = (currentPageWarnings.remove(warningId) != null);
		} else {
			Object oldVal = currentPageWarnings.put(warningId, status);
			// put replaces any earlier warning for this id; equal statuses count as no change, so
			// the page and buttons are left alone.
			needsUpdate = (oldVal == null) ? true : !oldVal.equals(status);
		}

		if (!needsUpdate) {
			return needsUpdate;
		}

		StringBuffer sb = null;
		boolean needShowDetails = false;
		IStatus displayStatus = null;

		// join the messages of all current warnings, one per line
		for (Iterator it = currentPageWarnings.values().iterator(); it.hasNext();) {
			Object object = it.next();
			if (sb == null) {
				sb = new StringBuffer();
			} else {
				sb.append(LogUtil.NEWLINE);
			}

			// A non-status value still adds an empty line, but only statuses are stored by the
			// setters here.
			if (object instanceof IStatus) {
				IStatus checkingStatus = (IStatus) object;
				if (CommonSharedUIUtils.shouldShowViewDetails(checkingStatus)) {
					needShowDetails = true;
					displayStatus = checkingStatus;
				}
				sb.append(checkingStatus.getMessage());
			}
		}

		// No buffer means the map is empty, so the message area and the detail status are both
		// cleared.
		if (sb == null) {
			// clear the warning message
			clearMessageStatus(false);
			setMessage(null);
			return needsUpdate;
		}

		if (!needShowDetails) {
			// clear previously set warning status
			clearMessageStatus(false);
			setMessage(sb.toString(), IMessageProvider.WARNING);
			return needsUpdate;
		}

		String msg = sb.toString() + " " + Messages.ViewTitlePart_viewDetail; //$NON-NLS-1$
		setMessage(msg, IMessageProvider.WARNING);

		// The cast assumes the container is an AbstractCicWizardView; any other container fails
		// here with a ClassCastException.
		AbstractCicWizardView view = (AbstractCicWizardView) getContainer();
		// With one warning the detail status is that warning itself; with two or more a
		// multistatus holds all of them, even those that need no details.
		if (currentPageWarnings.size() == 1 && displayStatus != null) {
			//single status, same as warning message
			view.updateWarningMessageStatus(displayStatus);
		} else {
			//construct multistatus
			CicMultiStatus showStatus = Statuses.ST.createMultiStatus();
			showStatus.setMessage(sb.toString());

			for (Iterator statusIterator = currentPageWarnings.values().iterator(); statusIterator.hasNext();) {
				Object object = statusIterator.next();
				if (object instanceof IStatus) {
					showStatus.add((IStatus) object);
				}
			}

			view.updateWarningMessageStatus(showStatus);
		}
		return needsUpdate;
	}

	/**
	 * Sets an error status for this page for the given id
	 * 
	 * @param error
	 * @param status
	 */
	protected void setErrorStateWithStatus(ErrorId error, IStatus status) {
		// Errors set during initialization are dropped, so hasErrors stays false for them.
		if (isInitializingPage) {
			// we are initializing the page so ignore errors
			return;
		}

		boolean needsUpdate = false;
		if (status == null) {
			needsUpdate = (currentPageErrors.remove(error) != null);
		} else {
			Object oldVal = currentPageErrors.put(error, status);
			// Same change test as for warnings: an equal status for the same id leaves the page as
			// it is.
			needsUpdate = (oldVal == null) ? true : !oldVal.equals(status);
		}

		if (!needsUpdate) {
			return;
		}

		StringBuffer sb = null;
		boolean needShowDetails = false;
		IStatus displayStatus = null;

		// join the messages of all current errors, one per line
		for (Iterator it = currentPageErrors.values().iterator(); it.hasNext();) {
			Object object = it.next();
			if (sb == null) {
				sb = new StringBuffer();
			} else {
				sb.append(LogUtil.NEWLINE);
			}

			if (object instanceof IStatus) {
				IStatus checkingStatus = (IStatus) object;
				if (CommonSharedUIUtils.shouldShowViewDetails(checkingStatus)) {
					needShowDetails = true;
					displayStatus = checkingStatus;
				}
				sb.append(checkingStatus.getMessage());
			}
		}

		if (sb == null) {
			// clear the error message
			clearMessageStatus(true);
			setErrorMessage(null);
		} else if (!needShowDetails) {
			//clear previously set error status
			clearMessageStatus(true);
			setErrorMessage(sb.toString());
		} else {
			String msg = sb.toString() + " " + Messages.ViewTitlePart_viewDetail; //$NON-NLS-1$
			setErrorMessage(msg);

			AbstractCicWizardView view = (AbstractCicWizardView) getContainer();
			if (currentPageErrors.size() == 1 && displayStatus != null) {
				//single status, same as error message
				view.updateErrorMessageStatus(displayStatus);
			} else {
				//construct multistatus
				CicMultiStatus showStatus = Statuses.ST.createMultiStatus();
				showStatus.setMessage(sb.toString());

				for (Iterator statusIterator = currentPageErrors.values().iterator(); statusIterator.hasNext();) {
					Object object = statusIterator.next();
					if (object instanceof IStatus) {
						showStatus.add((IStatus) object);
					}
				}

				view.updateErrorMessageStatus(showStatus);
			}
		}
		// Buttons are refreshed only when the set of errors changed, letting the wizard re-check
		// whether the page can complete.
		getContainer().updateButtons();
	}

	/**
	 * Sets an error for this page for the given id.
	 * 
	 * @param error
	 * @param text
	 * @see #setErrorStateWithStatus(ErrorId, IStatus)
	 */
	protected void setErrorState(ErrorId error, String text) {
		if (text == null) {
			setErrorStateWithStatus(error, null);
		} else {
			setErrorStateWithStatus(error, Statuses.ERROR.get(text));
		}
	}

	/**
	 * Note: This method does not verify whether or not the wizard page is the
	 * one currently visible.
	 * 
	 * @return Returns true if there are error messages for this page.
	 */
	public boolean hasErrors() {
		// True while any id still holds an error, even if its message is not shown.
		return !currentPageErrors.isEmpty();
	}

	/**
	 * Reports a status on the page.
	 * 
	 * A dialog with the status details appears if the status has children or is a warning.
	 * If the status is an error or a cancel it becomes a page error, otherwise a page warning.
	 * Statuses below warning severity clear both.
	 * 
	 * @param status 
	 * @param errorId
	 * @param warningId
	 */
	protected void reportErrorOnPage(IStatus status, ErrorId errorId, WarningId warningId) {
		// Severities OK and INFO fall to the else branch and clear both the error and the warning
		// for these ids.
		if (status.getSeverity() >= IStatus.WARNING) {
			// A dialog opens for any warning and for errors or cancels that have children; a plain
			// error without children is shown only in the page message.
			if ((status.getChildren().length > 0) || (status.getSeverity() == IStatus.WARNING)) {
				WrapDetailUIDErrorDialog errorDialog = new WrapDetailUIDErrorDialog(getShell(),
						getDialogTitleBasedOnStatus(status), null, status,
						IStatus.OK | IStatus.INFO | IStatus.WARNING | IStatus.ERROR | IStatus.CANCEL);
				errorDialog.open();
			}
			// An error or cancel replaces the warning for warningId, so only one of the two is
			// ever set by this call.
			if (StatusUtil.isErrorOrCancel(status)) {
				setErrorStateWithStatus(errorId, status);
				setWarningState(warningId, null);
			} else {
				setErrorState(errorId, null);
				// This call does not refresh the buttons, unlike setWarningState.
				setWarningMessageWithStatus(warningId, status);
			}
		} else {
			setErrorState(errorId, null);
			setWarningState(warningId, null);
		}
	}

	/**
	 * Any severity other than error, warning or cancel gets the info title.
	 */
	private String getDialogTitleBasedOnStatus(IStatus status) {
		if (status.getSeverity() == IStatus.ERROR) {
			return Messages.DialogTitle_Error;
		} else if (status.getSeverity() == IStatus.WARNING) {
			return Messages.DialogTitle_Warning;
		} else if (status.getSeverity() == IStatus.CANCEL) {
			return Messages.DialogTitle_Cancel;
		} else {
			return Messages.DialogTitle_Info;
		}
	}

	/**
	 * CANCEL and OK map to NONE here, so a cancel status shows no message icon.
	 */
	private int getDialogMessageType(IStatus status) {
		if (status.getSeverity() == IStatus.ERROR) {
			return IMessageProvider.ERROR;
		} else if (status.getSeverity() == IStatus.WARNING) {
			return IMessageProvider.WARNING;
		} else if (status.getSeverity() == IStatus.INFO) {
			return IMessageProvider.INFORMATION;
		} else {
			return IMessageProvider.NONE;
		}
	}

	/**
	 * Sets a flag that makes the page ignore any errors and warnings that get
	 * set until the flag is cleared by this method.
	 * 
	 * @param value
	 */
	protected void setInitializingPage(boolean value) {
		isInitializingPage = value;
	}

	/**
	 * @return Returns true if the page is being initialized and errors and
	 *         warnings are ignored.
	 */
	protected boolean isInitializingPage() {
		return isInitializingPage;
	}

	/**
	 * Sets the error message with the status passed in. If the error should get
	 * added to the popup toolbar or dialog you should call
	 * {@link #setErrorState(ErrorId, String)} or
	 * {@link #setErrorStateWithStatus(ErrorId, IStatus)} properly.
	 * 
	 * @param status
	 * @see #setErrorState(ErrorId, String)
	 */
	public void setErrorMessageWithStatus(IStatus status) {
		// This sets the message directly and does not touch the error map, so hasErrors and
		// setErrorState entries are unaffected.
		if (status == null) {
			// Clears the detail status as well as the text, so no stale details remain linked to
			// the page.
			clearMessageStatus(true);
			setErrorMessage(null);
			return;
		}

		String msg = status.getMessage();
		AbstractCicWizardView view = (AbstractCicWizardView) getContainer();
		if (CommonSharedUIUtils.shouldShowViewDetails(status)) {
			msg += " " + Messages.ViewTitlePart_viewDetail; //$NON-NLS-1$
			view.updateErrorMessageStatus(status);
		} else {
			// Passing null drops any detail status from an earlier call.
			view.updateErrorMessageStatus(null);
		}

		setErrorMessage(msg);
	}

	/**
	 * Sets the message string on the status
	 * @param status
	 */
	public void setMessageWithStatus(IStatus status) {
		if (status == null) {
			clearMessageStatus(false);
			setMessage(null);
			return;
		}

		String msg = status.getMessage();
		AbstractCicWizardView view = (AbstractCicWizardView) getContainer();
		if (CommonSharedUIUtils.shouldShowViewDetails(status)) {
			msg += " " + Messages.ViewTitlePart_viewDetail; //$NON-NLS-1$
			view.updateWarningMessageStatus(status);
		} else {
			view.updateWarningMessageStatus(null);
		}

		//update the message with the status's message type
		setMessage(msg, getDialogMessageType(status));
	}

	/**
	 * Used by the map-based setters before showing plain text so details from an earlier status do
	 * not stay linked.
	 */
	public void clearMessageStatus(boolean isError) {
		AbstractCicWizardView view = (AbstractCicWizardView) getContainer();
		if (isError) {
			view.updateErrorMessageStatus(null);
		} else {
			view.updateWarningMessageStatus(null);
		}
	}
}
