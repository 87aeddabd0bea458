package com.ibm.cic.common.ui.tests.licenses;

import static com.ibm.cic.common.ui.tests.licenses.Licences.of;
import static com.ibm.cic.common.ui.tests.licenses.Licences.suite;
import static org.junit.Assert.assertEquals;

import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.ui.internal.LicenseFactory;
import com.ibm.cic.common.ui.internal.LicenseFactory.License;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

/** The licences bound to an offering or a fix by the licenseText extensions of src/test/plugin.xml. */
public class LicenseFactoryTest {

	private static final LicenseFactory FACTORY = LicenseFactory.getInstance();

	/** Label, grouping, primary flag, sub-groups and the first line of the text in the locale. */
	private static String describe(License[] licenses, Locale locale) throws Exception {
		List<String> described = new ArrayList<String>();
		for (License license : licenses)
			described.add(license.getLicenseLabel() + "|" + license.getGrouping() + "|" + license.isPrimary() + "|" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ license.getSubGroups() + "|" + license.getLicenseText(locale).split("\n")[0]); //$NON-NLS-1$ //$NON-NLS-2$
		return described.toString();
	}

	@Test
	public void offeringGetsItsBoundLicencesWithTheTextOfTheLocale() throws Exception {
		License[] licenses = FACTORY.findLicenseTextFor(suite("1.5.0"), LicenseFactory.LICENSE_TYPE_TRIAL); //$NON-NLS-1$
		assertEquals("[Terms of use|Licensed Suite|true|[]|TERMS OF USE, Read me|Licensed Suite|false|[]|READ ME, " //$NON-NLS-1$
				+ "Notices|Licensed Suite|false|[Third party, Libraries]|THIRD-PARTY NOTICES]", describe(licenses, Locale.ENGLISH)); //$NON-NLS-1$
		// German from nl/de/, French falls back to the plain path.
		assertEquals("NUTZUNGSBEDINGUNGEN", licenses[0].getLicenseText(Locale.GERMAN).split("\n")[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("TERMS OF USE", licenses[0].getLicenseText(Locale.FRENCH).split("\n")[0]); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void bindingsMatchTheIdAndTheVersionRangeOfOfferingsAndFixes() throws Exception {
		assertEquals(0, FACTORY.findLicenseTextFor(suite("2.0.0")).length); //$NON-NLS-1$
		assertEquals(0, FACTORY.findLicenseTextFor(suite("0.9.0")).length); //$NON-NLS-1$
		assertEquals(1, FACTORY.findLicenseTextFor(Licences.other()).length);
		assertEquals(0, FACTORY.findLicenseTextFor(of("id", "test.other", "version", "2.9.9")).length); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		assertEquals(0, FACTORY.findLicenseTextFor(of("id", "test.suites", "version", "1.5.0")).length); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		IOfferingOrFix fix = of("id", "test.fix", "version", "1.0.0", "offeringId", "test.suite", "offeringVersion", "1.5.0"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
		assertEquals("[Fix terms|Fixes|false|[]|FIX TERMS]", describe(FACTORY.findLicenseTextFor(fix), Locale.ENGLISH)); //$NON-NLS-1$
		assertEquals(0, FACTORY.findLicenseTextFor(of("id", "test.fix", "version", "1.0.1", "offeringId", "test.suite", "offeringVersion", "1.5.0")).length); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
		// An offering is not matched by a fix binding of the same id.
		assertEquals(0, FACTORY.findLicenseTextFor(of("id", "test.fix", "version", "1.0.0")).length); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	@Test
	public void licencesOfTheAskedTypeComeBeforeUntypedOnes() throws Exception {
		assertEquals("[Terms of use|Licensed Suite|true|[]|PERMANENT TERMS]", //$NON-NLS-1$
				describe(FACTORY.findLicenseTextFor(suite("1.5.0"), LicenseFactory.LICENSE_TYPE_PERMANENT), Locale.ENGLISH)); //$NON-NLS-1$
		// No licence of the type asked: the untyped ones, as when no type is asked.
		assertEquals(describe(FACTORY.findLicenseTextFor(suite("1.5.0"), LicenseFactory.LICENSE_TYPE_FLOATING), Locale.ENGLISH), //$NON-NLS-1$
				describe(FACTORY.findLicenseTextFor(suite("1.5.0")), Locale.ENGLISH)); //$NON-NLS-1$
	}
}
