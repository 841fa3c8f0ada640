/*
 * Turns the packages held in UserData into a CSV transaction report and writes it to the chosen
 * folder. Header labels come from the ReportColumnName annotations on ReportVo's fields, looked up
 * in the resource bundle once when the class loads. Each row reads the same fields of a package's
 * ReportVo by reflection, so headers and values line up by field order. exportReport picks all or
 * only completed packages, builds the rows, encodes them and names the file from the date range.
 */
package com.renbedex.bulkDownloadTool.service;

import au.com.bytecode.opencsv.CSVWriter;

import com.renbedex.bulkDownloadTool.data.UserData;
import com.renbedex.bulkDownloadTool.utils.FileUtil;
import com.renbedex.bulkDownloadTool.vo.PackageVo;
import com.renbedex.bulkDownloadTool.vo.ReportColumnName;
import com.renbedex.bulkDownloadTool.vo.ReportVo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class ReportService {

	private static ReportService reportService;

	private ReportService() {

	}

	/**
	 * Creates the single instance on the first call and returns it afterwards.
	 */
	public static ReportService getInstance() {
		return reportService == null ? reportService = new ReportService() : reportService;
	}

	private static final String[] columnNames = getColumnName();

	/**
	 * Each declared field of ReportVo must carry ReportColumnName with a key present in the
	 * bundle, or class initialization fails.
	 */
	private static String[] getColumnName() {

		Field[] fields = ReportVo.class.getDeclaredFields();
		String[] values = new String[fields.length];
		int i = 0;
		for (Field field : fields) {
			String key = field.getAnnotation(ReportColumnName.class).value();
			System.out.println("csv header: " + UserData.mybundle.getString(key));

			values[i] = UserData.mybundle.getString(key);
			i++;
		}
		return values;
	}

	private String[] getRowByReportVo(ReportVo reportVo) throws IllegalArgumentException, IllegalAccessException {

		// Uses the same getDeclaredFields order as the header; every field must hold a String, or
		// the cast throws and exportReport drops that row.
		Field[] fields = ReportVo.class.getDeclaredFields();
		String[] values = new String[fields.length];
		int i = 0;

		for (Field field : fields) {
			field.setAccessible(true);
			values[i] = (String) field.get(reportVo);
			i++;
		}

		return values;
	}

	public byte[] resultSetAsCsvBytes(final List<String[]> csvContent) throws IOException {

		ByteArrayOutputStream stream = new ByteArrayOutputStream();

		OutputStreamWriter streamWriter = new OutputStreamWriter(stream, "UTF-8");

		// Uses a comma separator with opencsv's default quote and escape characters; the header is
		// written before the data rows.
		CSVWriter csvWriter = new CSVWriter(streamWriter, ',', CSVWriter.DEFAULT_QUOTE_CHARACTER, CSVWriter.DEFAULT_ESCAPE_CHARACTER);

		csvWriter.writeNext(columnNames);

		csvWriter.writeAll(csvContent);

		// Closing the CSV writer flushes the UTF-8 writer into the byte stream, which must happen
		// before toByteArray reads it.
		csvWriter.close();

		return stream.toByteArray();
	}

	public String exportReport(boolean onlyCompleted, String from, String to) throws IOException {
		byte report[] = null;
		List<String[]> csvContent = new ArrayList<String[]>();

		Collection<PackageVo> targetPackages;

		if (onlyCompleted) {
			targetPackages = UserData.completedPackages.values();
		} else {
			targetPackages = UserData.allPackages.values();
		}

		String[] rowByReportVo;
		for (PackageVo packageVo : targetPackages) {
			ReportVo reportVO = packageVo.getReportVO();
			System.out.println(reportVO);
			try {
				rowByReportVo = getRowByReportVo(reportVO);
				System.out.println(Arrays.asList(rowByReportVo));
				csvContent.add(rowByReportVo);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		report = resultSetAsCsvBytes(csvContent);

		// With dates A and B this gives OSS_<transaction_report>_<date_from>_A_<date_to>_B_
		// followed by the status label and .csv, then passes the name through
		// FileUtil.validateFileName.
		String fileName = "OSS_" + UserData.mybundle.getString("transaction_report") + "_" + UserData.mybundle.getString("date_from") + "_" + from + "_"
				+ UserData.mybundle.getString("date_to") + "_" + to + "_";

		fileName += onlyCompleted ? UserData.mybundle.getString("only_completed") : UserData.mybundle.getString("all_status");
		fileName += ".csv";
		fileName = FileUtil.validateFileName(fileName);
		String outputPath = UserData.folderPath + "/" + fileName;

		if (report != null) {
			FileUtil.writeByte(report, outputPath);
		}

		// Returns the full path under UserData.folderPath that the report is written to.
		return outputPath;
	}
}
