/*
 * Shows a resizable dialog where the user types or browses for a repository location, and can
 * optionally give a repository type with parameter values, then checks that repository before
 * closing. Each edit of the location or type combo runs checkIfAlreadyExist, which copies the
 * widget text into repLocation, repType and specialSettings and turns OK on or off. okPressed
 * builds those values again, creates an IRepositoryInfo and asks the default RepositoryGroup,
 * under a progress monitor, whether the repository can be added; the result decides whether the
 * dialog closes. Size and position are read from plugin dialog settings in configureShell and
 * saved in close, and the shared label provider is connected in the constructor and disconnected
 * in close.
 */
package com.ibm.cic.common.ui.internal.dialogs;

import com.ibm.cic.common.core.definitions.CommonDef;
import com.ibm.cic.common.core.downloads.RememberDownloadUserPrompts;
import com.ibm.cic.common.core.repository.IRepositoryInfo;
import com.ibm.cic.common.core.repository.RepositoryDescriptor;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.repository.RepositoryStatus;
import com.ibm.cic.common.core.repository.RepositoryUtils;
import com.ibm.cic.common.core.sharedUI.CommonSharedUIUtils;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.logging.Logger;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.CommonImages;
import com.ibm.cic.common.ui.internal.CommonUILabelProvider;
import com.ibm.cic.common.ui.internal.Messages;
import com.ibm.cic.common.ui.internal.viewers.PropertyTable;
import com.ibm.cic.common.ui.services.IFileDialogService;
import com.ibm.cic.common.ui.services.UiServices;
import com.ibm.cic.common.ui.utils.DisplayKeeper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class AddRepositoryDialog extends TitleAreaDialog
{
	private static final Logger logger = Logger.getLogger(AddRepositoryDialog.class);

	private Combo repLocationCombo; //repository location combo
	private Button browseBtn = null;
	private Button specifyTypeBtn = null;
	private Group settingsGroup = null;
	private Combo typeCombo = null;
	private Composite tableComp = null;
	private PropertyTable propertyTable = null;
	private String repLocation = null;
	private String repType = null;
	/**
	 * Rebuilt by constructSpecialSettings as "Type=<type>" plus ",name=value" for each non-empty
	 * parameter; for example type X with a="1" and b="" gives "Type=X,a=1". It stays empty when no
	 * type applies.
	 */
	private String specialSettings = ""; //$NON-NLS-1$
	/**
	 * Items for the location combo; it stays null when the caller passes no initial locations, so
	 * the combo then starts with no items.
	 */
	private String[] initialRepList = null;
	/**
	 * Parallel to repositoryDefaultVersions: index i of both arrays describes the type at item i
	 * of typeCombo, which okPressed relies on when it picks a version by selection index.
	 */
	private String[] repositoryTypes = null;
	private String[] repositoryDefaultVersions = null;
	/**
	 * Filled by getRepositoryTypes; each value is a list of single-entry maps, one per repository
	 * parameter, mapping its label to its current value.
	 */
	private final Map typeProperties = new HashMap(); //Map<String, List>
	private boolean repIsOk = false;
	/**
	 * Locations that may not be added again; checkIfAlreadyExist compares them with equals against
	 * the trimmed, deprocessed location text.
	 */
	private final List repAlreadyInList;
	private IRepositoryInfo repInfo;
	/**
	 * Single-entry maps; the entry keyed "Type" gives the preselected type, and in edit mode the
	 * other entries override that type's parameter defaults.
	 */
	private final List initProperties;
	private final String initRepLocation;

	private final CommonUILabelProvider labelProvider;
	/**
	 * Picks the edit or add titles and lets initProperties values replace parameter defaults.
	 */
	private final boolean edit;

	// remembered size/location of the dialog
	private IDialogSettings dialogSettings;
	/**
	 * Both stay null when no saved bounds can be read; configureShell then uses the default size
	 * and leaves the location unchanged.
	 */
	private Point dialogLocation;
	private Point dialogSize;
	private static final int DEFAULT_DIALOG_WIDTH = 600;
	private static final int DEFAULT_DIALOG_HEIGHT = 350;

	/**
	 * Adds initLocation to the caller's initialReps set when the set is non-empty, so the set is
	 * changed in place; with a null or empty set the combo gets no items, even if initLocation is
	 * given.
	 */
	public AddRepositoryDialog(Shell parentShell, Set initialReps, List repAlreadyInList, String initLocation, List initProperties, boolean edit)
	{
		super(parentShell);
		// make the dialog resizable
		setShellStyle(getShellStyle() | SWT.RESIZE);

		if (initialReps != null && !initialReps.isEmpty())
		{
			// add initial location
			if (initLocation != null && !initialReps.contains(initLocation))
			{
				initialReps.add(initLocation);
			}
			initialRepList = (String[]) initialReps.toArray(new String[initialReps.size()]);
		}
		this.repAlreadyInList = repAlreadyInList;
		this.initRepLocation = initLocation;
		repLocation = initLocation;
		this.initProperties = initProperties;
		this.edit = edit;

		this.labelProvider = CicCommonUiPlugin.getDefault().getLabelProvider();
		labelProvider.connect(this);
	}

	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		if (!edit)
		{
			newShell.setText(Messages.AddRepositoryDialog_title);
		}
		else
		{
			newShell.setText(Messages.AddRepositoryDialog_edit_title);
		}

		// Must run before the two checks below, because it fills dialogLocation and dialogSize.
		readConfiguration(); //so we'll know where to place the dialog

		if (dialogLocation != null)
			newShell.setLocation(dialogLocation);

		if (dialogSize != null)
			newShell.setSize(dialogSize);
		else
			newShell.setSize(DEFAULT_DIALOG_WIDTH, DEFAULT_DIALOG_HEIGHT);

		PlatformUI.getWorkbench().getHelpSystem()
			.setHelp(newShell, null);
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Font font = parent.getFont();

		if (!edit)
		{
			setTitle(Messages.AddRepositoryDialog_des);
			setMessage(Messages.AddRepositoryDialog_info);
		}
		else
		{
			setTitle(Messages.AddRepositoryDialog_edit_des);
			setMessage(Messages.AddRepositoryDialog_edit_info);
		}
		setTitleImage(labelProvider.get(CommonImages.WIZ_ADDREP));

		// The title area and the base dialog area must exist before child widgets are added, so
		// everything below is placed inside the composite returned here.
		Composite composite = (Composite) super.createDialogArea(parent);

		Composite comp = new Composite(composite, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.verticalSpacing = 10;
		comp.setLayout(layout);
		GridData compLayout = new GridData(GridData.FILL_BOTH);
		comp.setLayoutData(compLayout);

		//Location: label, combo and browse button
		Label repLocationLabel = new Label(comp, SWT.NULL);
		repLocationLabel.setText(Messages.AddRepositoryDialog_repLocation);
		repLocationLabel.setFont(font);
		GridData data = new GridData();
		data.horizontalSpan = 2;
		repLocationLabel.setLayoutData(data);

		repLocationCombo = new Combo(comp, SWT.DROP_DOWN);
		repLocationCombo.setFont(font);
		data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		repLocationCombo.setLayoutData(data);
		if (initialRepList != null)
		{
			repLocationCombo.setItems(initialRepList);
		}
		if (repLocation != null)
		{
			// The text gets bidirectional markers for display; every reader of the combo calls
			// TextProcessor.deprocess, so repLocation holds the plain path.
			repLocationCombo.setText(TextProcessor.process(repLocation));
		}
		// Added only after the initial setText above. Once added, every change calls
		// getButton(OK_ID), and the button bar is created after this method, so adding the
		// listener earlier would make that call run before the OK button exists.
		repLocationCombo.addModifyListener(new ModifyListener()
		{
			@Override
			public void modifyText(ModifyEvent e)
			{
				checkIfAlreadyExist();
			}
		});

		browseBtn = new Button(comp, SWT.NONE);
		browseBtn.setFont(font);
		browseBtn.setText(Messages.AddRepositoryDialog_browseBtn);
		data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		browseBtn.setLayoutData(data);
		browseBtn.addSelectionListener(new SelectionListener()
		{

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				Shell shell = DisplayKeeper.INSTANCE.getDisplay().getActiveShell();
				// The current combo text, with its markers removed, is the starting folder of the
				// file dialog.
				String dir = repLocationCombo.getText();

				IFileDialogService service = UiServices.getInstance().getFileDialog(shell);
				
				//on MAC, filter on the file extensions instead of the exact file names
				if (Platform.getOS().equals(Platform.OS_MACOSX)) {
					service.filterExtensions("*.config;*.inf;*.jar;*.zip"); // $NON-NLS-1$
				} else {
					service.filterExtensions("repository.config;diskTag.inf;*.jar;*.zip"); // $NON-NLS-1$
				}

				String selectedPath = service
						.title(Messages.AddRepositoryDlg_selectRepTitle)
						.filterPath(TextProcessor.deprocess(dir)).run();
				// A cancelled file dialog returns null and the combo is left as it was; a chosen
				// path fires the modify listener, so it is checked at once.
				if (selectedPath != null)
				{
					repLocationCombo.setText(TextProcessor.process(selectedPath));
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{

			}
		});

		//Type group: check box, type combo (readonly) and property table
		Composite typeComp = new Composite(comp, SWT.NULL);
		typeComp.setFont(font);
		layout = new GridLayout();
		layout.numColumns = 1;
		typeComp.setLayout(layout);
		data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 2;
		typeComp.setLayoutData(data);

		// Is set only when initProperties has a "Type" entry. It decides both the hidden check box
		// selection and whether the settings group is shown.
		String initType = null;
		if (initProperties != null)
		{
			initType = getInitType();
		}
		specifyTypeBtn = new Button(typeComp, SWT.CHECK);
		specifyTypeBtn.setText(Messages.AddRepositoryDialog_specifyType);
		specifyTypeBtn.setFont(font);
		// The user cannot change this box, but its selection still controls whether repType and
		// specialSettings are filled in checkIfAlreadyExist, constructSpecialSettings and
		// okPressed.
		specifyTypeBtn.setVisible(false);	//the type check box is kept hidden
		data = new GridData();
		specifyTypeBtn.setLayoutData(data);
		specifyTypeBtn.setSelection(initType != null);
		specifyTypeBtn.addSelectionListener(new SelectionListener()
		{
			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{

			}

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				if (specifyTypeBtn.getSelection())
				{
					settingsGroup.setVisible(true);
				}
				else
				{
					settingsGroup.setVisible(false);
				}
			}
		});

		settingsGroup = new Group(typeComp, SWT.NONE);
		settingsGroup.setFont(font);
		GridLayout gridLayout = new GridLayout();
		gridLayout.verticalSpacing = 0;

		settingsGroup.setLayout(gridLayout);
		data = new GridData(GridData.FILL_BOTH);
		settingsGroup.setLayoutData(data);
		settingsGroup.setVisible((initType != null));
		Composite groupComp = new Composite(settingsGroup, SWT.NULL);
		groupComp.setFont(font);
		gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		groupComp.setLayout(gridLayout);
		data = new GridData(GridData.FILL_HORIZONTAL);
		groupComp.setLayoutData(data);
		Label repTypeLabel = new Label(groupComp, SWT.NULL);
		repTypeLabel.setText(Messages.AddRepositoryDialog_repType);
		repTypeLabel.setFont(font);

		typeCombo = new Combo(groupComp, SWT.READ_ONLY | SWT.DROP_DOWN);
		typeCombo.setFont(font);
		data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		typeCombo.setLayoutData(data);
		// Must run before setItems, because it creates repositoryTypes and also fills
		// typeProperties, which the listener below and the property table read.
		getRepositoryTypes();
		typeCombo.setItems(repositoryTypes);
		if (initType != null)
		{
			typeCombo.setText(initType);
		}
		// Changing the type swaps the table over to that type and its parameter list; a blank
		// type passes null properties. Then the location is checked again so repType and
		// specialSettings follow the new choice.
		typeCombo.addModifyListener(new ModifyListener()
		{
			@Override
			public void modifyText(ModifyEvent e)
			{
				List properties = null;
				String type = typeCombo.getText()
					.trim();
				if (type != null && type.length() > 0)
				{
					properties = (List) typeProperties.get(type);
				}

				if (propertyTable != null)
				{
					propertyTable.setProperties(properties);
					propertyTable.setRepType(type);
					propertyTable.populateTableContents();
				}
				checkIfAlreadyExist();				
			}
		});

		tableComp = new Composite(settingsGroup, SWT.NULL);
		tableComp.setFont(font);
		gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		tableComp.setLayout(gridLayout);
		data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 2;
		data.horizontalIndent = 0;
		tableComp.setLayoutData(data);

		Label settingsLabel = new Label(tableComp, SWT.NULL);
		settingsLabel.setText(Messages.AddRepositoryDialog_specialSettings);
		settingsLabel.setFont(font);
		data = new GridData();
		settingsLabel.setLayoutData(data);
		// Shows the parameters of the preselected type, if any, when the dialog first opens.
		List properties = null;
		String type = typeCombo.getText()
			.trim();
		if (type != null && type.length() > 0)
		{
			properties = (List) typeProperties.get(type);
		}
		propertyTable = new PropertyTable(tableComp, false, null, properties, type, 1);

		return comp;
	}

	/**
	 * Starts from an empty string on each call so repeated checks do not append twice. It reads
	 * the values currently held in the chosen type's maps and skips parameters with null or empty
	 * values.
	 */
	private void constructSpecialSettings()
	{
		specialSettings = ""; //$NON-NLS-1$
		if (specifyTypeBtn.getSelection())
		{
			String type = typeCombo.getText()
				.trim();
			if (type != null && type.length() > 0)
			{
				specialSettings += "Type"; //$NON-NLS-1$
				specialSettings += "="; //$NON-NLS-1$
				specialSettings += type;
				if (typeProperties != null && typeProperties.size() > 0)
				{
					List properties = (List) typeProperties.get(type);
					// Relies on the type coming from the read-only combo, so a list exists for it
					// in typeProperties.
					Iterator it = properties.iterator();
					while (it.hasNext())
					{
						Map keyValueMap = (Map) it.next();
						// Each map in the list holds exactly one name/value pair, so its first
						// entry is the whole parameter.
						Map.Entry entry = (Map.Entry) keyValueMap.entrySet()
							.iterator()
							.next();
						String name = (String) entry.getKey();
						String value = (String) entry.getValue();
						if (value != null && value.length() > 0)
						{
							specialSettings += ","; //$NON-NLS-1$
							specialSettings += name;
							specialSettings += "="; //$NON-NLS-1$
							specialSettings += value;
						}
					}
				}
			}
		}
	}

	/**
	 * Enables OK only for a non-blank location that is not in repAlreadyInList; in edit mode the
	 * repository's own starting location does not count. For example, if the list holds
	 * "C:\repo", typing " C:\repo " is trimmed to a match, so OK is disabled and the error is
	 * shown; a blank field disables OK with no message.
	 */
	private void checkIfAlreadyExist()
	{
		boolean enableOKButton = false;
		boolean error = false;
		String errorMsg = com.ibm.cic.common.core.sharedUI.Messages.AddRepositoryDialog_error;

		String location = repLocationCombo.getText()
			.trim();
		repLocation = TextProcessor.deprocess(location);

		if (repLocation != null && repLocation.length() > 0)
		{
			// repType changes only while the hidden type box is selected, so otherwise it keeps
			// its earlier value, which starts as null.
			if (specifyTypeBtn.getSelection())
			{
				repType = typeCombo.getText()
					.trim();
			}

			constructSpecialSettings();
			boolean exist = false;
			Iterator it = repAlreadyInList.iterator();
			while (it.hasNext())
			{
				if (repLocation.equals(it.next()) && !(edit && repLocation.equals(initRepLocation)))
				{
					exist = true;
					break;
				}
			}

			if (exist)
			{
				enableOKButton = false;
				error = true;
			}
			else
			{
				enableOKButton = true;
				error = false;
			}
		}
		else
		{
			enableOKButton = false;
		}

		getButton(IDialogConstants.OK_ID)
			.setEnabled(enableOKButton);

		//only show the error message if the repository is already in the list
		if (error)
		{
			setErrorMessage(errorMsg);
		}
		else
		{
			setErrorMessage(null);
		}
	}

	@Override
	protected Control createButtonBar(Composite parent)
	{
		Control result = super.createButtonBar(parent);

		// A new dialog is checked at once so OK starts disabled for an empty field. When a
		// starting location is given, OK stays enabled until the user edits, even if that location
		// is already in repAlreadyInList.
		if (initRepLocation == null)
		{
			checkIfAlreadyExist();
		}

		return result;
	}

	/**
	 * Returns the trimmed, deprocessed location as last captured by a check or by okPressed.
	 */
	public String getLocation()
	{
		return repLocation;
	}

	/**
	 * Stays null unless the hidden type box is selected.
	 */
	public String getType()
	{
		return repType;
	}

	public String getSpecialSettings()
	{
		return specialSettings;
	}

	@Override
	protected void okPressed()
	{
		// The values are captured again here because the combos may have changed without the
		// listeners running, for example the initial text in edit mode.
		String location = repLocationCombo.getText()
			.trim();
		repLocation = TextProcessor.deprocess(location);
		if (specifyTypeBtn.getSelection())
		{
			repType = typeCombo.getText()
				.trim();
		}

		constructSpecialSettings();

		// The version comes from the parallel array at the type combo's selection index; with no
		// selection the index is -1 and the version stays null.
		String version = null;
		if (specifyTypeBtn != null && specifyTypeBtn.getSelection())
		{
			String type = typeCombo.getText()
				.trim();
			if (type != null && type.length() > 0)
			{
				int index = typeCombo.getSelectionIndex();
				if (index != -1)
				{
					version = repositoryDefaultVersions[index];
				}
			}
		}

		// Compares in lower case, so a location under the entitled repository URL is refused
		// whatever its letter case. The error box leaves this dialog open.
		String lcRepositoryLocation = repLocation.toLowerCase();
		String lcPassportAdvantageSiteLocation = CommonDef.Urls.EntitledRepositoryUrl.toLowerCase();
		
		if (lcRepositoryLocation.startsWith(lcPassportAdvantageSiteLocation)) {
			MessageDialog.openError(
					getParentShell(), com.ibm.cic.common.core.sharedUI.Messages.AddRepositoryDialog_addRepFailed_title, 
					com.ibm.cic.common.core.sharedUI.Messages.AddRepositoryDialog_passportAdvantagedRepositoryUsedMsg);
		} else {
			RepositoryGroup repGroup = RepositoryGroup.getDefault();
			// The location is passed both as the location and as the name.
			repInfo = RepositoryUtils.createRepInfoForExistingRepository(repGroup, repLocation, null, version, repLocation, specialSettings);

			// make sure any cached path tree information for this location is reset
			repGroup.getFileCacheManager()
					.resetPathTree(repInfo.getLocation());


			// forget runs in the finally block, so the remembered prompts are cleared even if the
			// check or one of the message boxes throws.
			RememberDownloadUserPrompts rememberPrompts = new RememberDownloadUserPrompts();
			try
			{
				IStatus status = checkCanAddExistingRepository(repInfo);

				if (status.isOK())
				{
					// Any messages produced while reading the repository are shown before the
					// dialog closes: as a warning box if any of them is a warning, otherwise as an
					// information box.
					repIsOk = true;
					//if there are messages from reading the repository, display them
					Map repLocationMsgList = new HashMap();
					CommonSharedUIUtils.generateRepositoryStatusList(repInfo, repLocationMsgList);
					String repMsg = CommonSharedUIUtils.constructRepositoryMessages(repLocationMsgList, false);
					if (repMsg.length() > 0)
					{
						if (CommonSharedUIUtils.repositoryMessageContainWarning(repLocationMsgList))
						{
							MessageDialog.openWarning(
								getShell(), com.ibm.cic.common.core.sharedUI.Messages.AddRepositoryDialog_RepWarning, repMsg);
						}
						else
						{
							MessageDialog.openInformation(
								getShell(), com.ibm.cic.common.core.sharedUI.Messages.AddRepositoryDialog_RepInfo, repMsg);
						}

					}
					super.okPressed();
				}
				else
				{
					// The failure text is built from the generic failure line, then any non-blank
					// error reported by the repository, then the question asking whether to add it
					// anyway.
					repIsOk = false;
					String msg = NLS.bind(com.ibm.cic.common.core.sharedUI.Messages.AddRepositoryDialog_addRepFailed_msg, TextProcessor.process(repLocation));
					msg += "\n\n"; //$NON-NLS-1$

					//add the error reported by the repository, if any
					IStatus repStatus = repInfo.getRepositoryReportedStatus();
					if (repStatus != null && repStatus.getSeverity() == IStatus.ERROR && repStatus.getMessage()
						.trim()
						.length() > 0)
					{
						msg += repStatus.getMessage();
						msg += "\n\n"; //$NON-NLS-1$
					}

					msg += com.ibm.cic.common.core.sharedUI.Messages.AddRepositoryDialog_addRepFailed_confirmMsg;

					RepositoryStatus.StatusAndErrorType displayStatusAndType = RepositoryStatus.getDisplayStatusForCanAddExisting(msg, status);

					// For a known invalid location, the one code tested here still lets the user
					// add after confirming, with the question appended to the message. Any other
					// known invalid location only shows the error and keeps this dialog open.
					if (displayStatusAndType.isKnownInvalidLocation())
					{
						if (displayStatusAndType.getCode() == 6002)
						{
							IStatus newDisplayStatus = new Status(
								displayStatusAndType.getSeverity(), displayStatusAndType.getPlugin(), displayStatusAndType.getMessage() + "\n\n" + com.ibm.cic.common.core.sharedUI.Messages.AddRepositoryDialog_addRepFailed_confirmMsg); //$NON-NLS-1$							
							YesNoErrorDialog msgDialog = new YesNoErrorDialog(
								getShell(), com.ibm.cic.common.core.sharedUI.Messages.AddRepositoryDialog_addRepFailed_title, null, newDisplayStatus, IStatus.INFO | IStatus.ERROR);
							if (msgDialog.open() == IDialogConstants.YES_ID)
							{
								super.okPressed();
							}
						}
						else
						{
							WrapDetailUIDErrorDialog msgDialog = new WrapDetailUIDErrorDialog(getShell(),
								com.ibm.cic.common.core.sharedUI.Messages.AddRepositoryDialog_addRepFailed_title, null, displayStatusAndType, IStatus.INFO | IStatus.ERROR);
							msgDialog.open();
						}
					}
					else
					{
						// For other failures the user may add the repository anyway; the dialog
						// then closes with repIsOk still false.
						YesNoErrorDialog msgDialog = new YesNoErrorDialog(
							getShell(), com.ibm.cic.common.core.sharedUI.Messages.AddRepositoryDialog_addRepFailed_title, null, displayStatusAndType, IStatus.INFO | IStatus.ERROR);
						if (msgDialog.open() == IDialogConstants.YES_ID)
						{
							super.okPressed();
						}
					}
					// Cleared on every failed check, whether or not the user chose to add the
					// repository.
					repInfo = null;
				}
			}
			finally
			{
				rememberPrompts.forget();
			}
		}
	}

	/**
	 * The one-element array carries the status out of the anonymous runnable. The monitor has
	 * three units: one before the check, one for the sub-monitor and one after. An exception
	 * inside the check becomes an ERROR status, while one thrown by the socket-monitor runner is
	 * only logged, leaving the result null.
	 */
	private IStatus checkCanAddExistingRepository(final IRepositoryInfo info)
	{
		final IStatus[] status = new IStatus[1];
		try
		{
			CicCommonUiPlugin.getDefault().runWithSocketMonitor(true, new IRunnableWithProgress()
			{
				@Override
				public void run(IProgressMonitor monitor)
				{

					monitor.beginTask("Checking repository", 3); //$NON-NLS-1$
					try
					{
					monitor.worked(1);
					SubProgressMonitor sm = new SubProgressMonitor(monitor, 1);
					try
					{
						String msg = NLS.bind(Messages.ProgressDialog_Check_Repository, info.getLocationStr());

						sm.beginTask(msg, 1);
						sm.setTaskName(msg);

						status[0] = RepositoryGroup.getDefault().canAddExistingRepository(info, sm);
					} 
					catch (Exception e)
					{
						status[0] = new Status(IStatus.ERROR,
								CicCommonUiPlugin.getPluginId(), -1, "Error while executing runnable with progress", e); //$NON-NLS-1$
					}
					finally 
					{
						sm.done();
					}
					monitor.worked(1);
					} finally
					{
						monitor.done();
					}
				}
			});
		} catch (Exception e)
		{
			logger.error("Unable to check if repository can be added: " + info.getLocationStr()); //$NON-NLS-1$
			logger.error(e);
		}
		return status[0];
	}

	/**
	 * True only when the repository check in okPressed passed; false after a forced add or a
	 * cancel.
	 */
	public boolean getIfRepositoryIsOk()
	{
		return repIsOk;
	}

	/**
	 * Reads the repository types, their default versions and their parameters
	 * into typeProperties.
	 */
	private void getRepositoryTypes()
	{
		// Each descriptor's type and default version go to the same index, which keeps the arrays
		// parallel to the type combo items. In edit mode, parameters of the initially chosen type
		// take their values from initProperties; for example {Type=X},{user=u1} turns a "user"
		// parameter of type X from its default into u1.
		RepositoryDescriptor[] des = RepositoryGroup.getDefault()
			.getRepositoryDescriptors();
		repositoryTypes = new String[des.length];
		repositoryDefaultVersions = new String[des.length];
		for (int i = 0; i < des.length; i++)
		{
			String type = des[i].getType();
			repositoryTypes[i] = type;
			repositoryDefaultVersions[i] = des[i].getVersion();
			RepositoryDescriptor.RepositoryParameter[] pars = des[i].getRepositoryParameters();

			List nameValuePairs = new ArrayList();
			for (RepositoryDescriptor.RepositoryParameter par : pars)
			{
				String name = par.tag.label();
				String defaultValue = par.defaultValue;
				String value = null;
				if (edit && initProperties != null)
				{
					// getInitType is scanned again for every parameter; the inner loop stops at
					// the first pair whose key matches the parameter label.
					if (type.equals(getInitType()))
					{
						Iterator it = initProperties.iterator();
						while (it.hasNext() && value == null)
						{
							Map pair = (Map) it.next();
							if (name.equals(pair.keySet()
								.iterator()
								.next()))
							{
								value = (String) pair.get(name);
							}
						}
					}
				}

				if (value != null)
				{
					defaultValue = value;
				}

				Map nameValueMap = new HashMap();
				nameValueMap.put(name, defaultValue);

				nameValuePairs.add(nameValueMap);
			}
			typeProperties.put(type, nameValuePairs);
		}
	}

	@Override
	public boolean close()
	{
		//remember how big/where it was placed so if the user reopens it, we'll place it
		//in the same location it was last placed/resized
		writeConfiguration();
		if (labelProvider != null)
		{
			labelProvider.disconnect(this);
		}
		return super.close();
	}

	/**
	 * Returns the value of the first entry keyed "Type", or null when there is none. Each map must
	 * hold at least one entry, or next() throws.
	 */
	private String getInitType()
	{
		String initType = null;
		Iterator it = initProperties.iterator();
		while (it.hasNext())
		{
			Map nameValueMap = (Map) it.next();
			Map.Entry entry = (Map.Entry) nameValueMap.entrySet()
				.iterator()
				.next();
			String name = (String) entry.getKey();
			if (name.equals("Type")) //$NON-NLS-1$
			{
				initType = (String) entry.getValue();
				break;
			}
		}
		return initType;
	}

	/**
	 * The section is named after the runtime class, so a subclass keeps its own saved bounds. It
	 * is created the first time it is missing.
	 */
	private IDialogSettings getDialogSettings()
	{
		IDialogSettings settings = CicCommonUiPlugin.getDefault()
			.getDialogSettings();
		dialogSettings = settings.getSection(this.getClass()
			.getName());
		if (dialogSettings == null)
		{
			dialogSettings = settings.addNewSection(this.getClass()
				.getName());
		}
		return dialogSettings;
	}

	private static final String LOCATION_X = "x"; //$NON-NLS-1$
	private static final String LOCATION_Y = "y"; //$NON-NLS-1$
	private static final String SIZE_WIDTH = "width"; //$NON-NLS-1$
	private static final String SIZE_HEIGHT = "height"; //$NON-NLS-1$

	private void readConfiguration()
	{
		IDialogSettings s = getDialogSettings();

		// On the first open the keys are missing and getInt throws NumberFormatException. Both
		// points are then reset, so a half-read saved state is never used.
		try
		{
			int x = s.getInt(LOCATION_X);
			int y = s.getInt(LOCATION_Y);
			dialogLocation = new Point(x, y);

			x = s.getInt(SIZE_WIDTH);
			y = s.getInt(SIZE_HEIGHT);
			dialogSize = new Point(x, y);
		}
		catch (NumberFormatException e)
		{
			dialogLocation = null;
			dialogSize = null;
		}
	}

	/**
	 * Saves the shell's current location and size under the keys that readConfiguration reads, so
	 * the next dialog opens where this one was closed.
	 */
	private void writeConfiguration()
	{
		IDialogSettings s = getDialogSettings();

		Point location = getShell().getLocation();
		s.put(LOCATION_X, location.x);
		s.put(LOCATION_Y, location.y);

		Point size = getShell().getSize();
		s.put(SIZE_WIDTH, size.x);
		s.put(SIZE_HEIGHT, size.y);
	}

}
