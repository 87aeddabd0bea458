/*
 * Shows one or more licenses on a wizard page with accept and decline radio buttons, where
 * accepting marks the page complete and declining marks it incomplete. The outer page's
 * createControl builds a LicensePart, which lays out an optional license tree beside a read-only
 * wrapped text area and, below them, the buttons; selecting a license in the tree shows its text.
 * The tree is built from GroupingNode roots keyed by grouping name, nested sub-group nodes taken
 * from each license's sub-group list, and LicenseNode leaves, which LicenseContentProvider hands
 * to the viewer. The tree only gets its input and initial selection in setFocus, which relies on
 * licensePart created by createControl.
 */
package com.ibm.cic.common.ui.internal.wizardry;

import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.LicenseFactory;
import com.ibm.cic.common.ui.internal.Messages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ILayoutExtension;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class BaseEclipseStyleLicensePage extends AbstractCicWizardPage {
	protected class LicensePart {
		/**
		 * Created only when hasMultipleLicenses() is true; other code tests it for null to decide
		 * whether a tree exists at all.
		 */
		private TreeViewer licenseList;

		private LicenseContentProvider contentProvider;

		/**
		 * The licenses this part displays; refreshLicenses replaces it with the page's current
		 * array before rebuilding the nodes.
		 */
		private LicenseFactory.License[] licenseArray;

		private FormToolkit formToolkit;

		private Text text;

		private Button acceptButton;

		private Button declineButton;

		private Composite clientArea;

		// map of group names to their grouping nodes
		private HashMap nameGroupMap = new HashMap();

		// maps license object to its corresponding node.
		private HashMap licenseToNodeMap = new HashMap();

		/**
		 * The array must not be null, but it may be empty, and an empty array still leads to the
		 * tree layout because its length is not 1.
		 */
		public LicensePart(LicenseFactory.License[] licenses,
				FormToolkit toolkit) {
			Assert.isNotNull(licenses);
			licenseArray = licenses;
			formToolkit = toolkit;
		}

		/**
		 * Clears both radio buttons, which leaves the page's completion state as it was, since
		 * that only changes through the button listeners.
		 */
		public void resetButtons() {
			acceptButton.setSelection(false);
			declineButton.setSelection(false);
		}

		public void createControl(Composite parent) {
			clientArea = formToolkit.createComposite(parent);
			TableWrapLayout clientLayout = new TableWrapLayout();
			// Two columns hold the tree and the text side by side; the text and the buttons span
			// both columns when there is no tree.
			clientLayout.numColumns = 2;

			clientArea.setLayout(clientLayout);
			TableWrapData twd = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB);
			clientArea.setLayoutData(twd);

			if (hasMultipleLicenses()) {

				licenseList = new TreeViewer(clientArea, SWT.SINGLE | SWT.BORDER
						| SWT.H_SCROLL | SWT.V_SCROLL);
				contentProvider = new LicenseContentProvider();
				licenseList.setContentProvider(contentProvider);
				licenseList.setSorter(new LicenseSorter());
				// Level 2 shows the roots together with their direct children when the input is
				// set.
				licenseList.setAutoExpandLevel(2);
				licenseList
						.addSelectionChangedListener(new ISelectionChangedListener() {
							public void selectionChanged(
									SelectionChangedEvent event) {
								StructuredSelection selection = (StructuredSelection) event
										.getSelection();
								Object firstElement = selection.getFirstElement();
								if (firstElement instanceof LicenseNode) {
									LicenseNode ln = (LicenseNode) firstElement;
									LicenseFactory.License license = ln
											.getLicense();
									setLicenseText(license);
								} else {
									// A grouping node or an empty selection blanks the text area.
									setLicenseText(null);
								}
							}
						});

				TableWrapData data = new TableWrapData(TableWrapData.LEFT, TableWrapData.FILL_GRAB);
				data.maxWidth = 500;
				// The tree's preferred height is eight rows of the current item height.
				data.heightHint = licenseList.getTree().getItemHeight() * 8;
				licenseList.getControl().setLayoutData(data);
			}
			Composite textContainer = getToolkit().createComposite(clientArea);
			textContainer.setLayout(new TextWrapLayout());
			text = getToolkit().createText(textContainer, null,
					SWT.MULTI | SWT.BORDER | SWT.READ_ONLY | SWT.WRAP
							| SWT.V_SCROLL);
			final TableWrapData textData = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB);
			// With a tree the text sits in the second column; without one it takes the whole row.
			textData.colspan = hasMultipleLicenses() ? 1 : 2;
			textContainer.setLayoutData(textData);

			final Composite buttonContainer = getToolkit().createComposite(
					clientArea);
			TableWrapData data = new TableWrapData(TableWrapData.LEFT, TableWrapData.BOTTOM);
			data.colspan = 2;
			buttonContainer.setLayoutData(data);
			buttonContainer.setLayout(new TableWrapLayout());

			// Computed once now and again on every resize, so the text fills the height left over
			// by the buttons.
			textData.heightHint = calculateTextHeight(clientLayout,
					buttonContainer);
			clientArea.addControlListener(new ControlAdapter() {
				public void controlResized(ControlEvent e) {
					textData.heightHint = calculateTextHeight(clientLayout,
							buttonContainer);
				}
			});
			
			// On Linux, lay out the client area once more on its first paint.
			if (Platform.getOS().equals(Platform.OS_LINUX)) {
				clientArea.addPaintListener(new PaintListener() {

					private boolean layoutCalled = false;

					@Override
					public void paintControl(PaintEvent e) {
						// The flag is set before layout() runs, so this listener lays out the area
						// on its first paint only, and any paint that layout itself causes is
						// skipped.
						if (layoutCalled == false) {
							layoutCalled = true;
							clientArea.layout();
						}
					}

				});
			}

			acceptButton = getToolkit().createButton(
					buttonContainer,
					hasMultipleLicenses() ? Messages.LicensePage_multiaccept
							: Messages.LicensePage_accept, SWT.RADIO);
			acceptButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Selecting accept is what makes the page complete; the page does not track
					// the selection any other way.
					setPageComplete(true);
				}
			});
			declineButton = getToolkit().createButton(
					buttonContainer,
					hasMultipleLicenses() ? Messages.LicensePage_multidecline
							: Messages.LicensePage_decline, SWT.RADIO);
			declineButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					setPageComplete(false);
				}
			});
			// set the default value, which is initially false.
			if (BaseEclipseStyleLicensePage.this.isAcceptLicense) {
				acceptButton.setSelection(true);
			}

			// initialize the group map.
			if (licenseList != null) {
				nameGroupMap.clear();
				licenseToNodeMap.clear();
				// Builds the node maps straight away, although the viewer receives them as input
				// only in setFocus.
				generateLicenseTreeNodes(licenseArray);
			}
		}

		/**
		 * Each license is filed under the root node for its grouping name, created on first use,
		 * so licenses that share a grouping name share a root. The maps are not cleared here, so
		 * callers clear them first when rebuilding.
		 */
		protected void generateLicenseTreeNodes(LicenseFactory.License[] lics) {
			for (int i = 0; i < lics.length; ++i) {
				String groupName = lics[i].getGrouping();
				GroupingNode groupNode = (GroupingNode) nameGroupMap
						.get(groupName);
				if (groupNode == null) {
					groupNode = new GroupingNode(groupName);
					nameGroupMap.put(groupName, groupNode);
				}

				// A fresh list is passed because generateNodes removes names from it level by
				// level, which leaves the list returned by the license alone.
				generateNodes(groupNode, new ArrayList(lics[i].getSubGroups()),
						lics[i]);
			}
		}

		/**
		 * Walks one sub-group name per call. For grouping "A" with sub-groups ["B", "C"], this
		 * creates or reuses A, then B under A, then C under B, and finally adds the LicenseNode
		 * under C. A license with no sub-groups becomes a direct child of its root.
		 */
		private void generateNodes(GroupingNode parentNode, List subGroups,
				LicenseFactory.License license) {
			// check if any sub-groups need to be created.
			if (subGroups == null || subGroups.isEmpty()) {
				LicenseNode licNode = new LicenseNode(license);
				parentNode.addLicense(licNode);

				licenseToNodeMap.put(license, licNode);
			} else {
				String subGroupName = (String) subGroups.get(0);
				// Reusing an existing child with the same name keeps two licenses that share a
				// sub-group path under one node.
				List existingSubGroups = parentNode.getSubGroups();
				GroupingNode subGroupNode = getSubGroupNode(existingSubGroups,
						subGroupName);

				if (subGroupNode == null) {
					subGroupNode = new GroupingNode(subGroupName);
					parentNode.addSubGroup(subGroupNode);
				}
				// remove the top name and recursively set up sub-groups if any.
				subGroups.remove(0);
				generateNodes(subGroupNode, subGroups, license);
			}
		}

		/**
		 * @return GroupingNode object with sub group name otherwise null.
		 */
		private GroupingNode getSubGroupNode(List subGroups, String subGroupName) {
			GroupingNode node = null;
			if (subGroups == null || subGroups.isEmpty()) {
				return node;
			}

			for (int i = 0; i < subGroups.size(); ++i) {
				GroupingNode subGroupNode = (GroupingNode) subGroups.get(i);
				// Matches on the node's name, which is what GroupingNode.toString returns.
				if (subGroupNode.toString().equals(subGroupName)) {
					node = subGroupNode;
					break;
				}
			}

			return node;
		}

		private int calculateTextHeight(TableWrapLayout clientLayout,
				Composite buttonContainer) {
			// The text's height hint is whatever the client area has left. For example, a client
			// height of 400, a button area 50 high, a vertical spacing of 5 and top and bottom
			// margins of 5 each give 400 - 50 - 5 - 5 - 5 = 335.
			return clientArea.getClientArea().height
					- buttonContainer.computeSize(SWT.DEFAULT, SWT.DEFAULT).y
					- clientLayout.verticalSpacing - clientLayout.topMargin
					- clientLayout.bottomMargin;
		}

		protected void setLicenseText(LicenseFactory.License license) {
			if (license == null) {
				text.setText(""); //$NON-NLS-1$
				return;
			}
			try {
				// The text is looked up for the default locale each time a license is shown.
				text.setText(license.getLicenseText(Locale.getDefault()));
			} catch (IOException e) {
				text.setText(Messages.LicensePage_problems);
				CicCommonUiPlugin.logException(e);
			}
		}

		protected boolean hasMultipleLicenses() {
			// The forced mode from the constructor wins over the actual count; otherwise any count
			// other than exactly one, zero included, uses the tree.
			if (multipleLicenseMode) {
				return true;
			}
			if (licenseArray.length != 1) {
				return true;
			}
			return false;
		}

		public Control getControl() {
			return clientArea;
		}

		protected Collection getRootNodes() {
			if (nameGroupMap != null) {
				// A live view of the map's values, so rebuilding the map changes what the
				// collection holds.
				return nameGroupMap.values();
			}

			return null;
		}
		
		protected Map getLicenseToNodeMap() {
			return licenseToNodeMap;
		}
		
		protected LicenseFactory.License[] getLicenseArray() {
			return licenseArray;
		}
		
		protected void setLicenseArray(LicenseFactory.License[] licenseArray) {
			this.licenseArray = licenseArray;
		}
		
		/**
		 * Rebuilds the whole node tree from the outer page's current licenses; the viewer input is
		 * not reset here, so the new roots show up only once setFocus sets the input again.
		 */
		protected void refreshLicenses() {
			nameGroupMap.clear();
			licenseToNodeMap.clear();
			// regenerate the list of license nodes.
			licensePart.setLicenseArray(licenses);
			generateLicenseTreeNodes(licenseArray);
		}

		/**
		 * ViewerSorter orders by category first and then by label. Grouping nodes therefore come
		 * before primary licenses, which come before the other licenses, whatever order
		 * getChildren returns.
		 */
		private class LicenseSorter extends ViewerSorter {
			public int category(Object element) {
				if (element instanceof GroupingNode) {
					return 0;
				}

				if (element instanceof LicenseNode) {
					LicenseNode licenseNode = (LicenseNode) element;

					if (licenseNode.getLicense().isPrimary()) {
						return 1;
					} else {
						return 2;
					}
				}

				return 3;
			}
		}
	};

	/**
	 * An implementation of a layout that wraps text.
	 */
	private class TextWrapLayout extends Layout implements ILayoutExtension {
		/**
		 * The preferred size is the wrapped Text's own preferred size, or zero when the composite
		 * does not hold exactly one child.
		 */
		protected Point computeSize(Composite composite, int wHint, int hHint,
				boolean flushCache) {
			Text text = getText(composite);
			if (text == null)
				return new Point(0, 0);
			return text.computeSize(wHint, hHint, flushCache);
		}

		/**
		 * Stretches the single Text over the whole client area so it scrolls inside whatever
		 * height the page gives it.
		 */
		protected void layout(Composite composite, boolean flushCache) {
			Text text = getText(composite);
			if (text != null) {
				Rectangle clientArea = composite.getClientArea();
				text.setBounds(0, 0, clientArea.width, clientArea.height);
			}
		}

		/**
		 * Together with computeMinimumWidth this supplies the width range that TableWrapLayout
		 * asks of ILayoutExtension layouts; the maximum is the Text's unwrapped width.
		 */
		public int computeMaximumWidth(Composite parent, boolean changed) {
			Text text = getText(parent);
			if (text != null) {
				Point point = text.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				return point.x;
			}
			return 0;
		}

		public int computeMinimumWidth(Composite parent, boolean changed) {
			// A fixed minimum that does not depend on the text.
			return 245;
		}

		private Text getText(Composite composite) {
			Control[] children = composite.getChildren();
			// The cast assumes the only child is a Text, which holds for the container built in
			// createControl.
			if (children.length == 1) {
				return (Text) children[0];
			}
			return null;
		}
	}

	/**
	 * A leaf of the tree holding one license; its label is the license's own toString.
	 */
	protected class LicenseNode {
		private GroupingNode parent;

		private LicenseFactory.License linkLicense;

		public LicenseNode(LicenseFactory.License lic) {
			linkLicense = lic;
		}

		/**
		 * Set by GroupingNode.addLicense so the content provider can answer getParent.
		 */
		public void setParentNode(GroupingNode parent) {
			this.parent = parent;
		}

		public GroupingNode getParentNode() {
			return parent;
		}

		public String toString() {
			return linkLicense.toString();
		}

		public LicenseFactory.License getLicense() {
			return linkLicense;
		}
	}

	protected class GroupingNode {
		private String name;

		/**
		 * LicenseNode does not override equals, so this set keeps every node added and its
		 * iteration order is undefined; the viewer's sorter fixes the order shown.
		 */
		private Set licenseSet = new HashSet();

		private List subGroups = new ArrayList();

		private GroupingNode parent;

		GroupingNode(String name) {
			this.name = name;
		}

		public void addSubGroup(GroupingNode subGroup) {
			subGroups.add(subGroup);
			// Linking the parent back keeps getParent consistent with getChildren for the tree
			// viewer.
			subGroup.setParentNode(this);
		}

		public List getSubGroups() {
			return subGroups;
		}

		public void addLicense(LicenseNode license) {
			licenseSet.add(license);
			license.setParentNode(this);
		}

		public LicenseNode[] getLicenses() {
			return (LicenseNode[]) licenseSet.toArray(new LicenseNode[licenseSet
					.size()]);
		}

		/**
		 * Two grouping nodes with the same name compare equal, whatever their parents or children.
		 */
		public boolean equals(Object obj) {
			if (obj instanceof GroupingNode) {
				return name.equals(((GroupingNode) obj).name);
			}

			return false;
		}

		public int hashCode() {
			return name.hashCode();
		}

		public String toString() {
			return name;
		}

		public void setParentNode(GroupingNode parent) {
			this.parent = parent;
		}

		public GroupingNode getParentNode() {
			return parent;
		}
	}

	class LicenseContentProvider extends ArrayContentProvider
			implements ITreeContentProvider {
		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
		 */
		public Object[] getChildren(Object parentElement) {
			// Returns license leaves followed by sub-groups; anything other than a grouping node
			// has no children.
			if (parentElement instanceof GroupingNode) {
				GroupingNode parentNode = (GroupingNode) parentElement;
				List subGroups = parentNode.getSubGroups();

				LicenseNode[] lics = parentNode.getLicenses();
				List licenseArray = new ArrayList(Arrays.asList(lics));
				licenseArray.addAll(subGroups);

				return licenseArray.toArray();
			}

			return new Object[0];
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
		 */
		public Object getParent(Object element) {
			if (element instanceof GroupingNode) {
				return ((GroupingNode) element).getParentNode();
			}

			if (element instanceof LicenseNode) {
				return ((LicenseNode) element).getParentNode();
			}

			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
		 */
		public boolean hasChildren(Object element) {
			// Every grouping node reports children, even one that ends up with no licenses and no
			// sub-groups.
			return element instanceof GroupingNode;
		}
	}

	/**
	 * Created in createControl; setFocus and refreshLicenses dereference it, so both need
	 * createControl to have run first.
	 */
	protected LicensePart licensePart;

	protected LicenseFactory.License[] licenses;

	/**
	 * When true, the tree layout is used even for a single license.
	 */
	protected boolean multipleLicenseMode;

	/**
	 * The isAcceptLicense value defaults to false, so unless the value is set
	 * to true, the accept button in the license page is not selected.
	 */
	protected boolean isAcceptLicense = false;

	public BaseEclipseStyleLicensePage(FormToolkit toolkit,
			LicenseFactory.License[] licenses) {
		super(Messages.LicensePage_title, toolkit,
				Messages.LicensePage_title, Messages.LicensePage_description);
		// The array is kept as given and handed to the LicensePart when the control is created.
		this.licenses = licenses;
	}

	public BaseEclipseStyleLicensePage(FormToolkit toolkit) {
		// Starts with no licenses; code using this page can assign the licenses field later, and
		// setFocus picks them up when the part still holds an empty array.
		this(toolkit, new LicenseFactory.License[0]);
	}
	
	/**
	 * <p>This constructor will force the page to always display
	 * license as if the number of licenses is more than one.
	 * </p>
	 * 
	 */
	public BaseEclipseStyleLicensePage (FormToolkit toolkit, boolean forceMultiple) {
		this(toolkit, new LicenseFactory.License[0]);
		// Set after delegation, so it is in place before createControl asks hasMultipleLicenses.
		multipleLicenseMode = forceMultiple;
	}

	public void createControl(Composite parent) {
		licensePart = new LicensePart(licenses, getToolkit());
		licensePart.createControl(parent);
		// The page starts complete only when the accept button was preselected.
		if (isAcceptLicense) {
			setPageComplete(true);
		} else {
			setPageComplete(false);
		}
		setControl(licensePart.getControl());
	}

	public boolean isPageComplete() {
		// When shouldSkip() returns true the page counts as complete regardless of the radio
		// buttons.
		if (shouldSkip()) {
			return true;
		}

		return super.isPageComplete();
	}

	protected void setFocus() {
		licensePart.getControl().setFocus();
	
		if (licenses != null && licensePart.licenseList != null) {
			LicenseFactory.License[] existingLicenseArray = licensePart.getLicenseArray();
			// Nodes are generated here only when the part still holds no licenses, for example
			// after the no-license constructors, which avoids adding the same licenses twice to
			// the maps.
			if (existingLicenseArray == null || existingLicenseArray.length == 0) {
				licensePart.setLicenseArray(licenses);
				licensePart.generateLicenseTreeNodes(licenses);
			}
			// The root grouping nodes become the input each time the page gets focus.
			licensePart.licenseList.setInput(licensePart.getRootNodes());
			Control control = licensePart.getControl();
			if (control instanceof Composite) {
				((Composite) control).layout();
			}

			ISelection selection = licensePart.licenseList.getSelection();
			// The primary license's node is selected, which shows its text through the selection
			// listener, and expanded.
			if (selection instanceof IStructuredSelection && licenses.length > 0) {
				LicenseFactory.License primaryLicense = getPrimary();
				if (primaryLicense != null) {
					LicenseNode primaryLicenseNode = (LicenseNode) licensePart.getLicenseToNodeMap().get(primaryLicense);

					if (primaryLicenseNode != null) {
						licensePart.licenseList.setSelection(new StructuredSelection(primaryLicenseNode));
						licensePart.licenseList.expandToLevel(primaryLicenseNode, TreeViewer.ALL_LEVELS);
					}
				}
			}
		} else if (licenses != null && licenses.length == 1) {
			try {
				licensePart.text.setText(licenses[0].getLicenseText(Locale
						.getDefault()));
			} catch (IOException e) {
				licensePart.text.setText(Messages.LicensePage_problems);
				CicCommonUiPlugin.logException(e);
			}
		}
	}

	/**
	 * Callers must pass a non-empty array check first, because the fallback reads the first
	 * element.
	 */
	private LicenseFactory.License getPrimary() {
		for (int i = 0; i < licenses.length; ++i) {
			if (licenses[i].isPrimary()) {
				return licenses[i];
			}
		}

		//return the first object if none of the licenses are flagged as primary
		return licenses[0];
	}

	/**
	 * Concatenates the licenses found for each offering or fix in input order; an empty input
	 * gives an empty array.
	 */
	public static LicenseFactory.License[] fetchLicenses(
			IOfferingOrFix[] offeringsOrFixes) {
		List licenseList = new ArrayList();
		for (int i = 0; i < offeringsOrFixes.length; ++i) {
			IOfferingOrFix offeringOrFix = offeringsOrFixes[i];
			LicenseFactory.License[] licensesForOfferingOrFix = LicenseFactory
					.getInstance().findLicenseTextFor(offeringOrFix);
			if (licensesForOfferingOrFix.length > 0) {
				licenseList.addAll(Arrays.asList(licensesForOfferingOrFix));
			}
		}

		return (LicenseFactory.License[]) licenseList
				.toArray(new LicenseFactory.License[licenseList.size()]);
	}
	
	protected void refreshLicenses() {
		// Delegates so code using the page can rebuild the tree after replacing the licenses
		// field.
		licensePart.refreshLicenses();
	}
}
