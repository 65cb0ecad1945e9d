/*
 * Runs the single SWT main window of a device deployment tool: a checkable table of devices, with
 * buttons that add, import, edit, delete, refresh, reboot, change passwords, deploy, undeploy,
 * show logs and register devices to a server. open() initialises DeployMetaData, createContents()
 * builds every widget and ends with reloadList(), and then the SWT event loop runs until the shell
 * is disposed. Most action handlers first call updateSelectSet() to copy the table's check marks
 * into the DeployMetaData selection, and stop if nothing is checked. They then open a dialog whose
 * OK handler starts DeployManager.doInThreadPool, shows an OperaingDialog when that returns true,
 * and redraws the table with updateList(). Rows and devices are matched only by the IP text in
 * column 1, and rDeviceSet is the device collection the table is redrawn from.
 */
package cn.com.brabefen.deploy.ui;

import cn.com.brabefen.deploy.lib.action.DPActionType;
import cn.com.brabefen.deploy.lib.control.DeployManager;
import cn.com.brabefen.deploy.lib.control.DeployMetaData;
import cn.com.brabefen.deploy.lib.db.RDeviceDAO;
import cn.com.brabefen.deploy.lib.model.DeployState;
import cn.com.brabefen.deploy.lib.model.RDeviceInfo;
import cn.com.brabefen.deploy.lib.util.DPConstant;
import cn.com.brabefen.deploy.lib.util.DeployException;
import cn.com.brabefen.deploy.lib.util.DeviceImportUtil;
import cn.com.brabefen.deploy.lib.util.PropertiesUtil;
import cn.com.brabefen.deploy.lib.util.StringUtil;
import cn.com.brabefen.deploy.ui.localize.Wordings;

import java.awt.Toolkit;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.wb.swt.SWTResourceManager;

import ricoh.rxop.rxcommon.StatusCode;

public class MainWindow implements IWindowCallback {
	private static Log logger = LogFactory.getLog(MainWindow.class);
	protected Shell shell;
	private Table table;
	/**
	 * Column positions used when filling rows. They must match the order in which createContents
	 * creates the columns: 0 holds the check box, then 1 IP, 2 and 3 the two info texts, 4 panel,
	 * 5 serial, 6 model, 7 app version, 8 network state and 9 operation result.
	 */
	private static int table_index_ip 				= 1;
	private static int table_index_info1 			= 2;
	private static int table_index_info2 			= 3;
	private static int table_index_panelType 		= 4;
	private static int table_index_sn 				= 5;
	private static int table_index_modelName 		= 6;
	private static int table_index_appInfo 			= 7;
	private static int table_index_networkStatus 	= 8;
	private static int table_index_result 			= 9;
	/**
	 * Set by reloadList from DeployMetaData.getAllDevices(). updateList redraws from it without
	 * reloading, and the select-all handler writes each device's selected flag through it.
	 */
	private TreeSet<RDeviceInfo> rDeviceSet;
	private Button btnCheckButton;
	private Label lb_deviceCount;
	/**
	 * Number of checked rows shown in lb_deviceCount. refreshDeviceCount keeps it, either by
	 * single steps from check events or by a full recount.
	 */
	private int device_count_selected = 0;
	/**
	 * Eagerly created instance returned by getInstance(). The constructor is private, so main
	 * always opens this one window.
	 */
	private static MainWindow mainWindow = new MainWindow();

	/**
	 * Create the application window.
	 */
	private MainWindow() {
	}
	
	/**
	 * get MainWindow instance
	 * @return main window
	 */
	static MainWindow getInstance(){
		return mainWindow;
	}
	
