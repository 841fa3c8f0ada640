/*
 * Builds the single Swing window on the event dispatch thread, gives it an icon read from a
 * classpath image and a localized title, and shows the first screen panel from Process1. The frame
 * lives in a static field so other code can swap screens through setMainFrame and refresh the
 * title through setTitle, both of which need the constructor to have run first.
 */
package com.renbedex.bulkDownloadTool;

import com.renbedex.bulkDownloadTool.data.UserData;
import com.renbedex.bulkDownloadTool.view.Process1;

import java.awt.EventQueue;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class App {
	public static JFrame mainFrame;
	
	/**
	 * Hides the frame, swaps in the new content pane and shows the frame again, so a screen change
	 * replaces the whole panel.
	 */
	public static void setMainFrame(JPanel panel) {
		mainFrame.setVisible(false);
		mainFrame.setContentPane(panel);
		mainFrame.setVisible(true);
	}

	public static void main(String[] args) {
		// This runs before UserData is first touched, so its ResourceBundle.getBundle call
		// resolves the bundle against the US locale.
		Locale.setDefault(Locale.US);
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					new App();
					mainFrame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public App() throws IOException {

		mainFrame = new JFrame();
		mainFrame.setBounds(100, 100, 800, 700);
		mainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		mainFrame.getContentPane().setLayout(null);
		
		InputStream is = App.class.getResourceAsStream("/img/favicon.775850b.ico");
		BufferedImage image = ImageIO.read(is);
		is.close();
		mainFrame.setIconImage(image);
		
		setTitle();

		setMainFrame(new Process1().getFrame());

	}
	
	public static void setTitle() {
		mainFrame.setTitle(UserData.mybundle.getString("app_name"));
	}
}
