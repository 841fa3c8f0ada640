/*
 * Radio button whose text is the UserData.mybundle entry for its key inside html tags, re-read on
 * each setText() call, with no opt-out flag.
 */
package com.renbedex.bulkDownloadTool.view;

import com.renbedex.bulkDownloadTool.data.UserData;

import javax.swing.JRadioButton;

/**
 * To achieve locale change in radio button.
 */
public class MyRadioButton extends JRadioButton {
	private String localeKey;

	public MyRadioButton(String localeKey) {
		super();
		this.localeKey = localeKey;
		setText();
	}

	public void setText() {
		super.setText("<html>" + UserData.mybundle.getString(localeKey) + "</html>");
	}
}
