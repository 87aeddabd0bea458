/*
 * Supplies read-only details pages for nodes of the product tree, choosing one page per kind of
 * node content and building each page only once. getPageKey maps a node's object to a PageKey
 * token, and getPage turns that token into a cached page. Each page lays out labelled,
 * non-editable text fields in createContents. On selectionChanged it listens to the chosen
 * TreeNode and fills every field through updateChanges. Later property changes arrive through
 * propertyChanged and are applied on the display's UI thread, and all values are read through the
 * shared adapters against showingNode.
 */
package com.ibm.cic.common.ui.internal.productModel;

import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFeatureGroup;
import com.ibm.cic.common.core.model.Information;
import com.ibm.cic.common.core.model.utils.OfferingProperty;
import com.ibm.cic.common.ui.internal.Messages;
import com.ibm.cic.common.ui.internal.model.IPropertyChangeListener;
import com.ibm.cic.common.ui.internal.model.ITreeNode;
import com.ibm.cic.common.ui.internal.model.Property;
import com.ibm.cic.common.ui.internal.model.TreeNode;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.AbstractFormPart;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IDetailsPageProvider;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/*
 * PSD "Read Only Details" section
 */
public class ProductReadonlyDetailsPages implements IDetailsPageProvider {
	
	/**
	 * Initial text of each new field, and the value setText shows in place of null.
	 */
	private static final String EMPTY = ""; //$NON-NLS-1$
	
