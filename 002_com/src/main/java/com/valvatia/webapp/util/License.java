/*
 * Holds one component license as string fields, built either from a license XML element or through
 * setters, and turns it back into XML with toXml. Signing and verification run over one ASCII byte
 * string. That string joins the fields in a fixed order, followed by every restriction type and
 * value. Static overloads do the same work directly on an XML element. The version, component,
 * licensee and expiration setters clear the stored signature, so signLicense must run after the
 * last change. isExpired must run before getExpirationTime, because it is what turns the
 * expiration into absolute milliseconds.
 */
package com.valvatia.webapp.util;

import com.valvatia.appserver.utils.FreeBase64Encoder;
import com.valvatia.util.FormattedXml;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.engine.WebAppRuntimeException;
import com.valvatia.webapp.security.SimpleSigUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A signed component license: version, type, component, licensee, expiration and
 * optional restrictions, convertible to and from its XML form.
 */
public class License {
	// xml elements and attributes
	public static final String LICENSE = "license";
	public static final String LICENSE_VERSION = "license-version";
	/**
	 * LICENSE_TYPE, EXPIRATION_TYPE and RESTRICTION_TYPE share the attribute name "type" but sit
	 * on different elements.
	 */
	public static final String LICENSE_TYPE = "type";
	public static final String LICENSE_VERIFIER = "license-verifier";
	public static final String COMPONENT = "component";
	public static final String COMPONENT_VERSION = "component-version";
	public static final String LICENSEE = "licensee";
	public static final String EXPIRATION = "expiration";
	public static final String EXPIRATION_TYPE = "type";
	public static final String EXPIRATION_VALUE = "value";
	public static final String EXPIRATION_COMMENT = "comment";
	public static final String RESTRICTIONS = "restrictions";
	public static final String RESTRICTION = "restriction";
	public static final String RESTRICTION_TYPE = "type";
	public static final String RESTRICTION_VALUE = "value";

	// defined values
	public static final String RESTRICTION_TYPE_APPSERVER = "appserver";
	public static final String RESTRICTION_TYPE_SUBCOMPONENT = "subcomponent";
	public static final String RESTRICTION_TYPE_PROFILING = "profiling";
	public static final String RESTRICTION_VAL_WEBSPHERE = "WebSphere";
	public static final String RESTRICTION_VAL_WEBLOGIC = "WebLogic";
	public static final String RESTRICTION_VAL_TOMCAT = "Tomcat";
	public static final String RESTRICTION_VAL_SUNONE = "SunOne";

	public static final String LICENSE_COMPONENT_FACTORY = "Factory";
	public static final String LICENSE_COMPONENT_PORTAL = "Portal";

	public static final String EXPIRATION_TYPE_RELATIVE = "relative";
	public static final String EXPIRATION_TYPE_ABSOLUTE = "absolute";
	public static final String EXPIRATION_TYPE_NEVER = "never";

	public static final String LICENSE_TYPE_TRIAL = "trial";
	public static final String LICENSE_TYPE_DEPLOYABLE = "deployable";

	// truly private

	private String licenseVersion = null;
	private String type = null;
	private String component = null;
	private String componentVersion = null;
	private String licensee = null;
	private String expiration = null;
	private String expirationType = null;
	private String expirationComment = null;
	/**
	 * Base64 signature text, or null while unsigned or after a setter cleared it.
	 */
	private String signature = null;
	/**
	 * Element holding one restriction child per type, each with value children; null when the
	 * license has none.
	 */
	private IXml restrictions = null;

	/**
	 * -2 until isExpired resolves it, -1 for a license that never expires, otherwise the absolute
	 * epoch millis at which the license ends.
	 */
	private long expirationTime = -2;  // unknown, -1 never, millis otw.

	public static final String SUPPORTED_VERSION = "1.0";

