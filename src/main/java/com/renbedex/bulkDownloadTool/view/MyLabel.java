/*
 * Label showing the UserData.mybundle entry for its construction key inside html tags; setText()
 * re-reads it, skipped when canLocalized is false.
 */
package com.renbedex.bulkDownloadTool.view;

import com.renbedex.bulkDownloadTool.data.UserData;

import javax.swing.JLabel;

/**
 * To achieve locale change in label.
 */
public class MyLabel extends JLabel {
	private String localeKey;

    public boolean canLocalized = true;
	public MyLabel(String text) {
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
