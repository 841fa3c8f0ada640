/*
 * Builds the second and final wizard screen, marked "2/2": date pickers, a load button, a
 * scrolling list with one row per package, option switches, and download, export and error
 * buttons, all placed at fixed pixel positions. The load button starts a worker thread that copies
 * the picker text into UserData and calls PackageService with this instance, then enables the
 * selection checkboxes and the folder button. Download and export each run on their own new thread
 * and report the outcome in a dialog. The handlers share packageListMap, the row offset y and
 * errorMsg, which each worker clears when it starts and the error button displays. Download and
 * export are only enabled once a load has succeeded and a folder is set.
 */
package com.renbedex.bulkDownloadTool.view;

import com.renbedex.bulkDownloadTool.App;
import com.renbedex.bulkDownloadTool.data.UserData;
import com.renbedex.bulkDownloadTool.service.PackageService;
import com.renbedex.bulkDownloadTool.service.ReportService;
import com.renbedex.bulkDownloadTool.service.SenderService;
import com.renbedex.bulkDownloadTool.utils.DateUtil;
import com.renbedex.bulkDownloadTool.utils.StringUtil;
import com.renbedex.bulkDownloadTool.vo.PackageListItem;
import com.renbedex.bulkDownloadTool.vo.PackageVo;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.jdatepicker.impl.JDatePanelImpl;
import org.jdatepicker.impl.JDatePickerImpl;
import org.jdatepicker.impl.UtilDateModel;

public class Process2 {
	private JPanel frame;
	private JPanel panel;
	private JScrollPane scrollPane;
	
	/**
	 * Insertion-ordered map from package id to that row's widgets. addLabels fills it and
	 * initLabel replaces it. The select checkboxes and the resize listener iterate over it, and
	 * setDownloadStatus looks rows up in it by id.
	 */
	private Map<String, PackageListItem> packageListMap = new LinkedHashMap<String, PackageListItem>();
	
	private JCheckBox chooseAllCheckbox;
	private JCheckBox chooseCompletedCheckbox;
	private JCheckBox chooseArchivedCheckbox;
	
	/**
	 * Package-private so the load and export threads can read the raw text the user picked or
	 * typed.
	 */
	JDatePickerImpl from_datepicker;
	JDatePickerImpl to_datepicker;
	/**
	 * Vertical pixel offset for the next package row. The header checkboxes sit at y 32 with
	 * height 20, ending at 52, so the first row at 57 leaves a 5 px gap. Each row then adds 30.
	 */
	private int y = 57;
	private JLabel lblFolderPath;
	/**
	 * Text of the last error. The catch blocks here set it, and so can outside callers through
	 * setErrorMsg. The error button is shown only when it is non-empty, and its dialog displays
	 * this text.
	 */
	private String errorMsg;
	private MyLabel lblCompletedPackages;
	private MyLabel lblChooseSaveFolder;
	private MyLabel lblFrom;
	private MyLabel lblTo;
	private MyButton selectFolderButton;
	private MyButton errorButton;
	private MyButton exportReportButton;
	private MyButton downloadPackageButton;
	private MyButton loadPackageButton;
	private ToggleSwitch includeAudit;
	private ToggleSwitch exportAllStatus;
	private ToggleSwitch includeSignerOnly;
	private ToggleSwitch includeSignedDocument;
	private ToggleSwitch flattenSignedDocument;
	/**
	 * Empties the list panel back to its header label and three select checkboxes, and swaps in a
	 * fresh map, so a new load never mixes in rows or map entries from an earlier one.
	 */
	private void initLabel() {
		packageListMap = new LinkedHashMap<String, PackageListItem>();
		panel.removeAll();
		panel.add(lblCompletedPackages);
		panel.add(chooseAllCheckbox);
		panel.add(chooseCompletedCheckbox);
		panel.add(chooseArchivedCheckbox);
		// toggle visibility to force the panel to refresh
		panel.setVisible(false);
		panel.setVisible(true);
		// Resets the row cursor so the first row added by addLabels lands just below the header
		// checkboxes again.
		y = 57;
	}