	/**
	 * Constructor that builds a License object from an XML DOM tree containing a
	 * "license" object.
	 * Useful for working with existing License objects
	 */
	public License(IXml license) {
		// Rejects anything but version 1.0 before reading the rest; child texts are trimmed,
		// attributes are taken as they are.
		licenseVersion = license.getAttribute(LICENSE_VERSION);
		if ( !licenseVersion.equals(SUPPORTED_VERSION) ) {
			throw new WebAppRuntimeException("This version of the License code only " +
			                                 "understands 1.0 licenses.  Invalid version specified: " + licenseVersion);
		}
		this.type = license.getAttribute(LICENSE_TYPE);
		this.component = license.getAttribute(COMPONENT);
		this.componentVersion = license.getText(COMPONENT_VERSION).trim();
		this.licensee = license.getText(LICENSEE).trim();
		IXml expires = license.findElement(EXPIRATION);
		this.expirationType = expires.getAttribute(EXPIRATION_TYPE);
		this.expirationComment = expires.getText().trim();
		this.expiration = expires.getAttribute(EXPIRATION_VALUE);
		this.signature = license.getText(LICENSE_VERIFIER).trim();
		// Stays null when there is no restrictions child, which toXml and the byte builders treat
		// as no restrictions.
		this.restrictions = license.findElement(RESTRICTIONS);
		// Only checks that required fields are present; the signature is checked separately by
		// verifyLicenseSignature.
		verifyLicenseInfo();
	}

	/**
	 * Default constructor.
	 * Instance of an un-signed, mostly empty License object
	 */
	public License() {

	}

	public void setLicenseVersion(String vers) {
		// Trims before comparing, so " 1.0 " is accepted and stored as "1.0"; the signature is
		// cleared only once the check passes.
		this.licenseVersion = vers.trim();
		if ( !licenseVersion.equals(SUPPORTED_VERSION) ) {
			throw new WebAppRuntimeException("This version of the License code only " +
			                                 "understands 1.0 licenses.  Invalid version specified: " + licenseVersion);
		}
		this.signature = null;
	}

	public void setLicenseType(String newType) {
		this.type = newType;
	}

	public void setComponent(String component) {
		this.component = component.trim();
		this.signature = null;
	}

	public void setComponentVersion(String version) {
		this.componentVersion = version.trim();
		this.signature = null;
	}

	public void setLicensee(String licensee) {
		this.licensee = licensee.trim();
		this.signature = null;
	}

	public void setNoExpiration() {
		this.expirationType = EXPIRATION_TYPE_NEVER;
		// isExpired ignores this value for the never type, but it still goes into the signed
		// bytes.
		this.expiration = "0";
		this.expirationComment = "Never expires";
		this.signature = null;
	}

	public void setExpirationDate(String expirationDate) {
		expirationType = EXPIRATION_TYPE_ABSOLUTE;
		// Parses the date as local midnight and stores its epoch millis as a decimal string, which
		// isExpired later parses back.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
		ParsePosition pos = new ParsePosition(0);
		Date dt = sdf.parse(expirationDate, pos);
		this.expiration = "" + dt.getTime();
		this.expirationComment = "Expires: '" + dt.toString() + "'";
		this.signature = null;
	}

	public void setRelativeExpiration(String relativeExpirationDays) {
		expirationType = EXPIRATION_TYPE_RELATIVE;
		// Stores a duration rather than a point in time: "30" days becomes 2592000000 ms, which
		// isExpired adds to the install time.
		long exp = convertDaysToRelativeMillis(relativeExpirationDays);
		this.expiration = "" + exp;
		this.expirationComment = "Expires '" + relativeExpirationDays + "' days after installation.";
		this.signature = null;
	}

	public void addRestriction(String type, String value) {
		if ( restrictions == null ) {
			restrictions = XmlUtil.create(RESTRICTIONS);
		}
		// Reuses an existing restriction element of this type, so repeated calls with one type add
		// values under a single element; the values themselves may repeat.
		IXml restriction = restrictions.findElement(RESTRICTION + "[@type=" + type + "]");
		if ( restriction == null ) {
			restriction = restrictions.addChildElement(RESTRICTION);
			restriction.setAttribute(RESTRICTION_TYPE, type);
		}
		restriction.addChildWithText(RESTRICTION_VALUE, value);
	}