	/**
	 * Launch the application.
	 * @param args
	 */
	public static void main(String[] args) {
		// Version and build date come from the properties file and are only logged here;
		// createContents reads the version again for the title.
		String version = PropertiesUtil.getProperty("version");
		String buildDate = PropertiesUtil.getProperty("buildDate");
		logger.info("----- DeployTool version: "+version+", build: "+ buildDate + " -----");
		
		// Any exception escaping open(), including one thrown by the event loop, is printed and
		// main returns.
		try {
			MainWindow window = getInstance();
			window.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Open the window.
	 */
	public void open() {
		// The default Display is fetched before anything else, so that it exists before the
		// metadata is loaded and the shell is created.
		final Display display = Display.getDefault();
		try {
			// If the device metadata cannot be initialised, no window is created and the method
			// returns, which ends main.
			DeployMetaData.getInstance().init();
		} catch (DeployException e) {
			e.printStackTrace();
			return;
		}
		createContents();
		shell.open();
		shell.layout();
		// Disposing the shell, for example by closing the window, ends the whole JVM with exit
		// status -1. This also stops any work still running on other threads.
		shell.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent disposeEvent) {
				System.exit(-1);
			}
		});
		// Standard SWT loop: it dispatches pending events and sleeps when none are queued, until
		// the shell is disposed.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/**
	 * Create contents of the window.
	 */
	protected void createContents() {
		// SWT.MIN is the only style flag given, so the shell gets a minimise control. Its size and
		// every child bound below are absolute pixel values.
		shell = new Shell(SWT.MIN);
		shell.setImage(SWTResourceManager
				.getImage("resource/image/launcher.png"));
		
		shell.setSize(1024, 700);
		shell.setBackgroundMode(SWT.INHERIT_DEFAULT);
		// The title suffix is " v" plus the version, so a version of 2.1 gives " v2.1". A null or
		// empty version gives no suffix.
		String version = PropertiesUtil.getProperty("version");
		if ((version != null) && !version.isEmpty()){
			version = " v"+version;
		}else{
			version = "";
		}
		shell.setText(Wordings.getInstance().getText("tool.title")+version);
		// 获得显示器的大小
		int screenW = Toolkit.getDefaultToolkit().getScreenSize().width;
		int screenH = Toolkit.getDefaultToolkit().getScreenSize().height; 
		// The shell size is clamped to the screen before centring. A 1366x768 screen with the
		// 1024x700 shell gives a location of ((1366-1024)/2, (768-700)/2) = (171, 34).
		int shellH = shell.getBounds().height;
		int shellW = shell.getBounds().width;
		if (shellH>screenH){
			shellH = screenH;
		}
		if (shellW>screenW){
			shellW = screenW;
		}
		// 使窗口的中心位于显示器的中心
		shell.setLocation((screenW - shellW) / 2, (screenH-shellH) / 2);
		
		// Coloured header bar across the top that holds the title label and the icon buttons.
		Composite composite = new Composite(shell, SWT.NONE);
		composite.setBackground(SWTResourceManager.getColor(SWT.COLOR_LIST_SELECTION));
		composite.setBounds(0, 0, 1018, 64);
		
		Label label = new Label(composite, SWT.NONE);
		label.setAlignment(SWT.CENTER);
		label.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		label.setFont(SWTResourceManager.getFont("微软雅黑", 16, SWT.NORMAL));
		label.setBounds(388, 10, 168, 38);
		label.setText(Wordings.getInstance().getText("mainwin.name"));
		
		// Delete: the selection is refreshed from the check marks first, so the count in the
		// confirmation text matches what is checked. With nothing checked, the click does nothing.
		Button deleteBtn = new Button(composite, SWT.NONE);
		deleteBtn.setToolTipText(Wordings.getInstance().getText("btn.delete"));
		deleteBtn.setImage(SWTResourceManager.getImage("resource/image/删除.png"));
		deleteBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateSelectSet();
				if (DeployMetaData.getInstance().selectedDevicesCounter() <1){
					return;
				}
				super.widgetSelected(e);
				final ConfirmDialog cDialog = new ConfirmDialog(shell);
				cDialog.setOkSelectionAdapter(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						super.widgetSelected(e);
						// deleteList removes the selected devices through DeployMetaData, and
						// updateList then redraws the table from rDeviceSet.
						deleteList();
						updateList();
						cDialog.closeDialog();
					}
				});
				cDialog.setText_info_1("确定要对 "+DeployMetaData.getInstance().selectedDevicesCounter()+" 台机器，进行删除操作吗？");
				cDialog.settitle_info("确认删除");
				cDialog.open();
				
			}
		});
		deleteBtn.setBounds(886, 21, 32, 32);
		
		Button addBtn = new Button(composite, SWT.NONE);
		addBtn.setToolTipText(Wordings.getInstance().getText("btn.add"));
		addBtn.setImage(SWTResourceManager.getImage("resource/image/添加_add154.png"));
		addBtn.setBounds(752, 21, 32, 32);
		// Add one device: the OK handler reads the dialog fields, validates the IP and stores the
		// new device both in the database and in the metadata.
		addBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				final AddMachineDialog addMachineDialog = new AddMachineDialog(shell);
				addMachineDialog.setAdapter(new SelectionAdapter(){
					@Override
					public void widgetSelected(SelectionEvent e) {
						String ip = null;
						String password = addMachineDialog.getAdminPassword().getText();
						String account=addMachineDialog.getAdminAccount().getText();
						String info1=addMachineDialog.getInfo1().getText();
						String info2=addMachineDialog.getInfo2().getText();
						// Info texts longer than 128 characters are cut to their first 128, so a
						// 200-character entry keeps characters 0 to 127. The edit dialog applies
						// the same limit.
						if (info1.length()>128){
							info1= info1.substring(0, 128);
						}
						if (info2.length()>128){
							info2= info2.substring(0, 128);
						}
						// If formatIPv4 throws, a warning is shown and the handler returns with
						// the add dialog still open, so the user can correct the IP.
						try{
							ip = StringUtil.formatIPv4(addMachineDialog.getIpTex().getText());
						}catch(Exception e1){
							e1.printStackTrace();
							WarningDialog wDialog=new WarningDialog(shell,"警告","IP有误","");
							wDialog.open();
							return;
						}

						try {
							// The device is inserted into the database before it is added to the
							// in-memory metadata, so a DeployException from the insert leaves the
							// metadata unchanged.
							RDeviceInfo rDeviceInfo = RDeviceInfo.build(ip, account, password);
							rDeviceInfo.setInfo1(info1);
							rDeviceInfo.setInfo2(info2);
							ArrayList<RDeviceInfo> arrayList = new ArrayList<RDeviceInfo>();
							arrayList.add(rDeviceInfo);
							RDeviceDAO.insertDevices(arrayList);
							DeployMetaData.getInstance().addDevices(arrayList);
						} catch ( DeployException e1) {
							// On failure the dialog is still closed and the table redrawn, unlike
							// an IP error, which keeps the dialog open.
							WarningDialog warningDialog = new WarningDialog(shell, "警告", "执行发生错误！",
									"");
							warningDialog.open();
							addMachineDialog.closeDialog();
							updateList();
							e1.printStackTrace();
							return;
						} 
						addMachineDialog.closeDialog();
						updateList();
					}
				});
				addMachineDialog.open();
			}
		});
		
		Button refBtn = new Button(composite, SWT.NONE);
		refBtn.setToolTipText(Wordings.getInstance().getText("btn.refresh"));
		refBtn.setImage(SWTResourceManager.getImage("resource/image/刷新.png"));
		refBtn.setBounds(682, 21, 32, 32);
		// Refresh device information: it asks for confirmation, showing an estimated duration, and
		// then runs the OBTAIN_INFO action on the selected devices.
		refBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				//選択された端末の情報
				updateSelectSet();
				if (DeployMetaData.getInstance().selectedDevicesCounter() <1){
					return;
				}
				
				//处理时间
				int time = (((DeployMetaData.getInstance().selectedDevicesCounter()-1)/DPConstant.POOL_CORE_SIZE)+1)*20;
				final ConfirmDialog cDialog = new ConfirmDialog(shell);
				cDialog.settitle_info(Wordings.getInstance().getText("title.obtain.info"));
				cDialog.setText_info_1("确定要对 "+DeployMetaData.getInstance().selectedDevicesCounter()+" 台机器，进行刷新操作吗？");
				String timeStr = Wordings.getInstance().getText("tip.pre.time")+time+Wordings.getInstance().getText("tip.unit.seconds");
				cDialog.setText_info_2(timeStr);
				cDialog.setOkSelectionAdapter(new SelectionAdapter(){
					@Override
					public void widgetSelected(SelectionEvent e) {
						super.widgetSelected(e);
						cDialog.closeDialog();

						// The confirmation dialog is closed before the pool starts. The progress
						// dialog is opened only when doInThreadPool reports true, and the table is
						// redrawn in either case.
						boolean result = DeployManager.getInstance().doInThreadPool(DPActionType.OBTAIN_INFO);
						if (result) {
							OperaingDialog operaingDialog = new OperaingDialog(
									shell, DPActionType.OBTAIN_INFO, MainWindow.this);
							operaingDialog.open();
						}
						updateList();
					}
				});
				cDialog.open();
			}
		});
		
		Button addLotbutton = new Button(composite, SWT.NONE);
		addLotbutton.setToolTipText(Wordings.getInstance().getText("btn.import"));
		addLotbutton.setImage(SWTResourceManager.getImage("resource/image/添加_add142.png"));
		// Batch import from a CSV file chosen in AddBatchMachineDialog.
		addLotbutton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				final AddBatchMachineDialog dialog = new AddBatchMachineDialog(shell);
				dialog.setOkSelectionAdapter(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent active) {
						super.widgetSelected(active);
						// When the dialog reports no usable file, OK does nothing and the dialog
						// stays open.
						if (dialog.trueAddFile == false) {
							return;
						}
						DeviceImportUtil importUtil = DeviceImportUtil
								.getInstance();
						String filepath = dialog.getfilePath();
						try {
							// On success the dialog is closed and the table redrawn before the
							// summary appears. The summary gives the success and failure counts,
							// plus a tip line only when at least one row failed.
							DeviceImportUtil.ImportResult result = importUtil
									.importFromCSV(filepath);
							dialog.closeDialog();
							updateList();

							String msg = Wordings.getInstance().getText(
									"msg.import.success")
									+ " "
									+ result.getSuccessMfps()
									+ Wordings.getInstance().getText(
											"msg.import.unit")
									+ "\n"
									+ Wordings.getInstance().getText(
											"msg.import.fail")
									+ " "
									+ result.getFailMfps()
									+ Wordings.getInstance().getText(
											"msg.import.unit");
							if (result.getFailMfps() > 0) {
								msg  += "\n" + Wordings.getInstance().getText(
										"msg.import.tip");
							}
							
							boolean showLogButton = true;
							WarningDialog warningDialog = new WarningDialog(
									shell,
									Wordings.getInstance().getText(
											"msg.import.title"), "", msg, showLogButton);

							warningDialog.open();
						} catch (Exception e1) {
							boolean showLogButton = true;
							WarningDialog warningDialog = new WarningDialog(
									shell, Wordings.getInstance().getText(
											"lable.warning"), Wordings.getInstance()
											.getText("msg.import.warn"), "", showLogButton);
							warningDialog.open();
						}
					}
				});
				dialog.open();
			}
		});
		addLotbutton.setBounds(817, 21, 32, 32);
		
		
		Button rebootBtn = new Button(composite, SWT.NONE);
		rebootBtn.setToolTipText(Wordings.getInstance().getText("btn.reboot"));
		rebootBtn.setImage(SWTResourceManager.getImage("resource/image/power.png"));
		// Reboot follows the same pattern as refresh: check the selection, confirm, run REBOOT in
		// the pool, show progress if it started, then redraw.
		rebootBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateSelectSet();
				if (DeployMetaData.getInstance().selectedDevicesCounter() < 1) {
					return;
				}
				super.widgetSelected(e);
				final ConfirmDialog cDialog = new ConfirmDialog(shell);
				cDialog.setOkSelectionAdapter(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent active) {
						super.widgetSelected(active);
						cDialog.closeDialog();
						boolean result = DeployManager.getInstance()
								.doInThreadPool(DPActionType.REBOOT);
						if (result) {
							OperaingDialog operaingDialog = new OperaingDialog(
									shell, DPActionType.REBOOT, MainWindow.this);
							operaingDialog.open();
						}

						updateList();
					}
				});
				cDialog.setText_info_1("确定要对 "
						+ DeployMetaData.getInstance()
								.selectedDevicesCounter() + " 台机器，进行重启操作吗？");
				cDialog.settitle_info("确认重启");
				cDialog.open();
			}
		});
		rebootBtn.setBounds(956, 21, 32, 32);
		
		Button chPwdbutton = new Button(composite, SWT.NONE);
		chPwdbutton.setToolTipText(Wordings.getInstance().getText("tip.change.password"));
		chPwdbutton.setImage(SWTResourceManager.getImage("resource/image/password.png"));
		// Password change for the selected devices. PasswordChangeDialog also receives this
		// window, so it can call back update().
		chPwdbutton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateSelectSet();
				if (DeployMetaData.getInstance().selectedDevicesCounter() <1){
					return;
				}
				final PasswordChangeDialog pwdChangeDialog = 
						new PasswordChangeDialog(shell,MainWindow.this);
				pwdChangeDialog.setSelectionAdapter(new SelectionAdapter(){
					@Override
					public void widgetSelected(SelectionEvent e) {
						super.widgetSelected(e);
						String newPassowrd = pwdChangeDialog.txt_newPassword.getText();
						// An invalid password only shows the warning label and keeps the dialog
						// open. A valid one hides the label and closes the dialog before the
						// action starts.
						boolean isLegal = StringUtil.isValidPassword(newPassowrd);
						if (isLegal) {
							pwdChangeDialog.displayWarnLabel(false);
							pwdChangeDialog.closeDialog();
							DPActionType actionType = DPActionType.ADMIN_PWD;
							// The new password is stored on the ADMIN_PWD action type itself under
							// KEY_ADMIN_PWD. It reaches the pool through the action type that is
							// passed in, not as a separate argument.
							actionType.setkvParam(DPActionType.KEY_ADMIN_PWD, newPassowrd);
							boolean result = DeployManager.getInstance().doInThreadPool(actionType);
							if (result) {
								OperaingDialog operaingDialog = new OperaingDialog(shell, actionType, MainWindow.this);
								operaingDialog.open();
							}
							updateList();
						} else {// 密码不合法
							pwdChangeDialog.displayWarnLabel(true);
						}
					}
				});
				pwdChangeDialog.open();
			}
		});
		chPwdbutton.setBounds(609, 21, 32, 32);
		
		btnCheckButton = new Button(shell, SWT.CHECK);
		btnCheckButton.setBounds(30, 78, 61, 17);
		btnCheckButton.setText(Wordings.getInstance().getText("tb.btn.selectall"));
		// Select all: every row's check mark and every device's selected flag in rDeviceSet are
		// set to the box's state. The count is then recomputed from the table.
		btnCheckButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				boolean selectAll = btnCheckButton.getSelection();
				//选中table中的所有item
				for(TableItem item : table.getItems()) {
					item.setChecked(selectAll);
				}
				//设置内存中全局selected列表
				for (RDeviceInfo rInfo : rDeviceSet){
					// rDeviceSet is set by reloadList at the end of createContents, so it
					// exists before any click.
					rInfo.setSelected(selectAll);
				}
				//刷新选择的设备个数
				refreshDeviceCount(0);
			}
		});
		
		// Shows "(checked/total)" as written by refreshDeviceCount.
		lb_deviceCount = new Label(shell, SWT.NONE);
		lb_deviceCount.setBounds(90, 78, 61, 17);
		
		Button installBtn = new Button(shell, SWT.NONE);
		installBtn.setFont(SWTResourceManager.getFont("微软雅黑", 13, SWT.NORMAL));
		installBtn.setBounds(125, 592, 115, 44);
		installBtn.setText(Wordings.getInstance().getText("btn.deploy"));
		// Deploy opens InstallSettingDialog for the current selection. That dialog receives this
		// window as its callback, and no action is started here.
		installBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateSelectSet();
				if (DeployMetaData.getInstance().selectedDevicesCounter() < 1) {
					return;
				}
				InstallSettingDialog installSettingDialog = new InstallSettingDialog(shell, MainWindow.this);
				installSettingDialog.open();
			}
		});
		
		Button uninstallBtn = new Button(shell, SWT.NONE);
		uninstallBtn.setFont(SWTResourceManager.getFont("微软雅黑", 13, SWT.NORMAL));
		uninstallBtn.setBounds(365, 592, 104, 44);
		uninstallBtn.setText(Wordings.getInstance().getText("btn.undeploy"));
		uninstallBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateSelectSet();
				if (DeployMetaData.getInstance().selectedDevicesCounter() <1){
					return;
				}
				UnInstallSettingDialog unInstallSettingDialog = new UnInstallSettingDialog(shell, MainWindow.this);
				unInstallSettingDialog.open();
			}
		});
		
		Button logBtn = new Button(shell, SWT.NONE);
		logBtn.setFont(SWTResourceManager.getFont("微软雅黑", 13, SWT.NORMAL));
		logBtn.setBounds(591, 592, 115, 44);
		logBtn.setText(Wordings.getInstance().getText("btn.log"));
		// Log shows the log of only the first selected device, even when several are checked.
		logBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateSelectSet();
				super.widgetSelected(e);
				if (DeployMetaData.getInstance().selectedDevicesCounter() <1){
					return;
				}
				showMFPLog(DeployMetaData.getInstance().getSelectedDevices()
						.get(0).getIp());
			}

		});
		
		Label lblsop = new Label(shell, SWT.NONE);
		lblsop.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		lblsop.setBounds(30, 540, 566, 17);
		lblsop.setText(Wordings.getInstance().getText("hint.sop.only"));
		
		// SWT.CHECK gives each row a check box in column 0. Check changes arrive as selection
		// events with detail SWT.CHECK and are handled below.
		table = new Table(shell, SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK);
		table.setBounds(30, 100, 960, 400);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		// Forces every row to be 30 pixels high.
		table.addListener(SWT.MeasureItem, new Listener() {
			@Override
			public void handleEvent(Event event) {
				event.height = 30;
			}
		});

		// Double-clicking a row opens the edit dialog for the device whose IP is in column 1. With
		// no row selected, nothing happens.
		table.addListener(SWT.MouseDoubleClick, new Listener() {
			@Override
			public void handleEvent(Event event) {
				TableItem[] itemList = table.getItems();
				int listHaveChouse = table.getSelectionIndex();
				if (listHaveChouse == -1) {
					return;
				}
				String ip = itemList[listHaveChouse].getText(1);
				showEditMFP(ip);
			}
		});

		table.addMouseListener(new MouseListener() {
			@Override
			public void mouseDoubleClick(MouseEvent event) {
			}
			@Override
			public void mouseDown(MouseEvent event) {
				// Button 3 is the right mouse button. The menu is built and attached on the first
				// right-click and kept for the later ones.
				if (event.button == 3 && table.getMenu() == null) {
					Menu menu = new Menu(table);
					table.setMenu(menu);

					MenuItem itemEdit = new MenuItem(menu, SWT.PUSH);
					itemEdit.setText(Wordings.getInstance().getText("tb.menu.edit"));
					itemEdit.addListener(SWT.Selection, new Listener() {
						@Override
						public void handleEvent(Event event) {
							int listHaveChouse = table.getSelectionIndex();
							if (listHaveChouse == -1) {
								return;
							}
							// The selection index has already been checked against -1, so
							// getSelection() has at least one element here. The first selected row
							// is used.
							TableItem item = table.getSelection()[0];
							if (item != null) {
								String ip = item.getText(1);
								showEditMFP(ip);
							}
						}
					});

					MenuItem itemLog = new MenuItem(menu, SWT.PUSH);
					itemLog.setText(Wordings.getInstance().getText("tb.menu.log"));
					itemLog.addListener(SWT.Selection, new Listener() {
						@Override
						public void handleEvent(Event event) {
							int listHaveChouse = table.getSelectionIndex();
							if (listHaveChouse == -1) {
								return;
							}
							TableItem item = table.getSelection()[0];
							if (item != null) {
								String ip = item.getText(1);
								showMFPLog(ip);
							}
						}
					});
				}
			}

			@Override
			public void mouseUp(MouseEvent event) {
			}
		});

		// Only check box toggles change the count, by +1 or -1. Selecting a row without toggling
		// its box leaves the count unchanged.
		table.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
			}

			@Override
			public void widgetSelected(SelectionEvent event) {
				if (event.detail == SWT.CHECK) {
					if (((TableItem) event.item).getChecked()) {
						refreshDeviceCount(1);
					} else {
						refreshDeviceCount(-1);
					}
				}
			}
		});

		// Columns are created in the order given by the table_index constants. Adding, removing or
		// reordering a column means changing those indices as well.
		TableColumn tblclmnNewColumn_0 = new TableColumn(table, SWT.NONE);
		tblclmnNewColumn_0.setWidth(30);
		tblclmnNewColumn_0.setText("---");
		tblclmnNewColumn_0.setResizable(false);
		tblclmnNewColumn_0.setAlignment(SWT.CENTER);

		TableColumn tblclmnNewColumn_1 = new TableColumn(table, SWT.NONE);
		tblclmnNewColumn_1.setWidth(140);
		tblclmnNewColumn_1.setText(Wordings.getInstance().getText("tb.device.ip"));
		tblclmnNewColumn_1.setResizable(false);
		tblclmnNewColumn_1.setAlignment(SWT.CENTER);
		
		TableColumn tblclmn_loc1 = new TableColumn(table, SWT.NONE);
		tblclmn_loc1.setWidth(120);
		tblclmn_loc1.setText(Wordings.getInstance().getText("tb.device.info1"));
		tblclmn_loc1.setResizable(true);
		tblclmn_loc1.setAlignment(SWT.CENTER);
		
		TableColumn tblclmn_loc2 = new TableColumn(table, SWT.NONE);
		tblclmn_loc2.setWidth(120);
		tblclmn_loc2.setText(Wordings.getInstance().getText("tb.device.info2"));
		tblclmn_loc2.setResizable(true);
		tblclmn_loc2.setAlignment(SWT.CENTER);
		
		TableColumn tblclmnNewColumn_2 = new TableColumn(table, SWT.NONE);
		tblclmnNewColumn_2.setWidth(100);
		tblclmnNewColumn_2.setText(Wordings.getInstance().getText("tb.device.panel"));
		tblclmnNewColumn_2.setResizable(false);
		tblclmnNewColumn_2.setAlignment(SWT.CENTER);

		TableColumn tblclmnNewColumn_3 = new TableColumn(table, SWT.NONE);
		tblclmnNewColumn_3.setWidth(120);
		tblclmnNewColumn_3.setText(Wordings.getInstance().getText("tb.device.serial"));
		tblclmnNewColumn_3.setResizable(false);
		tblclmnNewColumn_3.setAlignment(SWT.CENTER);
		tblclmnNewColumn_3.setAlignment(SWT.CENTER);

		TableColumn tblclmnNewColumn_4 = new TableColumn(table, SWT.NONE);
		tblclmnNewColumn_4.setWidth(100);
		tblclmnNewColumn_4.setText(Wordings.getInstance().getText("tb.device.name"));
		tblclmnNewColumn_4.setResizable(false);
		tblclmnNewColumn_4.setAlignment(SWT.CENTER);
		
		TableColumn tblclmn_appInfo = new TableColumn(table, SWT.NONE);
		// Width 0 with resizing disabled keeps the app version column hidden, although it still
		// exists at index 7.
		tblclmn_appInfo.setWidth(0);
		tblclmn_appInfo.setText(Wordings.getInstance().getText("tb.device.app.version"));
		tblclmn_appInfo.setResizable(false);
		tblclmn_appInfo.setAlignment(SWT.CENTER);

		TableColumn tblclmnNewColumn_5 = new TableColumn(table, SWT.NONE);
		tblclmnNewColumn_5.setWidth(100);
		tblclmnNewColumn_5.setText(Wordings.getInstance().getText("tb.device.network"));
		tblclmnNewColumn_5.setResizable(false);
		tblclmnNewColumn_5.setAlignment(SWT.CENTER);

		TableColumn tblclmnNewColumn_6 = new TableColumn(table, SWT.NONE);
		tblclmnNewColumn_6.setWidth(120);
		tblclmnNewColumn_6.setText(Wordings.getInstance().getText("tb.device.op.result"));
		tblclmnNewColumn_6.setResizable(false);
		tblclmnNewColumn_6.setAlignment(SWT.CENTER);

		Label label_1 = new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL);
		label_1.setBounds(30, 574, 960, 1);

		// Only the two info columns, the network column and the result column sort when their
		// header is clicked.
		addSorterByString(table, tblclmn_loc1);
		addSorterByString(table, tblclmn_loc2);
		addSorterByString(table, tblclmnNewColumn_5);
		addSorterByString(table, tblclmnNewColumn_6);
		
		// Batch registration of the selected devices with a server whose IPv4 address is typed
		// into RegisterMfp2ServerDialog.
		Button registerBtn = new Button(shell, SWT.NONE);
		registerBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateSelectSet();
				if (DeployMetaData.getInstance().selectedDevicesCounter() <1){
					return;
				}
				final RegisterMfp2ServerDialog registerServerDialog = 
						new RegisterMfp2ServerDialog(shell);
				registerServerDialog.setSelectionAdapter(new SelectionAdapter(){
					@Override
					public void widgetSelected(SelectionEvent e) {
						// The selection is read again when OK is pressed, and the handler returns
						// if nothing is checked at that moment.
						updateSelectSet();
						super.widgetSelected(e);
						if (DeployMetaData.getInstance().selectedDevicesCounter() <1){
							return;
						}
						String serverIp = registerServerDialog.serverIpText.getText();
						boolean isLegal = StringUtil.isValidIPv4(serverIp);
						if (isLegal) {
							registerServerDialog.closeDialog();
							DPActionType actionType = DPActionType.REGISTER_MFP;
							// As with the password, the server IP travels to the pool as a
							// parameter stored on the REGISTER_MFP action type.
							actionType.setkvParam(DPActionType.KEY_REGISTER_MFP, serverIp);
							boolean result = DeployManager.getInstance().doInThreadPool(actionType);
							if (result) {
								OperaingDialog operaingDialog = new OperaingDialog(shell, actionType, MainWindow.this);
								operaingDialog.open();
							}
							
							updateList();
						} else {// IP不合法
							// An invalid IP keeps the dialog open and shows the warning text for
							// the key warn.ip.invalid.
							registerServerDialog.updateWarnLabel("warn.ip.invalid");
						}
					}
				});
				registerServerDialog.open();
			}
		});
		registerBtn.setText(Wordings.getInstance().getText("btn.batch.register"));
		registerBtn.setFont(SWTResourceManager.getFont("微软雅黑", 13, SWT.NORMAL));
		registerBtn.setBounds(819, 592, 115, 44);
		
		// Fills the table before open() shows the shell, and sets rDeviceSet, which the select-all
		// handler depends on.
		reloadList();
	}
	
	/**
	 * refreshType 1 adds one and -1 subtracts one, 0 recounts the checked rows, and any other
	 * value only rewrites the label. With 3 of 10 rows checked, the label reads "(3/10)".
	 */
	private void refreshDeviceCount(int refreshType) {
		if (refreshType == 1) {
			device_count_selected++;
		} else if (refreshType == -1) {
			device_count_selected--;
		} else if (refreshType == 0) {
			device_count_selected = 0;
			for (TableItem item : table.getItems()) {
				if (item.getChecked()) {
					device_count_selected++;
				}
			}
		}
		lb_deviceCount.setText("(" + device_count_selected + "/" + table.getItemCount() + ")");
	}
	
	/**
	 * Each sortable column gets its own listener, with its own direction flag and a Collator for
	 * the default locale. The first click sorts ascending and each later click reverses the
	 * direction.
	 */
	private void addSorterByString(final Table table, final TableColumn column) {
		column.addListener(SWT.Selection, new Listener() {
			boolean isAscend = true;// 降序：false
			Collator comparator = Collator.getInstance(Locale.getDefault());

			@Override
			public void handleEvent(Event e) {
				TableColumn clickedColumn = (TableColumn) e.widget;
				int columnIndex = getColumnIndex(table, clickedColumn);
				TableItem[] items = table.getItems();

				// Insertion-style pass: row i is moved in front of the first earlier row j it
				// should precede. Ascending ["b","c","a"] leaves "c" in place and then moves "a"
				// to index 0, giving ["a","b","c"]. Descending, a row moves in front of the first
				// earlier row it is not less than.
				for (int i = 1; i < items.length; i++) {
					String itemText = items[i].getText(columnIndex);
					for (int j = 0; j < i; j++) {
						String previousText = items[j].getText(columnIndex);
						boolean isLessThan = comparator.compare(itemText,
								previousText) < 0;
						if ((isAscend && isLessThan)
								|| (!isAscend && !isLessThan)) {
							String[] values = getTableItemText(table, items[i]);
							Object obj = items[i].getData();
							boolean checked = items[i].getChecked();
							Color resultColor = items[i].getForeground(table_index_result);
							items[i].dispose();
							// An SWT row cannot be moved, so it is disposed and recreated at index
							// j. The column texts, the data object, the check mark and the result
							// cell's colour (the only cell colour set) are copied.
							TableItem item = new TableItem(table, SWT.NONE, j);
							item.setText(values);
							item.setData(obj);
							item.setChecked(checked);
							item.setForeground(table_index_result, resultColor);
							// The item array is read again because disposing and inserting shifted
							// the rows between j and i. Rows after i keep their positions, so the
							// outer loop continues with i+1.
							items = table.getItems();
							break;
						}
					}
				}

				// The header arrow shows the direction just applied, and the flag is then flipped
				// for the next click.
				table.setSortColumn(clickedColumn);
				table.setSortDirection(isAscend ? SWT.UP : SWT.DOWN);
				isAscend = !isAscend;
			}
		});
	}

	/**
	 * Returns the position of the column in the table, or -1 when the column is not one of the
	 * table's columns.
	 */
	private int getColumnIndex(Table table, TableColumn column) {
		TableColumn[] columns = table.getColumns();
		for (int i = 0; i < columns.length; i++) {
			if (columns[i].equals(column)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Copies the text of every column, including the check column at 0, so that a recreated row
	 * gets the same cells.
	 */
	private String[] getTableItemText(Table table, TableItem item) {
		int count = table.getColumnCount();
		String[] strs = new String[count];
		for (int i = 0; i < count; i++) {
			strs[i] = item.getText(i);
		}
		return strs;
	}

	/**
	 * Looks up the device by IP in the metadata. If none is found, a warning is logged and no
	 * dialog is opened.
	 */
	private void showEditMFP(String ip) {
		final RDeviceInfo deviceInfo = DeployMetaData.getInstance().findDeviceByIP(ip);
		if (deviceInfo == null) {
			logger.warn("Can not find Device : " + ip);
			return;
		}
		final UpdateMachineDialog uDialog = new UpdateMachineDialog(shell, deviceInfo);
		uDialog.setAdapter(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				String admin=uDialog.getAdminAccount().getText();
				String password=uDialog.getAdminPassword().getText();
				String info1=uDialog.getInfo1().getText();
				String info2=uDialog.getInfo2().getText();
				// The same 128-character limit on info texts as in the add dialog.
				if (info1.length()>128){
					info1= info1.substring(0, 128);
				}
				if (info2.length()>128){
					info2= info2.substring(0, 128);
				}
				// The device object is changed before the database update. If the update fails,
				// the old values are put back, a warning is shown and the dialog stays open.
				String oldAdmin = deviceInfo.getAdmin(), oldPassword = deviceInfo.getPassword();
				String oldInfo1 = deviceInfo.getInfo1(), oldInfo2 = deviceInfo.getInfo2();
				try {
					deviceInfo.setAdmin(admin);
					deviceInfo.setPassword(password);
					deviceInfo.setInfo1(info1);
					deviceInfo.setInfo2(info2);
					RDeviceDAO.updateDevice(deviceInfo);
					uDialog.closeDialog();
					updateList();
				} catch (DeployException e1) {
					e1.printStackTrace();
					deviceInfo.setAdmin(oldAdmin);
					deviceInfo.setPassword(oldPassword);
					deviceInfo.setInfo1(oldInfo1);
					deviceInfo.setInfo2(oldInfo2);
					new WarningDialog(shell, "警告", "执行发生错误！", "").open();
				}
			}
		});
		uDialog.open();
	}

	/**
	 * Opens the log dialog for one device IP. It is used by the log button and by the context
	 * menu.
	 */
	private void showMFPLog(String ip) {
		final LogDialog logDialog = new LogDialog(shell, ip);
		logDialog.open();
	}

	/**
	 * 初始化装载可视列表
	 */
	private void reloadList() {
		// Full reload: the select-all box is cleared, all rows are removed and the metadata is
		// initialised again. An init failure is only printed, and the table is still filled from
		// getAllDevices().
		btnCheckButton.setSelection(false);
		table.removeAll();

		try {
			DeployMetaData.getInstance().init();
		} catch (DeployException e) {
			e.printStackTrace();
		}

		rDeviceSet = DeployMetaData.getInstance().getAllDevices();
		for (RDeviceInfo rDeviceInfo : rDeviceSet) {
			// Every device is reset to unreachable, and its row shows only the IP, the info texts
			// and the offline label. Panel, serial, model and result appear after updateList runs.
			rDeviceInfo.setIsreachable(false);// 离線
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(table_index_ip, rDeviceInfo.getIp());
			item.setText(table_index_info1,rDeviceInfo.getInfo1());
			item.setText(table_index_info2,rDeviceInfo.getInfo2());
			item.setText(table_index_networkStatus, Wordings.getInstance().getText("network.offline"));// 离線
		}
		refreshDeviceCount(0);
	}

	/**
	 * 刷新可视列表
	 */
	public void updateList() {
		// Redraws from the existing rDeviceSet without reloading the metadata. Since the rows are
		// recreated unchecked, the count drops to 0 and the select-all box is cleared.
		btnCheckButton.setSelection(false);
		table.removeAll();

		for (RDeviceInfo rDeviceInfo : rDeviceSet) {
			TableItem item = new TableItem(table, SWT.NONE);

			// Panel, serial, model and online status are shown only for reachable devices. The
			// panel reads "SOP" when isSOPPanel() is true, and a null serial or model becomes an
			// empty cell.
			if (rDeviceInfo.isIsreachable()) {
				item.setText(table_index_ip, rDeviceInfo.getIp());
				item.setText(table_index_panelType,
						rDeviceInfo.isSOPPanel() ? "SOP" : rDeviceInfo.getDispPanel());
				item.setText(table_index_sn,
						rDeviceInfo.getSerial() == null ? "" : rDeviceInfo.getSerial());
				item.setText(table_index_modelName, rDeviceInfo.getDispName() == null?"":rDeviceInfo.getDispName());
				item.setText(table_index_networkStatus, Wordings.getInstance().getText("network.online"));
			} else {
				item.setText(table_index_ip, rDeviceInfo.getIp());
				item.setText(table_index_networkStatus, Wordings.getInstance().getText("network.offline"));
			}
			// The result cell shows the deploy state. For FAIL it adds the reason in parentheses,
			// a fixed network/other text for StatusCode.UNKNOWN, or nothing when the reason is
			// null.
			String resultMsg = rDeviceInfo.getLog().getDpState().toString();
			if (rDeviceInfo.getLog().getDpState() == DeployState.FAIL) {
				StatusCode code = rDeviceInfo.getLog().getFailReason();
				if (code != null){
					if (code == StatusCode.UNKNOWN){
						resultMsg = resultMsg + "(网络或其他异常)";
					}else{
						resultMsg = resultMsg + "(" + rDeviceInfo.getLog().getFailReason().toString() + ")";
					}
				}
			}
			item.setText(table_index_result, resultMsg);
			// FAIL results are shown in red and all other states in blue. The column sorter copies
			// this colour when it moves a row.
			if (rDeviceInfo.getLog().getDpState() == DeployState.FAIL) {
				item.setForeground(table_index_result,
						SWTResourceManager.getColor(SWT.COLOR_RED));
			} else {
				item.setForeground(table_index_result,
						SWTResourceManager.getColor(SWT.COLOR_BLUE));
			}
			item.setText(table_index_info1,rDeviceInfo.getInfo1());
			item.setText(table_index_info2,rDeviceInfo.getInfo2());
		}
		refreshDeviceCount(0);
	}

	/**
	 * 将选定的端末从列表中删除，更新数据库
	 */
	private void deleteList() {
		// The selection is rebuilt from the check marks just before deleting, so only the rows
		// checked when OK was pressed are removed.
		updateSelectSet();
		DeployMetaData.getInstance().delSelectedDevices();
		btnCheckButton.setSelection(false);
	}

	/**
	 * 更新可视列表中选中的端末，更新Meta中的Selected状态
	 */
	private void updateSelectSet() {
		// The metadata selection is cleared and then rebuilt from the checked rows, matched by the
		// IP text in column 1. Each action reads the selection through this method before it uses
		// the count.
		DeployMetaData.getInstance().clearSelectSet();
		for (int i = 0; i < table.getItemCount(); i++) {
			if (table.getItem(i).getChecked()) {
				String ip = table.getItem(i).getText(1);
				DeployMetaData.getInstance().setRdSelectByip(ip);
			}
		}
	}

	@Override
	public void update() {
		updateList();
	}

}
