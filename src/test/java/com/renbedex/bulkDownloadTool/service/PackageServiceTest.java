/*
 * Runs PackageService end to end against the stub e-signature server that StubSupport starts, with
 * UserData reset before each test. Each test starts its own stub on a free port and signs in with
 * an API key. It then loads with the calls the Load button makes and checks UserData's maps, the
 * per-sender counts, the files written to a temporary folder, the CSV report or the mode 2
 * summary. stop() shuts the stub down after each test, so every test has to assign server.
 */
package com.renbedex.bulkDownloadTool.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import au.com.bytecode.opencsv.CSVReader;

import com.renbedex.bulkDownloadTool.App;
import com.renbedex.bulkDownloadTool.StubSupport;
import com.renbedex.bulkDownloadTool.data.UserData;
import com.renbedex.bulkDownloadTool.view.Process2;
import com.renbedex.bulkDownloadTool.vo.AccountVo;
import com.renbedex.bulkDownloadTool.vo.PackageVo;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class PackageServiceTest {
	/**
	 * The load range. getUsageReport is given the day after TO, because its end is exclusive while
	 * the package load's end is inclusive.
	 */
	private static final String FROM = "2026-11-01";
	private static final String TO = "2026-11-30";
	private HttpServer server;
	private Process2 process2;

	@BeforeClass
	public static void openWindow() throws Exception {
		// The application window is created once for the class, before any screen is built.
		new App();
	}

	@Before
	public void start() throws Exception {
		StubSupport.resetUserData();
		// Each test downloads into a fresh temporary folder, so files from another test cannot
		// satisfy its checks.
		UserData.folderPath = Files.createTempDirectory("download").toString();
	}

	@After
	public void stop() {
		// A delay of 0 closes the stub at once; the next test starts another one on a new port.
		server.stop(0);
	}

	/** Signs in and loads as Process2's Load button does in mode 1. */
	private void load(String apiKey) throws Exception {
		StubSupport.signIn(apiKey);
		process2 = new Process2();
		// The maps and listing numbers are reset after Process2 is built, so listing numbers start
		// at 1 for this load.
		UserData.initData();
		// Usage is fetched only for a manager; this is the account-wide report that the count
		// comparisons below rely on.
		if (UserData.isManager) {
			PackageService.getInstance().getUsageReport(FROM, "2026-12-01", process2);
		}
		PackageService.getInstance().loadAllPackages(FROM, TO, process2);
	}

	@Test
	public void managerLoadsEverySendersPackagesAndCounts() throws Exception {
		server = StubSupport.startStub(0);
		load("acme-olivia-key");
		// By default only COMPLETED or ARCHIVED packages are listed.
		assertEquals(new HashSet<String>(Arrays.asList("p-acme-1", "p-acme-2", "p-acme-5", "p-acme-7")), UserData.completedPackages.keySet());
		// p-acme-8 is out of the range
		assertEquals(8, UserData.allPackages.size());
		List<Integer> indexes = new ArrayList<Integer>();
		for (PackageVo packageVo : UserData.completedPackages.values()) {
			indexes.add(packageVo.getIndex());
		}
		// Listing numbers follow load order and start at 1.
		assertEquals(Arrays.asList(1, 2, 3, 4), indexes);

		PackageVo lease = UserData.allPackages.get("p-acme-2");
		assertEquals("Lease, Unit 4", lease.getReportVO().getPackage_Name());
		// Olivia is both the signed-in owner and the sender here, so the row takes the owner's
		// role.
		assertEquals("MANAGER", lease.getReportVO().getSender_Type());
		assertEquals("Olivia", lease.getReportVO().getFirst_Name());
		assertEquals("Lease", lease.getDocumentMap().get("d-2a"));
		assertEquals("ID card.png", UserData.allPackages.get("p-acme-1").getAttachmentMap().get("att-1"));

		// loaded and usage agree, the signed package being counted once, for its sender
		for (AccountVo sender : new AccountVo[] { UserData.sendersCredential.get("u-olivia"), UserData.sendersCredential.get("u-sam") }) {
			assertEquals(sender.getUsageCompleted(), sender.getNumOfCompleted());
			assertEquals(sender.getUsageSent(), sender.getNumOfSent());
			assertEquals(sender.getUsageDrafts(), sender.getNumOfDrafts());
			assertEquals(sender.getUsageArchived(), sender.getNumOfArchived());
			assertEquals(sender.getUsageTrashed(), sender.getNumOfTrashed());
		}
		assertEquals(1, UserData.sendersCredential.get("u-sam").getNumOfTrashed());
		assertEquals(1, UserData.sendersCredential.get("u-olivia").getUsageArchived());

		// a second load counts again from zero
		UserData.initData();
		// A result of 1 rather than 2 shows that resetCounts zeroed the counts before the reload
		// counted again.
		PackageService.getInstance().loadAllPackages(FROM, TO, process2);
		assertEquals(1, UserData.sendersCredential.get("u-sam").getNumOfCompleted());
	}

	@Test
	public void listSwitchesChooseWhatIsListed() throws Exception {
		server = StubSupport.startStub(0);
		// With signer-only packages excluded, Sam's load keeps only packages Sam sent; the
		// excluded ones are not even added to allPackages.
		UserData.load_includeSignerOnly = false;
		load("acme-sam-key");
		assertEquals(new HashSet<String>(Arrays.asList("p-acme-5", "p-acme-7")), UserData.completedPackages.keySet());
		assertFalse(UserData.allPackages.containsKey("p-acme-1"));

		UserData.load_includeSignerOnly = true;
		// Turning on list_not_completed_packages lists the packages that are not completed
		// instead.
		UserData.list_not_completed_packages = true;
		UserData.initData();
		PackageService.getInstance().loadAllPackages(FROM, TO, process2);
		assertEquals(new HashSet<String>(Arrays.asList("p-acme-4", "p-acme-6")), UserData.completedPackages.keySet());
		assertTrue(UserData.allPackages.containsKey("p-acme-1"));
	}

	private Map<String, Boolean> downloadAll() {
		// Marks every listed package for download, then downloads them all.
		for (PackageVo packageVo : UserData.completedPackages.values()) {
			packageVo.setDownload(true);
		}
		return PackageService.getInstance().downloadCompletedPackages(process2);
	}

	private List<String> zipEntries(String fileName) throws Exception {
		List<String> names = new ArrayList<String>();
		ZipFile zip = new ZipFile(new File(UserData.folderPath, fileName));
		for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
			names.add(entry.getName());
		}
		zip.close();
		return names;
	}

	@Test
	public void downloadSavesTheChosenPartsAndReportsFailures() throws Exception {
		server = StubSupport.startStub(0);
		load("acme-olivia-key");
		UserData.download_includeAttachment = true;
		Map<String, Boolean> result = downloadAll();
		// All four listed packages are tried. p-acme-7 fails on its missing attachment while the
		// others still succeed.
		assertEquals(4, result.size());
		assertFalse(result.get("p-acme-7"));
		assertTrue(result.get("p-acme-1"));
		assertEquals(Arrays.asList("Service Agreement.txt", "Annex A.txt"), zipEntries("Service Agreement_p-acme-1.zip"));
		assertTrue(new File(UserData.folderPath, "Service Agreement_p-acme-1_audit_trail.pdf").isFile());
		// An attachment file is named prefix + "_" + attachment name and holds the bytes the
		// server sent.
		assertEquals("scan of Sam's ID card", new String(Files.readAllBytes(new File(UserData.folderPath, "Service Agreement_p-acme-1_ID card.png").toPath()), "UTF-8"));
		assertTrue(new File(UserData.folderPath, "Lease, Unit 4_p-acme-2.zip").isFile());
		// errorMsg is private in Process2, so it is read through reflection.
		Field errorMsg = Process2.class.getDeclaredField("errorMsg");
		errorMsg.setAccessible(true);
		assertTrue((String) errorMsg.get(process2), ((String) errorMsg.get(process2)).contains("p-acme-7 (Onboarding Pack): HTTP 404: Attachment Proof of address.pdf has not been uploaded"));
		assertTrue(new File(UserData.logFilePath).equals(new File(UserData.folderPath)));

		// flattened documents, without audit trail or attachments
		UserData.folderPath = Files.createTempDirectory("flattened").toString();
		UserData.download_includeAttachment = false;
		UserData.download_includeAudit = false;
		UserData.download_active_document = false;
		result = downloadAll();
		// p-acme-7 succeeds now, because attachments are no longer fetched.
		assertFalse(result.containsValue(false));
		assertEquals(Arrays.asList("Lease (flattened).txt"), zipEntries("Lease, Unit 4_p-acme-2.zip"));
		assertEquals(4, new File(UserData.folderPath).list((dir, name) -> name.endsWith(".zip")).length);
		assertFalse(new File(UserData.folderPath, "Lease, Unit 4_p-acme-2_audit_trail.pdf").exists());
	}

	private List<String[]> readCsv(String path) throws Exception {
		CSVReader reader = new CSVReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
		List<String[]> rows = reader.readAll();
		reader.close();
		return rows;
	}

	@Test
	public void csvReportHoldsEveryColumnAligned() throws Exception {
		server = StubSupport.startStub(0);
		load("acme-olivia-key");
		List<String[]> all = readCsv(ReportService.getInstance().exportReport(false, FROM, TO));
		// 9 rows: the header plus one row for each of the 8 loaded packages.
		assertEquals(9, all.size());
		assertEquals("Sender ID", all.get(0)[0]);
		for (String[] row : all) {
			// Every row, the header included, has the same 15 columns, so the fields stay aligned
			// even when a value holds a comma or a line break.
			assertEquals(15, row.length);
			if (row[5].equals("p-acme-1")) {
				assertEquals(Arrays.asList("u-olivia", "Olivia", "Owner", "olivia@acme.test", "MANAGER", "p-acme-1", "Service Agreement", "COMPLETED",
						"2026-11-02T10:00:00Z", "2026-11-03T16:20:00Z", "2026-11-03T16:20:00Z", "Service Agreement, Annex A", "Sam Sender <sam@acme.test>",
						"contract=C-100, region=North", "false"), Arrays.asList(row));
			}
			// a comma and a line break stay inside their fields
			if (row[5].equals("p-acme-2")) {
				assertEquals("Lease, Unit 4", row[6]);
				assertEquals("note=Keys at the front desk\nAsk for Tom", row[13]);
			}
		}
		List<String[]> completed = readCsv(ReportService.getInstance().exportReport(true, FROM, TO));
		// The completed-only export has the header plus the four listed packages.
		assertEquals(5, completed.size());
	}

	@Test
	public void mode2LoadsTheSummaryAndDownloads() throws Exception {
		// The stub is started with 1000 generated senders, and with these the sign-in chooses
		// downloadMode 2, as the next line asserts.
		server = StubSupport.startStub(1000);
		StubSupport.signIn("acme-olivia-key");
		assertEquals(2, UserData.downloadMode);
		process2 = new Process2();
		PackageService.getInstance().getTransactionSummary(FROM, TO, process2);
		assertEquals(new HashSet<String>(Arrays.asList("p-acme-1", "p-acme-2", "p-acme-5", "p-acme-7")), UserData.completedPackages.keySet());
		assertEquals(8, UserData.allPackages.size());
		// The summary carries no documents, so the document map is empty, yet the zip still
		// downloads by package id.
		assertTrue(UserData.allPackages.get("p-acme-1").getDocumentMap().isEmpty());
		Map<String, Boolean> result = downloadAll();
		assertFalse(result.containsValue(false));
		assertEquals(Arrays.asList("Welcome Letter.txt"), zipEntries("Onboarding Pack_p-acme-7.zip"));
	}
}
