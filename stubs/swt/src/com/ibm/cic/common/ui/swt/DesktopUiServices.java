/* Stand-in for the installer's desktop UI services bundle, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.ui.swt;

import com.ibm.cic.common.ui.internal.licensePanel.BaseEclipseStyleLicensePage;
import com.ibm.cic.common.ui.internal.licensePanel.LicensePart;
import com.ibm.cic.common.ui.internal.widgets.WizardBreadcrumbs;
import com.ibm.cic.common.ui.internal.wizardry.IWizardBreadCrumbs;
import com.ibm.cic.common.ui.services.DirectoryDialogService;
import com.ibm.cic.common.ui.services.FileDialogService;
import com.ibm.cic.common.ui.services.IAboutDialogService;
import com.ibm.cic.common.ui.services.IClipboard;
import com.ibm.cic.common.ui.services.IDirectoryDialogService;
import com.ibm.cic.common.ui.services.IFileDialogService;
import com.ibm.cic.common.ui.services.IStyledText;
import com.ibm.cic.common.ui.services.IUiServices;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * The desktop (SWT) UI services, registered as an OSGi service by OSGI-INF/uiservices.xml.
 */
public class DesktopUiServices implements IUiServices {

	public boolean isWebPlatformActive() {
		return false;
	}

	public IDirectoryDialogService getDirectoryDialog(Shell shell) {
		return new DirectoryDialogService(shell) {
			public String run() {
				DirectoryDialog dialog = new DirectoryDialog(getShell());
				if (getTitle() != null)
					dialog.setText(getTitle());
				if (getMessage() != null)
					dialog.setMessage(getMessage());
				dialog.setFilterPath(getFilterPath());
				return dialog.open();
			}
		};
	}

	/**
	 * SWT's file dialog has no message line, so a message set on the service is not shown.
	 */
	public IFileDialogService getFileDialog(Shell shell) {
		return new FileDialogService(shell) {
			public String run() {
				FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
				if (getTitle() != null)
					dialog.setText(getTitle());
				if (getFilterExtensions() != null)
					dialog.setFilterExtensions(getFilterExtensions());
				dialog.setFilterPath(getFilterPath());
				return dialog.open();
			}
		};
	}

	/**
	 * Nothing in this bundle asks for an about dialog.
	 */
	public IAboutDialogService getAboutDialog(Shell shell) {
		return null;
	}

	public Image createBackgroundImage(ImageDescriptor imageDescriptor) {
		return imageDescriptor.createImage();
	}

	/**
	 * An existing executable file is started in workingDir. Otherwise the first argument names a
	 * file type (such as "*.xml") and the desktop's program for that type opens the second.
	 */
	public boolean findAndExecuteProgram(String executablePath, String workingDir) {
		File exe = new File(executablePath);
		if (exe.isFile()) {
			try {
				new ProcessBuilder(exe.getAbsolutePath()).directory(workingDir == null ? null : new File(workingDir)).start();
				return true;
			} catch (IOException e) {
				return false;
			}
		}
		int dot = executablePath.lastIndexOf('.');
		Program program = dot < 0 ? null : Program.findProgram(executablePath.substring(dot));
		return program != null && program.execute(workingDir);
	}

	public boolean launchProgram(String path) {
		return Program.launch(path);
	}

	public void openUrlInBrowser(URL url) throws PartInitException {
		PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(url);
	}

	/**
	 * The preferred height, but at least ten lines of the composite's font: a details area is
	 * measured before its text is put in.
	 */
	public int calculateCompositeHeight(Composite comp) {
		GC gc = new GC(comp);
		int lineHeight = gc.getFontMetrics().getHeight();
		gc.dispose();
		return Math.max(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT).y, 10 * lineHeight);
	}

	public IStyledText createStyledText(Composite parent, int style) {
		return new DesktopStyledText(parent, style);
	}

	public LicensePart createLicensePart(BaseEclipseStyleLicensePage page) {
		return new DesktopLicensePart(page);
	}

	public void paintBordersFor(FormToolkit toolkit, Composite composite) {
		toolkit.paintBordersFor(composite);
	}

	public IWizardBreadCrumbs createWizardBreadcrumbs(Composite parent) {
		return new WizardBreadcrumbs(parent);
	}

	/**
	 * Shows the text from cursorPosition up to cursorEnd in bold.
	 */
	public void setStyleRange(IStyledText pluginView, int cursorPosition, int cursorEnd) {
		((StyledText) pluginView.getControl()).setStyleRange(new StyleRange(cursorPosition, cursorEnd - cursorPosition, null, null, SWT.BOLD));
	}

	public void restartWorkbench() {
		PlatformUI.getWorkbench().restart();
	}

	public IClipboard createClipboard(Display display) {
		final Clipboard clipboard = new Clipboard(display);
		return new IClipboard() {
			public void dispose() {
				clipboard.dispose();
			}

			public void setContents(Object[] data, Transfer[] dataTypes) {
				clipboard.setContents(data, dataTypes);
			}
		};
	}

	/** The session and server members concern the web platform; a desktop has no session. */
	public void configureSession() {
	}

	public Object getServerAttribute(String key) {
		return null;
	}

	public void setServerAttribute(String key, String value) throws IOException {
	}

	public void sendServerError(int errorCode, String message) {
	}

	public void killSession(Display display) {
	}

	public void setWorkbenchWindowTitle(Shell shell, String title) {
		shell.setText(title);
	}
}
