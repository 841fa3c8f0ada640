/*
 * Binds a package id to the three Swing components that show it in a list: a checkbox for choosing
 * it, a download-status label and a content label. The fields hold the same component objects
 * passed in, so changing a component fetched through a getter changes what the list shows.
 */
package com.renbedex.bulkDownloadTool.vo;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

public class PackageListItem {
	private String packageId;
	private JCheckBox isDownloadCheckbox;
    private JLabel downloadStatus;
	private JLabel packageContent;

	public String getPackageId() {
		return packageId;
	}

	public JCheckBox getIsDownloadCheckbox() {
		return isDownloadCheckbox;
	}

    public JLabel getDownloadStatus() {
        return downloadStatus;
    }

    public JLabel getPackageContent() {
		return packageContent;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	public void setIsDownloadCheckbox(JCheckBox isDownloadCheckbox) {
		this.isDownloadCheckbox = isDownloadCheckbox;
	}

    public void setDownloadStatus(JLabel downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

	public void setPackageContent(JLabel packageContent) {
		this.packageContent = packageContent;
	}

	public PackageListItem() {
    }

	/**
	 * Stores the given references as-is; any of them may be null.
	 */
	public PackageListItem(String packageId, JCheckBox isDownloadCheckbox, JLabel downloadStatus, JLabel packageContent) {
		this.packageId = packageId;
		this.isDownloadCheckbox = isDownloadCheckbox;
        this.downloadStatus = downloadStatus;
        this.packageContent = packageContent;
	}
}
