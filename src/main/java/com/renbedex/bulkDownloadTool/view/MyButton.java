/*
 * Button that shows the UserData.mybundle entry for its key, wrapped in html; calling setText()
 * again re-reads it unless canLocalized is false.
 */
package com.renbedex.bulkDownloadTool.view;

import com.renbedex.bulkDownloadTool.data.UserData;

import javax.swing.JButton;

/**
 * To achieve locale change in button.
 */
public class MyButton extends JButton {
	private String localeKey;

    public boolean canLocalized = true;
	public MyButton(String text) {
		super();
		this.localeKey = text;
		setText();
	}

	public void setText() {

		if(canLocalized){
			super.setText("<html>" + UserData.mybundle.getString(localeKey) + "</html>");
		}

	}
}