	/**
	 * Base for the read-only details pages
	 */
	protected static abstract class SuperPage extends AbstractFormPart 
	  implements IDetailsPage, Listener, IPropertyChangeListener {
		
		/**
		 * Composite that the createLabelAnd helpers add widgets to; subclasses may point it at a
		 * nested composite, as VersionPage does, to place fields in a sub-grid.
		 */
		protected Composite container;
		protected Display display;
		protected FormToolkit toolkit;
		/**
		 * True when the grid has two columns, so label and field share a row and fields need no
		 * extra right indent.
		 */
		protected boolean isSideBySide;
        /**
         * Supplies the property keys and the read call that readString uses.
         */
        protected ProductModelAdapters adapters = ProductModelAdapters.THIS(); 
		/**
		 * Node this page is listening to; null before the first selection and after commit.
		 */
		protected TreeNode showingNode = null;
		
		public void createContents(Composite parent, int numCols, String title) {
			createContents(parent, numCols, title, false);
		}

		/**
		 * Must run before any createLabelAnd helper, since they use toolkit and container;
		 * getManagedForm must already be set for the toolkit lookup to work.
		 */
		public void createContents(Composite parent, int numCols, String title, boolean paintBorders) {
			display = parent.getDisplay();
			toolkit = getManagedForm().getToolkit();
			isSideBySide = numCols == 2;
			
			// Show and Hide events on the parent reach handleEvent and from there
			// onVisiblityChange.
			parent.addListener(SWT.Hide, this);
			parent.addListener(SWT.Show, this);
			
			GridLayout layout;
			layout = new GridLayout();
			layout.horizontalSpacing = 0;
			parent.setLayout(layout);
			
			Section section = toolkit.createSection(parent, Section.SHORT_TITLE_BAR);
			section.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

			section.marginHeight = 5;
			section.marginWidth = 5;
			
			section.setText(title);
			
			container = toolkit.createComposite(section);
			section.setClient(container);
			container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			
			// With two columns each label and its field fill one row; with one column the field
			// goes on the row below its label.
			layout = new GridLayout(numCols, false);
			container.setLayout(layout);
			// Only the four-argument overload can ask for borders; the three-argument one always
			// passes false.
			if (paintBorders) {
			    toolkit.paintBordersFor(container);	
			}
		}
		
		public void handleEvent(Event event) {
			switch(event.type) {
			case SWT.Show:
				onVisiblityChange(true);
				break;
			case SWT.Hide:
				onVisiblityChange(false);
				break;
			}
		}

		/**
		 * Hook for subclasses; the base page ignores visibility changes.
		 */
		protected void onVisiblityChange(boolean isVisible) {
			// nothing for super page
		}
		
		/* (non-Javadoc)
		 * @see com.ibm.cic.common.ui.internal.model.IPropertyChangeListener#propertyChanged(com.ibm.cic.common.ui.internal.model.ITreeNode, com.ibm.cic.common.ui.internal.model.Property)
		 */
		public void propertyChanged(final ITreeNode node, final Property property) {
			// syncExec runs updateChanges on the display's UI thread and blocks the notifying
			// thread until it finishes, so widgets are touched only from the UI thread.
			display.syncExec(new Runnable() {
				public void run() {
					updateChanges(node, property);
				}
			});
		}
		
		/**
		 * A null property asks for a full refresh; each page here ignores both arguments and
		 * rewrites all of its fields.
		 */
		protected abstract void updateChanges(ITreeNode node, Property property);
		
		protected Text createLabelAndText(String label) {
			return createLabelAndText(label, 1);
		}
		
		/**
		 * Multi-line fields get wrapping and scroll bars, a top-aligned label, and a height hint
		 * of numLines line heights plus 2 pixels; a single line keeps the label vertically
		 * centred.
		 */
		protected Text createLabelAndText(String label, int numLines) {
			boolean isMultiline = numLines > 1;
			
			Label lbl = toolkit.createLabel(container, label);
			int valign = isMultiline ? SWT.TOP : SWT.CENTER;
			lbl.setLayoutData(new GridData(SWT.DEFAULT, valign, false, false));
			// Moves the label down 5 pixels, added to any indent its GridData already has.
			nudgeDown(lbl);
			
			int style = isMultiline ? SWT.MULTI | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL : SWT.SINGLE;	
			Text txt = toolkit.createText(container, EMPTY, style);
			txt.setLayoutData(new GridData(SWT.FILL, valign, true, false));
			// In a one-column grid the field sits under its label, so it is indented 15 pixels to
			// set it apart.
			if (!isSideBySide) {
				nudgeRight(txt);
			}
			
			txt.setEditable(false);
			txt.setBackground(toolkit.getColors().getInactiveBackground());
			
			if (isMultiline) {
				// Measures one space in the text's font to get the height of one line; the GC
				// holds a system resource, so it is disposed right after.
				GC gc = new GC(txt);
				Point textSize = gc.stringExtent(" "); // 1 line //$NON-NLS-1$
				gc.dispose();
				
				GridData gd = (GridData) txt.getLayoutData();
				gd.heightHint = textSize.y * numLines + 2;
			}
			return txt;
		}
		
		/**
		 * Like createLabelAndText but always single-line in the toolkit's default text style, with
		 * a fixed 3-pixel left indent and no vertical alignment set on the label.
		 */
		protected Text createLabelAndLabel(String label) {
            Label lbl = toolkit.createLabel(container, label);
            nudgeDown(lbl);

            Text txt = toolkit.createText(container, EMPTY);
            GridData gd = new GridData(SWT.FILL, SWT.DEFAULT, true, false);
            gd.horizontalIndent = 3;
            txt.setLayoutData(gd);
			if (!isSideBySide) {
				nudgeRight(txt);
			}
            
			txt.setEditable(false);
			txt.setBackground(toolkit.getColors().getInactiveBackground());
			return txt;			
		}
		
		protected TableViewer createLabelAndTable(String label) {
			Label lbl = toolkit.createLabel(container, label);
			GridData gd = new GridData(SWT.DEFAULT, SWT.BEGINNING, false, false);
			// The label's top indent ends at 7 pixels: 2 set here plus 5 from nudgeDown.
			gd.verticalIndent = 2;
			lbl.setLayoutData(gd);
			nudgeDown(lbl);
			
			Table tbl = toolkit.createTable(container, SWT.NONE);
            TableViewer tv = new TableViewer(tbl);
			// The table grabs spare space in both directions, unlike text fields, which only grow
			// sideways.
			tbl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			tbl.setBackground(toolkit.getColors().getInactiveBackground());
			
			if (!isSideBySide) {
				nudgeRight(tbl);
			}
			return tv;			
		}
		
		/**
		 * Detaches from the shown node and forgets it; selectionChanged must attach a node again
		 * before readString can be used.
		 */
		public void commit(boolean onSave) {
			// no content to commit
            showingNode.removeListener(this);
			showingNode = null;
		}

		/**
		 * Assumes a structured selection whose first element is a TreeNode. The page listens to
		 * that node from now on, instead of the one shown before, and fills every field at once; a
		 * null property means refresh everything.
		 */
		public void selectionChanged(IFormPart part, ISelection selection) {
			IStructuredSelection ssel = (IStructuredSelection) selection;
			// Detaching from the old node first keeps the page from being notified by two nodes at
			// once.
			if (showingNode != null)
				showingNode.removeListener(this);
			showingNode = (TreeNode) ssel.getFirstElement();
            showingNode.addListener(this);
            
			updateChanges(showingNode, null);
		}
		
		protected void writeValue(Property property) {
			// without editing we shouldn't be called
		}

		/**
		 * Shows null as empty text and puts the caret after the last character.
		 */
		protected void setText(Text txt, String s) {
		    if (s == null) {
		        s = EMPTY;
		    }
			txt.setText(s);
			txt.setSelection(txt.getText().length());
		}
		
		/**
		 * False for a null Information or a null name; an empty name still counts as present.
		 */
		protected boolean hasName(Information information) {
			if(information == null) return false;
			if(information.getName() == null) return false;
			return true;
		}
		
		/**
		 * Same test as hasName, applied to the description.
		 */
		protected boolean hasDescription(Information information) {
			if(information == null) return false;
			if(information.getDescription() == null) return false;
			return true;
		}

		// 1st time, sets layoutData
		private void nudgeDown(Control c) {
			GridData d = (GridData)c.getLayoutData();
			if (d==null) {
				c.setLayoutData(d = new GridData());
			}
			d.verticalIndent += 5;
		}

		// 1st time, sets layoutData
		private void nudgeRight(Control c) {
			GridData d = (GridData)c.getLayoutData();
			if (d==null) {
				c.setLayoutData(d = new GridData());
			}
			d.horizontalIndent += 15;			
		}
		
        /**
         * Reads from showingNode, not from the node handed to updateChanges, and casts the result
         * to String.
         */
        protected String readString(Property property) {
            return (String) adapters.read(showingNode, property);
        }
	}
	
