/*
 * Holds the program-wide state as static fields: API URLs, owner and sender credentials, date
 * range, download options, loaded packages and the localized message bundle. initData clears the
 * package maps between runs, setUrl derives apiUrl from the base URL, and info writes messages to
 * the console and, once logFilePath is set, also to a log file.
 */
package com.renbedex.bulkDownloadTool.data;

import com.renbedex.bulkDownloadTool.utils.StringUtil;
import com.renbedex.bulkDownloadTool.vo.AccountVo;
import com.renbedex.bulkDownloadTool.vo.PackageVo;

import java.io.IOException;
import java.net.Proxy;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class UserData {
	public static String apiUrl;
	public static String baseUrl;

	// owner
	public static AccountVo ownerCredential = new AccountVo();
	public static String ownerId;

	// senders
	public static Map<String, AccountVo> sendersCredential = new HashMap<String, AccountVo>(); // senderId - senderCredential
	// proxy
	public static Proxy proxy;

	public static String fromDate;
	public static String toDate;

	/**
	 * Reset to 1 by initData.
	 */
	public static int packageIndex = 1;

	/**
	 * Starts at 1; SenderService switches it to 2 when a senders page reports a count above 1000.
	 */
	public static int downloadMode = 1;

	public static boolean download_includeAudit = true;
	public static boolean download_includeAttachment = false;
	public static boolean download_includeSignedDocument = true;
	public static boolean download_active_document = true;
	public static boolean export_includeAllStatus = true;
	public static boolean load_includeSignerOnly = true;
	public static boolean list_not_completed_packages = false;
	public static boolean roles_and_permission = false;
	public static boolean isManager = false;

	public static String folderPath;

	/**
	 * LinkedHashMap keeps insertion order, so ReportService writes CSV rows in the order packages
	 * were added.
	 */
	public static Map<String, PackageVo> completedPackages = new LinkedHashMap<String, PackageVo>();
	public static Map<String, PackageVo> allPackages = new LinkedHashMap<String, PackageVo>();

	/**
	 * Loaded once, when the class is first used, for the default locale at that moment.
	 */
	public static ResourceBundle mybundle = ResourceBundle.getBundle("locale.locale");

	public static int apiNum = 0;

	public static final int transactionNameLimit = 100;

	public static void initData() {

		packageIndex = 1;
		
		completedPackages = new LinkedHashMap<String, PackageVo>();
		allPackages = new LinkedHashMap<String, PackageVo>();

	}

	public static void setUrl(String baseUrl) {
		UserData.baseUrl = baseUrl;
		// apiUrl is rebuilt on every call, so it always follows the latest base URL with /api/
		// appended.
		apiUrl = baseUrl + "/api/";
	}

	public static boolean isLog = true;

	public static int logLength = 1000;
	private static Logger logger;
	public static String logFilePath = "";

	public static void info(String msg) {
		if (isLog) {
			// msg itself is reassigned, so both the file and the console get the cut text; a
			// 1500-character message keeps its first 1000 characters.
			if(msg.length() > logLength) {
				msg = msg.substring(0,logLength);
			}
			// lazily attach a file handler once a log folder is known
			if(logger == null && !StringUtil.isEmpty(logFilePath)) {
				// The logger is stored in the field only after the FileHandler is attached, so if
				// creating the handler fails the field stays null and the next call tries again.
				Logger logger = Logger.getLogger(UserData.class.getName());
				try {
					FileHandler fileHandler = new FileHandler(logFilePath + 
							"/OSS Transaction Export and Download Log - " + StringUtil.getCurrentTime() + ".log");
					fileHandler.setFormatter(new SimpleFormatter()); 
					logger.addHandler(fileHandler); 
					UserData.logger = logger;
				} catch (SecurityException | IOException e) {
					e.printStackTrace();
				}
			}
			if(logger != null) {
				logger.info(msg);
			}
		}

		// Printing happens even when isLog is false, and then the message is not truncated.
		System.out.println(msg);
	}

}
