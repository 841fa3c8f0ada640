/*
 * Fills UserData's package maps from the e-signature REST API and then downloads files for the
 * listed packages. loadAllPackages pages through each sender's packages with that sender's own
 * credential. getTransactionSummary reads one completion report with the owner's credential. Both
 * feed addPackage, which drops ids already seen, keeps per-sender counts on the AccountVo objects
 * and adds a Process2 row for each listed package. getUsageReport fills the server's own
 * per-status counts so they can be compared with the loaded ones. downloadCompletedPackages works
 * from UserData.completedPackages and each PackageVo's download flag, so it needs a load first.
 */
package com.renbedex.bulkDownloadTool.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renbedex.bulkDownloadTool.data.UserData;
import com.renbedex.bulkDownloadTool.utils.FileUtil;
import com.renbedex.bulkDownloadTool.view.Process2;
import com.renbedex.bulkDownloadTool.vo.AccountVo;
import com.renbedex.bulkDownloadTool.vo.PackageVo;
import com.renbedex.bulkDownloadTool.vo.ReportVo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Loads the packages of the senders in UserData into the package maps and the list of Process2,
 * and downloads the chosen ones.
 */
public class PackageService {

	/**
	 * Created on first use by getInstance; the service keeps no state of its own, since everything
	 * it builds goes into UserData.
	 */
	private static PackageService packageService;

	private PackageService() {

	}

	public static PackageService getInstance() {
		return packageService == null ? packageService = new PackageService() : packageService;
	}

	/**
	 * Sets each sender's usage counts: its packages last updated in [from, to).
	 */
	public void getUsageReport(String from, String to, Process2 process2) throws IOException {
		// The report covers the whole account, so it is asked for with the owner's credential.
		// Here "to" is exclusive, unlike loadAllPackages' inclusive end, so a caller matching the
		// two passes the day after the last loaded day.
		JSONObject jo = RestService.getInstance().doGet(UserData.apiUrl + "/reports/usage?from=" + from + "&to=" + to, UserData.ownerCredential);
		JSONArray result = jo.getJSONArray("result");
		for (int i = 0; i < result.size(); i++) {
			// A sender in the report that the sign-in did not load is skipped, so usage counts
			// land only on loaded accounts.
			AccountVo senderVo = UserData.sendersCredential.get(result.getJSONObject(i).getJSONObject("sender").getString("id"));
			if (senderVo == null) {
				continue;
			}
			JSONObject packages = result.getJSONObject(i).getJSONObject("packages");
			// getIntValue gives 0 for a missing key, so a status with no packages reads as zero.
			senderVo.setUsageSent(packages.getIntValue("SENT"));
			senderVo.setUsageCompleted(packages.getIntValue("COMPLETED"));
			senderVo.setUsageDrafts(packages.getIntValue("DRAFT"));
			senderVo.setUsageArchived(packages.getIntValue("ARCHIVED"));
			senderVo.setUsageTrashed(packages.getIntValue("TRASHED"));
		}
	}

	/**
	 * Pages, 100 at a time, through the packages of every sender last updated from "from" through
	 * "to".
	 */
	public void loadAllPackages(String from, String to, Process2 process2) throws IOException {
		// Only the counts are zeroed here, not the maps: a package id already in
		// UserData.allPackages is neither counted nor listed again, so a full reload needs the
		// maps emptied first.
		resetCounts();
		for (AccountVo senderVo : UserData.sendersCredential.values()) {
			// index is the 1-based position of the first package of a page; each request asks for
			// index through index+99, e.g. 1–100 and then 101–200.
			int index = 1;
			int count;
			do {
				JSONObject jo = RestService.getInstance().doGet(UserData.apiUrl + "/packages?sender=" + senderVo.getId() + "&from=" + index + "&to=" + (index + 99)
						+ "&lastUpdatedStartDate=" + from + "&lastUpdatedEndDate=" + to, senderVo);
				// count is the server's total for this sender and range. With count 230, pages
				// start at 1, 101 and 201, and 301 ends the loop. With count 0 one request is
				// still made, because the test comes after the body.
				count = jo.getIntValue("count");
				JSONArray results = jo.getJSONArray("results");
				for (int i = 0; i < results.size(); i++) {
					JSONObject packageJSON = results.getJSONObject(i);
					// a package that the sender only signs
					if (!senderVo.getId().equals(packageJSON.getJSONObject("sender").getString("id")) && !UserData.load_includeSignerOnly) {
						continue;
					}
					// The package's own sender object drives the counts and the report row;
					// senderVo is the account whose credential listed it and will download it.
					addPackage(packageJSON, packageJSON.getJSONObject("sender"), senderVo, process2);
				}
				index += 100;
			} while (index <= count);
		}
	}

