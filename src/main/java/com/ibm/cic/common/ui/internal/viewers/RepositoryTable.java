/*
 * Shows an ordered list of repository locations as a checkbox table, with buttons to add, edit,
 * remove, reorder, clear saved credentials and test connections. The caller's list and maps are
 * edited in place: the list holds the row order, and the maps hold each location's settings, its
 * open flag (the check state) and its connection status string. Checking a row or pressing the
 * test button runs a CheckRepositoriesTask through runWithSocketMonitor, which writes "true",
 * "false" or UNKNOWN into repStatus before the status icons are redrawn. Changes reach outside
 * code as property change events named by the public constants, and as selection events sent to
 * this object's own listeners. createControl must run before any method that touches the viewer or
 * buttons, and addRepositoriesToGroup brings the default RepositoryGroup in line with the open
 * rows.
 */
package com.ibm.cic.common.ui.internal.viewers;

import com.ibm.cic.common.core.downloads.RememberDownloadUserPrompts;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.utils.OfferingProperty;
import com.ibm.cic.common.core.preferences.CicPreferenceManager;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryInfo;
import com.ibm.cic.common.core.repository.RepositoryDescriptor;
import com.ibm.cic.common.core.repository.RepositoryDescriptor.RepositoryParameter;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.repository.RepositoryStatus;
import com.ibm.cic.common.core.repository.RepositoryUtils;
import com.ibm.cic.common.core.repository.UpdateOfferingUtils;
import com.ibm.cic.common.core.sharedUI.CommonSharedUIUtils;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.downloads.CredentialStore;
import com.ibm.cic.common.logging.Logger;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.CommonImages;
import com.ibm.cic.common.ui.internal.CommonUILabelProvider;
import com.ibm.cic.common.ui.internal.CommonUIUtils;
import com.ibm.cic.common.ui.internal.Messages;
import com.ibm.cic.common.ui.internal.dialogs.AddRepositoryDialog;
import com.ibm.cic.common.ui.internal.dialogs.WrapDetailUIDErrorDialog;
import com.ibm.cic.common.ui.services.UiServices;
import com.ibm.cic.common.ui.utils.DisplayKeeper;
import com.ibm.icu.util.StringTokenizer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class RepositoryTable implements ISelectionProvider {
	private final Logger logger = Logger.getLogger(RepositoryTable.class);
	/**
	 * Created in createControl, so it is null until then; the button-update methods check for
	 * that.
	 */
	private CheckboxTableViewer repositoriesViewer;
	private Button bUp;
	private Button bDown;
	private Button bRemove;
	private Button bEdit;
	private Button bAdd;
	private Button bCredentials;
	private Button bTestConnection;
	private CommonUILabelProvider commonUILabelProvider;
	/**
	 * Turns the repLocations list into table rows, one row per location string in list order.
	 */
	private final RepositoryLocationsContentProvider repositoriesContentProvider = new RepositoryLocationsContentProvider();
	/**
	 * The caller's list, kept by reference, so every add, remove and reorder made here is seen by
	 * the caller. Its order matches the table row order.
	 */
	protected final List repLocations;
	/**
	 * Locations found to hold at least one import-enabled offering, update or fix, each added at
	 * most once.
	 */
	private final List importEnabledRepLocations = new ArrayList();
	/**
	 * Maps a location string to a List of single-entry Maps (setting name to value), as built by
	 * loadSettings.
	 */
	protected final Map locationProperties;
	/**
	 * Maps a location to the text "true" or "false" from the last check, or to
	 * REP_CONNECTION_STATUS_UNKNOW while a check is pending or was cancelled. The label provider
	 * picks the status icon from this value.
	 */
	protected Map repStatus = new HashMap();
	/**
	 * Maps a location to a Boolean that mirrors the row's check box; the label provider and
	 * addRepositoriesToGroup unbox it, so each row needs an entry.
	 */
	protected Map repOpen = new HashMap();
	/**
	 * The location most recently selected, checked, added or edited; getCurrentRepositoryLocation
	 * returns it, and it may be null after an empty selection.
	 */
	private String repositoryLocation;
	/**
	 * Filled through addPropertyChangeListener and addSelectionChangedListener, and walked in
	 * order by the two notify methods.
	 */
	private final List propertyChangeListeners = new ArrayList();
	private final List selectionChangeListeners = new ArrayList();

	/**
	 * Property names carried by the PropertyChangeEvents fired here; the events have null old and
	 * new values, so listeners must reread the shared list and maps.
	 */
	public static final String ADD_REP = "AddRepository"; //$NON-NLS-1$
	public static final String REMOVE_REP = "RemoveRepository"; //$NON-NLS-1$
	public static final String OPEN_STATUS = "OpenOrCloseRepository"; //$NON-NLS-1$
	public static final String CHANGE_SPECIAL_SETTINGS = "ChangeSpecialSettings"; //$NON-NLS-1$
	public static final String MOVE_UP = "MoveUp"; //$NON-NLS-1$
	public static final String MOVE_DOWN = "MoveDown"; //$NON-NLS-1$

	private Table repsTable;

	/**
	 * Location column width in a forms table and in a plain table, and the status column width;
	 * each is used only when the matching width passed to the constructor is 0.
	 */
	private static final int DEFAULT_COL1_WIDTH_FORM = 200;
	private static final int DEFAULT_COL1_WIDTH = 400;
	private static final int DEFAULT_COL2_WIDTH = 80;

	// If col1_width is not 0, the value passed in will be used as column width.
	private int col1_width = 0;
	/**
	 * Same rule as col1_width, for the status column.
	 */
	private int col2_width = 0;

	/**
	 * A status value that is neither "true" nor "false", so the label provider shows the unknown
	 * icon for it.
	 */
	public static final String REP_CONNECTION_STATUS_UNKNOW = "UNKNOWN"; //$NON-NLS-1$

	/**
	 * Stores the caller's collections by reference; all later edits go straight into them.
	 */
	private RepositoryTable(List locations, Map locProperties, Map locOpen, Map locStatus) {
		this.repLocations = locations;
		this.locationProperties = locProperties;
		this.repOpen = locOpen;
		this.repStatus = locStatus;
	}

	/**
	 * Passing 0 for a width keeps the default for that column.
	 */
	public RepositoryTable(List locations, Map locProperties, Map locOpen, Map locStatus, int col1_width, int col2_width) {
		this(locations, locProperties, locOpen, locStatus);
		this.col1_width = col1_width;
		this.col2_width = col2_width;
	}

	/**
	 * Same as the five-argument form, with the "Repositories" label shown.
	 */
	public Composite createControl(Composite ancestor, boolean formTable, FormToolkit toolkit, int hSpan) {
		return createControl(ancestor, formTable, true, toolkit, hSpan);
	}

	/**
	 * Builds a two-column grid: the optional label across both columns, then the table on the left
	 * and a column of buttons on the right. When formTable is true the widgets come from the
	 * FormToolkit and no Edit button is made, so bEdit stays null; toolkit is used only in that
	 * case. The composite returned is the outer one, which fills hSpan columns of its parent.
	 */
	public Composite createControl(Composite ancestor, boolean formTable, boolean displayRepLabel, FormToolkit toolkit, int hSpan) {
		Composite parent = null;
		if (formTable) {
			parent = toolkit.createComposite(ancestor, SWT.NONE);
		} else {
			parent = new Composite(ancestor, SWT.NONE);
		}
		GridLayout glayout = new GridLayout();
		glayout.marginWidth = 5;
		glayout.marginHeight = 5;
		glayout.numColumns = 2;
		parent.setLayout(glayout);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = hSpan;
		parent.setLayoutData(data);

		// The shared label provider is connected with this object as key, and dispose disconnects
		// it; status images come from it.
		commonUILabelProvider = CicCommonUiPlugin.getDefault().getLabelProvider();
		commonUILabelProvider.connect(this);

		if (displayRepLabel) {
			Label prefValueDescr = null;
			if (formTable) {
				prefValueDescr = toolkit.createLabel(parent, Messages.AgentProperties_RepositoriesPrefs_repositories);
			} else {
				prefValueDescr = new Label(parent, SWT.NONE);
				prefValueDescr.setText(Messages.AgentProperties_RepositoriesPrefs_repositories);
			}
			data = new GridData();
			data.horizontalSpan = 2;
			prefValueDescr.setLayoutData(data);
		}

		// SWT.CHECK gives each row the check box that stands for the repository's open flag.
		int style = SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI | SWT.FULL_SELECTION | SWT.CHECK;
		if (formTable) {
			repsTable = toolkit.createTable(parent, toolkit.getBorderStyle() | style);
		} else {
			repsTable = new Table(parent, SWT.BORDER | style);
		}
		data = new GridData(GridData.FILL_BOTH);
		// A plain table asks for the height of ten rows plus its trim; a forms table takes
		// whatever height the layout gives it.
		if (!formTable) {
			int itemHeight = repsTable.getItemHeight() * 10;
			Rectangle rec = repsTable.computeTrim(0, 0, 0, itemHeight);
			data.heightHint = rec.height;
		}
		repsTable.setLayoutData(data);

		if (formTable) {
			UiServices.getInstance().paintBordersFor(toolkit, parent);
		}

		repsTable.setHeaderVisible(true);
		repsTable.setLinesVisible(true);
		// Column 0 shows the location text and column 1 the status icon, matching the index checks
		// in RepositoryTableLabelProvider.
		TableColumn col1 = new TableColumn(repsTable, SWT.LEFT);
		col1.setText(Messages.AgentProperties_RepositoriesPrefs_locationCol);
		if (col1_width == 0) {
			col1.setWidth(formTable ? DEFAULT_COL1_WIDTH_FORM : DEFAULT_COL1_WIDTH);
		} else {
			col1.setWidth(col1_width);
		}

		TableColumn col2 = new TableColumn(repsTable, SWT.LEFT);
		col2.setText(Messages.AgentProperties_RepositoriesPrefs_statusCol);
		if (col2_width == 0) {
			col2.setWidth(DEFAULT_COL2_WIDTH);
		} else {
			col2.setWidth(col2_width);
		}

		repositoriesViewer = new CheckboxTableViewer(repsTable);
		repositoriesViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selected = (IStructuredSelection) event.getSelection();
				// The first element is taken even when several rows are selected, and it is null
				// when the selection is empty.
				repositoryLocation = (String) selected.getFirstElement();

				notifySelectionChangedEvent(event);
				updateUpDownEditRemoveTestButton();
			}
		});

		repositoriesViewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				repositoryLocation = (String) event.getElement();
				// The open flag is stored before any check runs, so the label provider already
				// sees the new state when rows are redrawn.
				repOpen.put(repositoryLocation, event.getChecked());

				if (event.getChecked()) {
					// Only checking a row starts a connection check; unchecking just stores the
					// flag and greys the row out through getForeground.
					IStatus status = checkSelectedRepositoryStatus(true, repositoryLocation);
					updateRepositoryTableViewer();

					// An OK status from this plugin with code 1, a warning, an error, or an info
					// status with text each gets its own dialog; any other OK status shows
					// nothing.
					if (status.isOK() && status.getPlugin().equals(CicCommonUiPlugin.getPluginId()) && status.getCode() == 1) {
						MessageDialog.openInformation(repositoriesViewer.getControl().getShell(), com.ibm.cic.common.core.sharedUI.Messages.AddRepositoryDialog_RepInfo, status.getMessage());
					} else if (status.getSeverity() == IStatus.WARNING) {
						MessageDialog.openWarning(repositoriesViewer.getControl().getShell(), com.ibm.cic.common.core.sharedUI.Messages.AddRepositoryDialog_RepWarning, status.getMessage());
					} else if (status.getSeverity() == IStatus.ERROR) {
						WrapDetailUIDErrorDialog.openError(repositoriesViewer.getControl().getShell(), com.ibm.cic.common.core.sharedUI.Messages.AddRepositoryDialog_RepInfo, null, status);
					} else if (status.getSeverity() == IStatus.INFO && status.getMessage().length() > 0) {
						MessageDialog.openInformation(repositoriesViewer.getControl().getShell(), com.ibm.cic.common.core.sharedUI.Messages.AddRepositoryDialog_RepInfo, status.getMessage());
					}
				}
				// Redraws the toggled row so its colour and icon follow the new open flag, even
				// when no check ran.
				CheckboxTableViewer viewer = (CheckboxTableViewer) event.getSource();
				viewer.update(repositoryLocation, null);

				// The event source is this anonymous listener, not the RepositoryTable.
				PropertyChangeEvent propertyChangeEvt = new PropertyChangeEvent(this, OPEN_STATUS, null, null);
				notifyPropertyChangeEvent(propertyChangeEvt);
				updateTestConnectionButton();
				updateClearCredentialButton();

				// Selects the toggled row so that clicking a check box also makes it the current
				// row.
				viewer.setSelection(new StructuredSelection(event.getElement()));
			}
		});

		repositoriesViewer.setContentProvider(repositoriesContentProvider);
		repositoriesViewer.setLabelProvider(new RepositoryTableLabelProvider(DisplayKeeper.INSTANCE.getDisplay()));
		// Rows are built from repLocations, and then check boxes are set from repOpen for the keys
		// whose value is TRUE.
		repositoriesViewer.setInput(repLocations);

		Object[] openReps = getOpenRepositories(repOpen);
		repositoriesViewer.setCheckedElements(openReps);

		// Buttons stack in one column, and each one fills its width so they all line up.
		Composite buttonComp = null;
		if (formTable) {
			buttonComp = toolkit.createComposite(parent);
		} else {
			buttonComp = new Composite(parent, SWT.NONE);
		}
		buttonComp.setLayout(new GridLayout());
		data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.verticalAlignment = GridData.BEGINNING;
		buttonComp.setLayoutData(data);

		if (formTable) {
			bAdd = toolkit.createButton(buttonComp, Messages.AgentProperties_RepositoriesPrefs_button_add, SWT.PUSH);
		} else {
			bAdd = new Button(buttonComp, SWT.NONE);
			bAdd.setText(Messages.AgentProperties_RepositoriesPrefs_button_add);
		}
		data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.verticalAlignment = GridData.BEGINNING;
		bAdd.setLayoutData(data);
		final Shell finalShell = repositoriesViewer.getTable().getShell();
		final RepositoryTable finalThis = this;
		// Opens the add dialog. On OK the new location is appended to the shared list, marked
		// open, given its parsed settings and a status, then shown checked and selected.
		bAdd.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				//Remove current repository list from catalog

				HashSet repositoryLocations = new HashSet();
				// Collects the location of every repository in the default group, then removes
				// those already in the table.
				for (Iterator i = RepositoryGroup.getDefault().iterator(); i.hasNext();) {
					IRepository rep = (IRepository) i.next();
					String name = rep.getLocationStr();
					repositoryLocations.add(name);
				}

				// currentRepositoryLocations is a set, so repAlreadyInList holds the table's
				// locations without duplicates and in no set order.
				HashSet currentRepositoryLocations = new HashSet(repLocations);
				repositoryLocations.removeAll(currentRepositoryLocations);

				List repAlreadyInList = new ArrayList();
				for (Iterator it = currentRepositoryLocations.iterator(); it.hasNext();) {
					repAlreadyInList.add(it.next());
				}

				// Dialog help is switched off while the dialog is open and restored afterwards,
				// whether or not the user pressed OK.
				boolean originalHelpAvailableValue = TrayDialog.isDialogHelpAvailable();
				TrayDialog.setDialogHelpAvailable(false);

				AddRepositoryDialog dlg = new AddRepositoryDialog(finalShell, repositoryLocations, repAlreadyInList, null, null, false);
				if (dlg.open() == Window.OK) {
					repositoryLocation = dlg.getLocation();
					String settings = dlg.getSpecialSettings();
					boolean isRepOk = dlg.getIfRepositoryIsOk();
					// The import-enabled check opens the repository again in a temporary group, so
					// it only runs when the dialog reports the repository as usable.
					if (isRepOk) {
						checkImportEnabledRepository(repositoryLocation);
					}

					// Stored as the text "true" or "false", the form the label provider compares
					// against.
					repStatus.put(repositoryLocation, ("" + isRepOk)); //$NON-NLS-1$
					List properties = loadSettings(settings);

					// The shared list and maps are updated before the viewer, because the label
					// provider reads repOpen and repStatus when the new row is drawn.
					repLocations.add(repositoryLocation);
					locationProperties.put(repositoryLocation, properties);
					repOpen.put(repositoryLocation, Boolean.TRUE);

					repositoriesViewer.add(repositoryLocation);
					repositoriesViewer.setChecked(repositoryLocation, true);
					repositoriesViewer.setSelection(new StructuredSelection(repositoryLocation));

					// Three events fire in this order (add, open state, settings), so listeners
					// that track any one of them all hear about the new row.
					PropertyChangeEvent propertyChangeEvt = new PropertyChangeEvent(this, ADD_REP, null, null);
					notifyPropertyChangeEvent(propertyChangeEvt);
					PropertyChangeEvent propertyChangeEvt1 = new PropertyChangeEvent(this, OPEN_STATUS, null, null);
					notifyPropertyChangeEvent(propertyChangeEvt1);
					PropertyChangeEvent propertyChangeEvt2 = new PropertyChangeEvent(this, CHANGE_SPECIAL_SETTINGS, null, null);
					notifyPropertyChangeEvent(propertyChangeEvt2);

					//Notify selection listener
					ISelection selection = new StructuredSelection(new Object[0]);
					// Listeners get an empty selection; they can read the new row through
					// getCurrentRepositoryLocation.
					SelectionChangedEvent selectionChangedEvt = new SelectionChangedEvent(finalThis, selection);
					notifySelectionChangedEvent(selectionChangedEvt);

					updateUpDownEditRemoveTestButton();
					updateClearCredentialButton();
				}
				// Runs for both OK and cancel, so the global help setting is never left switched
				// off.
				TrayDialog.setDialogHelpAvailable(originalHelpAvailableValue);
			}
		});

		// Edit exists only in the plain table; every use of bEdit elsewhere checks for null.
		if (!formTable) {
			bEdit = new Button(buttonComp, SWT.NONE);
			bEdit.setText(Messages.AgentProperties_RepositoriesPrefs_button_edit);
			data = new GridData();
			data.horizontalAlignment = GridData.FILL;
			data.verticalAlignment = GridData.BEGINNING;
			bEdit.setLayoutData(data);

			bEdit.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Uses the first selected row; updateUpDownEditRemoveButton enables this
					// button only when exactly one row is selected.
					int index = repositoriesViewer.getTable().getSelectionIndex();
					TableItem item = repositoriesViewer.getTable().getItem(index);
					if (item != null) {
						repositoryLocation = (String) item.getData();
						if ((repositoryLocation != null) && (repositoryLocation.length() > 0)) {
							//Remove current repository list from catalog

							HashSet repositoryLocations = new HashSet();
							for (Iterator i = RepositoryGroup.getDefault().iterator(); i.hasNext();) {
								IRepository rep = (IRepository) i.next();
								String name = rep.getLocationStr();
								repositoryLocations.add(name);
							}

							HashSet currentRepositoryLocations = new HashSet(repLocations);
							repositoryLocations.removeAll(currentRepositoryLocations);

							List repAlreadyInList = new ArrayList();
							for (Iterator it = currentRepositoryLocations.iterator(); it.hasNext();) {
								repAlreadyInList.add(it.next());
							}

							// The row's current settings are passed in so the dialog opens filled
							// with them.
							List initProperties = (List) locationProperties.get(repositoryLocation);

							boolean originalHelpAvailableValue = TrayDialog.isDialogHelpAvailable();
							TrayDialog.setDialogHelpAvailable(false);

							AddRepositoryDialog dlg = new AddRepositoryDialog(finalShell, repositoryLocations, repAlreadyInList, repositoryLocation, initProperties, true);
							if (dlg.open() == Window.OK) {
								String newRepositoryLocation = dlg.getLocation();
								String settings = dlg.getSpecialSettings();
								boolean isRepOk = dlg.getIfRepositoryIsOk();
								if (isRepOk) {
									checkImportEnabledRepository(newRepositoryLocation);
								}

								// Every shared map is moved from the old key to the new one, and
								// the edited repository is marked open whatever its earlier state.
								repStatus.remove(repositoryLocation);
								repStatus.put(newRepositoryLocation, ("" + isRepOk)); //$NON-NLS-1$
								List properties = loadSettings(settings);

								locationProperties.remove(repositoryLocation);
								locationProperties.put(newRepositoryLocation, properties);
								repOpen.remove(repositoryLocation);
								repOpen.put(newRepositoryLocation, Boolean.TRUE);
								// The row keeps its position: the list entry at the table index is
								// replaced, so a repository in the third row stays third under its
								// new location.
								int repIndex = repLocations.indexOf(repositoryLocation);
								if (repIndex != -1) {
									repLocations.remove(index);
									repLocations.add(index, newRepositoryLocation);
								}

								// The old table row is removed by index and the new element
								// inserted at the same index, then checked and selected.
								repositoriesViewer.getTable().remove(index);
								repositoriesViewer.insert(newRepositoryLocation, index);
								repositoriesViewer.setChecked(newRepositoryLocation, true);
								repositoriesViewer.setSelection(new StructuredSelection(newRepositoryLocation));

								repositoryLocation = newRepositoryLocation;
								updateUpDownEditRemoveTestButton();
							}
							TrayDialog.setDialogHelpAvailable(originalHelpAvailableValue);
						}
					}
				}
			});
		}

		if (formTable) {
			bRemove = toolkit.createButton(buttonComp, Messages.AgentProperties_RepositoriesPrefs_button_remove, SWT.PUSH);
		} else {
			bRemove = new Button(buttonComp, SWT.NONE);
			bRemove.setText(Messages.AgentProperties_RepositoriesPrefs_button_remove);
		}
		data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		bRemove.setLayoutData(data);
		// Removes every selected row from the list and from the three maps, firing REMOVE_REP once
		// for each location removed, and then moves the selection to a nearby row.
		bRemove.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Table repTable = repositoriesViewer.getTable();
				int[] selectionIndices = repTable.getSelectionIndices();

				if (selectionIndices.length > 0) {
					int maxSelectionIndex = -1;
					List repToBeRemoved = new ArrayList();
					// Tracks the highest selected index so the row just after the removed block
					// can be selected later.
					for (int selectedIndex : selectionIndices) {
						repositoryLocation = (String) repTable.getItem(selectedIndex).getData();
						if ((repositoryLocation != null) && (repositoryLocation.length() > 0)) {
							repLocations.remove(repositoryLocation);
							locationProperties.remove(repositoryLocation);
							repOpen.remove(repositoryLocation);
							repStatus.remove(repositoryLocation);

							PropertyChangeEvent propertyChangeEvt = new PropertyChangeEvent(this, REMOVE_REP, null, null);
							notifyPropertyChangeEvent(propertyChangeEvt);
							repToBeRemoved.add(repositoryLocation);
						}
						if (selectedIndex > maxSelectionIndex) {
							maxSelectionIndex = selectedIndex;
						}
					}

					// The follower row is fetched before anything is removed. With rows A, B, C, D
					// and B and C selected, the highest index is 2, so D gets selected afterwards;
					// with C and D selected there is no follower, so the last remaining row, B, is
					// selected.
					TableItem nextItemToSelect = null;
					if (repTable.getItemCount() - 1 > maxSelectionIndex) {
						nextItemToSelect = repTable.getItem(maxSelectionIndex + 1);
					}
					// Removing from the viewer is done in one call, after the loop has finished
					// reading the selected items by index.
					if (!repToBeRemoved.isEmpty()) {
						repositoriesViewer.remove(repToBeRemoved.toArray());
					}
					// Setting the selection on the Table does not go through the viewer's
					// selection listener, so repositoryLocation is set from the new selection a
					// few lines below.
					if (nextItemToSelect != null) {
						repTable.setSelection(nextItemToSelect);
					} else if (repTable.getItemCount() > 0) {
						repTable.setSelection(repTable.getItemCount() - 1);
					}
					updateUpDownEditRemoveTestButton();
					updateClearCredentialButton();

					// repositoryLocation ends up as the newly selected row, or null when the table
					// is now empty.
					TableItem[] selectedItems = repositoriesViewer.getTable().getSelection();
					if (selectedItems == null || selectedItems.length == 0) {
						repositoryLocation = null;
					} else {
						repositoryLocation = (String) selectedItems[0].getData();
					}
					//Notify selection listener
					ISelection selection = new StructuredSelection(new Object[0]);
					SelectionChangedEvent selectionChangedEvt = new SelectionChangedEvent(finalThis, selection);
					notifySelectionChangedEvent(selectionChangedEvt);
				}
			}
		});

		if (formTable) {
			bUp = toolkit.createButton(buttonComp, Messages.AgentProperties_RepositoriesPrefs_button_up, SWT.PUSH);
		} else {
			bUp = new Button(buttonComp, SWT.NONE);
			bUp.setText(Messages.AgentProperties_RepositoriesPrefs_button_up);
		}
		data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		bUp.setLayoutData(data);
		// Moves the single selected row up one place in both the list and the table. MOVE_UP fires
		// once the row is found, before the index-0 case is ruled out.
		bUp.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Table table = repositoriesViewer.getTable();
				int index = table.getSelectionIndex();
				if ((index < 0) || (index >= table.getItemCount()))
					return;

				// new index comes down
				repositoryLocation = (String) table.getItem(index).getData();
				if (repositoryLocation != null) {
					PropertyChangeEvent propertyChangeEvt = new PropertyChangeEvent(this, MOVE_UP, null, null);
					notifyPropertyChangeEvent(propertyChangeEvt);
				} else {
					return;
				}

				// do not change if #0 is selected
				if (index != 0) {
					repLocations.remove(index);
					repLocations.add(index - 1, repositoryLocation);

					// Inserting the same element at index-1 pushes the original row down to
					// index+1, which is why that row is the one removed. With rows A, B, C and B
					// selected, the table becomes B, A, B, C and then B, A, C, and row 0 is
					// selected.
					repositoriesViewer.insert(repositoryLocation, index - 1);
					repositoriesViewer.setChecked(repositoryLocation, (Boolean) repOpen.get(repositoryLocation));

					// do not use table.remove(index)
					table.remove(index + 1);
					table.setSelection(index - 1);
				}
				updateUpDownEditRemoveButton();
			}
		});

		if (formTable) {
			bDown = toolkit.createButton(buttonComp, Messages.AgentProperties_RepositoriesPrefs_button_down, SWT.PUSH);
		} else {
			bDown = new Button(buttonComp, SWT.NONE);
			bDown.setText(Messages.AgentProperties_RepositoriesPrefs_button_down);
		}
		data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		bDown.setLayoutData(data);
		// Moves the selected row down one place. MOVE_DOWN fires before the last-row case is ruled
		// out.
		bDown.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Table table = repositoriesViewer.getTable();
				int index = table.getSelectionIndex();
				if ((index < 0) || (index >= table.getItemCount()))
					return;

				// new index goes up
				repositoryLocation = (String) table.getItem(index).getData();
				if (repositoryLocation != null) {
					PropertyChangeEvent propertyChangeEvt = new PropertyChangeEvent(this, MOVE_DOWN, null, null);
					notifyPropertyChangeEvent(propertyChangeEvt);
				} else {
					return;
				}
				// do not change if the last one is selected

				if (index != table.getItemCount() - 1) {
					// Net effect on the list: with A, B, C and A selected, the four steps give B,
					// C, then B, A, C, then B, A, A, C, and finally B, A, C.
					repLocations.remove(index);
					repLocations.add(index + 1, repositoryLocation);

					repLocations.add(index + 2, repositoryLocation);
					repLocations.remove(index + 1);
					// Inserting at index+2 places the copy after the next row, and removing the
					// original at index shifts it to index+1. With A, B, C this goes A, B, A, C
					// and then B, A, C, with row 1 selected.
					repositoriesViewer.insert(repositoryLocation, index + 2);

					// do not use table.remove(index)
					table.remove(index);
					repositoriesViewer.setChecked(repositoryLocation, (Boolean) repOpen.get(repositoryLocation));
					table.setSelection(index + 1);
				}
				updateUpDownEditRemoveButton();
			}
		});

		if (formTable) {
			bCredentials = toolkit.createButton(buttonComp, Messages.AgentProperties_RepositoriesPrefs_button_credentials, SWT.PUSH);
		} else {
			bCredentials = new Button(buttonComp, SWT.PUSH);
			bCredentials.setText(Messages.AgentProperties_RepositoriesPrefs_button_credentials);
		}
		data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		bCredentials.setLayoutData(data);
		// After a confirmed clear, all saved credentials are removed; the button then stays
		// enabled only if the store still reports a saved credential.
		bCredentials.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				boolean answer = MessageDialog.openConfirm(bCredentials.getShell(), Messages.ClearCredentialDlgTitle, com.ibm.cic.common.core.sharedUI.Messages.ClearCredentialDlgMsg);
				if (answer) {
					CredentialStore.INSTANCE.removeAllCredentials();
				}
				bCredentials.setEnabled(CredentialStore.INSTANCE.isAnyCredentialSaved());
			}
		});

		if (formTable) {
			bTestConnection = toolkit.createButton(buttonComp, Messages.AgentProperties_RepositoriesPrefs_button_checkStatus, SWT.PUSH);
		} else {
			bTestConnection = new Button(buttonComp, SWT.NONE);
			bTestConnection.setText(Messages.AgentProperties_RepositoriesPrefs_button_checkStatus);
		}
		data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		bTestConnection.setLayoutData(data);
		// Checks every checked row; a cancelled run shows nothing.
		bTestConnection.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				IStatus status = testAllRepositoryStatus(true);
				if (status.matches(IStatus.CANCEL)) {
					return; //do nothing
				}

				if (!status.isOK()) {
					// The mask lets the dialog show child statuses of error, warning, info and
					// cancel severity.
					WrapDetailUIDErrorDialog errorDialog = new WrapDetailUIDErrorDialog(bTestConnection.getShell(), Messages.TestConnectionResultDlg_title, null, status, IStatus.ERROR | IStatus.WARNING | IStatus.INFO | IStatus.CANCEL);
					errorDialog.open();
				} else {
					//Repository is OK, only display the msg from the message
					String displayMsg = status.getMessage();
					// An OK status with no message falls back to the plain "connected" text.
					if (displayMsg == null || displayMsg.length() == 0) {
						displayMsg = Messages.TestConnectionResultDlg_connected;
					}
					MessageDialog.openInformation(bTestConnection.getShell(), Messages.TestConnectionResultDlg_title, displayMsg);

				}
			}
		});
		// Sets the initial button states from the empty selection and the check boxes already set
		// from repOpen.
		updateUpDownEditRemoveTestButton();
		updateClearCredentialButton();
		return parent;
	}

	/**
	 * Does nothing when the IMPORT_ENABLED preference is set. Otherwise it scans the repository's
	 * offerings, updates and fixes, and records repLoc once as soon as one of them is import
	 * enabled.
	 */
	private void checkImportEnabledRepository(IRepository repository, String repLoc, IProgressMonitor monitor) {
		if (CicPreferenceManager.getInstance().isSet(ICicPreferenceConstants.IMPORT_ENABLED.key()))
			return;

		//A repository is considered to have Import Enabled if it contains at least one 
		//package consider as import enabled
		List offerings = UpdateOfferingUtils.getAllOfferingsUpdatesAndFixes(repository, monitor);
		// Stops at the first import-enabled entry found; repLoc is added only if it is not already
		// in the list.
		for (int i = 0; i < offerings.size(); i++) {
			IOfferingOrFix offeringOrFix = (IOfferingOrFix) offerings.get(i);
			if (OfferingProperty.isImportEnabled(offeringOrFix)) {
				if (!importEnabledRepLocations.contains(repLoc)) {
					importEnabledRepLocations.add(repLoc);
				}
				return;
			}
		}
	}

	/**
	 * Opens repLoc in a temporary group called "checkImportEnabled" under runWithSocketMonitor,
	 * runs the scan above, then empties that group, so the default group is not changed. Any
	 * exception is logged and nothing is recorded.
	 */
	private void checkImportEnabledRepository(String repLoc) {
		if (CicPreferenceManager.getInstance().isSet(ICicPreferenceConstants.IMPORT_ENABLED.key()))
			return;

		try {
			CicCommonUiPlugin.getDefault().runWithSocketMonitor(true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) {
					// A fresh group is made for each call, and it is emptied below even when the
					// repository could not be added.
					RepositoryGroup tempRepGroup = new RepositoryGroup("checkImportEnabled");//$NON-NLS-1$
					IRepositoryInfo repInfo = RepositoryUtils.createRepInfoForExistingRepository(tempRepGroup, repLoc, null, null/*version*/, repLoc, ""); //$NON-NLS-1$
					IRepository rep = RepositoryUtils.addExistingRepository(tempRepGroup, repInfo, true);
					if (rep != null) {
						checkImportEnabledRepository(rep, repLoc, monitor);
					}
					tempRepGroup.removeAllRepositories();
				}
			});
		} catch (Exception e) {
			logger.error(e);
		}
	}

	/**
	 * Checks every checked row. This always returns a status: an empty multi-status when nothing
	 * is checked, a cancel status when the check was interrupted, an error when it threw.
	 */
	private IStatus testAllRepositoryStatus(final boolean resetCachedFiles) {
		// A one-element array lets the runnable hand its result back to this method.
		final IStatus[] status = new IStatus[1];
		try {
			CicCommonUiPlugin.getDefault().runWithSocketMonitor(true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) {
					// Set first, so a run with no checked rows still returns an empty
					// multi-status.
					status[0] = Statuses.ST.createMultiStatus();

					// Reads the checked rows through createCheckRepositoryTask, which switches to
					// the UI thread to read them.
					CheckRepositoriesTask task = createCheckRepositoryTask();
					if (task.isTaskEmpty()) {
						return;
					}

					status[0] = task.checkAccessibility(resetCachedFiles, true, monitor);
				}
			});
		} catch (InterruptedException e) {
			// An interrupted run becomes CANCEL_STATUS, which the test button handler ignores.
			status[0] = Status.CANCEL_STATUS;
		} catch (Exception e) {
			logger.error(e);
			status[0] = Statuses.ERROR.get(String.valueOf(e.getCause() != null ? e.getCause() : e));
		}
		// Icons are redrawn on every outcome, since checkAccessibility set rows to unknown before
		// checking them.
		updateRepositoryTableViewer();
		if (status[0] != null) {
			return (status[0]);
		} else {
			return Statuses.ST.createMultiStatus();
		}
	}

	/**
	 * Builds repository info for the default group from the location's saved settings. The "Type"
	 * setting picks the default version from the matching descriptor. A location with no saved
	 * settings gets an empty settings string and a null version.
	 */
	public IRepositoryInfo constructRepInfo(String repLocation) {
		List properties = (List) locationProperties.get(repLocation);
		String specialSettings = ""; //$NON-NLS-1$
		String repType = ""; //$NON-NLS-1$
		if (properties != null) {
			for (Iterator it = properties.iterator(); it.hasNext();) {
				Map map = (Map) it.next();
				// Each map holds a single setting, so only its first entry is read.
				Entry entry = (Entry) map.entrySet().iterator().next();
				String name = (String) entry.getKey();
				if (name.equals("Type")) { //$NON-NLS-1$
					repType = (String) entry.getValue();
					break;
				}
			}
			specialSettings = constructSettings(properties);
		}
		//Look for type/default version
		String defaultVersion = getDefaultVersionForType(repType);
		IRepositoryInfo repInfo = RepositoryUtils.createRepInfoForExistingRepository(RepositoryGroup.getDefault(), repLocation, null, defaultVersion, repLocation, specialSettings);
		return repInfo;
	}

	/**
	 * Checks one location as one unit of work on the given monitor. It adds or refreshes the
	 * repository in the default group, collects its messages into repMsgMap under that location,
	 * and updates the import-enabled list. The status from addRepositoryOrRefreshStatus is
	 * returned, and monitor.done runs even if the check throws.
	 */
	private IStatus checkRepositoryStatus(String repLocation, boolean resetCachedFiles, Map repMsgMap, SubProgressMonitor monitor) {
		String msg = NLS.bind(Messages.ProgressDialog_Check_Repository, repLocation);
		try {
			monitor.beginTask(msg, 1);
			monitor.setTaskName(msg);

			IRepositoryInfo repInfo = constructRepInfo(repLocation);
			RepositoryGroup repGroup = RepositoryGroup.getDefault();
			// When requested, the cached files under the location are reset first, so the check
			// reads the repository again rather than the cache.
			if (resetCachedFiles) {
				repGroup.getFileCacheManager().resetPathTree(repInfo.getLocation());
			}

			IStatus return_status = RepositoryUtils.addRepositoryOrRefreshStatus(repInfo, monitor);
			// Fills repMsgMap for this repository; checkAccessibility later builds its messages
			// from the whole map.
			CommonSharedUIUtils.generateRepositoryStatusList(repInfo, repMsgMap);

			// Looked up again by its info because the refresh call returns only a status; the
			// import scan runs only if the repository is now in the group.
			IRepository rep = repGroup.findRepository(repInfo);
			if (rep != null) {
				checkImportEnabledRepository(rep, repLocation, monitor);
			}

			return return_status;

		} finally {
			monitor.done();
		}
	}

	/**
	 * Returns null for a null or empty type, or when no descriptor has that type. The loop does
	 * not stop at a match, so the last matching descriptor's version wins.
	 */
	private String getDefaultVersionForType(String type) {
		String defaultVersion = null;
		if (type == null || type.length() == 0) {
			return defaultVersion;
		}

		//Look for type/default version
		RepositoryDescriptor[] des = RepositoryGroup.getDefault().getRepositoryDescriptors();
		for (RepositoryDescriptor de : des) {
			String defaultType = de.getType();
			if (defaultType.equals(type)) {
				defaultVersion = de.getVersion();
			}
		}
		return defaultVersion;
	}

	/**
	 * Returns the keys whose value is Boolean TRUE, in the map's iteration order; keys with null
	 * or FALSE values are left out.
	 */
	public Object[] getOpenRepositories(Map repOpenMap) {
		List openReps = new ArrayList();
		for (Iterator it = repOpenMap.entrySet().iterator(); it.hasNext();) {
			Entry entry = (Entry) it.next();
			Boolean isOpen = (Boolean) entry.getValue();
			if (isOpen != null && isOpen.booleanValue()) {
				openReps.add(entry.getKey());
			}
		}
		return openReps.toArray();
	}

	/**
	 * Refreshes the selection-driven buttons and the test button together; the credentials button
	 * is handled by updateClearCredentialButton.
	 */
	private void updateUpDownEditRemoveTestButton() {
		updateUpDownEditRemoveButton();
		updateTestConnectionButton();
	}

	/**
	 * Sets button states from the selection. A multi-row selection allows only Remove. A single
	 * selection allows Remove and Edit, Up for any row but the first, and Down for any row but the
	 * last. With three rows and row 2 selected, Up is on and Down is off; with nothing selected,
	 * all four are off.
	 */
	private void updateUpDownEditRemoveButton() {
		if ((repositoriesViewer != null) && (repositoriesViewer.getTable() != null)) {
			Table repTable = repositoriesViewer.getTable();
			int selectionCount = repTable.getSelectionCount();
			// Up and Down move one row at a time, so they are turned off for any multi-row
			// selection.
			if (selectionCount > 1) {
				//Block selection
				bUp.setEnabled(false);
				bDown.setEnabled(false);
				bRemove.setEnabled(true);
				if (bEdit != null) {
					bEdit.setEnabled(false);
				}
			} else {
				int selectionIndex = repTable.getSelectionIndex();
				if (selectionIndex == -1) {
					bRemove.setEnabled(false);
					if (bEdit != null) {
						bEdit.setEnabled(false);
					}
				} else {
					bRemove.setEnabled(true);
					if (bEdit != null) {
						bEdit.setEnabled(true);
					}
				}
				// selectionIndex is -1 when nothing is selected, which fails both range checks and
				// turns Up and Down off.
				if ((selectionIndex > 0) && (selectionIndex < repTable.getItemCount())) {
					bUp.setEnabled(true);
				} else {
					bUp.setEnabled(false);
				}
				if ((selectionIndex >= 0) && (selectionIndex < repTable.getItemCount() - 1)) {
					bDown.setEnabled(true);
				} else {
					bDown.setEnabled(false);
				}
			}
		}
	}

	/**
	 * Enabled as soon as one row is checked, since only checked rows are tested; a table with no
	 * checked rows turns it off.
	 */
	private void updateTestConnectionButton() {
		if ((repositoriesViewer != null) && (repositoriesViewer.getTable() != null)) {
			Table repTable = repositoriesViewer.getTable();
			int itemCount = repTable.getItemCount();
			for (int i = 0; i < itemCount; i++) {
				TableItem item = repTable.getItem(i);
				if (item.getChecked()) {
					bTestConnection.setEnabled(true);
					return;
				}
			}
			bTestConnection.setEnabled(false);
		}
	}

	/**
	 * Follows the credential store's state; the guard leaves it alone before createControl has
	 * run.
	 */
	public void updateClearCredentialButton() {
		if ((repositoriesViewer != null) && (repositoriesViewer.getTable() != null)) {
			bCredentials.setEnabled(CredentialStore.INSTANCE.isAnyCredentialSaved());
		}
	}

	public String getCurrentRepositoryLocation() {
		return repositoryLocation;
	}

	/**
	 * Accepts only a List input; any other input gives an empty table.
	 */
	private static class RepositoryLocationsContentProvider implements IStructuredContentProvider {
		public RepositoryLocationsContentProvider() {
		}

		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof List) {
				return ((List) inputElement).toArray();
			} else {
				return new Object[0];
			}
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	/**
	 * Draws a row from the shared maps. Column 0 shows the location text, column 1 the status
	 * icon. Closed repositories are drawn in a disabled colour.
	 */
	class RepositoryTableLabelProvider extends LabelProvider implements ITableLabelProvider, ITableColorProvider {
		/**
		 * Made by this provider in its constructor and disposed by its dispose method.
		 */
		private final Color closedRepColor;

		public RepositoryTableLabelProvider(Display display) {
			closedRepColor = CommonUIUtils.createDisabledColor(display);
		}

		public void dispose() {
			closedRepColor.dispose();
		}

		public String getColumnText(Object obj, int index) {
			if (index == 0) {
				// TextProcessor.process prepares the location for correct display in bidirectional
				// text.
				return TextProcessor.process(obj.toString());
			}
			return null;

		}

		/**
		 * A closed row, or an open row whose status is missing or anything other than "true" or
		 * "false", shows the unknown icon. "true" shows the up icon and "false" the down icon. The
		 * lookup expects every row to have an entry in repOpen.
		 */
		public Image getColumnImage(Object obj, int index) {
			if (index == 1) {
				Boolean openStatus = (Boolean) repOpen.get(obj.toString());
				if (openStatus.equals(Boolean.TRUE)) {
					String connectionStatus = (String) repStatus.get(obj.toString());
					if (connectionStatus == null) {
						//It may happen at the initial stage
						return commonUILabelProvider.get(CommonImages.REP_UNKNOWN);
					} else if (connectionStatus.equals(Boolean.TRUE.toString())) {
						return commonUILabelProvider.get(CommonImages.REP_UP);
					} else if (connectionStatus.equals(Boolean.FALSE.toString())) {
						return commonUILabelProvider.get(CommonImages.REP_DOWN);
					}

					return commonUILabelProvider.get(CommonImages.REP_UNKNOWN);
				}
				return commonUILabelProvider.get(CommonImages.REP_UNKNOWN);

			}
			return null;
		}

		public Color getBackground(Object element, int columnIndex) {
			return null;
		}

		public Color getForeground(Object element, int columnIndex) {
			//Show closed repository with disabled look
			Boolean openStatus = (Boolean) repOpen.get(element.toString());
			if (openStatus.equals(Boolean.FALSE)) {
				return closedRepColor;
			}
			return null;
		}
	}

	/**
	 * Pairs with the connect call in createControl.
	 */
	public void dispose() {
		commonUILabelProvider.disconnect(this);
	}

	public void addPropertyChangeListener(IPropertyChangeListener listener) {
		propertyChangeListeners.add(listener);
	}

	public void removePropertyChangeListener(IPropertyChangeListener listener) {
		propertyChangeListeners.remove(listener);
	}

	/**
	 * Calls listeners in the order they were added, on the caller's thread.
	 */
	public void notifyPropertyChangeEvent(PropertyChangeEvent event) {
		for (Iterator it = propertyChangeListeners.iterator(); it.hasNext();) {
			IPropertyChangeListener listener = (IPropertyChangeListener) it.next();
			listener.propertyChange(event);
		}
	}

	/**
	 * This is the only way selection reaches outside listeners; the viewer's own selection events
	 * are passed on here from the listener in createControl.
	 */
	public void notifySelectionChangedEvent(SelectionChangedEvent event) {
		for (Iterator it = selectionChangeListeners.iterator(); it.hasNext();) {
			ISelectionChangedListener listener = (ISelectionChangedListener) it.next();
			listener.selectionChanged(event);
		}
	}

	/**
	 * Parses "name=value" pairs separated by commas into single-entry maps, then appends an empty
	 * entry for each parameter of the named type's descriptor that was not given. For example,
	 * "Type=T,user=u,flag" gives {Type=T}, {user=u}, {flag=""}, then one {name=""} for each
	 * missing parameter of type T.
	 */
	public List loadSettings(String settings) {
		String repositoryType = ""; //$NON-NLS-1$

		List return_value = new ArrayList();
		// An empty settings string gives no tokens; with no Type found, the default names are
		// looked up for the empty type.
		StringTokenizer propertyTokenizer = new StringTokenizer(settings, ","); //$NON-NLS-1$
		while (propertyTokenizer.hasMoreTokens()) {
			String propertyToken = propertyTokenizer.nextToken();
			Map nameValueMap = new HashMap();
			// Splits at the first "=", so a value may contain further "=" characters. A token
			// without "=" becomes a name with an empty value.
			int index = propertyToken.indexOf("="); //$NON-NLS-1$
			if (index != -1) {
				String name = propertyToken.substring(0, index);
				String value = propertyToken.substring(index + 1);
				nameValueMap.put(name, value);
				if (name.equals("Type")) { //$NON-NLS-1$
					repositoryType = value;
				}
			} else {
				nameValueMap.put(propertyToken, ""); //$NON-NLS-1$
			}
			return_value.add(nameValueMap);
		}

		// A default name already present, even with an empty value, is not added again.
		Set defaultPropertyNames = getDefaultPropertyNames(repositoryType);
		for (Iterator it = defaultPropertyNames.iterator(); it.hasNext();) {
			String defaultName = (String) it.next();
			boolean found = false;
			for (int i = 0; i < return_value.size(); i++) {
				Map nameValueMap = (Map) return_value.get(i);
				if (nameValueMap.keySet().contains(defaultName)) {
					found = true;
					break;
				}
			}
			if (!found) {
				Map nameValueMap = new HashMap();
				nameValueMap.put(defaultName, ""); //$NON-NLS-1$
				return_value.add(nameValueMap);
			}
		}

		return return_value;
	}

	/**
	 * Returns the parameter labels of the first descriptor whose type equals repType, or an empty
	 * set when none matches.
	 */
	private Set getDefaultPropertyNames(String repType) {
		Set defaultNames = new HashSet();
		RepositoryDescriptor[] des = RepositoryGroup.getDefault().getRepositoryDescriptors();
		for (RepositoryDescriptor de : des) {
			String type = de.getType();
			if (repType.equals(type)) {
				RepositoryParameter[] pars = de.getRepositoryParameters();
				for (RepositoryParameter par : pars) {
					String name = par.tag.label();
					defaultNames.add(name);
				}

				return defaultNames;
			}
		}

		return defaultNames;
	}

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		selectionChangeListeners.add(listener);
	}

	/**
	 * Always returns null; this object reports selection only through events.
	 */
	public ISelection getSelection() {
		return null;
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		selectionChangeListeners.remove(listener);
	}

	/**
	 * Ignores its argument; the viewer holds the real selection.
	 */
	public void setSelection(ISelection selection) {
	}

	/**
	 * Joins the non-empty settings back into "name=value" pairs separated by commas, reading the
	 * first entry of each map. For example, {a=1}, {b=""}, {c=2} gives "a=1,c=2": b is skipped,
	 * and a gets its comma because it is not the last map.
	 */
	public String constructSettings(List nameValueMaps) {
		StringBuffer settings = new StringBuffer();
		if (nameValueMaps != null && !nameValueMaps.isEmpty()) {
			for (int i = 0; i < nameValueMaps.size(); i++) {
				Map keyValueMap = (Map) nameValueMaps.get(i);
				Entry entry = (Entry) keyValueMap.entrySet().iterator().next();
				String name = (String) entry.getKey();
				String value = (String) entry.getValue();
				if (value != null && value.length() > 0) {
					settings.append(name);
					settings.append("="); //$NON-NLS-1$
					settings.append(value);
					if (i < nameValueMaps.size() - 1) {
						settings.append(","); //$NON-NLS-1$
					}
				}
			}
		}

		return settings.toString();
	}

	/**
	 * Enabling recomputes the buttons from the current selection instead of turning them all on.
	 * Disabling leaves the credentials and test buttons as they were.
	 */
	public void setEnabled(boolean enabled) {
		repositoriesViewer.getTable().setEnabled(enabled);
		bAdd.setEnabled(enabled);
		if (enabled) {
			updateUpDownEditRemoveTestButton();
		} else {
			bUp.setEnabled(enabled);
			bDown.setEnabled(enabled);
			bRemove.setEnabled(enabled);
			if (bEdit != null) {
				bEdit.setEnabled(enabled);
			}
		}
	}

	public CheckboxTableViewer getRepositoriesViewer() {
		return repositoriesViewer;
	}

	public Table getTable() {
		return repsTable;
	}

	/**
	 * Returns the live list itself, which later checks keep adding to.
	 */
	public List getImportEnabledRepLocations() {
		return importEnabledRepLocations;
	}

	/**
	 * Checks one location with testAllConnection false, so the result is that repository's own
	 * message status or its failure status, not the combined test summary. If the run throws, the
	 * error is logged and OK_STATUS is returned.
	 */
	private IStatus checkSelectedRepositoryStatus(boolean resetCachedFiles, String repLocation) {
		final IStatus[] returnStatus = new IStatus[] { Status.OK_STATUS };
		try {
			CheckRepositoriesTask task = new CheckRepositoriesTask();
			task.addRepositoryLocation(repLocation);
			CicCommonUiPlugin.getDefault().runWithSocketMonitor(true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) {
					// Runs inside the monitor started by runWithSocketMonitor; repStatus is
					// updated there, and the check listener redraws the rows afterwards.
					returnStatus[0] = task.checkAccessibility(resetCachedFiles, false, monitor);
				}
			});
		} catch (Exception ex) {
			logger.error(ex);
		}
		return returnStatus[0];
	}

	/**
	 * Marks every checked row as unknown in repStatus. Nothing is redrawn here;
	 * updateRepositoryTableViewer shows the change.
	 */
	public void resetRepositoryStatus() {
		CheckRepositoriesTask task = createCheckRepositoryTask();
		if (task.isTaskEmpty()) {
			return;
		}

		task.resetCheckedRepositoryAccessibility();
	}

	/**
	 * The rows are read inside Display.syncExec, so the table is used on the UI thread even when
	 * this is called from a progress runnable.
	 */
	private CheckRepositoriesTask createCheckRepositoryTask() {
		final CheckRepositoriesTask task = new CheckRepositoriesTask();
		DisplayKeeper.INSTANCE.getDisplay().syncExec(new Runnable() {
			public void run() {
				Table table = repositoriesViewer.getTable();
				for (int i = 0; i < table.getItemCount(); i++) {
					final TableItem tableItem = table.getItem(i);
					if (tableItem.getChecked()) {
						task.addRepositoryLocation((String) tableItem.getData());
					}
				}
			}
		});
		return task;
	}

	/**
	 * Asks the viewer to redraw each row, so icons and colours follow the current repStatus and
	 * repOpen.
	 */
	public void updateRepositoryTableViewer() {
		Table table = repositoriesViewer.getTable();
		for (int i = 0; i < table.getItemCount(); i++) {
			repositoriesViewer.update(table.getItem(i).getData(), null);
		}
	}

	/**
	 * Holds the locations to check and writes its results into the outer repStatus; it is filled
	 * either from the checked rows or with a single location.
	 */
	private class CheckRepositoriesTask {
		private final List repositoryLocations = new LinkedList();

		CheckRepositoriesTask() {
		}

		void addRepositoryLocation(String location) {
			repositoryLocations.add(location);
		}

		boolean isTaskEmpty() {
			return repositoryLocations.isEmpty();
		}

		/**
		 * Resets only the locations this task holds.
		 */
		public void resetCheckedRepositoryAccessibility() {
			for (int i = 0; i < repositoryLocations.size(); i++) {
				String repLocation = (String) repositoryLocations.get(i);
				repStatus.put(repLocation, REP_CONNECTION_STATUS_UNKNOW);
			}
		}

		/**
		 * Checks each location in turn and records "true", "false" or unknown in repStatus. A
		 * cancel returns CANCEL_STATUS. With testAllConnection it returns a summary: a warning
		 * listing the failed locations, or OK with the connected message. Otherwise it returns a
		 * repository message status, or an info status naming the first failure. The prompt memory
		 * is cleared and the monitor ended on every path.
		 */
		IStatus checkAccessibility(boolean resetCachedFiles, boolean testAllConnection, IProgressMonitor monitor) {
			RememberDownloadUserPrompts rememberPrompts = new RememberDownloadUserPrompts();
			// Work total is one unit before the loop, one per location through SubProgressMonitor,
			// and one at the end. For three locations that is 5 units.
			monitor.beginTask(com.ibm.cic.common.core.sharedUI.Messages.ProgressDialog_Checking_Repositories, repositoryLocations.size() + 2);
			//Clear the status so that connection failed won't be red cross
			monitor.worked(1);
			try {
				// Every location is set to unknown before any check starts, so rows not yet
				// reached show the unknown icon rather than an old result.
				for (int i = 0; i < repositoryLocations.size(); i++) {
					String repLocation = (String) repositoryLocations.get(i);
					repStatus.put(repLocation, REP_CONNECTION_STATUS_UNKNOW);
				}

				CicMultiStatus multiStatus = Statuses.ST.createMultiStatus();
				List errorRepList = new ArrayList();
				Map repLocationMsg = new HashMap();
				boolean isCanceled = monitor.isCanceled();
				for (int i = 0; i < repositoryLocations.size(); i++) {
					String repLocation = (String) repositoryLocations.get(i);
					// Each call takes one unit of the parent monitor, and cancellation is read
					// again after every location.
					IStatus status = checkRepositoryStatus(repLocation, resetCachedFiles, repLocationMsg, new SubProgressMonitor(monitor, 1));
					isCanceled = monitor.isCanceled();
					if (isCanceled) {
						repStatus.put(repLocation, REP_CONNECTION_STATUS_UNKNOW);
					} else {
						repStatus.put(repLocation, ("" + status.isOK())); //$NON-NLS-1$
					}
					// Failures are wrapped in the location's "could not add" message and merged
					// with duplicate messages dropped; failed locations are also listed in order
					// for the summary.
					if (!status.isOK()) {
						String msg = NLS.bind(com.ibm.cic.common.core.sharedUI.Messages.AddRepositoryDialog_addRepFailed_msg, TextProcessor.process(repLocation));
						IStatus displayStatus = RepositoryStatus.getDisplayStatusForCanAddExisting(msg, status);
						addToMultiStatus(multiStatus, displayStatus);
						errorRepList.add(repLocation);
					}

					if (isCanceled) {
						break;
					}
				}

				// A cancelled run returns CANCEL_STATUS and drops any failures already collected.
				if (isCanceled) {
					return Status.CANCEL_STATUS;
				}

				// Builds the text for the test result dialog: the not-connected heading, a "-"
				// line for each failed location, then any repository messages after a blank line.
				if (testAllConnection) {
					if (!multiStatus.isOK()) {
						StringBuffer msg = new StringBuffer(com.ibm.cic.common.core.sharedUI.Messages.TestConnectionResultDlg_notConnected);

						msg.append("\n\n"); //$NON-NLS-1$

						for (int i = 0; i < errorRepList.size(); i++) {
							msg.append("-"); //$NON-NLS-1$
							msg.append(TextProcessor.process((String) errorRepList.get(i)));
							msg.append("\n"); //$NON-NLS-1$
						}

						String repMessages = CommonSharedUIUtils.constructRepositoryMessages(repLocationMsg, false);
						if (repMessages.length() > 0) {
							msg.append("\n\n"); //$NON-NLS-1$
							msg.append(repMessages);
						}
						// The merged status is rebuilt with WARNING severity and the new message,
						// keeping its plugin, code, children and exception.
						multiStatus = Statuses.ST.createMultiStatus(multiStatus.getPlugin(), IStatus.WARNING, multiStatus.getCode(), multiStatus.getChildren(), multiStatus.getException(),
								msg.toString());
					} else {
						//Multi status is ok, setting message could be correct 
						String displayMsg = Messages.TestConnectionResultDlg_connected;
						String repMessages = CommonSharedUIUtils.constructRepositoryMessages(repLocationMsg, false);
						if (repMessages.length() > 0) {
							displayMsg += "\n\n"; //$NON-NLS-1$
							displayMsg += repMessages;
						}
						multiStatus.setMessage(displayMsg);
					}
				} else if (!repLocationMsg.isEmpty()) {
					//Do not need to provide test connect status, just show first repository's status 
					Collection values = repLocationMsg.values();
					List repStatusList = (List) values.iterator().next();
					if (!repStatusList.isEmpty()) {
						if (multiStatus.isOK()) {
							return (CommonSharedUIUtils.constructRepositoryStatus(repLocationMsg));
						} else {
							return (IStatus) repStatusList.get(0);
						}
					}
				} else if (!multiStatus.isOK() && !errorRepList.isEmpty()) {
					// Reached when failures exist but no repository messages were collected; only
					// the first failed location is named.
					String repLocation = (String) errorRepList.get(0);
					String msg = NLS.bind(com.ibm.cic.common.core.sharedUI.Messages.AddRepositoryDialog_addRepFailed_msg, TextProcessor.process(repLocation));
					return (new Status(IStatus.INFO, multiStatus.getPlugin(), msg));
				}
				// Final unit of work, reached only by the paths that return the merged status.
				monitor.worked(1);
				return multiStatus;

			} finally {
				// Runs on every exit path, cancel included, so remembered download prompts do not
				// carry over to later checks.
				rememberPrompts.forget();
				monitor.done();
			}
		}

	}

	/**
	 * Brings the default RepositoryGroup in line with the open flags: closed locations are removed
	 * from it first, then open locations not yet in it are added and checked with their cached
	 * files reset. Their repStatus entries are updated. A cancel during an add sets that location
	 * to unknown and returns at once.
	 */
	public void addRepositoriesToGroup(IProgressMonitor monitor) {
		RememberDownloadUserPrompts rememberPrompts = new RememberDownloadUserPrompts();
		monitor.beginTask(com.ibm.cic.common.core.sharedUI.Messages.ProgressDialog_Checking_Repositories, repLocations.size());
		try {
			Map repLocationMsg = new HashMap();
			boolean isCanceled = monitor.isCanceled();

			// Closed repositories are removed before any open one is added, and the open flag is
			// unboxed, so each location needs an entry in repOpen.
			for (int i = 0; i < repLocations.size(); i++) {
				String repLocation = (String) repLocations.get(i);
				Boolean isOpen = (Boolean) repOpen.get(repLocation);
				if (!isOpen) {
					IRepositoryInfo repInfo = constructRepInfo(repLocation);
					RepositoryGroup group = RepositoryGroup.getDefault();
					IRepository existingRep = group.findRepository(repInfo);
					if (existingRep != null) {
						group.removeRepository(existingRep);
					}
				}
			}

			// Open locations already in the group are not checked again, and their repStatus stays
			// as it was.
			for (int i = 0; i < repLocations.size(); i++) {
				String repLocation = (String) repLocations.get(i);
				Boolean isOpen = (Boolean) repOpen.get(repLocation);
				if (isOpen) {
					IRepositoryInfo repInfo = constructRepInfo(repLocation);
					RepositoryGroup group = RepositoryGroup.getDefault();
					IRepository existingRep = group.findRepository(repInfo);
					if (existingRep == null) {
						// Resets cached files so the added repository is read fresh.
						IStatus repoStatus = checkRepositoryStatus(repLocation, true, repLocationMsg, new SubProgressMonitor(monitor, 1));
						isCanceled = monitor.isCanceled();
						if (isCanceled) {
							repStatus.put(repLocation, REP_CONNECTION_STATUS_UNKNOW);
						} else {
							repStatus.put(repLocation, ("" + repoStatus.isOK())); //$NON-NLS-1$
						}

						if (isCanceled) {
							return;
						}
					}
				}

				// Counts one unit for each location, whatever branch it took.
				monitor.worked(1);
			}
		} finally {
			rememberPrompts.forget();
			monitor.done();
		}
	}

	/**
	 * Adds a plain status as it is. A multi-status is flattened one level, and each child is added
	 * only if no child already in the target has the same message text. So two repositories
	 * failing with the same child message add it once.
	 */
	private void addToMultiStatus(CicMultiStatus multiStatus, IStatus status) {
		if (status.isMultiStatus()) {
			for (IStatus child : status.getChildren()) {
				boolean hasSameMsg = false;
				IStatus[] children = multiStatus.getChildren();
				if (children != null) {
					for (IStatus existing : children) {
						// Messages are compared as exact strings; children with different
						// severities but the same text still count as duplicates.
						if (existing.getMessage().equals(child.getMessage())) {
							hasSameMsg = true;
							break;
						}
					}
				}
				if (!hasSameMsg) {
					multiStatus.add(child);
				}
			}

		} else {
			multiStatus.add(status);
		}
	}
}