	static public long convertDaysToRelativeMillis(String days) {
		try {
			// 86400000 is the number of milliseconds in a day, so "2" gives 172800000; non-numeric
			// text becomes a WebAppRuntimeException.
			long expiration = Long.parseLong(days) * 86400000;
			return expiration;
		} catch ( NumberFormatException nfe ) {
			throw new WebAppRuntimeException("Invalid relative expiration: '" +
			                                 days +
			                                 "'.  " +
			                                 "Should be number of days."
			                                );
		}
	}

	public String getComponent() {
		return this.component;
	}

	public String getLicenseVersion() {
		return this.licenseVersion;
	}

	public String getLicenseType() {
		return this.type;
	}

	public String getComponentVersion() {
		return this.componentVersion;
	}

	public String getLicensee() {
		return this.licensee;
	}

	public String getExpiration() {
		return this.expiration;
	}

	public String getExpirationType() {
		return this.expirationType;
	}

	public String getExpirationComment() {
		return this.expirationComment;
	}

	public IXml getRestrictions() {
		return this.restrictions;
	}

	/**
	 * Returns the text of each value child of the restriction with the given type, in document
	 * order. The list is empty, never null, when there are no restrictions, no such type or no
	 * values.
	 */
	public List getRestrictionValues(String type) {
		Vector retval = new Vector();
		if ( restrictions != null ) {
			IXml restriction = restrictions.findElement(RESTRICTION + "[@type=" + type + "]");
			if ( restriction != null ) {
				List l = restriction.getChildren(RESTRICTION_VALUE);
				if ( l != null ) {
					Iterator i = l.iterator();
					while ( i.hasNext() ) {
						IXml val = (IXml) i.next();
						retval.addElement(val.getText());
					}
					return retval;
				}
			}
		}
		return retval;
	}

	/**
	 * The subcomponents (e.g. portlet support) the license covers: the values of its
	 * "subcomponent" restriction, each mapped to itself.
	 */
	public Map getSubcomponents() {
		// LinkedHashMap keeps the values in restriction order and collapses duplicate values into
		// one key.
		Map retval = new LinkedHashMap();
		Iterator i = getRestrictionValues(RESTRICTION_TYPE_SUBCOMPONENT).iterator();
		while ( i.hasNext() ) {
			String id = (String) i.next();
			retval.put(id, id);
		}
		return retval;
	}

	/**
	 * Resolves expirationTime from the type and value as a side effect, then compares it with the
	 * clock; a time equal to now already counts as expired.
	 */
	public boolean isExpired() {
		if ( expirationType.equals(EXPIRATION_TYPE_NEVER) ) {
			expirationTime = -1;
			return false;  // can't expire, so easy as that(!)
		} else if ( expirationType.equals(EXPIRATION_TYPE_RELATIVE) ) {
			try {
				// Relative licenses count from the install timestamp kept by LicenseUtils: value
				// 86400000 with install time T expires at T + 86400000. A missing or corrupt
				// timestamp throws from there.
				expirationTime = (Long.parseLong(expiration, 10) +
				                  LicenseUtils.getInstalledTime());
			} catch ( NumberFormatException nfe ) {
				throw new WebAppRuntimeException("Invalid license expiration: '" + expiration + "' " +
				                                 nfe.toString());
			}
		} else if ( expirationType.equals(EXPIRATION_TYPE_ABSOLUTE) ) {
			try {
				expirationTime = Long.parseLong(expiration, 10);
			} catch ( NumberFormatException nfe ) {
				throw new WebAppRuntimeException("Invalid license expiration: '" + expiration + "' " +
				                                 nfe.toString());
			}
		} else {
			// Any type other than the three defined constants, compared case-sensitively, is
			// rejected.
			throw new WebAppRuntimeException("Invalid license expiration type: " + expirationType);
		}
		if ( expirationTime > System.currentTimeMillis() ) {
			return false;  // not expired
		} else {
			return true; // expired
		}
	}