	/**
	 * The account-wide summary of mode 2: the same maps and rows, without document, attachment or
	 * signer detail.
	 */
	public void getTransactionSummary(String from, String to, Process2 process2) throws IOException {
		resetCounts();
		// The completion report is fetched once with the owner's credential instead of once per
		// sender.
		JSONObject jo = RestService.getInstance().doGet(UserData.apiUrl + "/reports/completion?from=" + from + "&to=" + to, UserData.ownerCredential);
		JSONArray senders = jo.getJSONArray("senders");
		for (int i = 0; i < senders.size(); i++) {
			JSONObject sender = senders.getJSONObject(i).getJSONObject("sender");
			// The looked-up account becomes each package's download account in addPackage.
			AccountVo senderVo = UserData.sendersCredential.get(sender.getString("id"));
			JSONArray packages = senders.getJSONObject(i).getJSONArray("packages");
			for (int j = 0; j < packages.size(); j++) {
				// Where these package objects carry no documents, roles or data, those parts of
				// the row stay empty through the null checks in addPackage.
				addPackage(packages.getJSONObject(j), sender, senderVo, process2);
			}
		}
	}

	/**
	 * Keeps a package not seen before in UserData.allPackages and, when it is to be listed, in
	 * UserData.completedPackages and a row of Process2. It is counted once, for its sender when that
	 * sender is loaded, otherwise for the sender it was loaded for.
	 */
	private void addPackage(JSONObject packageJSON, JSONObject sender, AccountVo senderVo, Process2 process2) {
		String id = packageJSON.getString("id");
		// The first appearance of an id wins: a package met both in its sender's listing and in a
		// signer's listing is kept and counted once.
		if (UserData.allPackages.containsKey(id)) {
			return;
		}
		String status = packageJSON.getString("status");
		boolean trashed = packageJSON.getBooleanValue("trashed");
		AccountVo ownerVo = UserData.sendersCredential.get(sender.getString("id"));
		// ownerVo is the package's real sender among the loaded accounts. When that sender is not
		// loaded, as for an outside sender's package that a loaded account signs, the count goes
		// to the account it was loaded for.
		AccountVo countedVo = ownerVo == null ? senderVo : ownerVo;
		// Trashed is checked before status, so a trashed package counts only as trashed. A status
		// other than these four counts nowhere.
		if (trashed) {
			countedVo.setNumOfTrashed(countedVo.getNumOfTrashed() + 1);
		} else if ("SENT".equals(status)) {
			countedVo.setNumOfSent(countedVo.getNumOfSent() + 1);
		} else if ("COMPLETED".equals(status)) {
			countedVo.setNumOfCompleted(countedVo.getNumOfCompleted() + 1);
		} else if ("DRAFT".equals(status)) {
			countedVo.setNumOfDrafts(countedVo.getNumOfDrafts() + 1);
		} else if ("ARCHIVED".equals(status)) {
			countedVo.setNumOfArchived(countedVo.getNumOfArchived() + 1);
		}

		// Insertion order keeps the server's document order, which is also the order of names in
		// the documents column.
		Map<String, String> documentMap = new LinkedHashMap<String, String>();
		JSONArray documents = packageJSON.getJSONArray("documents");
		// Without a documents array the map stays empty.
		for (int i = 0; documents != null && i < documents.size(); i++) {
			documentMap.put(documents.getJSONObject(i).getString("id"), documents.getJSONObject(i).getString("name"));
		}
		Map<String, String> attachmentMap = new LinkedHashMap<String, String>();
		List<String> signers = new ArrayList<String>();
		JSONArray roles = packageJSON.getJSONArray("roles");
		for (int i = 0; roles != null && i < roles.size(); i++) {
			JSONArray roleSigners = roles.getJSONObject(i).getJSONArray("signers");
			for (int j = 0; j < roleSigners.size(); j++) {
				JSONObject signer = roleSigners.getJSONObject(j);
				signers.add(signer.getString("firstName") + " " + signer.getString("lastName") + " <" + signer.getString("email") + ">");
			}
			JSONArray attachments = roles.getJSONObject(i).getJSONArray("attachmentRequirements");
			for (int j = 0; j < attachments.size(); j++) {
				attachmentMap.put(attachments.getJSONObject(j).getString("id"), attachments.getJSONObject(j).getString("name"));
			}
		}
		List<String> attributes = new ArrayList<String>();
		JSONObject data = packageJSON.getJSONObject("data");
		if (data != null) {
			// Each data entry becomes key=value in the object's iteration order, e.g.
			// "contract=C-100". A line break inside a value stays in the text.
			for (Entry<String, Object> entry : data.entrySet()) {
				attributes.add(entry.getKey() + "=" + entry.getValue());
			}
		}
		// only the login user's role is known
		AccountVo roleVo = sender.getString("id").equals(UserData.ownerCredential.getId()) ? UserData.ownerCredential : ownerVo;
		// The lists are joined with ", " and trashed is written as "true" or "false".
		ReportVo reportVo = new ReportVo(sender.getString("id"), sender.getString("firstName"), sender.getString("lastName"),
				sender.getString("email"), roleVo == null ? null : roleVo.getRole(), id, packageJSON.getString("name"),
				status, packageJSON.getString("created"), packageJSON.getString("completed"), packageJSON.getString("updated"),
				String.join(", ", documentMap.values()), String.join(", ", signers), String.join(", ", attributes), String.valueOf(trashed));

		PackageVo packageVo = new PackageVo();
		packageVo.setId(id);
		// The loading account, not the real sender, is kept, because downloads use the credential
		// that listed the package.
		packageVo.setAccountVo(senderVo);
		packageVo.setDocumentMap(documentMap);
		packageVo.setAttachmentMap(attachmentMap);
		packageVo.setReportVO(reportVo);
		// Stored before the listing check, so an unlisted package is still de-duplicated and still
		// appears in allPackages.
		UserData.allPackages.put(id, packageVo);

		boolean completed = "COMPLETED".equals(status) || "ARCHIVED".equals(status);
		// A package is listed when its completion (COMPLETED or ARCHIVED) differs from
		// list_not_completed_packages. With the switch off only completed packages are listed;
		// with it on only the others are.
		if (completed != UserData.list_not_completed_packages) {
			// Listed packages are numbered consecutively from UserData.packageIndex in listing
			// order.
			packageVo.setIndex(UserData.packageIndex++);
			UserData.completedPackages.put(id, packageVo);
			process2.addLabels(packageVo);
		}
	}

