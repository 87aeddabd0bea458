/*
 * Maps a tree node's product-model object and a requested Property to a display value. A single
 * instance, created at class initialization and returned by THIS(), builds one ModelAdapter for
 * each of five object kinds (repository, fragment, version, fix, feature base) and registers them
 * through the inherited add. Each read casts node.getObject() to its adapter's type and compares
 * the field with the instance's Property constants by reference. A field the adapter does not
 * handle yields null. Text held in an Information object is fetched through getInfoField with one
 * of the FIELD_ codes, and only the repository adapter accepts writes.
 */
package com.ibm.cic.common.ui.internal.productModel;

import com.ibm.cic.common.core.model.IFeatureBase;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.Information;
import com.ibm.cic.common.core.model.utils.OfferingProperty;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.ui.internal.model.ITreeNode;
import com.ibm.cic.common.ui.internal.model.ModelAdapter;
import com.ibm.cic.common.ui.internal.model.ModelAdapters;
import com.ibm.cic.common.ui.internal.model.Property;

public class ProductModelAdapters extends ModelAdapters {
	/**
	 * These are instance fields and every read compares with ==, so callers must pass the fields
	 * of THIS(). A separately constructed Property with the same key string never matches and
	 * reads as null.
	 */
	public final Property REPOSITORY = new Property("repository"); //$NON-NLS-1$

	public final Property LOCATION = new Property("location"); //$NON-NLS-1$

	public final Property NAME = new Property("name"); //$NON-NLS-1$

	public final Property INFO_VER = new Property("infoVer"); //$NON-NLS-1$

	public final Property VENDOR = new Property("vendor"); //$NON-NLS-1$

	public final Property DESCR = new Property("descr"); //$NON-NLS-1$

	public final Property ID = new Property("id"); //$NON-NLS-1$

	public final Property VERSION = new Property("version"); //$NON-NLS-1$

	public final Property OFR_TYPE = new Property("ofrType"); //$NON-NLS-1$

	public final Property FIX_OFR_ID = new Property("fixOfrId"); //$NON-NLS-1$

	public final Property FIX_OFR_VER = new Property("fixOfrVer"); //$NON-NLS-1$

	public final Property KIND = new Property("kind"); //$NON-NLS-1$

	public final Property CUSTOM_COMMENT = new Property("comment"); //$NON-NLS-1$

	/**
	 * Codes that getInfoField maps to Information getters; any other int makes it return null.
	 */
	public static final int FIELD_NAME = 0;
	public static final int FIELD_VERSION = 1;
	public static final int FIELD_VENDOR = 2;
	public static final int FIELD_DESCRIPTION = 3;

	private final ModelAdapter iRepositoryAdapter;
	private final ModelAdapter iFragmentAdapter;
	private final ModelAdapter iVersionAdapter;
	private final ModelAdapter iFixAdapter;
	private final ModelAdapter iFeatureBaseAdapter;

	/**
	 * Built during class initialization.
	 */
	private static ProductModelAdapters _this = new ProductModelAdapters();

