/*
 * Shows the progress of a batch operation on the devices selected in DeployMetaData, in a modal
 * window whose title depends on the action type. createContents builds the widgets and starts two
 * background threads. One re-renders the device table every 3 seconds until the DeployManager
 * executor has no active tasks, then enables the close button and shuts the manager down. The
 * other updates an elapsed-time label every second while allowTimeAdd is true. Both threads change
 * widgets only through the display's asyncExec, and closing the window stops the timer and calls
 * the callback asynchronously.
 */
package cn.com.brabefen.deploy.ui;

import cn.com.brabefen.deploy.lib.action.DPActionType;
import cn.com.brabefen.deploy.lib.control.DeployManager;
import cn.com.brabefen.deploy.lib.control.DeployMetaData;
import cn.com.brabefen.deploy.lib.model.DeployState;
import cn.com.brabefen.deploy.lib.model.RDeviceInfo;
import cn.com.brabefen.deploy.lib.util.StringUtil;
import cn.com.brabefen.deploy.ui.localize.Wordings;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.wb.swt.SWTResourceManager;

public class OperaingDialog extends Dialog {

	protected Object result;
	protected Shell shell;
	private Table table;

	/**
	 * Devices taken from DeployMetaData; each table row is built from one element's IP and deploy
	 * log.
	 */
	private ArrayList<RDeviceInfo> selectList;

	private Button closeButton;
	/**
	 * used for timer add 
	 */
	private volatile boolean allowTimeAdd = true;
	private Label label_time;
	/**
	 * Picks the title key in createContents and must not be null, since a switch on a null enum
	 * throws.
	 */
	private DPActionType opType = null;
	
	/**
	 * Receives update() after the user closes the window; it may be null.
	 */
	private IWindowCallback callback;

	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 * @param opType
	 * @param callback
	 */
	public OperaingDialog(Shell parent, DPActionType opType, IWindowCallback callback) {
		super(parent);
		shell = new Shell(parent);
		this.opType = opType;
		this.callback = callback;
	}

	/**
	 * 操作结束完毕之后使用
	 */
	public void closeDialog() {
		// Disposing the shell ends the event loop in open().
		shell.dispose();
	}
	/**
	 * Open the dialog.
	 * 
	 * @return the result
	 */
	public Object open() {
		createContents();
		
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Blocks the caller until the shell is disposed, either by the close button or by
		// closeDialog.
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
		shell.dispose();
		shell = new Shell(getParent(), getStyle());
		shell.setSize(812, 589);
		shell.setText(getText());

		// Centres the shell, e.g. for a 1920x1080 client area and the 812x589 shell, x = 960 - 406
		// = 554 and y = 540 - 294 = 246.
		shell.setLocation(Display.getCurrent().getClientArea().width / 2 - shell.getShell().getSize().x / 2,
				Display.getCurrent().getClientArea().height / 2 - shell.getSize().y / 2);

		shell.setBackgroundMode(SWT.INHERIT_DEFAULT);

		Composite composite = new Composite(shell, 32);
		composite.setBackground(SWTResourceManager.getColor(SWT.COLOR_LIST_SELECTION));
		composite.setBounds(0, 0, 810, 64);
		
		// Fallback title key, kept for any action type the switch does not list.
		String titleId = "lable.operaing.no.close";

		switch (opType) {
		case OBTAIN_INFO:
			titleId = "label.op.update";
			break;
		case INSTALL:
		case DEPLOY:
			titleId = "label.op.install";
			break;
		case UNINSTALL:
		case UNDEPLOY:
			titleId = "label.op.uninstall";
			break;
		case CONFIG:
		case RECOVER:
			titleId = "label.op.config";
			break;
		case REBOOT:
			titleId = "label.op.reboot";
			break;

		default:
			break;
		}


		Label label = new Label(composite, SWT.NONE);
		label.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		label.setText(Wordings.getInstance().getText(titleId));
		label.setFont(SWTResourceManager.getFont("微软雅黑", 16, SWT.NORMAL));
		label.setBounds(186, 15, 453, 28);
		label.setAlignment(SWT.CENTER);
		
		label_time = new Label(composite, SWT.NONE);
		label_time.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		label_time.setFont(SWTResourceManager.getFont("微软雅黑", 11, SWT.NORMAL));
		label_time.setBounds(10, 10, 92, 33);
		label_time.setText("00:00:00");

		Label label_1 = new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL);
		label_1.setBounds(101, 131, 600, 1);

