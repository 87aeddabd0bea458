/*
 * Builds the license-acceptance panel, which has an optional tree of licenses, a read-only text
 * area showing the selected license, accept and decline radio buttons, an optional language combo
 * and a print button. The tree is built only when hasMultipleLicenses() is true, and
 * hasMultipleLicenses() reads licenseArray, so setLicenseArray must be called before
 * createControl. Selecting a license node in the tree calls setLicenseText, which loads the text
 * and re-populates the language combo. The combo re-renders currentLicense in English or in the
 * default locale. Arrow-key navigation skips grouping nodes by using the flat list from
 * generateLicenseNodeList, which must be rebuilt after the tree items exist.
 */
package com.ibm.cic.common.ui.internal.licensePanel;

import com.ibm.cic.common.core.console.shared.manager.licensePanel.LicensePageData;
import com.ibm.cic.common.core.console.shared.manager.licensePanel.LicensePageData.IGroupingNode;
import com.ibm.cic.common.core.console.shared.manager.licensePanel.LicensePageData.ILicenseNode;
import com.ibm.cic.common.core.console.shared.manager.licensePanel.LicensePageData.LanguageChoice;
import com.ibm.cic.common.core.console.shared.manager.licensePanel.LicensePageData.LanguageChoicesForLicense;
import com.ibm.cic.common.ui.internal.LicenseFactory;
import com.ibm.cic.common.ui.internal.LicenseFactory.License;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.CommonUIUtils;
import com.ibm.cic.common.ui.services.IStyledText;
import com.ibm.cic.common.ui.services.UiServices;
import com.ibm.cic.common.ui.utils.DisplayKeeper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ILayoutExtension;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class LicensePart {

	protected LicenseTreeViewer licenseList;
	protected LicenseContentProvider contentProvider;
	/**
	 * Must be set before createControl, because hasMultipleLicenses() reads its length.
	 */
	protected LicenseFactory.License[] licenseArray;
	protected LicensePageData licensePageData;
	protected IStyledText text;
	protected Button acceptButton;
	protected Button declineButton;
	protected Button printButton;
	protected Combo viewInLangButton;
	protected Composite clientArea;
	
	/**
	 * Shared by every license shown, so once the user picks English or non-English, later license
	 * selections keep that choice.
	 */
	protected LanguageChoice currentLanguageChoice = new LanguageChoice();
	/**
	 * The license last passed to setLicenseText, which the language combo renders again in the
	 * other language.
	 */
	protected License currentLicense = null;
	/**
	 * Element of the last handled post-selection event, used to skip reloading the same license
	 * twice in a row.
	 */
	protected Object lastSelection = null;
	/**
	 * TreeItems whose data is an ILicenseNode, in depth-first display order; stays null until
	 * generateLicenseNodeList runs.
	 */
	protected List currentLicenseNode;
	protected BaseEclipseStyleLicensePage parentPage;
		
	public LicensePart(BaseEclipseStyleLicensePage parentPage)
	{
		this.parentPage = parentPage;
	}
	
	/**
	 * Assumes createControl has already created both buttons.
	 */
	public void resetButtons(){	
		acceptButton.setSelection(false);
		declineButton.setSelection(false);
	}
	
	public void createControl(Composite parent) 
	{
		clientArea = getToolkit().createComposite(parent);
		TableWrapLayout clientLayout = new TableWrapLayout();
		clientLayout.numColumns = 2;
		clientArea.setLayout(clientLayout);
		
		TableWrapData twd = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB);
		clientArea.setLayoutData(twd);

		// With a single license and multiple-license mode off, no tree is created, licenseList
		// stays null and the text spans both columns.
		if (hasMultipleLicenses()) {

			licenseList = new LicenseTreeViewer(clientArea, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER | SWT.SINGLE); 
			contentProvider = new LicenseContentProvider();
			licenseList.setContentProvider(contentProvider);
			licenseList.setSorter(new LicenseSorter());
			licenseList.setAutoExpandLevel(TreeViewer.ALL_LEVELS);

			Tree tree = licenseList.getTree();
			// Every KeyDown listener already registered on the tree is removed, so at this level
			// only the handler below reacts to key presses.
			Listener[] existingListener = tree.getListeners(SWT.KeyDown);
			for (Listener element : existingListener) {
				tree.removeListener(SWT.KeyDown, element);
			}
			licenseList.getTree().addListener(SWT.KeyDown, new Listener(){

				@Override
				public void handleEvent(Event e) {
					if (e.type == SWT.KeyDown){
						// Only unmodified Down and Up are handled; a key with Shift, Ctrl or
						// another modifier held is ignored here.
						if (e.keyCode == SWT.ARROW_DOWN && e.stateMask == 0){
							TreeItem previousSelection = null;
							TreeItem[] selections = tree.getSelection();
							if (selections != null && selections.length > 0){
								previousSelection = selections[0];
							} 
							final TreeItem finalPreviousSelection = previousSelection;
							// Deferred with asyncExec so the check runs after the tree has
							// processed the key and any resulting selection change.
							DisplayKeeper.INSTANCE.getDisplay().asyncExec(new Runnable(){
								@Override
								public void run() {
									TreeItem[] selection = tree.getSelection();
									// Acts only when the selection is the same item as before the
									// key press, for example when the move landed on a grouping
									// node and LicenseTreeViewer put the last license back. If the
									// key moved the selection normally, nothing more happens.
									if (selection != null && selection.length > 0 && currentLicenseNode != null && finalPreviousSelection == selection[0]){
										// If the selected item is not in the list, indexOf gives
										// -1, so the check below passes and the first license item
										// is selected.
										int index = currentLicenseNode.indexOf(selection[0]);
										if (index < currentLicenseNode.size() - 1){
											TreeItem downLicenseItem = (TreeItem) currentLicenseNode.get(index + 1);
											// Passing true reveals the item, and the new selection
											// raises the viewer's selection events, so the license
											// text follows.
											licenseList.setSelection(new StructuredSelection(downLicenseItem.getData()), true);
										}
									}
								}							
							});
						} else if (e.keyCode == SWT.ARROW_UP && e.stateMask == 0){
							TreeItem previousSelection = null;
							TreeItem[] selections = tree.getSelection();
							if (selections != null && selections.length > 0){
								previousSelection = selections[0];
							}
							
							final TreeItem finalPreviousSelection = previousSelection;
							DisplayKeeper.INSTANCE.getDisplay().asyncExec(new Runnable(){
								@Override
								public void run() {
									TreeItem[] selection = tree.getSelection();
									if (selection != null && selection.length > 0 && currentLicenseNode != null && finalPreviousSelection == selection[0]){
										int index = currentLicenseNode.indexOf(selection[0]);
										// At the first license (index 0), or when the item is not
										// in the list (-1), Up does nothing.
										if (index > 0){
											TreeItem upLicenseItem = (TreeItem) currentLicenseNode.get(index - 1);
											licenseList.setSelection(new StructuredSelection(upLicenseItem.getData()), true);
										}
									}
								}							
							});							
						}
					}
				}			
			});
			
			licenseList.addPostSelectionChangedListener(new ISelectionChangedListener() {
				public void selectionChanged(SelectionChangedEvent event) {
					ISelection selection = event.getSelection();
					if (selection instanceof StructuredSelection) {
						StructuredSelection structuredSelection = (StructuredSelection) selection;
						if (!structuredSelection.isEmpty()) {
							Object selectedElement = structuredSelection.getFirstElement();
							// Example: pressing Up at the first license reselects the same node,
							// so equals() matches and the text is not reloaded.
							if (selectedElement != null && !selectedElement.equals(lastSelection)) {														
								lastSelection = selectedElement;
								if (selectedElement instanceof ILicenseNode){									
									// Keeps the viewer's fallback in step, so a later click on a
									// grouping node reverts to this license.
									licenseList.setLastSelection((ILicenseNode)selectedElement);
									License license = ((ILicenseNode) selectedElement).getLicense();
									setLicenseText(license);									
								}
							}
						}
					}
				}
			});
			
			TableWrapData data = new TableWrapData(TableWrapData.LEFT, TableWrapData.FILL_GRAB);

			data.maxWidth = 500;
			// The tree's height is made room for eight rows.
			data.heightHint = licenseList.getTree().getItemHeight() * 8;
			
			licenseList.getControl().setLayoutData(data);		
		}

		Composite textContainer = getToolkit().createComposite(clientArea);
		// TextWrapLayout stretches the styled text, the container's only child, to fill the
		// container.
		TextWrapLayout layout = new TextWrapLayout();	
		textContainer.setLayout(layout);
		
		text = UiServices.getInstance().createStyledText(textContainer, SWT.BORDER | SWT.READ_ONLY | SWT.WRAP | SWT.MULTI | SWT.V_SCROLL);
		getToolkit().adapt(text.getControl(), true, false);
		TableWrapData textData = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB);
		textData.colspan = hasMultipleLicenses() ? 1 : 2;
		
		textContainer.setLayoutData(textData);
										
		Composite buttonContainer = getToolkit().createComposite(clientArea);
		
		twd = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE);
		twd.colspan = 2;
		buttonContainer.setLayoutData(twd);
		TableWrapLayout buttonLayout = new TableWrapLayout();
		// The third column holds the language combo, which exists only when the default locale is
		// not English.
		buttonLayout.numColumns = defaultLocaleIsEnglish() ? 2 : 3;
		buttonLayout.leftMargin = 0;
		buttonLayout.rightMargin = 0;
		buttonContainer.setLayout(buttonLayout);		

		// The text height is the client area height minus the button row, the vertical spacing and
		// both margins, and it is recomputed on every resize. Example: 400 − 30 − 5 − 5 − 5 = 355.
		textData.heightHint = calculateTextHeight(clientLayout, buttonContainer);
		clientArea.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {	
				textData.heightHint = calculateTextHeight(clientLayout, buttonContainer);
				clientArea.layout();
			}
		});
		
		// On Linux, Solaris and AIX the client area is laid out once more on its first paint; the
		// flag keeps this to a single extra layout.
		if(Platform.getOS().equals(Platform.OS_LINUX) || Platform.getOS().equals(Platform.OS_SOLARIS) || Platform.getOS().equals(Platform.OS_AIX)){
			clientArea.addListener(SWT.Paint, new Listener(){
	
				private boolean layoutCalled = false;
				
				public void handleEvent(Event event) {
					if (!layoutCalled)
					{
						layoutCalled = true;
						clientArea.layout();
					}
				}
				
			});
		}
		
		Composite radioButtonContainer = getToolkit().createComposite(buttonContainer);
		TableWrapData radioContainerData = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE);		
		radioButtonContainer.setLayoutData(radioContainerData);
		
		TableWrapLayout radioButtonContainerLayout = new TableWrapLayout();
		
		radioButtonContainerLayout.leftMargin = 0;
		radioButtonContainerLayout.topMargin = 0;
		
		radioButtonContainer.setLayout(radioButtonContainerLayout);
		
		acceptButton = getToolkit().createButton(radioButtonContainer, LicensePageData.getAcceptanceStatement(hasMultipleLicenses()), SWT.RADIO);				
		acceptButton.setLayoutData(new TableWrapData(TableWrapData.LEFT, TableWrapData.FILL));
		acceptButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Accepting clears any decline message and lets the page complete.
				parentPage.setErrorMessage(null);
				parentPage.setPageComplete(true);
			}
		});
		
		declineButton = getToolkit().createButton(radioButtonContainer, LicensePageData.getDeclinedStatement(hasMultipleLicenses()), SWT.RADIO);				
		declineButton.setLayoutData(new TableWrapData(TableWrapData.LEFT, TableWrapData.FILL));
		declineButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {		
				// Declining shows the page's decline message and blocks completion until Accept is
				// chosen.
				parentPage.setErrorMessage(parentPage.getDeclineMessage());
				parentPage.setPageComplete(false);
			}
		});
		
		if (!defaultLocaleIsEnglish()) {
			// add a combo allowing switch of language
			viewInLangButton = new Combo(buttonContainer, SWT.READ_ONLY);
			String[] biLangChoices = LicensePageData.getBiLangSelection();
			viewInLangButton.setItems(biLangChoices);
			// The combo starts on its non-English entry.
			int defaultChoice = LicensePageData.getNonEnglishIndex(biLangChoices);
			viewInLangButton.select(defaultChoice);
			
			TableWrapData viewInLangData = new TableWrapData(TableWrapData.RIGHT, TableWrapData.FILL);			
			viewInLangButton.setLayoutData(viewInLangData);
			viewInLangButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					int selectionIndex = viewInLangButton.getSelectionIndex();
					// The choice goes into the shared currentLanguageChoice, so licenses selected
					// later open in the same language.
					currentLanguageChoice.setEnglish(LicensePageData.isEnglishIndex(LicensePageData.getBiLangSelection(), selectionIndex));
					if (currentLanguageChoice.isEnglish())
					{
						// English uses the plain "en" locale; any other choice uses the JVM
						// default locale.
						setLicenseTextWithLocale(currentLicense, new Locale("en"));//$NON-NLS-1$
					} else
					{
						setLicenseTextWithLocale(currentLicense, Locale.getDefault());
					}
					resetLicenseTextOrientation(currentLanguageChoice.isEnglish());
				}
			});
		}
		
		createPrintControls(buttonContainer);
		
		// Button.setSelection does not send a selection event, so the accept listener does not run
		// here and page completion is left as the page set it.
		if (parentPage.isAcceptLicense) acceptButton.setSelection(true);
		
		// licensePageData is created here only when the tree exists; generateLicenseTreeNodes and
		// getRootNodes depend on it.
		if (licenseList != null) licensePageData = new LicensePageData(licenseArray);

	}

	/**
	 * Only creates and places the print button; no listener is attached here, so subclasses can
	 * override this to add print behaviour.
	 */
	protected void createPrintControls(Composite buttonContainer) {
		printButton = getToolkit().createButton(buttonContainer, Messages.LicensePage_printButton, SWT.PUSH);
		TableWrapData printBtnData = new TableWrapData(TableWrapData.RIGHT, TableWrapData.FILL);
		printButton.setLayoutData(printBtnData);
	}
	
	public LicenseTreeViewer getLicenseList() {
		return licenseList;
	}

	
	private boolean defaultLocaleIsEnglish() {
		return LicensePageData.defaultLocaleIsEnglish();
	}
		
	public void generateLicenseTreeNodes(LicenseFactory.License[] lics) {

		// Requires licensePageData to be non-null, which holds after createControl built the tree
		// or after refreshLicenses.
		licensePageData.addLicenses(lics);
		
	}

	private FormToolkit getToolkit() {		
		return parentPage.getFormToolkit();
	}

	public LicensePageData getLicensePageData() {
		return licensePageData;
	}
	
	public void generateLicenseNodeList()
	{
		// Rebuilt from scratch on each call; it needs licenseList to exist and the tree items to
		// be created, which auto-expanding to all levels provides.
		currentLicenseNode = new ArrayList();
		TreeItem[] nodes = this.licenseList.getTree().getItems();
		
		if (nodes != null && nodes.length > 0){
			for (TreeItem node : nodes) {
				if (node.getData() instanceof ILicenseNode){
					currentLicenseNode.add(node);
				}
				// The recursion also descends into the children of license nodes, not only into
				// grouping nodes.
				traverseTreeItem(node, currentLicenseNode);
			}
		}
	}
	
	/**
	 * Appends license items in depth-first pre-order, the same order in which they appear in the
	 * fully expanded tree.
	 */
	private void traverseTreeItem(TreeItem item, List result){
		TreeItem[] children = item.getItems();
		if (children != null && children.length > 0){
			for (TreeItem element : children) {
				if (element.getData() instanceof ILicenseNode){
					result.add(element);
				}
				traverseTreeItem(element, result);
			}
		}
	}
	
	

	private static class LicenseSorter extends ViewerSorter {				
		/**
		 * Elements are ranked by LicensePageData.sortRanking; ViewerSorter then compares labels
		 * within the same rank.
		 */
		public int category(Object element) {
			return LicensePageData.sortRanking(element);
		}
	}
	
	/**
	 * Root elements come from the viewer input through ArrayContentProvider. A grouping node's
	 * children are its licenses first, then its subgroups.
	 */
	private static class LicenseContentProvider extends ArrayContentProvider implements ITreeContentProvider {
		
		public Object[] getChildren(Object parentElement) {
			if (parentElement instanceof IGroupingNode) {
				IGroupingNode parentNode = (IGroupingNode) parentElement;
				
				Collection<IGroupingNode> subGroups = parentNode.getSubGroups();
				
				ILicenseNode[] lics = parentNode.getLicenses();
				
				// Copied into an ArrayList because the list from Arrays.asList has a fixed size
				// and addAll would throw.
				List licenseArray = new ArrayList(Arrays.asList(lics));
				licenseArray.addAll(subGroups);
				return licenseArray.toArray();
			} 
			
			// License nodes and any other elements have no children.
			return new Object[0];
		}

		public Object getParent(Object element) {
			if (element instanceof IGroupingNode) {
				return ((IGroupingNode) element).getParentNode();
			}
			if (element instanceof ILicenseNode)
			{
				return ((ILicenseNode)element).getParentNode();
			}
			return null;
		}

		public boolean hasChildren(Object element) {
			// Every grouping node reports children, even an empty one, so the tree shows an
			// expander for it.
			return element instanceof IGroupingNode;
		}
	}
	
	private static class TextWrapLayout extends Layout implements ILayoutExtension {
		/**
		 * Takes the preferred size of the single styled-text child, or 0×0 when the container does
		 * not hold exactly one child.
		 */
		protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
			IStyledText text = getText(composite);
			if (text == null)
				return new Point(0,0);
			return text.computeSize(wHint, hHint, flushCache);
		}
		
		protected void layout(Composite composite, boolean flushCache) {
			IStyledText text = getText(composite);
			if (text != null) {
				Rectangle clientArea = composite.getClientArea();
				text.setBounds(0, 0, clientArea.width, clientArea.height);
			}
		}
		
		public int computeMaximumWidth(Composite parent, boolean changed) {
			IStyledText text = getText(parent);
			if (text != null) {
				// The maximum width is the text's unwrapped preferred width.
				Point p = text.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				return p.x;
			}
			return 0;
		}
		
		public int computeMinimumWidth(Composite parent, boolean changed) {
			// A fixed minimum of 245 pixels, which TableWrapLayout will not shrink the text column
			// below.
			return 245;
		}
	
		/**
		 * Returns the only child cast to IStyledText, or null when there are zero or several
		 * children.
		 */
		private IStyledText getText(Composite composite) {
			Control[] children = composite.getChildren();
			if (children.length == 1)
				return (IStyledText) children[0];
			return null;
		}
	}
	
	private int calculateTextHeight(TableWrapLayout clientLayout,	Composite buttonContainer) {
		int height = 
		clientArea.getClientArea().height
			- buttonContainer.computeSize(SWT.DEFAULT, SWT.DEFAULT).y
			- clientLayout.verticalSpacing 
			- clientLayout.topMargin - clientLayout.bottomMargin;
		return height;
	}
	
	/**
	 * Used by the language combo. A null license clears the text. A read failure shows the generic
	 * problems message and, unlike setLicenseText, is not logged.
	 */
	private void setLicenseTextWithLocale(License license, Locale locale) {
		if (license == null) {
			text.setText(""); //$NON-NLS-1$
		} else {
			String localizedLicenseText;
			try {
				localizedLicenseText = license.getLicenseText(locale);
				text.setText(localizedLicenseText);
				 
			} catch (IOException e) {
				text.setText(LicensePageData.getLicensePageProblems());
			}
			
		}
	}
	
	private void enableLangButton(boolean enable) {
		if (viewInLangButton != null) {
			viewInLangButton.setEnabled(enable);
		}
	}

	protected void resetLicenseTextOrientation(boolean englishLicense) {
		// On BiDi locales the license text is shown left-to-right.
		if (CommonUIUtils.runningBiDiLocale()) {
			text.setOrientation(SWT.LEFT_TO_RIGHT);
			text.getParent().layout();
		}	
	}
	
	/**
	 * Records the license as current, then shows the text for the shared language choice and
	 * refreshes the combo's items and selection. A null license clears the text and disables the
	 * combo.
	 */
	protected void setLicenseText(License license) {
		
		currentLicense = license; 
		
		if (license == null) {
			text.setText(""); //$NON-NLS-1$
			enableLangButton(false);
		} else {
			try {
				LanguageChoicesForLicense langChoices = LicensePageData.LanguageChoicesForLicense.create(license);
				String chosenText = langChoices.getLicenseText(currentLanguageChoice);
				// If no text exists for the chosen language, the English text is shown instead.
				text.setText(chosenText != null ? chosenText : langChoices.getEnglishLicenseText());
				resetLicenseTextOrientation(langChoices.hasOnlyEnglishLicenseText() || currentLanguageChoice.isEnglish());				
				if (viewInLangButton != null) {
					enableLangButton(true);
					String[] choices = langChoices.getLanguageChoices();
					viewInLangButton.setItems(choices);
					// When only English text exists, the shared choice is switched to English, so
					// the next license also opens in English.
					if (langChoices.hasOnlyEnglishLicenseText()) {
						viewInLangButton.select(LicensePageData.getEnglishIndex(choices));
						currentLanguageChoice.setEnglish(true);
					} else {
						if (currentLanguageChoice.isEnglish()) {
							viewInLangButton.select(LicensePageData.getEnglishIndex(choices));
						} else {
							viewInLangButton.select(LicensePageData.getNonEnglishIndex(choices));
						}
					}
				}
			} catch (IOException e) {
				text.setText(LicensePageData.getLicensePageProblems());
				if (viewInLangButton != null) {
					// On a read failure the combo is reset to its first entry and the shared
					// choice is set to non-English; the exception is logged.
					viewInLangButton.select(0);
					currentLanguageChoice.setEnglish(false);					
				}
				CicCommonUiPlugin.logException(e);
			}
		}
	}
	
	protected boolean hasMultipleLicenses() {
		// Any count other than one counts as multiple, including zero licenses. Example: one
		// license with multipleLicenseMode off gives false, and two licenses give true.
		if (parentPage.multipleLicenseMode) return true;
		else if (licenseArray.length != 1) return true;
		return false;
	}
	
	public Control getControl() 
	{
		return clientArea;
	}
	
	protected Collection getRootNodes() {
		// Returns null when no page data has been created yet.
		if (licensePageData != null) {
			return licensePageData.getRootNodes();
		}
		return null;
	}
	
	protected LicenseFactory.License[] getLicenseArray() {
		return licenseArray;
	}

	protected void setLicenseArray(LicenseFactory.License[] licenseArray) {
		this.licenseArray = licenseArray;		
	}

	/**
	 * Replaces both the license array and the page data; the tree viewer itself is not refreshed
	 * here.
	 */
	protected void refreshLicenses(LicenseFactory.License[] licenses) {
		setLicenseArray(licenses);	
		licensePageData = new LicensePageData(licenseArray);
	}
}
