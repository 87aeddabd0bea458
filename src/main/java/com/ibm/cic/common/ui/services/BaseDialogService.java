package com.ibm.cic.common.ui.services;

import org.eclipse.swt.widgets.Shell;

/**
 * Holds the shell, title, message and filter path for a subclass's run(); each setter returns this
 * so calls can be chained.
 */
public abstract class BaseDialogService implements IBaseDialogService {

	private final Shell shell;
	private String title = null;
	private String message = null;
	private String filterPath = null;

	public BaseDialogService(Shell shell) {
		this.shell = shell;
	}

	public Shell getShell() {
		return shell;
	}

	protected String getTitle() {
		return title;
	}

	public IBaseDialogService title(String title) {
		this.title = title;
		return this;
	}

	protected String getMessage() {
		return message;
	}

	public IBaseDialogService message(String message) {
		this.message = message;
		return this;
	}

	protected String getFilterPath() {
		return filterPath;
	}

	public IBaseDialogService filterPath(String path) {
		this.filterPath = path;
		return this;
	}

}
