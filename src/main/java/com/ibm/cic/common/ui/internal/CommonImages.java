/*
 * Holds the plug-in's shared image descriptors as static constants. Each one is built once, when
 * the class first loads, by resolving a folder under icons/ and a file name against this plug-in's
 * bundle through ImageUtils.create. Every caller gets the same descriptor instances; the label
 * provider, for example, uses the overlay ones. The single method turns a descriptor into a
 * background image by delegating to the UI services singleton.
 */
package com.ibm.cic.common.ui.internal;

import com.ibm.cic.common.ui.services.UiServices;
import com.ibm.cic.common.ui.utils.ImageUtils;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.Bundle;

public class CommonImages {

	/**
	 * Root of every icon folder below, and each derived folder keeps the trailing slash, e.g.
	 * PATH_OBJ16 is "icons/obj16/".
	 */
	private static final String ICONS_PATH = "icons/";
	private static final String PATH_WIZ = ICONS_PATH + "wizban/";
	private static final String PATH_OBJ16 = ICONS_PATH + "obj16/";
	/**
	 * PATH_LCL and PATH_DLCL hold files with the same name, so the two help descriptors differ
	 * only by folder.
	 */
	private static final String PATH_LCL = ICONS_PATH + "elcl16/";
	private static final String PATH_DLCL = ICONS_PATH + "dlcl16/";
	private static final String PATH_OBJ = ICONS_PATH + "obj/";
	private static final String GRAPHICS = ICONS_PATH + "graphics/";
	
	/**
	 * Folder for the contributor icon and the three overlay images; two of these are .ico files,
	 * not .gif.
	 */
	private final static String PATH_TMP = ICONS_PATH + "tmp/";
	
	/**
	 * This field must stay above the descriptors, because static fields initialise in textual
	 * order and moving it lower would hand ImageUtils.create a null bundle. The plug-in's default
	 * instance must also exist before this class is first used; if getDefault() returns null,
	 * class initialisation fails.
	 */
	private static final Bundle bundle = CicCommonUiPlugin.getDefault().getBundle();
	
	public static final ImageDescriptor WELCOME_IBM_LOGO = ImageUtils.create(bundle, GRAPHICS, "IBM_logo.gif"); //$NON-NLS-1$
	public static final ImageDescriptor WELCOME_BG_BIDI = ImageUtils.create(bundle, GRAPHICS, "start_bg_bidi.gif"); //$NON-NLS-1$
	
	public static final ImageDescriptor WIZARD_BANNER_BIDI = ImageUtils.create(bundle, PATH_WIZ, "banner_bg_bidi.gif"); //$NON-NLS-1$
	
	public static final ImageDescriptor REP_UP = ImageUtils.create(bundle, PATH_OBJ16, "access_obj.gif"); //$NON-NLS-1$	
	public static final ImageDescriptor REP_DOWN = ImageUtils.create(bundle, PATH_OBJ16, "non_access_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor REP_UNKNOWN = ImageUtils.create(bundle, PATH_OBJ16, "rep_unknown_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor WIZ_ADDREP = ImageUtils.create(bundle, PATH_WIZ, "repository.gif"); //$NON-NLS-1$
	public static final ImageDescriptor WIZ_NEXTDISC = ImageUtils.create(bundle, PATH_WIZ, "ag_nextdisc_wiz.png"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_REPOSITORY_OBJ = ImageUtils.create(bundle, PATH_OBJ16, "repository_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_HELP_ELCL = ImageUtils.create(bundle, PATH_LCL, "help.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_HELP_DLCL = ImageUtils.create(bundle, PATH_DLCL, "help.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_OFFERING_OBJ = ImageUtils.create(bundle, PATH_OBJ, "package_obj.gif"); //$NON-NLS-1$	
	public static final ImageDescriptor DESC_OFFERING_VER_OBJ = ImageUtils.create(bundle, PATH_OBJ16, "pkgversion_obj.gif"); //$NON-NLS-1$	
	public static final ImageDescriptor DESC_FIX_OBJ = ImageUtils.create(bundle, PATH_OBJ16, "fix_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_UPDATE_OBJ = ImageUtils.create(bundle, PATH_OBJ16, "update_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_PROFILE_OBJ = ImageUtils.create(bundle, PATH_OBJ, "location_obj.gif");   //$NON-NLS-1$
	public static final ImageDescriptor DESC_FEATURE_OBJ = ImageUtils.create(bundle, PATH_OBJ, "feature_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_FEATUREGROUP_OBJ = ImageUtils.create(bundle, PATH_OBJ, "featuregrp_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_ROLLBACK_OBJ = ImageUtils.create(bundle, PATH_OBJ16, "rollback_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_EXTENSION_OBJ = ImageUtils.create(bundle, PATH_OBJ16, "extension_obj.gif");  //$NON-NLS-1$
	public static final ImageDescriptor DESC_EXTENSION_VER_OBJ = ImageUtils.create(bundle,PATH_OBJ16, "extensionversion_obj.gif");	 //$NON-NLS-1$

	/**
	 * Severity icons for log entries, all taken from the obj16 folder.
	 */
	public static final ImageDescriptor LOG_ERROR	= ImageUtils.create(bundle,PATH_OBJ16,"log_error.gif" );
	
	public static final ImageDescriptor LOG_WARNING	= ImageUtils.create(bundle,PATH_OBJ16,"log_warning.gif" );
	
	public static final ImageDescriptor LOG_NOTE = ImageUtils.create(bundle,PATH_OBJ16,"log_note.gif" );
	
	public static final ImageDescriptor LOG_DEBUG = ImageUtils.create(bundle,PATH_OBJ16,"log_debug.gif" );
	
	public static final ImageDescriptor LOG_INFO = ImageUtils.create(bundle,PATH_OBJ16,"log_info.gif" );

	public static final ImageDescriptor DESC_CONTRIBUTOR_OBJ = ImageUtils.create(bundle, PATH_TMP, "contributor_obj.ico");//$NON-NLS-1$
	
	/**
	 * Overlay images chosen by the label provider's flag bits: recommended goes in the upper-right
	 * corner, custom and license in the lower-right.
	 */
	public static final ImageDescriptor DESC_RECOMMENDED_OVR = ImageUtils.create(bundle, PATH_TMP, "recommended_ovr.gif");//$NON-NLS-1$
	
	public static final ImageDescriptor DESC_CUSTOM_OVR = ImageUtils.create(bundle, PATH_TMP, "custom_ovr.ico");//$NON-NLS-1$
	
	public static final ImageDescriptor DESC_LICENSE_OVR = ImageUtils.create(bundle, PATH_TMP, "license_ovr.ico");//$NON-NLS-1$

	/**
	 * Nothing is cached here; each call goes through UiServices.getInstance().
	 */
	public static Image createBackgroundImage(ImageDescriptor id) {
		return UiServices.getInstance().createBackgroundImage(id);
	}

}