	/**
	 * Two-column page with the repository's local alias as a text field and its location through
	 * createLabelAndLabel.
	 */
	protected static class RepositoryPage extends SuperPage {
	    private Text txtName;
	    private Text lblLocation;
		
		public void createContents(Composite parent) {
			super.createContents(parent, 2, Messages.ProductReadonlyDetailsPages_RepoDetails); 
						
			txtName = createLabelAndText(Messages.ProductReadonlyDetailsPages_LocalAlias);
			lblLocation = createLabelAndLabel(Messages.ProductReadonlyDetailsPages_Location);
		}

		public void setFocus() {
			txtName.setFocus();
		}
		
		protected void updateChanges(ITreeNode node, Property property) {
		    setText(txtName, readString(adapters.NAME));	  
		    lblLocation.setText(readString(adapters.LOCATION));	
		}
	}
	
	/**
	 * Two-column page with name, id and a two-line description.
	 */
	protected static class FragmentPage extends SuperPage {
	    private Text txtName;
	    private Text txtId;
	    private Text txtDescription;
	    
		public void createContents(Composite parent) {
			super.createContents(parent, 2, Messages.ProductReadonlyDetailsPages_PackageDetail); 

			txtName = createLabelAndText(Messages.ProductReadonlyDetailsPages_Name);
			txtId = createLabelAndText(Messages.ProductReadonlyDetailsPages_Id);

			txtDescription = createLabelAndText(Messages.ProductReadonlyDetailsPages_Description, 2);
		}

		public void setFocus() {
			txtName.setFocus();
		}

		protected void updateChanges(ITreeNode node, Property property) {
		    setText(txtName, readString(adapters.NAME));
		    setText(txtId, readString(adapters.ID));
		    setText(txtDescription, readString(adapters.DESCR));
		}
	}
	
	/**
	 * Two-column page: type and location in the outer grid, then two headed sub-grids holding
	 * user-visible information and package identity.
	 */
	protected static class VersionPage extends SuperPage {
	    private Text txtType;
	    private Text txtRepository;
	    private Text txtName;
	    private Text txtInfoVer;
	    private Text txtVendor;
	    private Text txtDescription;
	    
	    private Text txtId;
	    private Text txtVersion;
	    
