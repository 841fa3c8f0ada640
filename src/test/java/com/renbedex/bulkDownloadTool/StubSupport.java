package com.renbedex.bulkDownloadTool;

import com.renbedex.bulkDownloadTool.data.UserData;
import com.renbedex.bulkDownloadTool.service.SenderService;
import com.renbedex.bulkDownloadTool.vo.AccountVo;
import com.sun.net.httpserver.HttpServer;

import esign.EsignServerStub;

import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Starts the server stand-in from stubs/ and signs in as the first screen does.
 */
public class StubSupport {

	/** Starts the stand-in on a free loopback port and points UserData at it. */
	public static HttpServer startStub(int generatedSenders) throws Exception {
		HttpServer server = EsignServerStub.start(0, "stubs/data.json", generatedSenders);
		UserData.setUrl("http://localhost:" + server.getAddress().getPort());
		return server;
	}

	/** A fresh start of the program's state, as at launch. */
	public static void resetUserData() {
		UserData.mybundle = ResourceBundle.getBundle("locale.locale");
		UserData.proxy = null;
		UserData.downloadMode = 1;
		UserData.roles_and_permission = false;
		UserData.isManager = false;
		UserData.load_includeSignerOnly = true;
		UserData.list_not_completed_packages = false;
		UserData.download_includeAudit = true;
		UserData.download_includeAttachment = false;
		UserData.download_active_document = true;
		UserData.initData();
	}

	/** Signs in with an API key as Process1's Next button does. */
	public static AccountVo signIn(String apiKey) throws Exception {
		AccountVo accountVo = new AccountVo();
		accountVo.setApiKey(apiKey);
		SenderService.getInstance().injectAccountVo(accountVo);
		UserData.sendersCredential = SenderService.getInstance().loadAllSendersByLoginVo(accountVo);
		UserData.ownerCredential = accountVo;
		return accountVo;
	}

	/** Waits for a message dialog, closes it and returns its message. */
	public static String closeDialog() throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					JOptionPane pane = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
					window.dispose();
					return String.valueOf(pane.getMessage());
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog");
	}
}
