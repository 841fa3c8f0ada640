/*
 * Absolutely positioned Swing panel where the user picks no proxy, a manual host and port, or an
 * automatic script address, plus optional username and password. The three radio buttons are not
 * in a ButtonGroup, so each one's action listener clears the other two and shows only the inputs
 * for its mode. The radio buttons and input fields are public fields. setLocaleText() refreshes
 * every caption from the bundle in UserData.
 */
package com.renbedex.bulkDownloadTool.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Panel for proxy configuration
 */
public class OSSProxyPanel extends JPanel {
	public JTextField proxyScript;
	public JTextField proxyAddress;
	public JTextField proxyPort;
	public JTextField proxy_username;
	public JPasswordField proxy_pwd;
	private MyLabel lblProxyPort;
	private MyLabel lblAutomaticProxyScript;
	private MyLabel lblProxyAddress;

	private MyLabel lblUsernameoptional;
	private MyLabel lblPasswordoptional;
	public MyRadioButton rdbtnNoProxy;
	public MyRadioButton rdbtnProxyHost;
	public MyRadioButton rdbtnProxyAutomaticScript;

	/**
	 * The layout manager is null, so every component gets fixed pixel bounds inside 630x214. The
	 * final doClick sets the starting state to no proxy.
	 */
	public OSSProxyPanel() {
		this.setBounds(0, 0, 630, 214);
		this.setLayout(null);

		rdbtnNoProxy = new MyRadioButton("no_proxy");

		rdbtnNoProxy.setBounds(24, 22, 159, 50);
		add(rdbtnNoProxy);

		rdbtnProxyHost = new MyRadioButton("proxy_manual_setup");
		rdbtnProxyHost.setBounds(185, 22, 243, 50);
		add(rdbtnProxyHost);

		rdbtnProxyAutomaticScript = new MyRadioButton("proxy_automatic_script");
		rdbtnProxyAutomaticScript.setBounds(430, 22, 200, 50);
		add(rdbtnProxyAutomaticScript);

		proxyScript = new JTextField();
		proxyScript.setBounds(174, 86, 433, 29);
		add(proxyScript);
		proxyScript.setColumns(10);

		proxyAddress = new JTextField();
		proxyAddress.setBounds(24, 126, 261, 29);
		add(proxyAddress);
		proxyAddress.setColumns(10);

		proxyPort = new JTextField();
		proxyPort.setBounds(326, 126, 61, 29);
		add(proxyPort);
		proxyPort.setColumns(10);

		lblProxyPort = new MyLabel("proxy_port");
		lblProxyPort.setBounds(322, 79, 169, 43);
		add(lblProxyPort);

		lblAutomaticProxyScript = new MyLabel("script_address");
		lblAutomaticProxyScript.setBounds(24, 79, 169, 43);
		add(lblAutomaticProxyScript);

		lblProxyAddress = new MyLabel("proxy_address");

		// Same bounds as the script label, so the two captions overlap; the listeners keep at most
		// one of them visible.
		lblProxyAddress.setBounds(24, 79, 169, 43);
		add(lblProxyAddress);


        lblUsernameoptional = new MyLabel("proxy_username");
        lblUsernameoptional.setBounds(24, 175, 159, 14);
        add(lblUsernameoptional);

         proxy_username = new JTextField();
        proxy_username.setBounds(141, 168, 144, 29);
        add(proxy_username);
        proxy_username.setColumns(10);

        proxy_pwd = new JPasswordField();
		proxy_pwd.setColumns(10);
		proxy_pwd.setBounds(463, 168, 144, 29);
		add(proxy_pwd);

		lblPasswordoptional = new MyLabel("proxy_password");
		lblPasswordoptional.setBounds(336, 175, 165, 14);
		add(lblPasswordoptional);
		// The mode-specific inputs start hidden. The username and password labels stay visible
		// until the final doClick hides them.
		lblProxyAddress.setVisible(false);
		lblAutomaticProxyScript.setVisible(false);
		lblProxyPort.setVisible(false);
		proxyPort.setVisible(false);
		proxyAddress.setVisible(false);
		proxyScript.setVisible(false);
		proxy_pwd.setVisible(false);
		proxy_username.setVisible(false);

		// Exclusivity is done by hand here. rdbtnNoProxy is re-enabled because selecting it
		// disables it.
		rdbtnProxyAutomaticScript.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (rdbtnProxyAutomaticScript.isSelected()) {
					rdbtnProxyHost.setSelected(false);
					rdbtnNoProxy.setSelected(false);
					rdbtnNoProxy.setEnabled(true);
					lblProxyAddress.setVisible(false);
					lblProxyPort.setVisible(false);
					proxyAddress.setVisible(false);
					proxyPort.setVisible(false);

					lblAutomaticProxyScript.setVisible(true);
					proxyScript.setVisible(true);

					lblPasswordoptional.setVisible(true);
					lblUsernameoptional.setVisible(true);
					proxy_username.setVisible(true);
					proxy_pwd.setVisible(true);
				} else {
					// A click on the already selected button unselects it. Re-selecting it keeps
					// one mode chosen.
					rdbtnProxyAutomaticScript.setSelected(true);
				}
			}
		});

		// Manual mode shows address and port and hides the script field. Credentials stay visible,
		// as in script mode.
		rdbtnProxyHost.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (rdbtnProxyHost.isSelected()) {
					rdbtnProxyAutomaticScript.setSelected(false);
					rdbtnNoProxy.setSelected(false);
					rdbtnNoProxy.setEnabled(true);

					lblProxyAddress.setVisible(true);
					lblProxyPort.setVisible(true);
					proxyAddress.setVisible(true);
					proxyPort.setVisible(true);

					lblAutomaticProxyScript.setVisible(false);
					proxyScript.setVisible(false);

					lblPasswordoptional.setVisible(true);
					lblUsernameoptional.setVisible(true);
					proxy_username.setVisible(true);
					proxy_pwd.setVisible(true);
				} else {
					rdbtnProxyHost.setSelected(true);
				}
			}
		});

		// Disabling the selected button stops a second click from unselecting it, so unlike the
		// other listeners this one needs no else branch.
		rdbtnNoProxy.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (rdbtnNoProxy.isSelected()) {
					rdbtnNoProxy.setEnabled(false);
					rdbtnProxyHost.setSelected(false);
					rdbtnProxyAutomaticScript.setSelected(false);

					lblProxyAddress.setVisible(false);
					lblProxyPort.setVisible(false);
					proxyAddress.setVisible(false);
					proxyPort.setVisible(false);

					lblAutomaticProxyScript.setVisible(false);
					proxyScript.setVisible(false);

					lblPasswordoptional.setVisible(false);
					lblUsernameoptional.setVisible(false);
					proxy_username.setVisible(false);
					proxy_pwd.setVisible(false);
				}
			}
		});

		// Acts like a user click: it selects no proxy, disables that button and hides every
		// remaining input and credential label.
		rdbtnNoProxy.doClick();
	}

    /**
     * Set locale text for all component
     */
    public void setLocaleText(){
        // Only captions change; text field contents and the current selection stay as they are.
        lblProxyPort.setText();
        lblAutomaticProxyScript.setText();
        lblProxyAddress.setText();
        lblUsernameoptional.setText();
        lblPasswordoptional.setText();
        rdbtnNoProxy.setText();
        rdbtnProxyHost.setText();
        rdbtnProxyAutomaticScript.setText();

    }

}
