/*
 * Sets the default locale to English, loads the locale.MyLabels resource bundle and prints its
 * how_are_you entry to standard output.
 */
package com.renbedex.bulkDownloadTool.test;

import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;

public class _09_15_test_locale {
	public static void main(String[] args) throws IOException {
		// use English as the default locale
		Locale.setDefault(new Locale("en"));

		ResourceBundle mybundle = ResourceBundle.getBundle("locale.MyLabels");

		System.out.println("Say how are you in US English: " + mybundle.getString("how_are_you"));
	}
}
