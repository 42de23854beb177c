/*
 * Writes and checks the installation timestamp and caches verified component licenses. The
 * timestamp text is a fixed prefix plus the install time in millis, a colon, and a Base64 SHA
 * digest of that text mixed with constant strings, all passed through BSConfig's obscuring.
 * Reading it recomputes the digest and rejects any mismatch. The verify methods load the license
 * set lazily and keep the factory and portal licenses in static fields with their expiration
 * times. They reverify only when a license was never loaded or its time has passed.
 */
package com.valvatia.webapp.util;

import com.valvatia.BSConfig;
import com.valvatia.appserver.utils.FreeBase64Decoder;
import com.valvatia.appserver.utils.FreeBase64Encoder;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.security.MessageDigest;

/**
 * Utility class for dealing with mundane matters of Licensing.
 */
public class LicenseUtils {
	private static String HACK_ALERT = "This license timestamp code is here to keep honest " +
	                                   "customers, honest.  " +
	                                   "Modifying this code in the field to tamper with license " +
	                                   "validation, violates your license agreements and is most likely " +
	                                   "against the law.";
	private static final String SEP = ":";
	/**
	 * Fixed prefix of the timestamp text; getInstalledTime strips exactly this many characters
	 * before parsing, and digestIt also mixes it into the digest input.
	 */
	private static final String PFX = "1020367007717";

	public static final String INSTALL_TS_KEY = "valvatia.settings.installTS";

	/**
	 * Constant phrase appended to every digest input, so a matching digest can only be recomputed
	 * with these constants.
	 */
	private static final String SETECASTRONOMY = "Gente onesta di conservazione, onesta";

	public static String getCurrentTimeStamp() {
		long tm = System.currentTimeMillis();
		return getTimeStamp(tm);
	}

	private static String getTimeStamp(long tm) {
		// Time 5000 gives PFX followed by "5000", then SEP and the digest of that text, and the
		// whole string is then obscured.
		String tmp1 = StringUtil.strcat(PFX, Long.toString(tm, 10));
		String digestString = digestAndEncodeIt(tmp1);
		String tmp3 = StringUtil.strcat(tmp1, SEP, digestString);
		String retval = BSConfig.obscurePropertyValue(tmp3);
		return retval;
	}

	private static String digestAndEncodeIt(String theData) {
		byte[] digest = digestIt(theData);
		try {
			FreeBase64Encoder encoder = new FreeBase64Encoder();
			String digestString = encoder.base64EncodeToString(digest);
			return digestString;
		} catch ( Exception e ) {
			throw new WebAppRuntimeException(e, "Unable to save install timestamp.");
		}
	}

	private static byte[] digestIt(String theData) {
		String theDataPlusSecrets = StringUtil.strcat("BS", theData, PFX, SETECASTRONOMY);
		try {
			byte[] digestableBytes = theDataPlusSecrets.getBytes("US-ASCII");
			// "SHA" selects SHA-1 from the standard providers; any failure, including a missing
			// algorithm, is rethrown as WebAppRuntimeException.
			MessageDigest sha = MessageDigest.getInstance("SHA");
			sha.update(digestableBytes);
			byte[] digest = sha.digest();
			return digest;
		} catch ( Exception e ) {
			throw new WebAppRuntimeException(e, "Unable to save install timestamp.");
		}
	}

	public static long getInstalledTime() {
		// A missing property means the installation was never stamped, which is reported as an
		// invalid installation.
		String tmp = BSConfig.getObscuredProperty(INSTALL_TS_KEY);
		if ( tmp != null ) {
			return getInstalledTime(tmp);
		} else {
			throw new WebAppRuntimeException("Invalid installation - missing installation timestamp.");
		}
	}

	private static long getInstalledTime(String propValue) {
		// Splits at the first colon, since neither decimal digits nor Base64 contain one; text
		// without a colon makes indexOf return -1 and substring throw.
		String combinedTimestamps = propValue.substring(0, propValue.indexOf(SEP));
		String digestString = propValue.substring(propValue.indexOf(SEP) + 1);
		byte[] digest;
		try {
			FreeBase64Decoder decoder = new FreeBase64Decoder();
			digest = decoder.base64Decode(digestString);
		} catch ( Exception e ) {
			throw new WebAppRuntimeException(e, "Unable to decode install timestamp data.");
		}
		byte[] newDigest = digestIt(combinedTimestamps);
		// Compares the stored digest with one recomputed from the text, byte by byte; any
		// difference in length or content means the text was altered.
		if ( digest.length != newDigest.length ) {
			throw new WebAppRuntimeException("Install timestamp is corrupt");
		}
		for ( int i = 0; i < digest.length; i++ ) {
			if ( digest[ i ] != newDigest[ i ] ) {
				throw new WebAppRuntimeException("Install timestamp is corrupt");
			}
		}
		// Removes the prefix and parses the remaining digits as epoch millis.
		String installTimestamp = combinedTimestamps.substring(PFX.length());
		long retval = Long.parseLong(installTimestamp, 10);
		return retval;
	}

	private static Licenses licenses = null;

	/**
	 * -2 means not loaded or invalidated, -1 never expires, otherwise the epoch millis after which
	 * the cached license is verified again.
	 */
	private static long factoryExpiration = -2L;
	private static long portalExpiration = -2L;
	private static License factoryLicense = null;
	private static License portalLicense = null;
	/**
	 * Serializes the reload and retry that follows a failed lookup.
	 */
	private static Object lockObj = new Object();

