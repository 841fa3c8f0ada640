package com.renbedex.bulkDownloadTool.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Date utilities
 */
public class DateUtil {

	/**
	 * Moves a yyyy-MM-dd date by the given number of days, e.g. ("2026-12-31", 1) gives
	 * "2027-01-01".
	 */
	public static String addDays4String(String date, int days) throws ParseException {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(formatter.parse(date));
		calendar.add(Calendar.DATE, days);
		return formatter.format(calendar.getTime());
	}
}
