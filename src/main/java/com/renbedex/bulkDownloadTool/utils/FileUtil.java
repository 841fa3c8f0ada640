package com.renbedex.bulkDownloadTool.utils;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File utilities
 */
public class FileUtil {

	/**
	 * Replaces the characters that a file name can't hold on Windows or Linux with "_".
	 */
	public static String validateFileName(String fileName) {
		return fileName.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
	}

	public static void writeByte(byte[] bytes, String path) throws IOException {
		FileOutputStream fos = new FileOutputStream(path);
		try {
			fos.write(bytes);
		} finally {
			fos.close();
		}
	}
}
