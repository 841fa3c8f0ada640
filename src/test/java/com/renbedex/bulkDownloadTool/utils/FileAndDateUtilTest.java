package com.renbedex.bulkDownloadTool.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FileAndDateUtilTest {

	@Test
	public void addDaysCrossesMonthAndYear() throws Exception {
		assertEquals("2027-01-01", DateUtil.addDays4String("2026-12-31", 1));
		assertEquals("2024-02-29", DateUtil.addDays4String("2024-03-01", -1));
	}

	@Test
	public void fileNamesLoseWhatWindowsOrLinuxCantHold() {
		assertEquals("a_b_c_d_e_f_g_h_i_j.csv", FileUtil.validateFileName("a\\b/c:d*e?f\"g<h>i|j.csv"));
		assertEquals("Lease, Unit 4 (été).zip", FileUtil.validateFileName("Lease, Unit 4 (été).zip"));
	}
}
