package com.renbedex.bulkDownloadTool.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * String utiltites
 */
public class StringUtil {
	/**
	 * Check if a string is empty
	 * 
	 * @param string
	 *            string object
	 * @return true/false if empty/ not empty
	 */
	public static boolean isEmpty(String string) {
		// Null and whitespace-only strings both count as empty, so "  " returns true.
		return string == null || string.trim().equals("");
	}

	/**
	 * Wraps names that contain a comma in double quotes so a comma-separated line keeps them as
	 * one field. givenName must not be null.
	 */
	public static String returnEscapeName(String givenName) {
		if (givenName.contains(",")) {
			return "\"" + givenName + "\"";
		}
		return givenName;
	}

    /**
     * Current time in M-d_HHmmss format.
     *
     * @return String of current date and time.
     */
    public static String getCurrentTime(){
        // There is no year and no zero padding on month or day, so 5 March at 14:07:09 gives
        // "3-5_140709".
        SimpleDateFormat formatter = new SimpleDateFormat("M-d_HHmmss");
        return formatter.format(Calendar.getInstance().getTime());
    }

    /**
     * Replaces all double or more forward slash instances with single forward slash.
     * If // is preceded by http: or https: then no filter occurs.
     *
     * @param input String to work with
     * @return cleaned String
     */
    public static String removeSlashes(String input){
        String regex = "(?<!(http:|https:))[//]+";
        return input.replaceAll(regex,"/");
    }

    /**
     * Returns the first length characters of string if it is longer than length,
     * otherwise returns the string padded with trailing spaces up to length.
     * @param string string to work with
     * @param length wanted length
     * @return string of the given length
     */
    public static String fixedLengthString(String string,int length){
        // For example, ("abc", 5) gives "abc  " and ("abcdef", 3) gives "abc".
        if(string.length() <= length){
            return String.format("%1$-" + length + "s", string);
        }else {
            return string.substring(0,length);
        }
    }

}
