/* Stand-in for the installer core's CredentialPromptConversation, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.downloads;

import com.ibm.cic.common.core.downloads.RememberDownloadUserPrompts;
import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.core.sharedUI.Messages;
import com.ibm.cic.common.logging.Logger;

import java.io.IOException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.osgi.util.NLS;

/**
 * The state behind a credential prompt: the fields start from the previous answer, a remembered
 * one or the saved one; ok() validates the entered values and saves or forgets them.
 */
public class CredentialPromptConversation {
	/** The model of one text field. */
	public static class SimpleTextBox {
		private String text;

		SimpleTextBox(String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public boolean isNonEmptyText() {
			return text != null && text.length() > 0;
		}
	}

	/** The model of one check box. */
	public static class SimpleCheckBox {
		private boolean selection;

		public boolean getSelection() {
			return selection;
		}

		public void setSelection(boolean selection) {
			this.selection = selection;
		}
	}

	private final ICredentialValidator validator;
	private final String connectMessage;
	private final CredentialRequested requested;
	private final CredentialInfo previous;
	private final SimpleCheckBox persist = new SimpleCheckBox();
	private SimpleTextBox uid;
	private SimpleTextBox pwd;
	private SimpleTextBox domain;
	private SimpleTextBox links;
	private CredentialInfo credentialInfo;
	private IStatus okStatus;

	/** @param previous the credentials that were refused last time, or null */
	public CredentialPromptConversation(ICredentialValidator validator, String connectMessage, CredentialRequested requested, CredentialInfo previous) {
		this.validator = validator;
		this.connectMessage = connectMessage;
		this.requested = requested;
		this.previous = previous;
	}

	public String getConnectMessage() {
		return connectMessage;
	}

	/** Makes the field models and fills them; call it before the getters. */
	public void startConversation() {
		uid = new SimpleTextBox(null);
		pwd = new SimpleTextBox(null);
		domain = requested.isDomainRequested() ? new SimpleTextBox(null) : null;
		links = requested.getLinks() != null ? new SimpleTextBox(requested.getLinks()) : null;
		CredentialInfo known = previous != null ? previous : RememberDownloadUserPrompts.recall(requested.getLocation());
		if (known == null) {
			try {
				known = CredentialStore.INSTANCE.get(requested.getLocation());
			} catch (StorageException e) {
				Logger.getLogger(CredentialPromptConversation.class).error(e);
			}
		}
		if (known != null) {
			uid.setText(known.getUser());
			pwd.setText(known.getPassword());
			if (domain != null) {
				domain.setText(known.getDomain());
			}
			persist.setSelection(known.isPersist());
		}
	}

	public SimpleTextBox getUidText() {
		return uid;
	}

	public SimpleTextBox getPwdText() {
		return pwd;
	}

	/** Null when no domain is asked for. */
	public SimpleTextBox getDomainText() {
		return domain;
	}

	public SimpleCheckBox getPersist() {
		return persist;
	}

	/** Null when there are no links to show. */
	public SimpleTextBox getLinksText() {
		return links;
	}

	/**
	 * Validates the entered values. An ERROR refuses them; otherwise they become the answer, are
	 * remembered, and are saved or removed in secure storage as the persist box says (a failed save
	 * gives a WARNING).
	 */
	public IStatus ok() {
		if (!uid.isNonEmptyText()) {
			return okStatus = new Status(IStatus.ERROR, ComIbmCicCommonCorePlugin.getPluginId(), Messages.CredentialPrompt_noUser);
		}
		CredentialInfo info = new CredentialInfo(requested.getLocation(), uid.getText(), pwd.getText() == null ? "" : pwd.getText(), //$NON-NLS-1$
				domain == null ? null : domain.getText(), persist.getSelection());
		IStatus status = validator == null ? Status.OK_STATUS : validator.validate(info);
		if (!status.matches(IStatus.ERROR)) {
			credentialInfo = info;
			RememberDownloadUserPrompts.remember(info);
			try {
				if (info.isPersist()) {
					CredentialStore.INSTANCE.save(info);
				} else {
					CredentialStore.INSTANCE.remove(info.getLocation());
				}
			} catch (StorageException | IOException e) {
				status = new Status(IStatus.WARNING, ComIbmCicCommonCorePlugin.getPluginId(), NLS.bind(Messages.CredentialPrompt_saveFailed, e.getMessage()), e);
			}
		}
		return okStatus = status;
	}

	/** The accepted credentials, or null before an ok() that accepted them. */
	public CredentialInfo getCredentialInfo() {
		return credentialInfo;
	}

	/** The result of the last ok(), or null. */
	public IStatus getOkStatus() {
		return okStatus;
	}
}
