/*
 * Runs the deploy tool's main window as a single instance: it loads DeployMetaData, builds an SWT
 * shell with a device table, and runs the event loop until the shell closes. The table is rebuilt
 * from the device set held in DeployMetaData. Column 1 of each row holds the device IP, which is
 * the key used to map checked rows back to devices and to open the edit and log dialogs. The
 * refresh and reboot buttons copy the checked rows into the metadata selection and ask for
 * confirmation. They then start the action in DeployManager's thread pool, pass this window as the
 * callback to the progress dialog, and redraw the table through updateList.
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
import cn.com.brabefen.deploy.lib.util.PropertiesUtil;
import cn.com.brabefen.deploy.ui.localize.Wordings;

import java.awt.Toolkit;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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

public class ToolWindow implements IWindowCallback
{
	private static Log logger = LogFactory.getLog(ToolWindow.class);

	protected Shell shell;
	private Table table;
	/**
	 * Set only by reloadList. updateList and the select-all box walk it in TreeSet order, so it
	 * must be set before either runs; createContents does this by calling reloadList last.
	 */
	private TreeSet<RDeviceInfo> rDeviceSet;

	private Button btnCheckButton;
	/**
	 * Created eagerly when the class loads, and with the private constructor this is where
	 * instances come from. Widgets are built only later, when open calls createContents.
	 */
	private static ToolWindow window = new ToolWindow();

	private ToolWindow()
	{
	}

	static ToolWindow getInstance()
	{
		return window;
	}

	/**
	 * Launch the application.
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		// The version and build date are read from PropertiesUtil and only logged here.
		String version = PropertiesUtil.getProperty("version");
		String buildDate = PropertiesUtil.getProperty("buildDate");
		logger.info("----- DeployTool version: "+version +", build: " +buildDate +" -----");

		// An exception that escapes open, including one from widget creation, is printed and main
		// then returns.
		try {
			ToolWindow window = getInstance();
			window.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Open the window.
	 */
	public void open() {
		Display display = Display.getDefault();

		try
		{
			// Metadata must load before any widget is built. If it fails, the method returns
			// before createContents, so no window appears and main ends.
			DeployMetaData.getInstance().init();
		}
		catch (DeployException e)
		{
			e.printStackTrace();
			return;
		}

		createContents();
		shell.open();
		shell.layout();
		// Standard SWT loop: dispatch pending events, sleep while the queue is empty, and stop
		// once the shell is closed.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/**
	 * Create contents of the window.
	 */
	protected void createContents()
	{
		shell = new Shell(SWT.MIN);
		
		shell.setImage(SWTResourceManager.getImage("resource/image/tool.png"));
		shell.setSize(1024, 700);
		shell.setBackgroundMode(SWT.INHERIT_DEFAULT);
		String version = PropertiesUtil.getProperty("version");
		// The title gets " v" plus the version only when one is configured, so version 2.1 gives
		// the tool name followed by " v2.1"; otherwise the bare name is shown.
		if (version != null && !version.isEmpty())
		{
			version = " v" + version;
		}
		else
		{
			version = "";
		}
		shell.setText(Wordings.getInstance().getText("tool.ext") +version);
		int screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
		int screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height;
		int shellH = shell.getBounds().height;
		int shellW = shell.getBounds().width;
		// Only the values used for positioning are clamped to the screen, so the origin never goes
		// negative; the shell keeps its size. On a 1920x1080 screen the 1024x700 shell lands at
		// (448, 190), and on an 800x600 screen at (0, 0).
		if (shellH > screenHeight)
		{
			shellH = screenHeight;
		}
		if (shellW > screenWidth)
		{
			shellW = screenWidth;
		}
		shell.setLocation((screenWidth - shellW) / 2,
				(screenHeight - shellH) / 2);
		
		Composite composite = new Composite(shell, SWT.NONE);
		
		composite.setBackground(SWTResourceManager.getColor(SWT.COLOR_LIST_SELECTION));
		composite.setBounds(0, 0, 1018, 64);


		Label label = new Label(composite, SWT.NONE);
		
		label.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		label.setFont(SWTResourceManager.getFont("微软雅黑", 16, SWT.NORMAL));
		label.setBounds(400, 20, 126, 28);
		label.setText(Wordings.getInstance().getText("mainwin.name"));


		Button refBtn = new Button(composite, SWT.NONE);
		refBtn.setToolTipText(Wordings.getInstance().getText("btn.refresh"));
		refBtn.setImage(SWTResourceManager.getImage("resource/image/刷新.png"));
		refBtn.setBounds(682, 21, 32, 32);
		refBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				// The checked rows are copied into DeployMetaData before the count is read, so the
				// action works on what is ticked now and not on an older selection.
				updateSelectSet();
		
				// Nothing happens when no row is checked. Otherwise the estimate rounds the count
				// up to whole pool batches at 20 seconds each: with a pool core size of 3, 7
				// devices give ((7-1)/3+1)*20 = 60 seconds.
				if (DeployMetaData.getInstance().selectedDevicesCounter() < 1)
				{
					return;
				}

				// Estimated duration: 20 seconds per batch of 3 devices
				int time = ((DeployMetaData.getInstance().selectedDevicesCounter() - 1) / DPConstant.POOL_CORE_SIZE + 1) * 20;

				final ConfirmDialog cDialog = new ConfirmDialog(shell);
				cDialog.settitle_info(Wordings.getInstance().getText("title.obtain.info"));
				cDialog.setText_info_1("确定要对 " + DeployMetaData.getInstance().selectedDevicesCounter() +" 台机器，进行刷新操作吗？");
				String timeStr = Wordings.getInstance().getText("tip.pre.time") + time + Wordings.getInstance().getText("tip.unit.seconds");
				cDialog.setText_info_2(timeStr);
				cDialog.setOkSelectionAdapter(new SelectionAdapter()
				{
					@Override
					public void widgetSelected(SelectionEvent e)
					{
						super.widgetSelected(e);
						cDialog.closeDialog();
						// The return value of doInThreadPool decides whether the progress dialog
						// opens. The table is redrawn afterwards in either case.
						boolean result = DeployManager.getInstance().doInThreadPool(DPActionType.OBTAIN_INFO);
						if (result)
						{
							OperaingDialog operaingDialog = new OperaingDialog(shell, DPActionType.OBTAIN_INFO, ToolWindow.this);
							operaingDialog.open();
						}
						updateList();
						return;
					}
				});
				cDialog.open();

			}
		});


		Button rebootBtn = new Button(composite, SWT.NONE);
		rebootBtn.setToolTipText(Wordings.getInstance().getText("btn.reboot"));
		rebootBtn.setImage(SWTResourceManager.getImage("resource/image/power.png"));
		rebootBtn.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e) {
				// This follows the same flow as refresh but for REBOOT and with no time estimate;
				// an empty selection returns before any dialog appears.
				updateSelectSet();

				if (DeployMetaData.getInstance().selectedDevicesCounter() < 1)
				{
					return;
				}

				super.widgetSelected(e);
				final ConfirmDialog cDialog = new ConfirmDialog(shell);
				cDialog.setOkSelectionAdapter(new SelectionAdapter()
				{
					@Override
					public void widgetSelected(SelectionEvent e)
					{
						super.widgetSelected(e);
						cDialog.closeDialog();
						boolean result = DeployManager.getInstance().doInThreadPool(DPActionType.REBOOT);
						if (result)
						{
							OperaingDialog operaingDialog = new OperaingDialog(shell, DPActionType.REBOOT, ToolWindow.this);
							operaingDialog.open();
						}
						updateList();
						return;
					}
				});
				cDialog.setText_info_1("确定要对 " + DeployMetaData.getInstance().selectedDevicesCounter() +" 台机器，进行重启操作吗？");
				cDialog.settitle_info("确认重启");
				cDialog.open();
			}
		});
		rebootBtn.setBounds(886, 21, 32, 32);

		btnCheckButton = new Button(shell, SWT.CHECK);
		btnCheckButton.setBounds(125, 78, 61, 17);
		btnCheckButton.setText(Wordings.getInstance().getText("tb.btn.selectall"));
		btnCheckButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				super.widgetSelected(e);
				// Select-all sets both the row checkboxes and the selected flag of every loaded
				// device. The actions still read the checkboxes through updateSelectSet, so the
				// row checks are what decide the selection.
				boolean selectAll = btnCheckButton.getSelection();
				for (TableItem item : table.getItems())
				{
					item.setChecked(selectAll);
				}
				for (RDeviceInfo rInfo : rDeviceSet)
				{
					rInfo.setSelected(selectAll);
				}
			}
		});

		Label lblsop = new Label(shell, SWT.NONE);
		lblsop.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		lblsop.setBounds(120, 540, 566, 17);
		lblsop.setText(Wordings.getInstance().getText("hint.sop.only"));

		table = new Table(shell, SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION);
		table.setBounds(120, 100, 800, 400);

		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		table.addListener(SWT.MeasureItem, new Listener()
		{
			public void handleEvent(Event event)
			{
				// Every row is drawn 30 pixels high.
				event.height = 30;
			}
		});

		//双击编辑
		table.addListener(SWT.MouseDoubleClick, new Listener()
		{
			public void handleEvent(Event event)
			{
				TableItem[] itemList = table.getItems();
				int listHaveChouse = table.getSelectionIndex();
				// An index of -1 means no row is selected. Otherwise the IP in column 1 of that
				// row is the lookup key for the edit dialog.
				if (listHaveChouse == -1)
				{
					return;
				}
				String ip = itemList[listHaveChouse].getText(1);
				showEditMFP(ip);
			}
		});

		// 鼠标右击中加上编辑按钮
		table.addMouseListener(new MouseListener()
		{
			public void mouseDoubleClick(MouseEvent event)
			{
			}

			public void mouseDown(MouseEvent event)
			{
				// Button 3 is the right mouse button. The menu is built and attached to the
				// table on the first right click and kept for the later ones.
				if (event.button == 3 && table.getMenu() == null)
				{

					//鼠标右击中加上编辑按钮
					Menu menu = new Menu(table);
					table.setMenu(menu);
					MenuItem itemEdit = new MenuItem(menu, SWT.PUSH);
					itemEdit.setText(Wordings.getInstance().getText("tb.menu.edit"));
					itemEdit.addListener(SWT.Selection, new org.eclipse.swt.widgets.Listener()
					{
						public void handleEvent(Event event)
						{
							// Nothing happens when no row is selected; otherwise the IP in column
							// 1 of the first selected row picks the device to edit.
							int listHaveChouse = table.getSelectionIndex();
							if (listHaveChouse == -1)
							{

								return;
							}
							TableItem[] items = table.getSelection();
							TableItem item = items[0];
							if (item != null)
							{
								String ip = item.getText(1);
								showEditMFP(ip);
							}
						}
					});

					MenuItem itemLog = new MenuItem(menu, SWT.PUSH);
					itemLog.setText(Wordings.getInstance().getText("tb.menu.log"));
					itemLog.addListener(SWT.Selection, new org.eclipse.swt.widgets.Listener()
					{
						public void handleEvent(Event event)
						{
							// This works the same way as the edit item but opens the log dialog
							// for that IP.
							int listHaveChouse = table.getSelectionIndex();
							if (listHaveChouse == -1)
							{
								return;
							}
							TableItem[] items = table.getSelection();
							TableItem item = items[0];
							if (item != null)
							{
								String ip = item.getText(1);
								showMFPLog(ip);
							}
						}
					});
				}

			}

			public void mouseUp(MouseEvent event)
			{
			}
		});

		// Column 0 holds no text and sits under the row checkbox. Columns 1 to 6 must match the
		// indices written by reloadList and updateList: IP, panel, serial, name, network state and
		// operation result.
		TableColumn tblclmnNewColumn_0 = new TableColumn(table, SWT.NONE);
		tblclmnNewColumn_0.setWidth(27);
		tblclmnNewColumn_0.setText("---");
		tblclmnNewColumn_0.setResizable(false);
		tblclmnNewColumn_0.setAlignment(SWT.CENTER);

		TableColumn tblclmnNewColumn_1 = new TableColumn(table, SWT.NONE);
		tblclmnNewColumn_1.setWidth(130);
		tblclmnNewColumn_1.setText(Wordings.getInstance().getText("tb.device.ip"));
		tblclmnNewColumn_1.setResizable(false);
		tblclmnNewColumn_1.setAlignment(SWT.CENTER);

		TableColumn tblclmnNewColumn_2 = new TableColumn(table, SWT.NONE);
		tblclmnNewColumn_2.setWidth(125);
		tblclmnNewColumn_2.setText(Wordings.getInstance().getText("tb.device.panel"));
		tblclmnNewColumn_2.setResizable(false);
		tblclmnNewColumn_2.setAlignment(SWT.CENTER);

		TableColumn tblclmnNewColumn_3 = new TableColumn(table, SWT.NONE);
		tblclmnNewColumn_3.setWidth(130);
		tblclmnNewColumn_3.setText(Wordings.getInstance().getText("tb.device.serial"));
		tblclmnNewColumn_3.setResizable(false);
		tblclmnNewColumn_3.setAlignment(SWT.CENTER);
		tblclmnNewColumn_3.setAlignment(SWT.CENTER);

		TableColumn tblclmnNewColumn_4 = new TableColumn(table, SWT.NONE);
		tblclmnNewColumn_4.setWidth(130);
		tblclmnNewColumn_4.setText(Wordings.getInstance().getText("tb.device.name"));
		tblclmnNewColumn_4.setResizable(false);
		tblclmnNewColumn_4.setAlignment(SWT.CENTER);

		TableColumn tblclmnNewColumn_5 = new TableColumn(table, SWT.NONE);
		tblclmnNewColumn_5.setWidth(130);
		tblclmnNewColumn_5.setText(Wordings.getInstance().getText("tb.device.network"));
		tblclmnNewColumn_5.setResizable(false);
		tblclmnNewColumn_5.setAlignment(SWT.CENTER);

		TableColumn tblclmnNewColumn_6 = new TableColumn(table, SWT.NONE);
		tblclmnNewColumn_6.setWidth(124);
		tblclmnNewColumn_6.setText(Wordings.getInstance().getText("tb.device.op.result"));
		tblclmnNewColumn_6.setResizable(false);
		tblclmnNewColumn_6.setAlignment(SWT.CENTER);

		Label label_1 = new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL);
		label_1.setBounds(125, 574, 800, 1);

		// This fills the table once the columns exist and also sets rDeviceSet, which the
		// select-all listener and updateList depend on.
		reloadList();
	}

	/**
	 * Opens the edit dialog for the device with this IP. If no device matches, it logs a warning
	 * and returns. On OK, the new credentials are set on the device object before they are written
	 * to the database. If updateDevice throws, the old values are put back, a warning is shown, the
	 * dialog stays open and the list is not redrawn.
	 */
	private void showEditMFP(String ip)
	{
		RDeviceInfo deviceInfo = DeployMetaData.getInstance().findDeviceByIP(ip);
		if (deviceInfo == null)
		{
			logger.warn("Can not find Device : " + ip);
			return;
		}
		final UpdateMachineDialog uDialog = new UpdateMachineDialog(shell, deviceInfo);
		uDialog.setAdapter(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				super.widgetSelected(e);
				String admin = uDialog.getAdminAccount().getText();
				String password = uDialog.getAdminPassword().getText();
				String oldAdmin = deviceInfo.getAdmin(), oldPassword = deviceInfo.getPassword();

				try
				{
					deviceInfo.setAdmin(admin);
					deviceInfo.setPassword(password);

					// 更新至db
					RDeviceDAO.updateDevice(deviceInfo);
					// 关闭编辑窗口
					uDialog.closeDialog();
					// 更新list
					updateList();
				} catch (DeployException e1)
				{
					e1.printStackTrace();
					deviceInfo.setAdmin(oldAdmin);
					deviceInfo.setPassword(oldPassword);
					new WarningDialog(shell, "警告", "执行发生错误！", "").open();
				}
			}
		});
		uDialog.open();
	}

	/**
	 * Only the IP string is handed to the log dialog; no device lookup happens here.
	 */
	private void showMFPLog(String ip) {
		final LogDialog logDialog = new LogDialog(shell, ip);
		logDialog.open();
	}

	private void reloadList()
	{
		btnCheckButton.setSelection(false);
		table.removeAll();

		try
		{
			// When called from createContents this initialises the metadata a second time. A
			// failure is only printed, and the table is then filled from whatever getAllDevices
			// returns.
			DeployMetaData.getInstance().init();
		}
		catch (DeployException e)
		{
			e.printStackTrace();
		}

		rDeviceSet = DeployMetaData.getInstance().getAllDevices();
		for (RDeviceInfo rDeviceInfo : rDeviceSet)
		{
			// Every device is marked unreachable on reload. All rows therefore show only the IP
			// and an offline label until an action updates reachability and updateList redraws
			// them.
			rDeviceInfo.setIsreachable(false);
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(1, rDeviceInfo.getIp());
			item.setText(5, "离线");
		}

	}

	@Override
	public void update()
	{
		updateList();
	}

	public void updateList()
	{
		// Rows are recreated unchecked, so the select-all box is cleared as well to match them.
		btnCheckButton.setSelection(false);
		table.removeAll();
		for (RDeviceInfo rDeviceInfo : rDeviceSet)
		{
			TableItem item = new TableItem(table, SWT.NONE);
			// A reachable device fills every column, and its panel column shows "SOP" for SOP
			// panels or the display panel name otherwise. The result column is red for FAIL and
			// blue for any other state. An unreachable device shows only its IP and the offline
			// wording.
			if (rDeviceInfo.isIsreachable())
			{
				item.setText(1, rDeviceInfo.getIp());
				item.setText(2, rDeviceInfo.isSOPPanel()?"SOP":rDeviceInfo.getDispPanel());
				item.setText(3, rDeviceInfo.getSerial());
				item.setText(4, rDeviceInfo.getDispName());
				item.setText(5, Wordings.getInstance().getText("network.online"));
				item.setText(6, rDeviceInfo.getLog().getDpState().toString());
				if (rDeviceInfo.getLog().getDpState() == DeployState.FAIL)
				{
					item.setForeground(6, SWTResourceManager.getColor(SWT.COLOR_RED));
				}
				else
				{
					item.setForeground(6, SWTResourceManager.getColor(SWT.COLOR_BLUE));
				}
			}
			else
			{
				item.setText(1, rDeviceInfo.getIp());
				item.setText(5, Wordings.getInstance().getText("network.offline"));
			}
		}
	}

	private void updateSelectSet()
	{
		// The old selection is cleared first so that unticked rows drop out; each checked row then
		// selects its device by the IP in column 1. With no checked rows the selection stays
		// empty, and the callers return early.
		DeployMetaData.getInstance().clearSelectSet();

		for (int i = 0; i < table.getItemCount(); i++)
		{
			if (table.getItem(i).getChecked())
			{
				String ip = table.getItem(i).getText(1);
				DeployMetaData.getInstance().setRdSelectByip(ip);
			}
		}
	}
}