		public void createContents(Composite parent) {
			super.createContents(parent, 2, Messages.ProductReadonlyDetailsPages_PackageDetail1); 
			// Kept because createNestedContainer repoints container at each sub-grid it creates.
			Composite realContainer = container;
			
			txtType = createLabelAndText(Messages.ProductReadonlyDetailsPages_Type);
			txtRepository = createLabelAndText(Messages.ProductReadonlyDetailsPages_Location);

			// Fields created after this call land in the first sub-grid.
			createNestedContainer(realContainer, Messages.ProductReadonlyDetailsPages_UserVisibleInfo);
			
			txtName = createLabelAndText(Messages.ProductReadonlyDetailsPages_Name);
			txtInfoVer = createLabelAndText(Messages.ProductReadonlyDetailsPages_Version);
			txtVendor = createLabelAndText(Messages.ProductReadonlyDetailsPages_Vendor);
			txtDescription = createLabelAndText(Messages.ProductReadonlyDetailsPages_Description, 2);
			
			// Starts the second sub-grid; the id and version that follow go into it.
			createNestedContainer(realContainer, Messages.ProductReadonlyDetailsPages_PackageId);
			
			txtId = createLabelAndText(Messages.ProductReadonlyDetailsPages_Id);
			txtVersion = createLabelAndText(Messages.ProductReadonlyDetailsPages_Version);
			// Restores the outer grid so CustomVersionPage's comment field goes below the
			// sub-grids.
			this.container = realContainer; // for CustomVersionPage to add Comments
		}

		/**
		 * The heading takes one cell of the outer grid, and the new composite spans both columns,
		 * so it starts on the next row with a 10-pixel left margin and its own two columns;
		 * isSideBySide stays true, so fields inside get no right indent.
		 */
		protected void createNestedContainer(Composite realContainer, String label) {
			toolkit.createLabel(realContainer, label);
			
			Composite infoPart = toolkit.createComposite(realContainer);
			infoPart.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
			GridLayout layout = new GridLayout(2, false);
			layout.marginLeft = 10;
			infoPart.setLayout(layout);
			this.container = infoPart;
		}

		public void setFocus() {
			txtType.setFocus();
		}
		
		/**
		 * Refreshes all eight fields on every call, whatever property changed.
		 */
		protected void updateChanges(ITreeNode node, Property property) {
		    setText(txtType, readString(adapters.OFR_TYPE));
		    setText(txtRepository, readString(adapters.REPOSITORY));
		    setText(txtName, readString(adapters.NAME));
		    setText(txtInfoVer, readString(adapters.INFO_VER));
		    setText(txtVendor, readString(adapters.VENDOR));
		    setText(txtDescription, readString(adapters.DESCR));
		    setText(txtId, readString(adapters.ID));
		    setText(txtVersion, readString(adapters.VERSION));
		}

	}
	/**
	 * Version page that adds a three-line package comment field under the version fields.
	 */
	protected static class CustomVersionPage extends VersionPage {
	    private Text txtCustom;
		
		public void createContents(Composite parent) {
			super.createContents(parent);

			txtCustom = createLabelAndText(Messages.ProductReadonlyDetailsPages_PackageComment, 3);
		}

		public void updateChanges(ITreeNode node, Property property) {
			// Base fields are filled first, then the comment field.
			super.updateChanges(node, property);
			
            setText(txtCustom, readString(adapters.CUSTOM_COMMENT));
		}
	}
	
	/**
	 * Two-column page with fix name, fix id and fix version, the id and version of the package the
	 * fix applies to, and a two-line description.
	 */
	protected static class FixPage extends SuperPage {
		
	    private Text txtName;
	    private Text txtId;
	    private Text txtVer;
	    private Text txtOfrId;
	    private Text txtOfrVer;
		private Text txtDescription;

		public void createContents(Composite parent) {
			super.createContents(parent, 2, Messages.ProductReadonlyDetailsPages_FixDetails); 

			txtName = createLabelAndText(Messages.ProductReadonlyDetailsPages_Name);
			txtId = createLabelAndText(Messages.ProductReadonlyDetailsPages_FixId);
			txtVer = createLabelAndText(Messages.ProductReadonlyDetailsPages_FixVersion);
			txtOfrId = createLabelAndText(Messages.ProductReadonlyDetailsPages_ApplyPackageId);
			txtOfrVer = createLabelAndText(Messages.ProductReadonlyDetailsPages_ApplyPackageVersion);
			txtDescription = createLabelAndText(Messages.ProductReadonlyDetailsPages_Description, 2);
		}

		public void setFocus() {
			txtName.setFocus();
		}
		
		protected void updateChanges(ITreeNode node, Property property) {
            setText(txtName, readString(adapters.NAME));
            setText(txtId, readString(adapters.ID));
            setText(txtVer, readString(adapters.VERSION));  
            setText(txtOfrId, readString(adapters.FIX_OFR_ID));
            setText(txtOfrVer, readString(adapters.FIX_OFR_VER));
            setText(txtDescription, readString(adapters.DESCR));
		}
	}
	
