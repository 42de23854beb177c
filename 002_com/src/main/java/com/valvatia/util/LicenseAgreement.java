/*
 * Shows a license text on the console in pages of twenty lines, then reads one reply and accepts
 * only the bundle's Yes text. obtainAgreement must run first, since it creates the reader that
 * paging and the reply both use.
 */
package com.valvatia.util;

import com.valvatia.install.BowStringTokenizer;
import com.valvatia.install.Constants;
import com.valvatia.install.SetupUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ResourceBundle;

public class LicenseAgreement {

	String language;
	ResourceBundle IR;

	BufferedReader sysin;

	public LicenseAgreement(String licensePropertyFileName){
		IR = ResourceBundle.getBundle(licensePropertyFileName);
	}

	private LicenseAgreement() {
		throw new RuntimeException("LicenseAgreement must be instanianted with the license name");
	}

	public boolean obtainAgreement() throws IOException {

		boolean userAgrees=false;

		// Made before display, because the paging pause reads Enter from this reader.
		sysin = new BufferedReader(new InputStreamReader(System.in));		

		displayAgreement();

		promptUserForAgreement();

		userAgrees = getAgreement();

		return userAgrees;
	}

	private void displayAgreement() throws IOException {

		File file;
		// The trial check picks which license file in the install directory is shown.
		if ( SetupUtils.isTrailVersion()) {
			 file = new File(Constants.INSTALL_DIR + File.separator + "TrialLicense.txt");
		}
		else {
			file = new File(Constants.INSTALL_DIR + File.separator + "License.txt");
		}
		
		BowStringTokenizer st = new BowStringTokenizer(file, 60);

		while(st.hasMoreTokens()) {
			// there are 20 lines per screen
			int count=0;
			for(count=0; st.hasMoreTokens() && count<20  ; count++) {
				System.out.println(st.nextToken());
			}

			// A short last page ends the text without a pause, so 45 lines pause after 20 and 40
			// only.
			if ( count == 20 ) {
				System.out.print("\n" + IR.getString("PressEnterToContinue"));
				sysin.readLine();
				System.out.println();
			}
		}

	}

	private void promptUserForAgreement() {
		System.out.println("\n\n" + IR.getString("DoYouAgree1"));
		System.out.println(IR.getString("DoYouAgree2"));
		System.out.print(IR.getString("DoYouAgree3"));
	}

	private boolean getAgreement() throws IOException {
			String oneLine;

			oneLine = sysin.readLine();

			// End of input yields null and counts as refusal, as does any reply other than Yes in
			// any case.
			if ( oneLine != null && oneLine.equalsIgnoreCase(IR.getString("Yes"))) {
				return true;
			}

		return false;
	}

}