		closeButton = new Button(shell, SWT.NONE);
		// Stays disabled until the refresh thread finds the executor idle and runs
		// MyAsyncExec(true).
		closeButton.setEnabled(false);
		closeButton.setText(Wordings.getInstance().getText("btn.close"));
		closeButton.setBounds(310, 486, 191, 44);

		closeButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				// Disposing ends the open() loop; clearing allowTimeAdd lets the timer thread
				// leave its loop after its current sleep.
				shell.dispose();
				allowTimeAdd = false;
				
				// The callback runs later on the UI thread, after this selection event has
				// finished and the dialog is gone.
				OperaingDialog.this.getParent().getDisplay().asyncExec(new Runnable() {
					public void run() {
						if(callback != null) {
							callback.update();						
						}
					}
				});
			
			}
		});
		
		
		Label label_3 = new Label(shell, SWT.NONE);
		label_3.setText(Wordings.getInstance().getText("lable.install.result"));
		label_3.setBounds(611, 108, 61, 17);
		

		Label label_4 = new Label(shell, SWT.NONE);
		label_4.setText(Wordings.getInstance().getText("lable.warning_tip"));
		label_4.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		label_4.setFont(SWTResourceManager.getFont("微软雅黑", 8, SWT.NORMAL));
		label_4.setBounds(101, 435, 375, 17);
		
		table = new Table(shell, SWT.BORDER | SWT.FULL_SELECTION);
		table.setBounds(101, 138, 600, 295);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.addListener(SWT.MeasureItem, new Listener() {
			public void handleEvent(Event event) {
				// Fixes every row at 30 pixels high.
				event.height = 30;
			}
		});
		// Headers end up hidden; the column captions are the separate labels placed above the
		// table at y 108.
		table.setHeaderVisible(false);

		// The four columns hold IP, action type, target name and status, matching formatTable's
		// indexes 0 to 3; their widths add up to 593 inside the 600-pixel table.
		TableColumn tblclmnNewColumn_0 = new TableColumn(table, SWT.NONE);
		tblclmnNewColumn_0.setWidth(125);
		tblclmnNewColumn_0.setResizable(false);
		tblclmnNewColumn_0.setAlignment(SWT.CENTER);

		TableColumn tblclmnNewColumn_1 = new TableColumn(table, SWT.NONE);
		tblclmnNewColumn_1.setWidth(100);
		tblclmnNewColumn_1.setResizable(false);
		tblclmnNewColumn_1.setAlignment(SWT.CENTER);

		TableColumn tblclmnNewColumn_2 = new TableColumn(table, SWT.NONE);
		tblclmnNewColumn_2.setWidth(263);
		tblclmnNewColumn_2.setResizable(false);
		tblclmnNewColumn_2.setAlignment(SWT.CENTER);

		TableColumn tblclmnNewColumn_3 = new TableColumn(table, SWT.NONE);
		tblclmnNewColumn_3.setWidth(105);
		tblclmnNewColumn_3.setResizable(false);
		tblclmnNewColumn_3.setAlignment(SWT.CENTER);


		selectList = DeployMetaData.getInstance().getSelectedDevices();
		
		Label label_ip = new Label(shell, SWT.NONE);
		label_ip.setText(Wordings.getInstance().getText("tb.device.ip"));
		label_ip.setBounds(134, 108, 61, 17);
		
		Label label_op = new Label(shell, SWT.NONE);
		label_op.setText(Wordings.getInstance().getText("lable.op"));
		label_op.setBounds(249, 108, 61, 17);
		
		Label label_target = new Label(shell, SWT.NONE);
		label_target.setText(Wordings.getInstance().getText("lable.target"));
		label_target.setBounds(440, 108, 61, 17);
		
		Label label_5 = new Label(shell, SWT.NONE);
		label_5.setText(Wordings.getInstance().getText("lable.warning_tip2"));
		label_5.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		label_5.setFont(SWTResourceManager.getFont("微软雅黑", 8, SWT.NORMAL));
		label_5.setBounds(100, 458, 375, 17);
		
		selectList = DeployMetaData.getInstance().getSelectedDevices();
		
		// 定时刷新Table中的执行状态
		Thread upate = new Thread(new Runnable() {

			@Override
			public void run() {
				
				do {
					
					// Redraws the table while keeping the close button disabled; asyncExec is
					// needed because this thread may not touch widgets itself.
					getParent().getDisplay().asyncExec(new MyAsyncExec(false));
					
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
										
				} while (DeployManager.getInstance().executor != null && DeployManager.getInstance().executor.getActiveCount() > 0);
				
				// Final refresh that also enables the close button; after it the timer is stopped
				// and the manager is shut down.
				getParent().getDisplay().asyncExec(new MyAsyncExec(true));
				allowTimeAdd = false;
				DeployManager.getInstance().shutdown();
			}
		});
		upate.start();
		

		
		Thread timer = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Elapsed time is counted from the moment this thread starts.
				long start = System.currentTimeMillis();
				
				while(allowTimeAdd) {
					
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					long end = System.currentTimeMillis();
					
					// Elapsed milliseconds, e.g. 65000 after about 65 seconds, are turned into the
					// label text by StringUtil.formatTime.
					final String time = StringUtil.formatTime(end-start);
					
					getParent().getDisplay().asyncExec(new Runnable() {
						
						@Override
						public void run() {
							if(!shell.isDisposed()) {    // 如果不检查，界面关闭时会抛异常
								label_time.setText(time);								
							}
						}
					});
					
				}
			}
		});
		
		
		timer.start();
	}

	/**
	 * Rebuilds every table row from the current logs in selectList, then sets the scroll position.
	 * An empty list returns early and leaves the existing rows untouched.
	 */
	private void formatTable() {
		
		if(selectList.size() < 1) {
			return;
		}
		table.removeAll();
		
		int i = 0;
		
		for(RDeviceInfo rInfo : selectList) {
			
			// Counts devices still in the QUEUE state; this count decides the scroll position
			// below.
			if(rInfo.getLog().getDpState() == DeployState.QUEUE) {
				i++;				
			}
			
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(0, rInfo.getIp());
			item.setText(1, rInfo.getLog().getActionType().toString());
			item.setText(2, rInfo.getLog().getTargetName());
			
			item.setText(3, rInfo.getLog().getDpState().toString() + "(" + rInfo.getLog().getProgress() + "%)");
			// Progress 100 shows the localized success text in blue, FAIL keeps the state and
			// percentage in red, and anything else shows the state name with its percentage, e.g.
			// (40%) for progress 40.
			if(rInfo.getLog().getProgress() == 100){
				item.setText(3, Wordings.getInstance().getText("label.op.success"));
				item.setForeground(3, SWTResourceManager.getColor(SWT.COLOR_BLUE));
			}else if(rInfo.getLog().getDpState() == DeployState.FAIL) {
				item.setText(3, rInfo.getLog().getDpState().toString() + "(" + rInfo.getLog().getProgress() + "%)");
				item.setForeground(3, SWTResourceManager.getColor(SWT.COLOR_RED));					
			} else {
				item.setText(3, rInfo.getLog().getDpState().toString() + "(" + rInfo.getLog().getProgress() + "%)");
			}
		}
		
		// With 20 rows of which 5 are queued, 20 - 5 = 15 > 9, so row 15 becomes the top; with 12
		// rows and 5 queued, 7 <= 9 keeps the view at row 0.
		if(table.getItemCount()-i <= 9) {
			table.setTopIndex(0);
		} else {
			table.setTopIndex(table.getItemCount()-i);			
		}
	}
	
	private void setcloseButtonEnabled(boolean b) {
		closeButton.setEnabled(b);
	}
	
	/**
	 * Runnable posted to the UI thread that refreshes the table and sets the close button's
	 * enabled state to b.
	 */
	class MyAsyncExec implements Runnable {
		
		boolean b;
		
		public MyAsyncExec(boolean b) {
			this.b = b;
		}

		public void run() {
			formatTable();
			setcloseButtonEnabled(b);
		}
	}
}
