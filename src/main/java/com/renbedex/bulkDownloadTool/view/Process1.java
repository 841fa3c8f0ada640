/*
 * Builds the first screen as a panel with absolute positions and, on Next, signs in and swaps the
 * main frame to Process2. The language box replaces UserData.mybundle and relabels every control
 * through setText. The credential radio buttons choose which fields showCredentialFields shows.
 * Next checks the input on the event thread, then does the network work on a new thread: it sets
 * the proxy, lets SenderService complete the account and load the senders, and stores them in
 * UserData only if both steps succeed. Any failure shows its message and re-enables the button.
 */
package com.renbedex.bulkDownloadTool.view;

import com.github.markusbernhardt.proxy.selector.pac.PacProxySelector;
import com.github.markusbernhardt.proxy.selector.pac.UrlPacScriptSource;
import com.renbedex.bulkDownloadTool.App;
import com.renbedex.bulkDownloadTool.data.UserData;
import com.renbedex.bulkDownloadTool.service.SenderService;
import com.renbedex.bulkDownloadTool.utils.StringUtil;
import com.renbedex.bulkDownloadTool.vo.AccountVo;
import com.renbedex.bulkDownloadTool.vo.AccountVo.CredentialType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URI;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

/**
 * First screen: language, server address, credential and proxy; Next signs in and opens Process2.
 */
public class Process1 {
	/**
	 * The panel App shows for this step. Its layout is null, so every child needs setBounds to
	 * appear.
	 */
	private JPanel frame;
	private JComboBox<String> languageBox;
	private JTextField serverField;
	private JTextField apiKeyField;
	private JTextField emailField;
	private JPasswordField passwordField;
	private JTextField clientIdField;
	private JTextField clientSecretField;
	/**
	 * The My* controls are built from bundle keys such as "language" and are relabelled by their
	 * no-argument setText when the language changes.
	 */
	private MyLabel lblLanguage;
	private MyLabel lblServer;
	private MyLabel lblCredentialType;
	private MyLabel lblApiKey;
	private MyLabel lblEmail;
	private MyLabel lblPassword;
	private MyLabel lblClientId;
	private MyLabel lblClientSecret;
	private MyLabel lblProxy;
	private MyRadioButton rdbtnApiKey;
	private MyRadioButton rdbtnCredential;
	private MyRadioButton rdbtnApiToken;
	private MyButton nextButton;
	/**
	 * getProxy reads the fields of this panel directly.
	 */
	private OSSProxyPanel proxyPanel;

	public Process1() {
		initialize();
	}

	public JPanel getFrame() {
		return frame;
	}

