package com.renbedex.bulkDownloadTool.view;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.JFormattedTextField.AbstractFormatter;

/**
 * Formatter of the date pickers: yyyy-MM-dd both ways, to and from the Calendar that the pickers hold.
 */
public class DateLabelFormatter extends AbstractFormatter {

	private SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public Object stringToValue(String text) throws ParseException {
		Calendar cal = Calendar.getInstance();
		cal.setTime(dateFormatter.parse(text));
		return cal;
	}

	@Override
	public String valueToString(Object value) throws ParseException {
		if (value != null) {
			Calendar cal = (Calendar) value;
			return dateFormatter.format(cal.getTime());
		}
		return "";
	}
}