	public long getExpirationTime() {
		// Only isExpired moves this off -2, so callers must run it first.
		if ( expirationTime == -2 ) {
			throw new WebAppRuntimeException("Can't get expiration time of unverified license");
		}
		return expirationTime;
	}

	/**
	 * Converts a License object tree to its equivalent XML elements, suitable for output
	 * or display, or later processing/reportage.
	 *
	 * @return XmlElement containing all the data in the License object.
	 */
	public IXml toXml() {
		// Fails fast on a missing required field so the XML never carries null values.
		verifyLicenseInfo();
		IXml license = XmlUtil.create(LICENSE);
		license.setAttribute(LICENSE_VERSION, licenseVersion);
		license.setAttribute(LICENSE_TYPE, type);
		license.setAttribute(COMPONENT, component);
		license.addChildWithText(COMPONENT_VERSION, componentVersion);
		license.addChildWithText(LICENSEE, licensee);
		IXml exp = license.addChildWithText(EXPIRATION, expirationComment);
		exp.setAttribute(EXPIRATION_TYPE, expirationType);
		exp.setAttribute(EXPIRATION_VALUE, expiration);
		// Restrictions and signature are optional and are written only when present.
		if ( restrictions != null ) { // append
			license.addChildElement(restrictions);
		}
		if ( signature != null ) { // append
			IXml sig = license.addChildElement(LICENSE_VERIFIER);
			sig.setAttribute("value", signature);
		}

		return license;
	}

	/**
	 * Builds the signed byte string straight from XML, so a license can be signed or checked
	 * without building a License. It joins the fields in the same order as the instance overload,
	 * with no separators, so the two must change together to keep signatures compatible.
	 */
	public static byte[] getLicenseBytes(IXml license) {
		String lversion = license.getAttribute(LICENSE_VERSION);
		String type = license.getAttribute(LICENSE_TYPE);
		String component = license.getAttribute(COMPONENT);
		String cversion = license.getText(COMPONENT_VERSION);
		String licensee = license.getText(LICENSEE);
		IXml expiration = license.findElement(EXPIRATION);
		String expireType = expiration.getAttribute(EXPIRATION_TYPE);
		String expireValue = expiration.getAttribute(EXPIRATION_VALUE);
		String expireComment = expiration.getText();
		// Order is license version, type, component, component version, licensee, expiration type,
		// value and comment, then restrictions.
		String strdata = lversion + type + component + cversion + licensee + expireType + expireValue + expireComment;
		IXml rs = license.findElement(RESTRICTIONS);
		if ( rs != null ) {
			strdata += getRestrictionBytes(rs);
		}
		try {
			// US-ASCII is a charset every Java platform must support, so the catch is not expected
			// to run; any non-ASCII character becomes '?' in the bytes.
			byte[] bs = strdata.getBytes("US-ASCII");
			return bs;
		} catch ( UnsupportedEncodingException e ) { // should almost never happen
			throw new WebAppRuntimeException(e, "No US-ASCII char encoding support found, " +
			                                 "can't process license data.");
		}
	}

	/**
	 * Mirrors the static overload field for field, using the values held by this object.
	 */
	private byte[] getLicenseBytes() {
		String strdata = licenseVersion + type + component + componentVersion + licensee + expirationType + expiration +
		                 expirationComment;
		if ( restrictions != null ) {
			strdata += getRestrictionBytes(restrictions);
		}
		try {
			byte[] bs = strdata.getBytes("US-ASCII");
			return bs;
		} catch ( UnsupportedEncodingException e ) { // should almost never happen
			throw new WebAppRuntimeException(e, "No US-ASCII char encoding support found, " +
			                                 "can't process license data.");
		}
	}

