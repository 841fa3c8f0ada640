package com.renbedex.bulkDownloadTool.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import au.com.bytecode.opencsv.CSVReader;

import com.renbedex.bulkDownloadTool.App;
import com.renbedex.bulkDownloadTool.StubSupport;
import com.renbedex.bulkDownloadTool.data.UserData;
import com.renbedex.bulkDownloadTool.service.PackageService;
import com.renbedex.bulkDownloadTool.service.ReportService;
import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class Process1Test {
	private static HttpServer server;
	private static String serverUrl;
	private Container screen;

	@BeforeClass
	public static void startStub() throws Exception {
		server = StubSupport.startStub(0);
		serverUrl = UserData.baseUrl;
	}

	@AfterClass
	public static void stopStub() {
		server.stop(0);
	}

	@Before
	public void openWindow() throws Exception {
		StubSupport.resetUserData();
		if (App.mainFrame != null) {
			App.mainFrame.dispose();
		}
		new App();
		screen = App.mainFrame.getContentPane();
		field(0).setText(serverUrl);
	}

	/** The screen's own components of a type, in the order they were added. */
	@SuppressWarnings("unchecked")
	private <T extends Component> T component(Container parent, Class<T> type, int index) {
		List<T> found = new ArrayList<T>();
		for (Component component : parent.getComponents()) {
			if (type.isInstance(component)) {
				found.add((T) component);
			}
		}
		return found.get(index);
	}

	/** server, API key, email, password, client id, client secret */
	private JTextField field(int index) {
		return component(screen, JTextField.class, index);
	}

	private AbstractButton next() {
		return component(screen, MyButton.class, 0);
	}

	/** Clicks Next on the event thread, as a user does. */
	private void clickNext() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				next().doClick();
			}
		});
	}

	private void signInAndReachProcess2(String expectedEmail) throws InterruptedException {
		clickNext();
		for (int i = 0; i < 100 && App.mainFrame.getContentPane() == screen; i++) {
			Thread.sleep(100);
		}
		assertTrue(App.mainFrame.getContentPane() != screen);
		assertEquals(expectedEmail, UserData.ownerCredential.getEmail());
	}

	/** Clicks Next where an error dialog is expected, and returns its message. */
	private String clickForError() throws InterruptedException {
		clickNext();
		return StubSupport.closeDialog();
	}

	@Test
	public void signsInWithAnApiKey() throws Exception {
		field(1).setText("acme-olivia-key");
		signInAndReachProcess2("olivia@acme.test");
		assertEquals(3, UserData.sendersCredential.size());
	}

	@Test
	public void signsInWithEmailAndPassword() throws Exception {
		component(screen, MyRadioButton.class, 1).doClick();
		assertTrue(field(2).isVisible() && !field(1).isVisible());
		field(2).setText("sam@acme.test");
		field(3).setText("sam-pass");
		signInAndReachProcess2("sam@acme.test");
	}

	@Test
	public void signsInWithAnApiToken() throws Exception {
		component(screen, MyRadioButton.class, 2).doClick();
		field(4).setText("acme-app");
		field(5).setText("acme-app-secret");
		signInAndReachProcess2("olivia@acme.test");
	}

	@Test
	public void emptyFieldOrWrongPasswordKeepsTheScreen() throws Exception {
		component(screen, MyRadioButton.class, 1).doClick();
		field(2).setText("olivia@acme.test");
		assertEquals(UserData.mybundle.getString("fill_all_fields"), clickForError());
		field(3).setText("wrong");
		assertEquals("Credentials for email olivia@acme.test is not correct, please check again! Reason: HTTP 401: Invalid email or password", clickForError());
		assertTrue(App.mainFrame.getContentPane() == screen);
	}

	@Test
	public void proxyOfTheProxyPanelCarriesTheCalls() throws Exception {
		field(1).setText("acme-olivia-key");
		OSSProxyPanel proxyPanel = component(screen, OSSProxyPanel.class, 0);
		// host and port: nothing listens on port 1
		proxyPanel.rdbtnProxyHost.doClick();
		proxyPanel.proxyAddress.setText("localhost");
		proxyPanel.proxyPort.setText("1");
		JTextField password = proxyPanel.proxy_pwd;
		assertTrue(password instanceof JPasswordField && ((JPasswordField) password).echoCharIsSet());
		assertTrue(clickForError().contains("Connection refused"));

		// a PAC script that names the stand-in itself as the proxy
		File pac = File.createTempFile("proxy", ".pac");
		Files.write(pac.toPath(), ("function FindProxyForURL(url, host) { return \"PROXY localhost:" + server.getAddress().getPort() + "\"; }").getBytes("UTF-8"));
		proxyPanel.rdbtnProxyAutomaticScript.doClick();
		proxyPanel.proxyScript.setText(pac.toURI().toString());
		signInAndReachProcess2("olivia@acme.test");
		assertEquals(server.getAddress().getPort(), ((java.net.InetSocketAddress) UserData.proxy.address()).getPort());
	}

	@Test
	public void everyTextHasAFrenchOne() throws Exception {
		Properties english = new Properties();
		english.load(getClass().getResourceAsStream("/locale/locale.properties"));
		Properties french = new Properties();
		french.load(getClass().getResourceAsStream("/locale/locale_fr.properties"));
		assertEquals(english.keySet(), french.keySet());
	}

	@Test
	public void frenchRelabelsTheWindowAndTheReport() throws Exception {
		JComboBox<?> language = component(screen, JComboBox.class, 0);
		language.setSelectedIndex(1);
		assertEquals("Outil d'exportation et de téléchargement des transactions", App.mainFrame.getTitle());
		assertEquals("<html>Suivant</html>", next().getText());
		assertEquals("<html>Aucun proxy</html>", component(screen, OSSProxyPanel.class, 0).rdbtnNoProxy.getText());
		language.setSelectedIndex(0);
		assertEquals("<html>Next</html>", next().getText());
		language.setSelectedIndex(1);

		field(1).setText("acme-olivia-key");
		signInAndReachProcess2("olivia@acme.test");
		UserData.folderPath = Files.createTempDirectory("report").toString();
		PackageService.getInstance().loadAllPackages("2026-11-01", "2026-11-30", new Process2());
		String path = ReportService.getInstance().exportReport(true, "2026-11-01", "2026-11-30");
		CSVReader reader = new CSVReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
		String[] header = reader.readNext();
		reader.close();
		assertEquals("Prénom", header[1]);
		assertEquals("À la corbeille", header[14]);
		assertTrue(path.endsWith("seulement terminées.csv"));
	}
}