	/**
	 * Shared layout for feature-group and feature pages, which differ only in the section title
	 * passed in.
	 */
	protected static abstract class FeatureBasePage extends SuperPage {
		
	    private Text txtName;
	    private Text txtKind;
	    private Text txtId;
		private Text txtDescription;

		public void createContents(Composite parent, String title) {
			super.createContents(parent, 2, title); 

			txtName = createLabelAndText(Messages.ProductReadonlyDetailsPages_Name);
			txtKind = createLabelAndText(Messages.ProductReadonlyDetailsPages_Kind);
			txtId = createLabelAndText(Messages.ProductReadonlyDetailsPages_Identity);
			txtDescription = createLabelAndText(Messages.ProductReadonlyDetailsPages_Description, 2);
		}

		public void setFocus() {
			txtName.setFocus();
		}
		
		protected void updateChanges(ITreeNode node, Property property) {
            setText(txtName, readString(adapters.NAME));
            setText(txtKind, readString(adapters.KIND));
            setText(txtId, readString(adapters.ID));		    
            setText(txtDescription, readString(adapters.DESCR));
		}
	}

	protected static class FeatureGroupPage extends FeatureBasePage {		
		public void createContents(Composite parent) {
			super.createContents(parent, Messages.ProductReadonlyDetailsPages_FeatureGroupDetail); 
		}
	}
	
	protected static class FeaturePage extends FeatureBasePage {		
		public void createContents(Composite parent) {
			super.createContents(parent, Messages.ProductReadonlyDetailsPages_FeatureDetail); 
		}
	}
	
	/**
	 * Identity tokens: getPage compares them with ==, and as map keys they use Object's equals and
	 * hashCode.
	 */
	private static class PageKey {
		static final PageKey REPOSITORY = new PageKey();
		static final PageKey FRAGMENT = new PageKey();
		static final PageKey VERSION = new PageKey();
		static final PageKey CUSTOM_VERSION = new PageKey();
		static final PageKey FIX = new PageKey();
		static final PageKey FEAT_GROUP = new PageKey();
		static final PageKey FEATURE = new PageKey();
	}

	/**
	 * Cache from PageKey to the page already built for it.
	 */
	private Map pageKey2Page = new HashMap();
	
	/**
	 * Expects an ITreeNode and returns null for content of any other kind, which getPage maps to
	 * no page.
	 */
	public Object getPageKey(Object object) {
		ITreeNode node = (ITreeNode) object;
		Object content = node.getObject();
		
		if (content instanceof ProductRepository) {
			return PageKey.REPOSITORY;
		}
		if (content instanceof ProductFragment) {
			return PageKey.FRAGMENT;
		}
		if (content instanceof ProductVersion) {				
			ProductVersion prodVer = (ProductVersion) content;
			
			// A ProductVersion whose offering is of CUSTOM type gets the page with the extra
			// comment field.
			if (OfferingProperty.getType(prodVer.getOffering()) == OfferingProperty.Type.CUSTOM) {
				return PageKey.CUSTOM_VERSION;
			}
			return PageKey.VERSION;
		}
		if (content instanceof ProductFix) {
			return PageKey.FIX;
		}
		// IFeatureGroup is tested before IFeature, so content implementing both gets the group
		// page.
		if (content instanceof IFeatureGroup) {
			return PageKey.FEAT_GROUP;
		}
		if (content instanceof IFeature) {
			return PageKey.FEATURE;
		}
		return null;
	}

	/**
	 * Returns the cached page if there is one; otherwise builds it from the key, caches it and
	 * returns it. A key that matches no token, including null, yields null and nothing is cached.
	 */
	public IDetailsPage getPage(Object key) {		
		IDetailsPage p = (IDetailsPage) pageKey2Page.get(key);
		if (p != null) {
			return p;
		}
		
		if (key == PageKey.REPOSITORY) {
		    p = new RepositoryPage();
		}
		else if (key == PageKey.FRAGMENT) {
		    p = new FragmentPage();
		}
		else if (key == PageKey.VERSION) {
		    p = new VersionPage();
		}
		else if (key == PageKey.CUSTOM_VERSION) {
		    p = new CustomVersionPage();
		}
		else if (key == PageKey.FIX) {
		    p = new FixPage();
		}
		else if (key == PageKey.FEAT_GROUP) {
		    p = new FeatureGroupPage();
		}
		else if (key == PageKey.FEATURE) {
		    p = new FeaturePage();
		}
		if (p != null) {
			pageKey2Page.put(key, p);
		}
		return p;
	}
}