	/**
	 * Private, so _this is the only instance. The Property fields are initialized before this body
	 * runs, which lets the anonymous adapters compare against them.
	 */
	private ProductModelAdapters() {

		// Reads NAME and LOCATION from the IRepository wrapped by the node's ProductRepository.
		iRepositoryAdapter = new ModelAdapter(ProductRepository.class) {
			public Object read(ITreeNode node, Property field) {
				ProductRepository prodRep = (ProductRepository) node.getObject();
				IRepository rep = prodRep.getRepository();
				if (field == NAME) {
					return rep.getName();
				} else if (field == LOCATION) {
					return rep.getLocationStr();
				}
				return null;
			}

			public boolean write(ITreeNode node, Property field, Object newValue) {
				ProductRepository prodRep = (ProductRepository) node.getObject();
				IRepository rep = prodRep.getRepository();
				// Only NAME is writable, and the write returns true only when the value actually
				// differs. Writing the current name, or any other field, returns false and leaves
				// the repository untouched. newValue must be a String or the cast fails.
				if (field == NAME && !rep.getName().equals(newValue)) {
					rep.setName((String) newValue);
					return true;
				}
				return false;
			}
		};

		// Fragments are read-only here, so write always reports no change.
		iFragmentAdapter = new ModelAdapter(ProductFragment.class) {
			public boolean write(ITreeNode node, Property field, Object newValue) {
				return false;
			}

			public Object read(ITreeNode node, Property field) {
				ProductFragment prodFrag = (ProductFragment) node.getObject();
				if (field == NAME)
					return getInfoField(prodFrag.getInformation(), ProductModelAdapters.FIELD_NAME);
				else if (field == INFO_VER)
					return getInfoField(prodFrag.getInformation(), ProductModelAdapters.FIELD_VERSION);
				else if (field == VENDOR)
					return getInfoField(prodFrag.getInformation(), ProductModelAdapters.FIELD_VENDOR);
				else if (field == DESCR)
					return getInfoField(prodFrag.getInformation(), ProductModelAdapters.FIELD_DESCRIPTION);
				else if (field == ID)
					return prodFrag.getIdentity().getId();
				// VERSION, KIND, LOCATION and other unhandled fields end here.
				return null;
			}
		};

		iVersionAdapter = new ModelAdapter(ProductVersion.class) {
			public boolean write(ITreeNode node, Property field, Object newValue) {
				return false;
			}

			public Object read(ITreeNode node, Property field) {
				ProductVersion prodVer = (ProductVersion) node.getObject();
				// OFR_TYPE is answered from the ProductVersion itself, before the offering is
				// fetched.
				if (field == OFR_TYPE)
					return prodVer.getOfferingType().getDisplayName();

				IOffering offering = prodVer.getOffering();
				// When the offering has no repository, REPOSITORY falls through the chain below,
				// matches nothing and returns null.
				if (field == REPOSITORY) {
					IRepository repo = offering.getRepository();
					if (repo != null)
						return repo.getLocationStr();
				}
				if (field == NAME)
					return getInfoField(offering.getInformation(), ProductModelAdapters.FIELD_NAME);
				else if (field == INFO_VER)
					return getInfoField(offering.getInformation(), ProductModelAdapters.FIELD_VERSION);
				else if (field == VENDOR)
					return getInfoField(offering.getInformation(), ProductModelAdapters.FIELD_VENDOR);
				else if (field == DESCR)
					return getInfoField(offering.getInformation(), ProductModelAdapters.FIELD_DESCRIPTION);
				else if (field == VERSION)
					return offering.getVersion().toString();
				else if (field == ID)
					return offering.getIdentity().toString();
				else if (field == CUSTOM_COMMENT)
					return OfferingProperty.getComment(offering);
				// For example, KIND or FIX_OFR_ID asked of a version returns null.
				return null;
			}
		};

		// Every value comes from prodFix.getFix(); FIX_OFR_ID and FIX_OFR_VER give the offering id
		// and version recorded on that fix.
		iFixAdapter = new ModelAdapter(ProductFix.class) {
			public boolean write(ITreeNode node, Property field, Object newValue) {
				return false;
			}

			public Object read(ITreeNode node, Property field) {
				ProductFix prodFix = (ProductFix) node.getObject();
				if (field == NAME)
					return getInfoField(prodFix.getFix().getInformation(), ProductModelAdapters.FIELD_NAME);
				else if (field == INFO_VER)
					return getInfoField(prodFix.getFix().getInformation(), ProductModelAdapters.FIELD_VERSION);
				else if (field == VENDOR)
					return getInfoField(prodFix.getFix().getInformation(), ProductModelAdapters.FIELD_VENDOR);
				else if (field == DESCR)
					return getInfoField(prodFix.getFix().getInformation(), ProductModelAdapters.FIELD_DESCRIPTION);
				else if (field == ID)
					return prodFix.getFix().getIdentity().getId();
				else if (field == VERSION)
					return prodFix.getFix().getVersion().toString();
				else if (field == FIX_OFR_ID)
					return prodFix.getFix().getOfferingId().getId();
				else if (field == FIX_OFR_VER)
					return prodFix.getFix().getOfferingVersion().toString();
				return null;
			}
		};

		// Registered by the IFeatureBase interface rather than a concrete class; KIND returns the
		// display name of the feature's kind.
		iFeatureBaseAdapter = new ModelAdapter(IFeatureBase.class) {
			public boolean write(ITreeNode node, Property field, Object newValue) {
				return false;
			}

			public Object read(ITreeNode node, Property field) {
				IFeatureBase fb = (IFeatureBase) node.getObject();
				if (field == NAME)
					return getInfoField(fb.getInformation(), ProductModelAdapters.FIELD_NAME);
				else if (field == INFO_VER)
					return getInfoField(fb.getInformation(), ProductModelAdapters.FIELD_VERSION);
				else if (field == VENDOR)
					return getInfoField(fb.getInformation(), ProductModelAdapters.FIELD_VENDOR);
				else if (field == DESCR)
					return getInfoField(fb.getInformation(), ProductModelAdapters.FIELD_DESCRIPTION);
				else if (field == KIND)
					return fb.getKind().getDisplayName();
				else if (field == ID)
					return fb.getIdentity().getId();
				return null;
			}
		};

		// register it all
		add(iRepositoryAdapter);
		add(iFragmentAdapter);
		add(iVersionAdapter);
		add(iFixAdapter);
		add(iFeatureBaseAdapter);
	}

	/**
	 * Returns null when info is null or the code is unknown. For example, getInfoField(info,
	 * FIELD_VENDOR) returns info.getProvider(), and FIELD_VERSION returns the Information version
	 * string, not the offering version.
	 */
	public static String getInfoField(Information info, int infoField) {
		String fieldVal = null;

		if (info == null)
			return fieldVal;

		switch (infoField) {
		case ProductModelAdapters.FIELD_NAME:
			fieldVal = info.getName();
			break;
		case ProductModelAdapters.FIELD_VERSION:
			fieldVal = info.getVersion();
			break;
		case ProductModelAdapters.FIELD_VENDOR:
			fieldVal = info.getProvider();
			break;
		case ProductModelAdapters.FIELD_DESCRIPTION:
			fieldVal = info.getDescription();
			break;
		}
		return fieldVal;
	}

	/**
	 * Returns the shared instance built at class initialization.
	 */
	public static ProductModelAdapters THIS() {
		return _this;
	}

}
