/*
 * Builds and runs a modal dialog where the user picks a folder of zip install packages and chooses
 * which configuration steps to apply, then confirms and starts a batch deployment over the
 * selected devices. Choosing a folder replaces the install list in the shared DeployMetaData,
 * rebuilds the table from it and records whether any package was accepted. The server IP list is
 * edited in a separate dialog, stored in DeployMetaData and mirrored into a read-only combo. The
 * install button checks the two check boxes, the package list and the IP list in turn. It then
 * picks DEPLOY, INSTALL or CONFIG with an estimated time and asks for confirmation. If the thread
 * pool accepts the action, an operating dialog opens with the window callback.
 */
package cn.com.brabefen.deploy.ui;

import cn.com.brabefen.deploy.lib.action.DPActionParam;
import cn.com.brabefen.deploy.lib.action.DPActionType;
import cn.com.brabefen.deploy.lib.control.DeployManager;
import cn.com.brabefen.deploy.lib.control.DeployMetaData;
import cn.com.brabefen.deploy.lib.model.InstallTarget;
import cn.com.brabefen.deploy.lib.util.DPConstant;
import cn.com.brabefen.deploy.lib.util.StringUtil;
import cn.com.brabefen.deploy.ui.localize.Wordings;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.wb.swt.SWTResourceManager;

public class InstallSettingDialog extends Dialog {
	protected Object result;
	protected Shell shell;
	/**
	 * Whether the last chosen folder yields at least one install target, as the list shows; the
	 * install button checks it before an install is allowed.
	 */
	private boolean isAppPackageValid;
	private Table table;
	/**
	 * Static, so every instance of this dialog in the JVM shares it, and a later dialog starts its
	 * folder chooser in the last folder picked.
	 */
	private static String saveDirPath = null;
	private Combo combo_serverIP;
	private Label lblInstallDesp;
	private Label lblConfDesp;

	private Button btnInstallEnable;

	private Button btnConfEnable;

	private Button btnNormalInstall;

	private Button btnOverwriteInstall;

	private Button btn_javaHeap;

	private Button btn_spSetting;

	private Button btn_upSetting;

