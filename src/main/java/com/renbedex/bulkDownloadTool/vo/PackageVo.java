/*
 * Describes one package for download: its list position, id, download flag, attachment and
 * document maps, the report row it came from and the account that owns it. getContent turns the
 * report row into a single line of fixed-width columns sized to a given width.
 */
package com.renbedex.bulkDownloadTool.vo;

import com.renbedex.bulkDownloadTool.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class PackageVo {
	private int index;
	private String id;
	private boolean isDownload;
	/**
	 * Starts as an empty HashMap, but the setter and the full constructor may replace it with any
	 * map, including null.
	 */
	private Map<String, String> attachmentMap = new HashMap<String, String>();
	private ReportVo reportVO;
	private AccountVo accountVo;
	private Map<String, String> documentMap = new HashMap<String, String>();
	
	/**
	 * Widens the name and email columns once width exceeds 1230, by one tenth and one twentieth of
	 * the excess with integer division; for example width 1430 gives excess 200, so name 80 and
	 * email 45, while 1239 gives excess 9 and no change.
	 */
	public String getContent(int width) {
		String result;
		if (width > 1230) {
			int more = width - 1230;
			result = getContentString(60 + more / 10, 30, 12, 25, 35 + more / 20);
		} else {
			result = getContentString(60, 30, 12, 25, 35);
		}

		return result;
	}

	/**
	 * Sends the index at width 7, then the report's name, id, status, update date and email at the
	 * given widths, to StringUtil.fixedLengthString and joins the results; reportVO must be set
	 * first or this throws NullPointerException.
	 */
	private String getContentString(int length1, int length2, int length3, int length4, int length5) {
		return StringUtil.fixedLengthString(index + "", 7) + StringUtil.fixedLengthString(getReportVO().getPackage_Name(), length1)
				+ StringUtil.fixedLengthString(getReportVO().getPackage_ID(), length2)
				+ StringUtil.fixedLengthString(getReportVO().getStatus(), length3)
				+ StringUtil.fixedLengthString(getReportVO().getLatest_Update_Date(), length4)
				+ StringUtil.fixedLengthString(getReportVO().getEmail(), length5);
	}
	
	public void setIndex(int index) {
		this.index = index;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setDownload(boolean isDownload) {
		this.isDownload = isDownload;
	}

	public void setAttachmentMap(Map<String, String> attachmentMap) {
		this.attachmentMap = attachmentMap;
	}

	public void setReportVO(ReportVo reportVO) {
		this.reportVO = reportVO;
	}

	public void setAccountVo(AccountVo accountVo) {
		this.accountVo = accountVo;
	}

	public void setDocumentMap(Map<String, String> documentMap) {
		this.documentMap = documentMap;
	}

	public int getIndex() {
		return index;
	}

	public String getId() {
		return id;
	}

	public boolean isDownload() {
		return isDownload;
	}

	public Map<String, String> getAttachmentMap() {
		return attachmentMap;
	}

	public ReportVo getReportVO() {
		return reportVO;
	}

	public AccountVo getAccountVo() {
		return accountVo;
	}

	public Map<String, String> getDocumentMap() {
		return documentMap;
	}

	public PackageVo() {
	}

	public PackageVo(int index, String id, boolean isDownload, Map<String, String> attachmentMap, ReportVo reportVO,
			AccountVo accountVo, Map<String, String> documentMap) {
		this.index = index;
		this.id = id;
		this.isDownload = isDownload;
		this.attachmentMap = attachmentMap;
		this.reportVO = reportVO;
		this.accountVo = accountVo;
		this.documentMap = documentMap;
	}
}