	public Process2() {
		initialize();
	}
	
	/**
	 * Inside the anonymous Runnables, "this" refers to the Runnable, so this accessor is how the
	 * workers hand the outer Process2 to the services.
	 */
	private Process2 getInstance(){
		return this;
	}
	
	
	
	public JPanel getFrame() {
		return frame;
	}

	/**
	 * Lets a caller holding this instance record an error during a download. The download worker
	 * checks errorMsg after the service returns to decide whether to show the error button.
	 */
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	/**
	 * Opens a directory-only chooser. On approval it stores the path in UserData.folderPath,
	 * creates the directory if it does not exist, shows the path and enables download and export.
	 * On cancel, the previous path and the button states are left as they were.
	 */
	private void openFileChooseDialog(){
		JFileChooser fc = new JFileChooser();
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fc.setDialogTitle(UserData.mybundle.getString("where_to_store_export_file"));

		int returnVal = fc.showOpenDialog(getFrame());
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			UserData.folderPath = fc.getSelectedFile().getAbsolutePath();
			File file = new File(fc.getSelectedFile().getAbsolutePath());
			if(!file.exists()){
				file.mkdirs();
			}
			System.out.println("folder path: " + UserData.folderPath);
			lblFolderPath.setText("<html>" + UserData.folderPath + "</html>");
			downloadPackageButton.setEnabled(true);
			exportReportButton.setEnabled(true);
		} else {
			System.out.println("open canceled");
		}
	}
	
	/**
	 * Lays out every component with absolute bounds on a null layout and wires all listeners. Most
	 * widgets start disabled or hidden until a load completes.
	 */
	private void initialize() {
		frame = new JPanel();
		// Fixes the window at 1230 x 780. The resize listener uses the same 1230 as its threshold
		// for re-rendering rows.
		App.mainFrame.setBounds(App.mainFrame.getX(), App.mainFrame.getY(), 1230, 780);
		frame.setLayout(null);
		
		final JProgressBar progressBar = new JProgressBar();
		progressBar.setValue(100);
		
		frame.add(progressBar);
		final JLabel progressBarLabel = new JLabel("2/2");
		
		// Positioned from the right edge. At width 1230 the bar starts at x 1035 and the "2/2"
		// label at x 1190, and the resize listener repeats this arithmetic.
		progressBar.setBounds(App.mainFrame.getWidth()-40 - 155, 11, 144, 14);
		progressBarLabel.setBounds(App.mainFrame.getWidth()-40, 11, 46, 14);
		frame.add(progressBarLabel);
		
		downloadPackageButton = new MyButton("download_completed_packages");
		downloadPackageButton.setEnabled(false);
		downloadPackageButton.setMargin(new Insets(0, 0, 0, 0));
		// Requires a target folder, clears the old check/cross marks, and locks the button. A
		// worker then downloads through PackageService and counts the map it returns, which holds
		// a success flag per package.
		downloadPackageButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(StringUtil.isEmpty(UserData.folderPath)){
					JOptionPane.showMessageDialog(frame, UserData.mybundle.getString("choose_target_folder_first"), "Oops...", JOptionPane.ERROR_MESSAGE);
					return;
				}
				clearDownloadStatus();
				errorButton.setVisible(false);
				downloadPackageButton.setText(UserData.mybundle.getString("processing"));
				downloadPackageButton.setEnabled(false);
				Thread t = new Thread(new Runnable() {
					public void run() {
						// Cleared before the service runs, so the error button afterwards reflects
						// only problems reported during this run.
						errorMsg = null;
						Map<String, Boolean> downloadPackages = PackageService.getInstance().downloadCompletedPackages(getInstance());
						downloadPackageButton.setEnabled(true);
						downloadPackageButton.setText();

						StringBuilder report = new StringBuilder(200);
						// The total is the number of entries and success counts the true values.
						// For example, three packages with two true give total 3 and success 2 to
						// the download_message format.
						int total = downloadPackages.size();
						int success = 0;
						
						for(Boolean isSuccess : downloadPackages.values())
						{
							if(isSuccess)
								success ++ ;
						}
						report.append("<html>").append(String.format(UserData.mybundle.getString("download_message"), total, success)).append("</html>");
						
						JOptionPane.showMessageDialog(frame,report.toString(),  UserData.mybundle.getString("download_packages"), JOptionPane.INFORMATION_MESSAGE);
						
						if(errorMsg != null && !errorMsg.trim().equals("")){
							errorButton.setVisible(true);
						}
					}
				});
				t.start();
			}
		});
		downloadPackageButton.setBounds(25, 547, 163, 53);
		frame.add(downloadPackageButton);

		lblChooseSaveFolder = new MyLabel("choose_your_save_folder");
		lblChooseSaveFolder.setBounds(25, 74, 175, 46);
		frame.add(lblChooseSaveFolder);

		selectFolderButton = new MyButton("select_your_folder_location");
		selectFolderButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openFileChooseDialog();
			}
		});
		selectFolderButton.setEnabled(false);
		selectFolderButton.setBounds(202, 80, 191, 40);
		selectFolderButton.setMargin(new Insets(0, 0, 0, 0));
		frame.add(selectFolderButton);
		
		errorButton = new MyButton("error_message");
		// Shows errorMsg in a read-only 20-row by 50-column text area inside a scroll pane, so
		// long messages stay scrollable within the dialog.
		errorButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				
				 JTextArea ta = new JTextArea(20, 50) ;
					ta.setText(errorMsg);
					ta.setEditable(false) ;
					JOptionPane.showMessageDialog(frame, new JScrollPane(ta), UserData.mybundle.getString("error_message"), JOptionPane.ERROR_MESSAGE);
			}
			
		});
		errorButton.setBounds(686, 554, 151, 53);
		errorButton.setVisible(false);
		frame.add(errorButton);

		lblFrom = new MyLabel("from");
		lblFrom.setBounds(42, 45, 46, 14);
		frame.add(lblFrom);

		lblTo = new MyLabel("to");
		lblTo.setBounds(265, 45, 61, 14);
		frame.add(lblTo);

		loadPackageButton = new MyButton("loading_packages");
		loadPackageButton.setMargin(new Insets(0, 0, 0, 0));
		// Locks load, download and export, the error button and the signer switch for the length
		// of the load. The signer switch is locked because load_includeSignerOnly is an option
		// applied to the load itself.
		loadPackageButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				loadPackageButton.setEnabled(false);
				loadPackageButton.setText(UserData.mybundle.getString("processing"));
				downloadPackageButton.setEnabled(false);
				exportReportButton.setEnabled(false);
				errorButton.setVisible(false);
				includeSignerOnly.setEnabled(false);
				
				Thread t = new Thread(new Runnable() {
					public void run() {
						try {
							errorMsg = null;
							// Resets the shared UserData before rebuilding the list, so rows added
							// during this load come only from this run.
							UserData.initData();
							initLabel();
							UserData.fromDate = null;
							UserData.toDate = null;
							// The empty check below uses this field text, not the picker models.
							UserData.fromDate = from_datepicker.getJFormattedTextField().getText();
							UserData.toDate = to_datepicker.getJFormattedTextField().getText();
							if(StringUtil.isEmpty(UserData.fromDate)
									|| StringUtil.isEmpty(UserData.toDate)){
								JOptionPane.showMessageDialog(frame, UserData.mybundle.getString("select_time_range_first"), "Oops...", JOptionPane.ERROR_MESSAGE);
								// abort loading; the finally block restores the buttons
								throw new RuntimeException();
							}
							// The model dates feed only the day difference that gets printed.
							// TimeUnit.convert truncates, so a 36-hour difference yields 1.
							Date from = (Date) from_datepicker.getModel().getValue();
							Date to = (Date) to_datepicker.getModel().getValue();
							System.out.println("from: " + from + "; " + from_datepicker.getJFormattedTextField().getText());
							System.out.println("to: " + to + "; " + to_datepicker.getJFormattedTextField().getText());
							long diffInMillies = to.getTime() - from.getTime();
							long diff = TimeUnit.DAYS.convert(diffInMillies,TimeUnit.MILLISECONDS);
							System.out.println("diff: " + diff);
							// Mode 1 loads packages, first fetching a usage report for managers
							// with the to-date passed through DateUtil.addDays4String with 1, then
							// shows the sender report. Mode 2 only fetches a transaction summary.
							// Any other mode calls no service but still enables the controls
							// below.
							if(UserData.downloadMode == 1){
								if(UserData.isManager) {
									PackageService.getInstance().getUsageReport(UserData.fromDate, DateUtil.addDays4String(UserData.toDate, 1), getInstance());
								}
								PackageService.getInstance().loadAllPackages(UserData.fromDate, UserData.toDate, getInstance());
								String senderInfo = SenderService.getInstance().senderCompletionReport();
								JOptionPane.showMessageDialog(frame, senderInfo, UserData.mybundle.getString("loading_success"), JOptionPane.INFORMATION_MESSAGE);
							}else if(UserData.downloadMode == 2){
								PackageService.getInstance().getTransactionSummary(UserData.fromDate, UserData.toDate, getInstance());
							}
							chooseAllCheckbox.setEnabled(true);
							chooseCompletedCheckbox.setEnabled(true);
							chooseArchivedCheckbox.setEnabled(true);
							selectFolderButton.setEnabled(true);
							
							// A folder chosen during an earlier load is reused and unlocks
							// download and export at once. Otherwise the chooser opens, and it
							// unlocks them on approval.
							String folderPath = UserData.folderPath;
							if(folderPath != null && !folderPath.trim().equals("")){
								downloadPackageButton.setEnabled(true);
								exportReportButton.setEnabled(true);
							}else{
								openFileChooseDialog();
							}
						} catch (Exception e) {
							e.printStackTrace();
							errorMsg = e.getMessage();
							if(!StringUtil.isEmpty(errorMsg)){
								errorButton.setVisible(true);
							}
						}finally {
							includeSignerOnly.setEnabled(true);
							loadPackageButton.setText();
							loadPackageButton.setEnabled(true);
						}
					}
				});
				t.start();
			}
		});

		loadPackageButton.setBounds(417, 82, 194, 37);
		frame.add(loadPackageButton);
		
		UtilDateModel from_model = new UtilDateModel();
		// One Properties object supplies the button captions for both date panels.
		Properties p = new Properties();
		p.put("text.today", "Today");
		p.put("text.month", "Month");
		p.put("text.year", "Year");
		JDatePanelImpl from_datepanel = new JDatePanelImpl(from_model, p);
		from_datepicker = new JDatePickerImpl(from_datepanel, new DateLabelFormatter());
		from_datepicker.setTextEditable(true);
		from_datepicker.setBounds(90, 40, 150, 29);
		frame.add(from_datepicker);
		
		UtilDateModel to_model = new UtilDateModel();
		JDatePanelImpl to_datepanel = new JDatePanelImpl(to_model, p);
		to_datepicker = new JDatePickerImpl(to_datepanel, new DateLabelFormatter());
		to_datepicker.setTextEditable(true);
		to_datepicker.setBounds(318, 40, 150, 29);
		frame.add(to_datepicker);
		
        lblFolderPath = new JLabel("");
        lblFolderPath.setBounds(42, 120, 520, 14);
		frame.add(lblFolderPath);
		
		exportReportButton = new MyButton("export_as_csv");
		// Needs a folder, then exports on a worker. The first argument is the negation of
		// export_includeAllStatus, so it is true when the switch shows "export only completed".
		// The dates are read straight from the picker text, not from UserData. Only an IOException
		// is caught, and the finally block re-enables the button on every path.
		exportReportButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(StringUtil.isEmpty(UserData.folderPath)){
					JOptionPane.showMessageDialog(frame, UserData.mybundle.getString("choose_target_folder_first"), "Oops...", JOptionPane.ERROR_MESSAGE);
					return;
				}
				
				errorButton.setVisible(false);
				exportReportButton.setEnabled(false);
				exportReportButton.setText(UserData.mybundle.getString("processing"));
				Thread t = new Thread(new Runnable() {
					public void run() {
						errorMsg = null;
						try {
							String filePath = ReportService.getInstance().exportReport(!UserData.export_includeAllStatus, from_datepicker.getJFormattedTextField().getText(), to_datepicker.getJFormattedTextField().getText());
							
							StringBuilder report = new StringBuilder(200);
							
							report.append("<html>").append(String.format(UserData.mybundle.getString("report_message"), filePath)).append("</html>");
							
							JOptionPane.showMessageDialog(frame,report.toString(),  UserData.mybundle.getString("export_report_as_csv"), JOptionPane.INFORMATION_MESSAGE);
						} catch (IOException e) {
							e.printStackTrace();
							errorMsg = e.getMessage();
							if(!StringUtil.isEmpty(errorMsg)){
								errorButton.setVisible(true);
							}
						}finally {
							
							exportReportButton.setEnabled(true);
							exportReportButton.setText();
						}
					}
				});
				t.start();
			}
		});
		exportReportButton.setMargin(new Insets(0, 0, 0, 0));
		exportReportButton.setEnabled(false);
		exportReportButton.setBounds(339, 547, 163, 53);
		frame.add(exportReportButton);
		
		JLabel lblIncludeAudit = new JLabel(UserData.mybundle.getString("include_audit_trail"));
		lblIncludeAudit.setBounds(89, 633, 226, 14);
		frame.add(lblIncludeAudit);
		
		// Each ToggleSwitch subclass keeps its label text and its static UserData flag in step
		// with the switch. The label starts with the text for the state that setActivated gives
		// it.
		includeAudit = new ToggleSwitch(){
			@Override
			public void customWhenSwitch(ToggleSwitch toggleSwitch) {
				if(toggleSwitch.isActivated()){
					lblIncludeAudit.setText(UserData.mybundle.getString("include_audit_trail"));
					UserData.download_includeAudit = true;
				}else{
					lblIncludeAudit.setText(UserData.mybundle.getString("exclue_audit_trail"));
					UserData.download_includeAudit = false;
				}
			}
		};
		includeAudit.setActivated(true);
		includeAudit.setBounds(25, 633, 54, 14);
		frame.add(includeAudit);
		
		final JLabel include_signed_document = new JLabel(UserData.mybundle.getString("include_signed_document"));
		include_signed_document.setBounds(89, 658, 237, 14);
		frame.add(include_signed_document);
		
		includeSignedDocument = new ToggleSwitch(){
			@Override
			public void customWhenSwitch(ToggleSwitch toggleSwitch) {
				if(toggleSwitch.isActivated()){
					include_signed_document.setText(UserData.mybundle.getString("include_signed_document"));
					UserData.download_includeSignedDocument = true;
				}else{
					include_signed_document.setText(UserData.mybundle.getString("exclude_signed_document"));
					UserData.download_includeSignedDocument = false;
				}
			}
		};
		includeSignedDocument.setActivated(true);
		includeSignedDocument.setBounds(25, 658, 54, 14);
		frame.add(includeSignedDocument);
		
		final JLabel flattenSignedDocumentLabel = new JLabel(UserData.mybundle.getString("download_active_documents"));
		flattenSignedDocumentLabel.setBounds(89, 681, 237, 14);
		frame.add(flattenSignedDocumentLabel);
		
		flattenSignedDocument = new ToggleSwitch(){
			@Override
			public void customWhenSwitch(ToggleSwitch toggleSwitch) {
				if(toggleSwitch.isActivated()){
					flattenSignedDocumentLabel.setText(UserData.mybundle.getString("download_active_documents"));
					UserData.download_active_document = true;
				}else{
					flattenSignedDocumentLabel.setText(UserData.mybundle.getString("download_flattened_documents"));
					UserData.download_active_document = false;
				}
			}
		};
		flattenSignedDocument.setActivated(true);
		flattenSignedDocument.setBounds(25, 681, 54, 14);
		frame.add(flattenSignedDocument);
		
		scrollPane = new JScrollPane();
		scrollPane.setBounds(5,139, App.mainFrame.getWidth()-25, 404);
		frame.add(scrollPane);
		
		// Keeps the scroll pane, progress bar and label tied to the window width. Only when the
		// window is wider than 1230 does each row get new text from PackageVo.getContent for the
		// new width. Otherwise rows keep their previous text.
		App.mainFrame.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				scrollPane.setBounds(5,139, App.mainFrame.getWidth()-25, 404);
				progressBar.setBounds(App.mainFrame.getWidth()-40 - 155, 11, 144, 14);
				progressBarLabel.setBounds(App.mainFrame.getWidth()-40, 11, 46, 14);
				// re-render package rows to fit the wider window
				if(App.mainFrame.getWidth() > 1230){
					for(Entry<String, PackageListItem> entry : packageListMap.entrySet()){
						String key = entry.getKey();
						PackageListItem value = entry.getValue();
						
						JLabel packageContent = value.getPackageContent();
						// Each map key is a package id, which is also the key into
						// UserData.completedPackages.
						PackageVo packageVo = UserData.completedPackages.get(key);
						packageContent.setText(packageVo.getContent(App.mainFrame.getWidth()));
					}
				}
			}
		});

		// The list panel uses a null layout as the scroll pane's view. Its scroll extent comes
		// from the preferred size that addLabels grows after each row.
		panel = new JPanel();
		panel.setLayout(null);
		scrollPane.add(panel);
		scrollPane.setViewportView(panel);
		
		lblCompletedPackages = new MyLabel("completed_packages");
		lblCompletedPackages.setBounds(34, 11, 328, 14);
		panel.add(lblCompletedPackages);
		
		
		chooseAllCheckbox = new JCheckBox(UserData.mybundle.getString("choose_all"));
		chooseAllCheckbox.setBounds(6, 32, 200, 20);
		chooseAllCheckbox.setEnabled(false);
		// Unchecks the other two selectors, then sets every row's checkbox and its PackageVo
		// download flag to this box's state, so unchecking it deselects every row.
		chooseAllCheckbox.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				chooseCompletedCheckbox.setSelected(false);
				chooseArchivedCheckbox.setSelected(false);
				for(Entry<String, PackageListItem> entry : packageListMap.entrySet()){
					PackageListItem packageListItem = entry.getValue();
					packageListItem.getIsDownloadCheckbox().setSelected(chooseAllCheckbox.isSelected());
					PackageVo packageVo = UserData.completedPackages.get(packageListItem.getPackageId());
					packageVo.setDownload(chooseAllCheckbox.isSelected());
				}
			}
		});
		
		panel.add(chooseAllCheckbox);
		
		chooseCompletedCheckbox = new JCheckBox(UserData.mybundle.getString("choose_completed"));
		chooseCompletedCheckbox.setBounds(306, 32, 200, 20);
		chooseCompletedCheckbox.setEnabled(false);
		// Changes only rows whose report status equals "completed", ignoring case. Other rows keep
		// their current selection, so unchecking this clears completed rows only.
		chooseCompletedCheckbox.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				chooseAllCheckbox.setSelected(false);
				chooseArchivedCheckbox.setSelected(false);
				for(Entry<String, PackageListItem> entry : packageListMap.entrySet()){
					PackageListItem packageListItem = entry.getValue();
					PackageVo packageVo = UserData.completedPackages.get(packageListItem.getPackageId());
					if(!(packageVo.getReportVO().getStatus().equalsIgnoreCase("completed"))){
						continue;
					}
					packageListItem.getIsDownloadCheckbox().setSelected(chooseCompletedCheckbox.isSelected());
					packageVo.setDownload(chooseCompletedCheckbox.isSelected());
				}
			}
		});
		
		panel.add(chooseCompletedCheckbox);
		
		chooseArchivedCheckbox = new JCheckBox(UserData.mybundle.getString("choose_archived"));
		chooseArchivedCheckbox.setBounds(606, 32, 200, 20);
		chooseArchivedCheckbox.setEnabled(false);
		// Same as the completed selector, but for rows whose status equals "archived", ignoring
		// case.
		chooseArchivedCheckbox.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				chooseAllCheckbox.setSelected(false);
				chooseCompletedCheckbox.setSelected(false);
				for(Entry<String, PackageListItem> entry : packageListMap.entrySet()){
					PackageListItem packageListItem = entry.getValue();
					PackageVo packageVo = UserData.completedPackages.get(packageListItem.getPackageId());
					if(!(packageVo.getReportVO().getStatus().equalsIgnoreCase("archived"))){
						continue;
					}
					packageListItem.getIsDownloadCheckbox().setSelected(chooseArchivedCheckbox.isSelected());
					packageVo.setDownload(chooseArchivedCheckbox.isSelected());

				}
			}
		});
		
		panel.add(chooseArchivedCheckbox);
		
		JLabel lblExportAllStatus = new JLabel(UserData.mybundle.getString("export_all_status"));
		lblExportAllStatus.setBounds(406, 608, 219, 14);
		frame.add(lblExportAllStatus);
		
		
		// When off, this switch makes the export handler pass true as its first argument to
		// exportReport.
		exportAllStatus = new ToggleSwitch(){
			@Override
			public void customWhenSwitch(ToggleSwitch toggleSwitch) {
				if(toggleSwitch.isActivated()){
					lblExportAllStatus.setText(UserData.mybundle.getString("export_all_status"));
					UserData.export_includeAllStatus = true;
				}else{
					lblExportAllStatus.setText(UserData.mybundle.getString("export_only_completed"));
					UserData.export_includeAllStatus = false;
				}
			}
		};
		exportAllStatus.setActivated(true);
		exportAllStatus.setBounds(339, 608, 54, 14);
		frame.add(exportAllStatus);
		
		final JLabel lblIncludePackagesAs = new JLabel(UserData.mybundle.getString("include_packages_as_signer"));
		lblIncludePackagesAs.setBounds(583, 36, 254, 29);
		frame.add(lblIncludePackagesAs);
		
		// Its flag is only meant to change between loads, which is why the load handler disables
		// it.
		includeSignerOnly = new ToggleSwitch(){
			@Override
			public void customWhenSwitch(ToggleSwitch toggleSwitch) {
				if(toggleSwitch.isActivated()){
					lblIncludePackagesAs.setText(UserData.mybundle.getString("include_packages_as_signer"));
					UserData.load_includeSignerOnly = true;
				}else{
					lblIncludePackagesAs.setText(UserData.mybundle.getString("exclude_packages_as_signer"));
					UserData.load_includeSignerOnly = false;
				}
			}
		};
		includeSignerOnly.setActivated(true);
		includeSignerOnly.setBounds(519, 45, 54, 14);
		frame.add(includeSignerOnly);
		
		final JLabel lblIncludeAttachment = new JLabel(UserData.mybundle.getString("exclude_attachment"));
		lblIncludeAttachment.setBounds(89, 608, 213, 14);
		frame.add(lblIncludeAttachment);
		
		// The attachment switch starts off, matching the initial "exclude_attachment" label.
		ToggleSwitch includeAttachment = new ToggleSwitch(){
			@Override
			public void customWhenSwitch(ToggleSwitch toggleSwitch) {
				if(toggleSwitch.isActivated()){
					lblIncludeAttachment.setText(UserData.mybundle.getString("include_attachment"));
					UserData.download_includeAttachment = true;
				}else{
					lblIncludeAttachment.setText(UserData.mybundle.getString("exclude_attachment"));
					UserData.download_includeAttachment = false;
				}
			}
		};
		includeAttachment.setActivated(false);
		includeAttachment.setBounds(25, 608, 54, 14);
		// these options only apply to package download mode
		if(UserData.downloadMode == 2){
			includeAttachment.setVisible(false);
			lblIncludeAttachment.setVisible(false);
			includeSignerOnly.setVisible(false);
			lblIncludePackagesAs.setVisible(false);
			flattenSignedDocumentLabel.setVisible(false);
			flattenSignedDocument.setVisible(false);
		}
		
		frame.add(includeAttachment);
		
		
		// Off shows the "completed transactions" text and sets
		// UserData.list_not_completed_packages false. On shows the "not completed" text and sets
		// the flag true.
		final JLabel lblListNotcompletedPackages = new JLabel(UserData.mybundle.getString("list_completed_transactions"));
		lblListNotcompletedPackages.setBounds(685, 82, 254, 29);
		frame.add(lblListNotcompletedPackages);
		
		ToggleSwitch listNotCompletedPackages = new ToggleSwitch(){
			@Override
			public void customWhenSwitch(ToggleSwitch toggleSwitch) {
				if(toggleSwitch.isActivated()){
					lblListNotcompletedPackages.setText(UserData.mybundle.getString("list_not_completed_transactions"));
					UserData.list_not_completed_packages = true;
				}else{
					lblListNotcompletedPackages.setText(UserData.mybundle.getString("list_completed_transactions"));
					UserData.list_not_completed_packages = false;
				}
			}
		};
		listNotCompletedPackages.setActivated(false);
		listNotCompletedPackages.setBounds(621, 91, 54, 14);
		frame.add(listNotCompletedPackages);
	}
	
	/**
	 * Appends one row: a checkbox at x 6, a status mark at x 30 and a monospaced content label at
	 * x 60. The label is sized at 12 px per character, so 80 characters give 960 px. A repeated
	 * package id replaces the map entry, while the earlier row's widgets stay on the panel.
	 */
	public void addLabels(PackageVo packageVo){
		JCheckBox downloadCheckbox = new JCheckBox("");
		downloadCheckbox.setBounds(6, y, 20, 20);
		downloadCheckbox.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				JCheckBox source = (JCheckBox)e.getSource();
				// Writes straight into the PackageVo. The select checkboxes write the same flag,
				// so both kinds of control stay in agreement.
				packageVo.setDownload(source.isSelected());
			}
		});
		
		panel.add(downloadCheckbox);
		JLabel packageContentLabel = new JLabel(packageVo.getContent(App.mainFrame.getWidth()));
		Font font = new Font("monospaced", Font.PLAIN, 12);
		packageContentLabel.setFont(font);
		packageContentLabel.setBounds(60, y, packageVo.getContent(App.mainFrame.getWidth()).length()*12, 20);
		
		panel.add(packageContentLabel);

		JLabel copyStatusLabel = new JLabel("");
		copyStatusLabel.setBounds(30, y, 20, 20);
		panel.add(copyStatusLabel);
		
		PackageListItem packageListItem = new PackageListItem();
		packageListItem.setIsDownloadCheckbox(downloadCheckbox);
		packageListItem.setDownloadStatus(copyStatusLabel);
		packageListItem.setPackageId(packageVo.getId());
		packageListItem.setPackageContent(packageContentLabel);
		
		packageListMap.put(packageVo.getId(), packageListItem);
		y += 30;
		System.out.println("current panel size: " + y);
		
		// Height y+30 leaves one row of space below the last entry so the scroll range covers it.
		// Width is 30 px narrower than the scroll pane.
		panel.setPreferredSize(new Dimension(scrollPane.getWidth()-30, y+30));
		panel.setVisible(false);
		panel.setVisible(true);
	}
	
	/**
	 * Marks a row with a check mark for success or a cross for failure. The id must already have a
	 * row from addLabels. Hiding and re-showing the scroll pane forces a repaint.
	 */
	public void setDownloadStatus(String packageId, boolean downloadStatus){
		scrollPane.setVisible(false);
		String statusText = downloadStatus ? "\u221A" : "\u00D7";
		packageListMap.get(packageId).getDownloadStatus().setText(statusText);
		scrollPane.setVisible(true);
	}
	
	/**
	 * Blanks every row's mark. The download handler calls this before each run, so marks from an
	 * earlier run are not mistaken for new results.
	 */
	public void clearDownloadStatus(){
		scrollPane.setVisible(false);
		for(PackageListItem packageListItem : packageListMap.values()){
			packageListItem.getDownloadStatus().setText("");
		}
		scrollPane.setVisible(true);
	}
}