	/**
	 * For each restriction in document order, appends its type and then the text of each of its
	 * values; type "profiling" with value "on" adds "profilingon".
	 */
	private static String getRestrictionBytes(IXml rs) {
		String strdata = "";
		List l = rs.getChildren(RESTRICTION);
		Iterator i = l.iterator();
		while ( i.hasNext() ) {
			IXml r = (IXml) i.next();
			strdata += r.getAttribute(RESTRICTION_TYPE);
			List l2 = r.getChildren(RESTRICTION_VALUE);
			Iterator i2 = l2.iterator();
			while ( i2.hasNext() ) {
				IXml val = (IXml) i2.next();
				strdata += val.getText();
			}
		}
		return strdata;
	}

	/**
	 * Checks the required fields in a fixed order and reports only the first one missing;
	 * restrictions, expiration comment and signature are optional.
	 */
	private void verifyLicenseInfo() {
		if ( licenseVersion == null ) {
			throw new WebAppRuntimeException("License missing license version info.");
		} else if ( !licenseVersion.equals(SUPPORTED_VERSION) ) {
			throw new WebAppRuntimeException("This version of the License code only " +
			                                 "understands 1.0 licenses.  Invalid version specified: " + licenseVersion);
		} else if ( type == null ) {
			throw new WebAppRuntimeException("License missing license type.");
		} else if ( component == null ) {
			throw new WebAppRuntimeException("License missing component name.");
		} else if ( componentVersion == null ) {
			throw new WebAppRuntimeException("License missing component version info.");
		} else if ( licensee == null ) {
			throw new WebAppRuntimeException("License missing licensee.");
		} else if ( expiration == null ) {
			throw new WebAppRuntimeException("License missing expiration.");
		} else if ( expirationType == null ) {
			throw new WebAppRuntimeException("License missing expiration type.");
		}
	}

	/**
	 * Generates a signature for the license, and stores it as part of the license object.
	 */
	public void signLicense() {
		// The data comes from the current fields, so any later change to them makes this signature
		// fail until signLicense runs again.
		byte[] data = getLicenseBytes();
		SimpleSigUtils ssu = new SimpleSigUtils(0);
		byte[] sig = ssu.sign(data);
		try {
			FreeBase64Encoder encoder = new FreeBase64Encoder();
			// Kept Base64-encoded; verifyLicenseSignature hands this string back to the verifier
			// unchanged.
			signature = encoder.base64EncodeToString(sig);
		} catch ( IOException e ) {
			throw new WebAppRuntimeException("Error encoding license signature: " + e);
		}
	}

	/**
	 * Validates the license signature.  No other checks beyond that are performed at this level.
	 *
	 * @return boolean  true if sig is valid, false otw.
	 *
	 * @exception WebAppRuntimeException thrown when the license is unsigned
	 */
	public boolean verifyLicenseSignature() {
		// Throws instead of returning false when unsigned, including after a setter has cleared
		// the signature.
		if ( signature == null ) {
			throw new WebAppRuntimeException("Cannot verify unsigned license");
		}
		byte[] data = getLicenseBytes();
		SimpleSigUtils ssu = new SimpleSigUtils(1);
		return ssu.verify(data, signature);
	}

	public static boolean verifyLicenseSignature(IXml licenseData) {
		// Reads the signature from the verifier element's text, the form the static signLicense
		// writes.
		String sig = licenseData.getText(LICENSE_VERIFIER);
		if ( sig == null ) {
			throw new WebAppRuntimeException("Cannot verify unsigned license");
		}
		byte[] data = getLicenseBytes(licenseData);
		SimpleSigUtils ssu = new SimpleSigUtils(1);
		return ssu.verify(data, sig);
	}

	/**
	 * Tests whether the License object is currently valid.  Validation consists of testing
	 * the signature and checking for expiration.
	 *
	 * @exception WebAppRuntimeException on bogus license, etc.
	 */
	public void validateLicense() {
		// The signature is checked before expiration, so a license failing both reports the
		// signature failure; isExpired also fills in expirationTime.
		boolean valid = verifyLicenseSignature();
		if ( !valid ) {
			throw new WebAppRuntimeException("Signature cannot be verified for license: " + component);
		}
		if ( isExpired() ) {
			throw new WebAppRuntimeException("License for: '" + component + "' has expired.");
		}
	}