	/**
	 * The loaded counts start again from zero at each load.
	 */
	private void resetCounts() {
		for (AccountVo senderVo : UserData.sendersCredential.values()) {
			senderVo.setNumOfSent(0);
			senderVo.setNumOfCompleted(0);
			senderVo.setNumOfDrafts(0);
			senderVo.setNumOfArchived(0);
			senderVo.setNumOfTrashed(0);
		}
	}

	/**
	 * Saves the chosen parts of every listed package chosen for download into UserData.folderPath.
	 *
	 * @return package id to success
	 */
	public Map<String, Boolean> downloadCompletedPackages(Process2 process2) {
		// Logging is pointed at the download folder before anything is fetched.
		UserData.logFilePath = UserData.folderPath;
		Map<String, Boolean> result = new LinkedHashMap<String, Boolean>();
		StringBuilder errors = new StringBuilder();
		for (PackageVo packageVo : UserData.completedPackages.values()) {
			if (!packageVo.isDownload()) {
				continue;
			}
			String id = packageVo.getId();
			String name = packageVo.getReportVO().getPackage_Name();
			// The name is cut to transactionNameLimit characters before the id is appended, so the
			// id always stays whole in the file name.
			if (name.length() > UserData.transactionNameLimit) {
				name = name.substring(0, UserData.transactionNameLimit);
			}
			// Example: "Lease, Unit 4" with id p-acme-2 gives <folder>/Lease, Unit 4_p-acme-2. The
			// parts then add .zip, _audit_trail.pdf or _<attachment name>. Only the name part goes
			// through validateFileName, not the folder.
			String filePrefix = UserData.folderPath + "/" + FileUtil.validateFileName(name + "_" + id);
			String packageUrl = UserData.apiUrl + "/packages/" + id;
			boolean success = true;
			try {
				// Parts are fetched in the order zip, audit trail, attachments. The first failure
				// skips the rest of that package but not the packages after it.
				if (UserData.download_includeSignedDocument) {
					// Without download_active_document the zip is asked for with flatten=true.
					RestService.getInstance().doGetFile(packageUrl + "/documents/zip" + (UserData.download_active_document ? "" : "?flatten=true"), packageVo.getAccountVo(), filePrefix + ".zip");
				}
				if (UserData.download_includeAudit) {
					RestService.getInstance().doGetFile(packageUrl + "/evidence/summary", packageVo.getAccountVo(), filePrefix + "_audit_trail.pdf");
				}
				if (UserData.download_includeAttachment) {
					for (Entry<String, String> attachment : packageVo.getAttachmentMap().entrySet()) {
						RestService.getInstance().doGetFile(packageUrl + "/attachment/" + attachment.getKey(), packageVo.getAccountVo(),
								filePrefix + "_" + FileUtil.validateFileName(attachment.getValue()));
					}
				}
			} catch (Exception e) {
				// Any exception marks the package as failed and adds a line such as "p-acme-7
				// (Onboarding Pack): HTTP 404: …", using the shortened name.
				success = false;
				UserData.info("Fail to download package " + id + ": " + e.getMessage());
				errors.append(id).append(" (").append(name).append("): ").append(e.getMessage()).append("\n");
			}
			// Every package chosen for download gets one entry, true or false, both in the result
			// and in Process2's status.
			result.put(id, success);
			process2.setDownloadStatus(id, success);
		}
		// Errors are handed over once, after all packages; the text is empty when every download
		// succeeded.
		process2.setErrorMsg(errors.toString());
		return result;
	}
}