	private synchronized static void initializeLicenses() {
		licenses = Licenses.getCurrentLicenseSet();
	}

	public static License verifyFactoryLicense() {
		if ( factoryExpiration == -1L ) {
			// NEVER Expire...
			return factoryLicense;
		} else if ( factoryExpiration == -2L || System.currentTimeMillis() > factoryExpiration ) {
			factoryLicense = verifyLicense(License.LICENSE_COMPONENT_FACTORY);
			factoryExpiration = factoryLicense.getExpirationTime();
			// The product version must start with the licensed version: license "5.0" matches
			// product "5.0.2" but not "6.0". On a mismatch the cache is cleared so the next call
			// reloads the license set.
			if ( !BSConfig.getVersion().startsWith(factoryLicense.getComponentVersion()) ) {
				factoryExpiration = -2L;  // invalidate last cache
				licenses = null; // force new cache load
				throw new WebAppRuntimeException("Valid license for version: '" + factoryLicense.getComponentVersion() +
				                                 "' does not match current Factory Version: '" +
				                                 BSConfig.getVersion() + "'");
			}
		}
		return factoryLicense;
	}

	public static License verifyPortalLicense() {
		if ( portalExpiration == -1L ) {
			// NEVER Expire...
			return portalLicense;
		} else if ( portalExpiration == -2L || System.currentTimeMillis() > portalExpiration ) {
			portalLicense = verifyLicense(License.LICENSE_COMPONENT_PORTAL);
			portalExpiration = portalLicense.getExpirationTime();
		}
		return portalLicense;
	}

	/**
	 * Loads the license set on first use. After a failed lookup it reloads and retries once, but
	 * only if the license file's modification time changed since the last load; otherwise it
	 * rethrows the original error.
	 */
	public static License verifyLicense(String component) {
		if ( licenses == null ) {
			initializeLicenses();
		}
		License license = null;
		try {
			license = licenses.getVerifiedLicense(component);
		} catch ( WebAppRuntimeException e ) {
			// if the license file changed since the last load, reload it and try again
			synchronized ( lockObj ) {
				if ( licenses.getLastModifiedTime() ==
				     licenses.getLastModifiedTimeAtLastLoad() ) {
					throw e;
				}
				licenses.reloadCurrentLicenseSet();
				license = licenses.getVerifiedLicense(component);
			}
		}
		return license;
	}

	/**
	 * Needs a factory license and, for the component, a license of type deployable; a trial
	 * component license yields false.
	 */
	public static boolean isDeploymentEnabled(String component) throws WebAppRuntimeException {
		License license = null;
		license = verifyFactoryLicense();
		if ( license == null ) {
			return false;
		}
		license = verifyLicense(component);
		if ( license == null || !license.getLicenseType().equals(License.LICENSE_TYPE_DEPLOYABLE) ) {
			return false;
		} else {
			return true;
		}
	}


	/**
	 * Same checks as isDeploymentEnabled, but a component license of any type is enough.
	 */
	public static boolean isDevelopmentEnabled(String component) throws WebAppRuntimeException {
		License license = null;
		license = verifyFactoryLicense();
		if ( license == null ) {
			return false;
		}
		license = verifyLicense(component);
		if ( license == null ) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * True when the (verified) factory license is a trial license.
	 *
	 * @exception WebAppRuntimeException when there is no valid factory license
	 */
	public static boolean isTrialFactoryLicense() {
		License license = verifyFactoryLicense();
		return License.LICENSE_TYPE_TRIAL.equals(license.getLicenseType());
	}

	/**
	 * Checks that the trial period of the factory license has not run out, then verifies the
	 * license as verifyFactoryLicense does.
	 *
	 * @exception TrialExpiredException when the trial license has expired
	 * @exception WebAppRuntimeException when there is no valid factory license
	 */
	public static void verifyTrialDuration() {
		// Uses the cached factory license when present, so an expired trial is caught before
		// reverification; the final call then applies the usual cache and version checks.
		License license = factoryLicense;
		if ( license == null ) {
			license = verifyFactoryLicense();
		}
		if ( License.LICENSE_TYPE_TRIAL.equals(license.getLicenseType()) && license.isExpired() ) {
			throw new TrialExpiredException(StringUtil.printf(Messages.getString("LicenseUtils.0"),
			                                                  license.getExpirationComment()));
		}
		verifyFactoryLicense();
	}

	/**
	 * True when the (verified) factory license restricts profiling: it has a "profiling"
	 * restriction, and pages generated with a profile other than the default are marked.
	 *
	 * @exception WebAppRuntimeException when there is no valid factory license
	 */
	public static boolean isProfilingRestricted() {
		License license = verifyFactoryLicense();
		return !license.getRestrictionValues(License.RESTRICTION_TYPE_PROFILING).isEmpty();
	}

	/**
	 * Manual check: verifies both licenses, creates a timestamp for now, unwraps and validates it,
	 * then reads the stored install timestamp.
	 */
	static public void main(String[] argv) {
		BSConfig.getProperty("asdf");

		verifyFactoryLicense();
		verifyPortalLicense();

		String ts1 = getCurrentTimeStamp();
		System.out.println("TS Prop value = " + ts1);
		// The private getInstalledTime expects the un-obscured text, so the value is unwrapped
		// first.
		String ts2 = BSConfig.unObscureValue(ts1);
		System.out.println("Unwrapped/validated install time: " + getInstalledTime(ts2));

		System.out.println("Install time based on property value: " + getInstalledTime());
	}


}