	/**
	 * Generates a signature for the license XML, and adds it to the XML as a verifier element.
	 */
	public static void signLicense(IXml license) {
		// The data is computed before the verifier element is appended, so the signature never
		// covers itself.
		byte[] data = getLicenseBytes(license);
		SimpleSigUtils ssu = new SimpleSigUtils(0);
		byte[] sig = ssu.sign(data);
		try {
			FreeBase64Encoder encoder = new FreeBase64Encoder();
			String encodedSig = encoder.base64EncodeToString(sig);
			license.addChildWithText(License.LICENSE_VERIFIER, encodedSig);
		} catch ( IOException e ) {
			throw new WebAppRuntimeException("Error encoding license signature: " + e);
		}
	}

	/**
	 * Self-test that builds licenses with no, absolute and relative expiration, signs each one and
	 * prints its XML, expiry and signature status. Each then has one signed field assigned
	 * directly, bypassing the setter that clears the signature, to show that verification returns
	 * false.
	 */
	static void main(String[] args) {
		License l1 = new License();
		l1.setLicenseVersion("1.0");
		l1.setLicenseType("trial");
		l1.setComponent("Factory");
		l1.setComponentVersion("5.0");
		l1.setLicensee("Acme Widget Corp.");
		l1.setNoExpiration();
		l1.signLicense();
		System.out.println("Test License #1: \n" + (new FormattedXml(l1.toXml())).toString());

		System.out.println("Expired? - " + l1.isExpired());
		System.out.println("Valid? - " + l1.verifyLicenseSignature());

		l1.component = "ContentAutomation";
		System.out.println("Hacked component - still Valid? - " + l1.verifyLicenseSignature() + "\n\n");

		// License set 2
		License l2 = new License();
		l2.setLicenseVersion("1.0");
		l2.setLicenseType("trial");
		l2.setComponent("Portal");
		l2.setComponentVersion("5.0");
		l2.setLicensee("Acme Widget Corp.");
		l2.setExpirationDate("2002.04.30");
		l2.signLicense();
		System.out.println("Test License #2: \n" + (new FormattedXml(l2.toXml())).toString());

		System.out.println("Expired? - " + l2.isExpired());
		System.out.println("Valid? - " + l2.verifyLicenseSignature());

		l2.componentVersion = "6.0";
		System.out.println("Hacked component version - still Valid? - " + l2.verifyLicenseSignature() + "\n\n");

		License l3 = new License();
		l3.setLicenseVersion("1.0");
		l3.setLicenseType("deployable");
		l3.setComponent("Factory");
		l3.setComponentVersion("5.0");
		l3.setLicensee("Web Services 'R US");
		l3.setExpirationDate("2002.05.01");
		l3.signLicense();
		System.out.println("Test License #3: \n" + (new FormattedXml(l3.toXml())).toString());

		System.out.println("Expired? - " + l3.isExpired());
		System.out.println("Valid? - " + l3.verifyLicenseSignature());

		l3.expirationType = "never";
		System.out.println("Hacked expiration - still Valid? - " + l3.verifyLicenseSignature() + "\n\n");

		License l4 = new License();
		l4.setLicenseVersion("1.0");
		l4.setLicenseType("deployable");
		l4.setComponent("Factory");
		l4.setComponentVersion("5.0");
		l4.setLicensee("Web Services 'R US");
		// Relative expiration needs the install timestamp property, so isExpired on this license
		// throws when that property is missing.
		l4.setRelativeExpiration("1");
		l4.signLicense();
		System.out.println("Test License #4: \n" + (new FormattedXml(l4.toXml())).toString());

		System.out.println("Expired? - " + l4.isExpired());
		System.out.println("Valid? - " + l4.verifyLicenseSignature());

		l4.licensee = "Acme Widget Co.";
		System.out.println("Hacked licensee - still Valid? - " + l4.verifyLicenseSignature() + "\n\n");
	}
}
