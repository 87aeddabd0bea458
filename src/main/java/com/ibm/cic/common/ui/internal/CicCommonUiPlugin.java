package com.ibm.cic.common.ui.internal;

import com.ibm.cic.common.ui.internal.dialogs.TimeTriggeredProgressMonitorDialogWithSocketMonitor;
import com.ibm.cic.common.ui.utils.DisplayKeeper;
import com.ibm.cic.common.ui.utils.WindowUtils;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.statushandlers.StatusManager;
import org.osgi.framework.BundleContext;

/**
 * The bundle activator: keeps the display, the bundle context and the resources shared by the
 * bundle's dialogs, views and parts.
 */
public class CicCommonUiPlugin extends AbstractUIPlugin {

	private static CicCommonUiPlugin plugin;

	private static BundleContext bundleContext;

	private final ShellAdapterFactory shellAdapterFactory = new ShellAdapterFactory();

	private CommonUILabelProvider labelProvider;

	private FormColors formColors;

	private FormToolkit formToolkit;

	/** The dialog of the runWithSocketMonitor call under way, if any. */
	private TimeTriggeredProgressMonitorDialogWithSocketMonitor progressDialog;

	public CicCommonUiPlugin() {
		plugin = this;
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
		bundleContext = context;
		DisplayKeeper.INSTANCE.setDisplay(Display.getDefault());
		Platform.getAdapterManager().registerAdapters(shellAdapterFactory, Object.class);
	}

	public void stop(BundleContext context) throws Exception {
		Platform.getAdapterManager().unregisterAdapters(shellAdapterFactory);
		if (labelProvider != null)
			labelProvider.dispose();
		if (formToolkit != null)
			formToolkit.dispose();
		if (formColors != null)
			formColors.dispose();
		labelProvider = null;
		formToolkit = null;
		formColors = null;
		bundleContext = null;
		super.stop(context);
	}

	public static CicCommonUiPlugin getDefault() {
		return plugin;
	}

	public static String getPluginId() {
		return plugin.getBundle().getSymbolicName();
	}

	public static BundleContext getBundleContext() {
		return bundleContext;
	}

	public static void logException(Throwable e) {
		log(new Status(IStatus.ERROR, getPluginId(), e.getMessage(), e), false);
	}

	/**
	 * Writes the status to the plug-in log; with showToUser it is also shown to the user.
	 */
	public static void log(IStatus status, boolean showToUser) {
		if (showToUser)
			StatusManager.getManager().handle(status, StatusManager.LOG | StatusManager.SHOW);
		else
			plugin.getLog().log(status);
	}

	public synchronized CommonUILabelProvider getLabelProvider() {
		if (labelProvider == null)
			labelProvider = new CommonUILabelProvider();
		return labelProvider;
	}

	public synchronized FormColors getFormColors() {
		if (formColors == null) {
			formColors = new FormColors(DisplayKeeper.INSTANCE.getDisplay());
			formColors.markShared();
		}
		return formColors;
	}

	public synchronized FormToolkit getFormToolkit() {
		if (formToolkit == null)
			formToolkit = new FormToolkit(getFormColors());
		return formToolkit;
	}

	public int getLongOperationDelay() {
		return CommonUIUtils.DEFAULT_LONG_OPERATION_DELAY;
	}

	/**
	 * @return the shell of the progress dialog that runWithSocketMonitor shows, else the active
	 *         workbench shell, else the display's active shell; may be null
	 */
	public Shell getTimeTriggeredProgressDlgShell() {
		TimeTriggeredProgressMonitorDialogWithSocketMonitor dialog = progressDialog;
		if (dialog != null && dialog.getShell() != null)
			return dialog.getShell();
		Shell shell = WindowUtils.calculateShell();
		return shell != null ? shell : DisplayKeeper.INSTANCE.getDisplay().getActiveShell();
	}

	/**
	 * Runs the runnable in a forked thread under a time-triggered progress dialog whose socket
	 * monitor keeps the cancel button alive, and returns when the runnable has finished.
	 */
	public void runWithSocketMonitor(boolean cancelable, IRunnableWithProgress runnable) throws InvocationTargetException, InterruptedException {
		TimeTriggeredProgressMonitorDialogWithSocketMonitor previous = progressDialog;
		progressDialog = new TimeTriggeredProgressMonitorDialogWithSocketMonitor(getTimeTriggeredProgressDlgShell(), getLongOperationDelay());
		try {
			progressDialog.run(true, cancelable, runnable);
		} finally {
			progressDialog = previous;
		}
	}
}