	private void initialize() {
		frame = new JPanel();
		frame.setLayout(null);

		// This screen is the first of two steps, hence the half bar and "1/2".
		JProgressBar progressBar = new JProgressBar();
		progressBar.setValue(50);
		// Positions depend on the main frame's width, so App.mainFrame must exist before this
		// screen is built.
		progressBar.setBounds(App.mainFrame.getWidth() - 40 - 155, 11, 144, 14);
		frame.add(progressBar);
		JLabel progressBarLabel = new JLabel("1/2");
		progressBarLabel.setBounds(App.mainFrame.getWidth() - 40, 11, 46, 14);
		frame.add(progressBarLabel);

		lblLanguage = new MyLabel("language");
		lblLanguage.setBounds(40, 30, 150, 25);
		frame.add(lblLanguage);

		languageBox = new JComboBox<String>(new String[] { "English", "Français" });
		languageBox.setBounds(200, 30, 150, 25);
		languageBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Index 1 is Français; any other selection falls back to English.
				Locale locale = languageBox.getSelectedIndex() == 1 ? Locale.FRENCH : Locale.ENGLISH;
				// Every later getString, dialog texts included, uses the new bundle.
				UserData.mybundle = ResourceBundle.getBundle("locale.locale", locale);
				setText();
			}
		});
		frame.add(languageBox);

		lblServer = new MyLabel("server_url");
		lblServer.setBounds(40, 70, 150, 25);
		frame.add(lblServer);

		serverField = new JTextField();
		serverField.setBounds(200, 70, 400, 25);
		frame.add(serverField);

		lblCredentialType = new MyLabel("credential_type");
		lblCredentialType.setBounds(40, 110, 150, 25);
		frame.add(lblCredentialType);

		// A single listener serves all three buttons, since any change only needs the visible
		// fields worked out again.
		ActionListener credentialTypeListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showCredentialFields();
			}
		};
		rdbtnApiKey = new MyRadioButton("api_key");
		rdbtnApiKey.setBounds(200, 105, 130, 35);
		rdbtnApiKey.addActionListener(credentialTypeListener);
		frame.add(rdbtnApiKey);

		rdbtnCredential = new MyRadioButton("email_password");
		rdbtnCredential.setBounds(340, 105, 180, 35);
		rdbtnCredential.addActionListener(credentialTypeListener);
		frame.add(rdbtnCredential);

		rdbtnApiToken = new MyRadioButton("api_token");
		rdbtnApiToken.setBounds(530, 105, 180, 35);
		rdbtnApiToken.addActionListener(credentialTypeListener);
		frame.add(rdbtnApiToken);

		ButtonGroup credentialTypeGroup = new ButtonGroup();
		credentialTypeGroup.add(rdbtnApiKey);
		credentialTypeGroup.add(rdbtnCredential);
		credentialTypeGroup.add(rdbtnApiToken);

		// The fields of the three credential types share the same two rows; only the chosen
		// type's are visible.
		lblApiKey = new MyLabel("api_key");
		lblApiKey.setBounds(40, 155, 150, 25);
		frame.add(lblApiKey);
		apiKeyField = new JTextField();
		apiKeyField.setBounds(200, 155, 400, 25);
		frame.add(apiKeyField);

		lblEmail = new MyLabel("email");
		lblEmail.setBounds(40, 155, 150, 25);
		frame.add(lblEmail);
		emailField = new JTextField();
		emailField.setBounds(200, 155, 400, 25);
		frame.add(emailField);

		lblPassword = new MyLabel("password");
		lblPassword.setBounds(40, 195, 150, 25);
		frame.add(lblPassword);
		passwordField = new JPasswordField();
		passwordField.setBounds(200, 195, 400, 25);
		frame.add(passwordField);

		lblClientId = new MyLabel("client_id");
		lblClientId.setBounds(40, 155, 150, 25);
		frame.add(lblClientId);
		clientIdField = new JTextField();
		clientIdField.setBounds(200, 155, 400, 25);
		frame.add(clientIdField);

		lblClientSecret = new MyLabel("client_secret");
		lblClientSecret.setBounds(40, 195, 150, 25);
		frame.add(lblClientSecret);
		clientSecretField = new JTextField();
		clientSecretField.setBounds(200, 195, 400, 25);
		frame.add(clientSecretField);

		// The API key type is selected and the fields are filtered before the first display;
		// otherwise the overlapping fields of all three types would show at once.
		rdbtnApiKey.setSelected(true);
		showCredentialFields();

		lblProxy = new MyLabel("proxy_setting");
		lblProxy.setBounds(40, 240, 300, 25);
		frame.add(lblProxy);

		proxyPanel = new OSSProxyPanel();
		proxyPanel.setLocation(40, 265);
		frame.add(proxyPanel);

		nextButton = new MyButton("next");
		nextButton.setBounds(600, 520, 120, 40);
		nextButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				final AccountVo accountVo = new AccountVo();
				boolean empty;
				// Only the fields of the selected type are read and checked; hidden fields keep
				// any earlier text but are ignored. Text fields are trimmed, the password is not.
				if (rdbtnApiKey.isSelected()) {
					accountVo.setCredentialType(CredentialType.API_KEY);
					accountVo.setApiKey(apiKeyField.getText().trim());
					empty = StringUtil.isEmpty(accountVo.getApiKey());
				} else if (rdbtnCredential.isSelected()) {
					accountVo.setCredentialType(CredentialType.CREDENTIAL);
					accountVo.setUsername(emailField.getText().trim());
					accountVo.setPassword(new String(passwordField.getPassword()));
					empty = StringUtil.isEmpty(accountVo.getUsername()) || StringUtil.isEmpty(accountVo.getPassword());
				} else {
					accountVo.setCredentialType(CredentialType.API_TOKEN);
					accountVo.setClient_id(clientIdField.getText().trim());
					accountVo.setClient_secret(clientSecretField.getText().trim());
					empty = StringUtil.isEmpty(accountVo.getClient_id()) || StringUtil.isEmpty(accountVo.getClient_secret());
				}
				// Nothing is sent while a required field is empty, and the message comes from the
				// current bundle.
				if (empty || StringUtil.isEmpty(serverField.getText())) {
					JOptionPane.showMessageDialog(frame, UserData.mybundle.getString("fill_all_fields"), "Oops...", JOptionPane.ERROR_MESSAGE);
					return;
				}
				// The server address is stored before the background thread starts, because every
				// request on that thread builds on it.
				UserData.setUrl(serverField.getText().trim());
				// Disabling the button keeps a second click from starting another sign-in thread;
				// the finally block enables it again.
				nextButton.setEnabled(false);
				nextButton.setText(UserData.mybundle.getString("processing"));
				// Network calls run off the event thread so the window stays responsive while the
				// sign-in runs.
				Thread t = new Thread(new Runnable() {
					public void run() {
						try {
							// The proxy is set first, because every request of the sign-in reads
							// UserData.proxy.
							UserData.proxy = getProxy();
							SenderService.getInstance().injectAccountVo(accountVo);
							Map<String, AccountVo> senders = SenderService.getInstance().loadAllSendersByLoginVo(accountVo);
							// These are assigned only after the senders loaded, so a failed
							// sign-in leaves the earlier owner and senders in place.
							UserData.ownerCredential = accountVo;
							UserData.sendersCredential = senders;
							App.setMainFrame(new Process2().getFrame());
						} catch (Exception e) {
							e.printStackTrace();
							JOptionPane.showMessageDialog(frame, e.getMessage(), "Oops...", JOptionPane.ERROR_MESSAGE);
						} finally {
							// The no-argument setText puts the bundle's label back in place of
							// "processing".
							nextButton.setText();
							nextButton.setEnabled(true);
						}
					}
				});
				t.start();
			}
		});
		frame.add(nextButton);
	}

	private void showCredentialFields() {
		// The radio buttons form one group, so exactly one of these flags is true and only that
		// type's label and field pairs are shown.
		boolean apiKey = rdbtnApiKey.isSelected();
		boolean credential = rdbtnCredential.isSelected();
		boolean apiToken = rdbtnApiToken.isSelected();
		lblApiKey.setVisible(apiKey);
		apiKeyField.setVisible(apiKey);
		lblEmail.setVisible(credential);
		emailField.setVisible(credential);
		lblPassword.setVisible(credential);
		passwordField.setVisible(credential);
		lblClientId.setVisible(apiToken);
		clientIdField.setVisible(apiToken);
		lblClientSecret.setVisible(apiToken);
		clientSecretField.setVisible(apiToken);
	}

	/**
	 * Relabels the whole window from the current UserData.mybundle.
	 */
	private void setText() {
		lblLanguage.setText();
		lblServer.setText();
		lblCredentialType.setText();
		lblApiKey.setText();
		lblEmail.setText();
		lblPassword.setText();
		lblClientId.setText();
		lblClientSecret.setText();
		lblProxy.setText();
		rdbtnApiKey.setText();
		rdbtnCredential.setText();
		rdbtnApiToken.setText();
		nextButton.setText();
		proxyPanel.setLocaleText();
		App.setTitle();
	}

	/**
	 * The proxy that the proxy panel names, or null for none. The username and password answer the
	 * proxy's authentication.
	 */
	private Proxy getProxy() throws Exception {
		// Installs a JVM-wide default Authenticator on each call. It answers only proxy
		// challenges, with the panel's username and password, and returns null for any other
		// request.
		final String username = proxyPanel.proxy_username.getText();
		final String password = new String(proxyPanel.proxy_pwd.getPassword());
		Authenticator.setDefault(new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return getRequestorType() == RequestorType.PROXY ? new PasswordAuthentication(username, password.toCharArray()) : null;
			}
		});
		// A host and port give an HTTP proxy. A non-numeric port makes Integer.parseInt throw, and
		// the Next thread shows that message in a dialog.
		if (proxyPanel.rdbtnProxyHost.isSelected()) {
			return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyPanel.proxyAddress.getText().trim(), Integer.parseInt(proxyPanel.proxyPort.getText().trim())));
		} else if (proxyPanel.rdbtnProxyAutomaticScript.isSelected()) {
			// The PAC script at the given URL is evaluated for the server's base URL, and the
			// first proxy in its answer is used.
			return new PacProxySelector(new UrlPacScriptSource(proxyPanel.proxyScript.getText().trim())).select(new URI(UserData.baseUrl)).get(0);
		}
		// With no proxy, RestService connects with Proxy.NO_PROXY.
		return null;
	}
}