	private IWindowCallback callback;

	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 * @param callback
	 */
	public InstallSettingDialog(Shell parent, IWindowCallback callback) {
		// Application-modal, so other windows of the application take no input while this dialog
		// is open.
		super(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		this.callback = callback;
	}

	/**
	 * Open the dialog.
	 * 
	 * @return the result
	 */
	public Object open() {
		// The widgets must exist before the loop starts; the loop only ends once the install flow
		// disposes the shell, and open() then returns result.
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		shell = new Shell(getParent(), getStyle());
		shell.setSize(792, 550);
		Composite composite = new Composite(shell, SWT.NONE);
		composite.setBackground(SWTResourceManager.getColor(SWT.COLOR_LIST_SELECTION));
		composite.setBounds(0, 0, 789, 64);

		// Centers the dialog on the display's client area using the size set above, so setSize
		// must run first; for a 1920-pixel-wide area the x position is 960 - 396 = 564.
		shell.setLocation(Display.getCurrent().getClientArea().width / 2 - shell.getShell().getSize().x / 2,
				Display.getCurrent().getClientArea().height / 2 - shell.getSize().y / 2);
		shell.setBackgroundMode(SWT.INHERIT_DEFAULT);

		Label label = new Label(composite, SWT.NONE);
		label.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		label.setText(Wordings.getInstance().getText("lable.installsetting"));
		label.setFont(SWTResourceManager.getFont("微软雅黑", 16, SWT.NORMAL));
		label.setBounds(330, 20, 126, 28);

		btnInstallEnable = new Button(shell, SWT.CHECK);
		btnInstallEnable.setSelection(true);
		btnInstallEnable.setBounds(90, 110, 15, 15);
		// Only toggles the warning shown when the install step is switched off; the install button
		// reads the check box state itself.
		btnInstallEnable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean installEnable = btnInstallEnable.getSelection();
				if (installEnable) {
					lblInstallDesp.setVisible(false);
				} else {
					lblInstallDesp.setVisible(true);
				}
			}
		});

		lblInstallDesp = new Label(shell, SWT.NONE);
		lblInstallDesp.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		lblInstallDesp.setBounds(85, 141, 248, 17);
		lblInstallDesp.setText(Wordings.getInstance().getText("label.warn.disable.install"));
		lblInstallDesp.setVisible(false);

		Label label_1 = new Label(shell, SWT.NONE);
		label_1.setText(Wordings.getInstance().getText("lable.install.app"));
		label_1.setFont(SWTResourceManager.getFont("微软雅黑", 15, SWT.NORMAL));
		label_1.setBounds(120, 102, 130, 32);

		Button button_dir = new Button(shell, SWT.NONE);
		button_dir.setBounds(260, 102, 32, 32);
		button_dir.setImage(SWTResourceManager.getImage("resource/image/文件夹.png"));
		button_dir.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(shell);
				dialog.setText(Wordings.getInstance().getText("lable.chose.app.dir"));
				// 默认选择上次打开的目录
				if (null != saveDirPath) {
					File saveDir = new File(saveDirPath);
					// A remembered folder that has since been removed or replaced by a file is
					// ignored, and the chooser opens at its default location.
					if (saveDir.exists() && saveDir.isDirectory()) {
						dialog.setFilterPath(saveDirPath);
					}
				}

				String dirPath = dialog.open();
				// A cancelled chooser returns null; the previous folder, list and validity flag
				// are then left unchanged.
				if (null == dirPath || dirPath.isEmpty()) {
					return;
				}
				// 保存查找的dir
				saveDirPath = dirPath;
				// 只取zip文件
				File[] files = new File(dirPath).listFiles(new FileFilter() {
					public boolean accept(File pathname) {
						// Upper-casing the name makes the match case-insensitive, so "a.zip" and
						// "B.Zip" are both kept.
						if (pathname.getName().toUpperCase().endsWith(".ZIP")) {
							return true;
						}
						return false;
					}
				});
				// The previous list is cleared before parsing, so choosing a folder replaces the
				// install list rather than adding to it.
				DeployMetaData.getInstance().clearInstalls();
				// /加入到install的Model
				for (File file : files == null ? new File[0] : files) {
					try {
						// A zip whose InstallTarget constructor throws is skipped without notice,
						// so it never appears in the table and does not count toward validity.
						InstallTarget installTarget = new InstallTarget(file.getPath());
						DeployMetaData.getInstance().addInstall(installTarget);
					} catch (Exception ex) {
						//容错处理，不处理异常信息
					}
				}
				// 刷新当前的table
				table.removeAll();
				TableItem item = null;
				// The table is rebuilt from the shared model rather than from the file array, so
				// only packages that parsed successfully are shown.
				ArrayList<InstallTarget> installs = DeployMetaData.getInstance().getInstalls();
				for (InstallTarget install : installs) {
					item = new TableItem(table, SWT.NONE);
					item.setText(0, install.getName());
					item.setText(1, install.getProductId());
					item.setText(2, install.getVersion());
				}
				// With three zips of which one parses, the flag becomes true; if none parse it is
				// false and the install step is refused later.
				isAppPackageValid = !installs.isEmpty();
			}

		});

		Label label_14 = new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL);
		label_14.setBounds(20, 166, 355, 1);

		table = new Table(shell, SWT.BORDER | SWT.FULL_SELECTION);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setBounds(20, 180, 355, 200);

		TableColumn tableColumn_0 = new TableColumn(table, SWT.CENTER);
		tableColumn_0.setWidth(150); // 设置表头的宽度
		tableColumn_0.setText(Wordings.getInstance().getText("tb.app.name")); // 设置表头的文字
		tableColumn_0.setResizable(false);

		TableColumn tableColumn_1 = new TableColumn(table, SWT.CENTER);
		tableColumn_1.setWidth(125); // 设置表头的宽度
		tableColumn_1.setText(Wordings.getInstance().getText("tb.app.pid")); // 设置表头的文字
		tableColumn_1.setResizable(false);

		TableColumn tableColumn_2 = new TableColumn(table, SWT.CENTER);
		tableColumn_2.setWidth(76); // 设置表头的宽度
		tableColumn_2.setText(Wordings.getInstance().getText("tb.app.version")); // 设置表头的文字
		tableColumn_2.setResizable(false);

		Label lblInstallMode = new Label(shell, SWT.NONE);
		lblInstallMode.setText(Wordings.getInstance().getText("lable.install.mode"));
		lblInstallMode.setBounds(22, 391, 50, 20);

		btnNormalInstall = new Button(shell, SWT.FLAT | SWT.RADIO);
		btnNormalInstall.setText(Wordings.getInstance().getText("lable.install.mode.normal"));
		btnNormalInstall.setSelection(true);
		btnNormalInstall.setBounds(100, 389, 100, 20);

		btnOverwriteInstall = new Button(shell, SWT.FLAT | SWT.RADIO);
		btnOverwriteInstall.setText(Wordings.getInstance().getText("lable.install.mode.overWrite"));
		btnOverwriteInstall.setBounds(215, 389, 100, 20);

		Label lblNewLabel = new Label(shell, SWT.NONE);
		lblNewLabel.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		lblNewLabel.setBounds(22, 415, 355, 15);
		lblNewLabel.setText(Wordings.getInstance().getText("lable.install.tip"));

		Label label_3 = new Label(shell, SWT.SEPARATOR);
		label_3.setBounds(395, 102, 1, 325);

		btnConfEnable = new Button(shell, SWT.CHECK);
		btnConfEnable.setSelection(true);
		btnConfEnable.setBounds(500, 110, 15, 15);
		// Only toggles the warning shown when the configuration step is switched off.
		btnConfEnable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean confEnable = btnConfEnable.getSelection();
				if (confEnable) {
					lblConfDesp.setVisible(false);
				} else {
					lblConfDesp.setVisible(true);
				}
			}
		});

		Label label_settings = new Label(shell, SWT.NONE);
		label_settings.setText(Wordings.getInstance().getText("lable.setting.project"));
		label_settings.setFont(SWTResourceManager.getFont("微软雅黑", 15, SWT.NORMAL));
		label_settings.setBounds(530, 102, 150, 32);

		lblConfDesp = new Label(shell, SWT.NONE);
		lblConfDesp.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		lblConfDesp.setBounds(490, 141, 248, 17);
		lblConfDesp.setText(Wordings.getInstance().getText("label.warn.disable.conf"));
		lblConfDesp.setVisible(false);

		Label label_15 = new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL);
		label_15.setBounds(415, 166, 355, 1);

		Label label_serverIP = new Label(shell, SWT.NONE);
		label_serverIP.setText(Wordings.getInstance().getText("lable.server.whitelist"));
		label_serverIP.setBounds(462, 202, 82, 17);

		combo_serverIP = new Combo(shell, SWT.READ_ONLY);
		combo_serverIP.setBounds(560, 198, 125, 17);
		// Fills the combo from the stored IP list as soon as it exists.
		updateServerIPCombo();

		final Button Btn_severIP = new Button(shell, SWT.NONE);
		Btn_severIP.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null argument leaves the IP dialog's own button text in place.
				showServerIPConf(null);
			}
		});
		Btn_severIP.setText(">");
		Btn_severIP.setBounds(692, 196, 18, 29);

		Label label_javaHeap = new Label(shell, SWT.NONE);
		label_javaHeap.setText("JAVA环境设置");
		label_javaHeap.setBounds(462, 255, 100, 17);

		btn_javaHeap = new Button(shell, SWT.CHECK);
		btn_javaHeap.setSelection(true);
		btn_javaHeap.setBounds(695, 245, 18, 29);

		Label label_spSetting = new Label(shell, SWT.NONE);
		label_spSetting.setText("打印机参数设置");
		label_spSetting.setBounds(462, 306, 100, 17);

		btn_spSetting = new Button(shell, SWT.CHECK);
		// These two boxes are disabled but selected, so within this file their values passed into
		// DPActionParam stay true.
		btn_spSetting.setEnabled(false);
		btn_spSetting.setSelection(true);
		btn_spSetting.setBounds(695, 298, 18, 29);

		Label label_upSetting = new Label(shell, SWT.NONE);
		label_upSetting.setText("用户参数设置");
		label_upSetting.setBounds(462, 362, 100, 17);

		btn_upSetting = new Button(shell, SWT.CHECK);
		btn_upSetting.setEnabled(false);
		btn_upSetting.setSelection(true);
		btn_upSetting.setBounds(695, 354, 18, 29);

		Button button_intall = new Button(shell, SWT.NONE);
		button_intall.setText(Wordings.getInstance().getText("btn.text.install"));
		button_intall.setBounds(285, 443, 191, 44);
		button_intall.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				boolean needInstallApp = btnInstallEnable.getSelection();
				boolean needConfigMFP = btnConfEnable.getSelection();
				// 都无需进行操作的情况，直接返回
				if (!needInstallApp && !needConfigMFP) {
					return;
				}

				// 需要安装，但是install文件都不合法的情况
				else if (needInstallApp && !isAppPackageValid) {
					// 弹出警告
					WarningDialog warningDialog = new WarningDialog(shell,
							Wordings.getInstance().getText("lable.warning"), "",
							Wordings.getInstance().getText("warn.app.conf"), false);
					warningDialog.open();
					return;
				}
				//需要进行配置，先确认ip地址
				else if (needConfigMFP) {
					// Opens the IP dialog with its button relabelled; the list is then read back
					// from DeployMetaData, so a list saved earlier also passes. An install-only
					// run skips this branch entirely.
					showServerIPConf("btn.confirm");
					//仍然处于不合法状态，也不允许进行切换
					if (!StringUtil.isValidIPv4List(DeployMetaData.getInstance().getServerIPList())) {
						// 弹出警告
						WarningDialog warningDialog = new WarningDialog(shell,
								Wordings.getInstance().getText("lable.warning"), "",
								Wordings.getInstance().getText("warn.ip.invalid"), false);
						warningDialog.open();
						return;
					}
				}
				// The radio pair is read through the normal button alone: false means overwrite
				// install was chosen.
				DPActionParam daParam = new DPActionParam().setNormalInstall(btnNormalInstall.getSelection())
						.setJvmConf(btn_javaHeap.getSelection()).setSPConf(btn_spSetting.getSelection())
						.setUPConf(btn_upSetting.getSelection());
				// 确认是否开始
				DPActionType daType = null;
				String informMsg = "";
				String estimatedTimeMsg = "";
				// 估算的等待的时间
				int numOfBatch = (DeployMetaData.getInstance().selectedDevicesCounter() - 1) / DPConstant.POOL_CORE_SIZE + 1;

				informMsg = Wordings.getInstance().getText("lable.are.you.want")
						+ DeployMetaData.getInstance().selectedDevicesCounter();
				if (needInstallApp && needConfigMFP) {
					daType = DPActionType.DEPLOY;
					informMsg += Wordings.getInstance().getText("lable.machines.deploy");
					estimatedTimeMsg = Wordings.getInstance().getText("tip.pre.time")
							+ (numOfBatch * 25) + Wordings.getInstance().getText("tip.unit.time");
				} else if (needInstallApp) {
					daType = DPActionType.INSTALL;
					informMsg += Wordings.getInstance().getText("lable.machines.install");
					estimatedTimeMsg = Wordings.getInstance().getText("tip.pre.time")
							+ (numOfBatch * 20) + Wordings.getInstance().getText("tip.unit.time");
				} else if (needConfigMFP) {
					daType = DPActionType.CONFIG;
					informMsg += Wordings.getInstance().getText("lable.machines.config");
					estimatedTimeMsg = Wordings.getInstance().getText("tip.pre.time") + (numOfBatch * 5)
							+ Wordings.getInstance().getText("tip.unit.time");
				} else {
					return;
				}
				// The parameters are attached to the chosen action type before that type is handed
				// to the thread pool.
				daType.setActionParam(daParam);

				ConfirmDialog wDialog = new ConfirmDialog(shell);
				wDialog.settitle_info(Wordings.getInstance().getText("lable.install.confim.title"));
				wDialog.setText_info_1(informMsg);
				wDialog.setText_info_2(estimatedTimeMsg);

				// The anonymous listener can only capture an effectively final variable, and
				// daType is reassigned above.
				final DPActionType daType_final = daType;
				wDialog.setOkSelectionAdapter(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						wDialog.closeDialog();
						// The operating dialog opens only when the pool reports that it accepted
						// the action; otherwise the click just closes the confirmation.
						boolean result = DeployManager.getInstance().doInThreadPool(daType_final);
						if (result) {
							OperaingDialog operaingDialog = new OperaingDialog(shell, daType_final, callback);
							operaingDialog.open();
							return;
						}
					}
				});
				wDialog.open();
				// Once the confirmation dialog's open returns, this shell is disposed, which ends
				// the loop in open().
				shell.dispose();
			}
		});
	}

	/**
	 * 根据情况设置server ip 设置项(是否用户在同一个windows中点击)
	 * @param btnTextId 
	 */
	private void showServerIPConf(String btnTextId) {
		// The save listener below checks and stores the IP list, and closes this dialog only when
		// every entry is valid.
		SettingPrintServerIPDialog sIpDialog = new SettingPrintServerIPDialog(shell);
		if (null != btnTextId) {
			sIpDialog.setBtnText(btnTextId);
		}
		sIpDialog.setSelectionAdapter(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				String str = sIpDialog.serverIpText.getText().trim();
				// Runs of semicolons count as one separator and trailing empty pieces are dropped,
				// so "a;;b;" gives "a" and "b"; a leading semicolon leaves an empty first piece
				// that the loop ignores.
				String[] ipArray = str.split(";+");
				List<String> ipList = new ArrayList<String>();
				// 解析ip List,至少输入一台机器
				for (int i = 0; i < ipArray.length; i++) {
					String s = ipArray[i];
					if (StringUtil.isValidIPv4(s)) {
						ipList.add(s);
					} else if (s.isEmpty()) {
						// 忽略掉
					} else {
						// The first invalid entry is shown after the warning text and nothing is
						// stored, so the user can correct it in place.
						sIpDialog.updateWarnLabel("warn.ip.invalid", ": " + s);
						return;
					}
				}
				if (ipList.isEmpty()) {
					sIpDialog.updateWarnLabel("warn.ip.invalid");
					return;
				}
				// 一次操作，默认最多支持256
				else if (ipList.size() > 256) {
					sIpDialog.updateWarnLabel("warn.ip.too.many");
					return;
				} else {
					// Clears any earlier warning before the list is stored.
					sIpDialog.updateWarnLabel(null);
				}
				// 设置改IP到DeployModel中
				DeployMetaData.getInstance().setServerIPList(ipList);
				// The combo is refreshed before the dialog closes so it shows the new first
				// address.
				updateServerIPCombo();
				sIpDialog.closeDialog();

			}
		});
		sIpDialog.open();
	}

	public void updateServerIPCombo() {
		ArrayList<String> items = DeployMetaData.getInstance().getServerIPList();
		if (items.isEmpty()) {
			combo_serverIP.setItems(new String[] { "0.0.0.0" });
		} else {
			combo_serverIP.setItems(items.toArray(new String[items.size()]));
		}
		combo_serverIP.select(0);
	}
}
