package com.ibm.cic.common.ui.services;

import com.ibm.cic.common.ui.internal.licensePanel.BaseEclipseStyleLicensePage;
import com.ibm.cic.common.ui.internal.licensePanel.LicensePart;
import com.ibm.cic.common.ui.internal.wizardry.IWizardBreadCrumbs;

import java.io.IOException;
import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * These services have a runtime dependency on either SWT or RAP.
 *
 */
public interface IUiServices {
	/**
	 * True when the web implementation, rather than the desktop one, is in use.
	 */
	public boolean isWebPlatformActive();
	
	/**
	 * Platform supports directory dialogs
	 * @param shell The active shell
	 * @return A new IDirectoryDialog from this platform
	 */
	public IDirectoryDialogService getDirectoryDialog(Shell shell);
	/**
	 * Platform supports file dialogs
	 * @param shell The active shell
	 * @return A new IFileDialog from this platform
	 */
	public IFileDialogService getFileDialog(Shell shell);

	/**
	 * Create a new about dialog
	 * @param shell The active shell
	 * @return A new about dialog
	 */
	public IAboutDialogService getAboutDialog(Shell shell);
	
	/**
	 * @param imageDescriptor Create image data from this descriptor
	 * @return An image for use in UIs
	 */
	public Image createBackgroundImage(ImageDescriptor imageDescriptor);
	
	/**
	 * Execute a program.  If the program exists and can be executed,
	 * return true, otherwise return false.
	 */
	public boolean findAndExecuteProgram(String executablePath, String workingDir);
	
	/**
	 * Launch a program.  If the program exists and can be launched,
	 * return true, otherwise return false.
	 */
	public boolean launchProgram(String path);
	
	/**
	 * Open the URL in a system browser
	 * @param url The URL
	 * @throws PartInitException
	 */
	public void openUrlInBrowser(URL url) throws PartInitException;
	
	/**
	 * Calculate the appropriate height so that all the controls will be visible.
	 * 
	 * @param comp the composite to measure
	 * @return a height
	 */
	public int calculateCompositeHeight(Composite comp);
	
	/**
	 * Create a StyledText control. This function allows alternative 
	 * UIs to provide their own StyledText implementations.
	 * 
	 * @param parent
	 * @param style
	 * @return the StyledText
	 */
	public IStyledText createStyledText(Composite parent, int style);
	
	/**
	 * Create a LicensePart, which displays the license.
	 * @param page The parent page to hang it from.
	 * @return the LicensePart
	 */
	public LicensePart createLicensePart(BaseEclipseStyleLicensePage page);

	/**
	 * Paint borders around the contents of a composite.
	 */
	public void paintBordersFor(FormToolkit toolkit, Composite composite);
	
	/**
	 * Creates the breadcrumb trail control for a wizard inside the given parent.
	 */
	public IWizardBreadCrumbs createWizardBreadcrumbs(Composite parent);

	/**
	 * Applies a style range to the text between cursorPosition and cursorEnd.
	 */
	public void setStyleRange(IStyledText pluginView , int cursorPosition, int cursorEnd);

	/**
	 * Restart the workbench.
	 */
	public void restartWorkbench();
	
	/**
	 * Returns the clipboard subset so both platforms can supply an implementation.
	 */
	public IClipboard createClipboard(Display display);
	
	/**
	 * The session and server attribute methods below concern the web session.
	 */
	public void configureSession();
	public Object getServerAttribute(String key);
	/**
	 * Storing an attribute may fail with an IOException.
	 */
	public void setServerAttribute(String key, String value) throws IOException;
	public void sendServerError(int errorCode, String message);
	
	/**
	 * Ends the session tied to the given display.
	 */
	public void killSession(Display display);
	
	public void setWorkbenchWindowTitle(Shell shell, String title);
}
