/*
 * Shows a modal dialog that lists the uninstall targets held in DeployMetaData and lets the user
 * start an uninstall on the devices already selected there. A checkbox chooses the UNDEPLOY action
 * when ticked and UNINSTALL otherwise. The uninstall button asks for confirmation with a time
 * estimate and runs the chosen action in DeployManager's thread pool. If the action starts, it
 * opens a progress dialog that reports to the callback given to the constructor. The dialog
 * disposes itself once the confirmation dialog's open call returns.
 */
package cn.com.brabefen.deploy.ui;

import cn.com.brabefen.deploy.lib.action.DPActionType;
import cn.com.brabefen.deploy.lib.control.DeployManager;
import cn.com.brabefen.deploy.lib.control.DeployMetaData;
import cn.com.brabefen.deploy.lib.model.UninstallTarget;
import cn.com.brabefen.deploy.lib.util.DPConstant;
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

public class UnInstallSettingDialog extends Dialog
{

	protected Object result;
	protected Shell shell;
	/**
	 * This is set by the recovery checkbox. It starts as false, which means the plain UNINSTALL
	 * action runs.
	 */
	private boolean returnInitial = false;
	private Table table;
	/**
	 * Passed on to the progress dialog so that the window which opened this dialog can be told to
	 * refresh.
	 */
	private IWindowCallback callback;
	public UnInstallSettingDialog(Shell parent, IWindowCallback callback)
	{
		super(parent, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE | SWT.CLOSE);
		this.callback = callback;
	}

	/**
	 * Blocks on the parent's display until this dialog's shell is disposed, which the uninstall
	 * button does after its confirmation dialog, and then returns result.
	 */
	public Object open()
	{
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed())
		{
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}

	private void createContents()
	{
		shell = new Shell(getParent(), getStyle());
		shell.setSize(817, 589);
		shell.setText(getText());
		
		Composite composite = new Composite(shell, SWT.NONE);
		
		composite.setBackground(SWTResourceManager.getColor(SWT.COLOR_LIST_SELECTION));
		composite.setBounds(0, 0, 810, 64);
		
		shell.setBackgroundMode(SWT.INHERIT_DEFAULT);
		
		// The shell is centred on the display's client area: with a 1920x1040 area, the 817x589
		// shell goes to (960-408, 520-294) = (552, 226).
		shell.setLocation(Display.getCurrent().getClientArea().width / 2 - shell.getShell().getSize().x / 2,
				Display.getCurrent().getClientArea().height / 2 - shell.getSize().y / 2);
		
		Label label = new Label(composite, SWT.NONE);
		label.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		label.setText(Wordings.getInstance().getText("lable.uninstall.setting"));
		label.setFont(SWTResourceManager.getFont("微软雅黑", 16, SWT.NORMAL));
		label.setBounds(330, 20, 126, 28);
		
		Label label_1 = new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL);
		label_1.setBounds(100, 161, 600, 1);
		
		Label label_2 = new Label(shell, SWT.NONE);
		label_2.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		label_2.setFont(SWTResourceManager.getFont("微软雅黑", 8, SWT.NORMAL));
		label_2.setBounds(35, 138, 139, 17);
		
		Button button = new Button(shell, SWT.NONE);
		button.addSelectionListener(new SelectionAdapter()
		{
			// The device count comes from the selection already stored in DeployMetaData, which
			// this dialog never changes. With a pool core size of 3, 5 devices give ((5-1)/3+1)*10
			// = 20. With no device selected, (0-1)/3 is 0 in Java integer division, so the
			// estimate is still 10.
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Estimated duration: 10 per batch of 3 devices
				int time = ((DeployMetaData.getInstance().selectedDevicesCounter() - 1) / DPConstant.POOL_CORE_SIZE + 1) * 10;
				final ConfirmDialog wDialog = new ConfirmDialog(shell);
				wDialog.settitle_info(Wordings.getInstance().getText("lable.uninstall.confim.title"));
				wDialog.setText_info_1(Wordings.getInstance().getText("lable.are.you.want") + DeployMetaData.getInstance().selectedDevicesCounter() +
						Wordings.getInstance().getText("lable.machines.unInstall"));
				String timeStr = Wordings.getInstance().getText("tip.pre.time") + time +
						Wordings.getInstance().getText("tip.unit.time");
				wDialog.setText_info_2(timeStr);
				wDialog.setOkSelectionAdapter(new SelectionAdapter()
				{
					@Override
					public void widgetSelected(SelectionEvent e)
					{
						wDialog.closeDialog();
						boolean result;
						// A ticked recovery checkbox runs UNDEPLOY, otherwise UNINSTALL; the
						// result decides whether the progress dialog opens.
						if(returnInitial)
						{
							result = DeployManager.getInstance().doInThreadPool(DPActionType.UNDEPLOY);
						}else
						{
							result = DeployManager.getInstance().doInThreadPool(DPActionType.UNINSTALL);
						}
						if (result)
						{
							OperaingDialog operaingDialog = new OperaingDialog(shell, DPActionType.UNINSTALL,callback);
							operaingDialog.open();
						}
					}
				});
				wDialog.open();
				// This dialog is disposed as soon as wDialog.open() returns, which ends the loop
				// in open().
				shell.dispose();
			}
		});
		button.setText(Wordings.getInstance().getText("lable.uninstall"));
		button.setBounds(308, 438, 191, 44);
		
		Button button_1 = new Button(shell, SWT.CHECK);
		button_1.setText(Wordings.getInstance().getText("lable.recover.model"));
		button_1.setBounds(103, 106, 98, 17);
		button_1.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				super.widgetSelected(e);
				returnInitial = button_1.getSelection();

			}
		});

		Label label_9 = new Label(shell, SWT.NONE);
		label_9.setText(Wordings.getInstance().getText("lable.uninstall.warning"));
		label_9.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		label_9.setFont(SWTResourceManager.getFont("微软雅黑", 8, SWT.NORMAL));
		label_9.setBounds(264, 106, 451, 17);
		
		// The table has no CHECK style: it only shows the targets, and nothing in this dialog
		// reads a row selection.
		table = new Table(shell, SWT.BORDER | SWT.FULL_SELECTION);
		table.setBounds(200, 168, 400, 200);
		
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		table.addListener(SWT.MeasureItem, new Listener()
		{
			public void handleEvent(Event event)
			{
				event.height = 30;
			}
		});
		
		TableColumn tblclmnNewColumn_0 = new TableColumn(table, SWT.NONE);
		tblclmnNewColumn_0.setWidth(198);
		tblclmnNewColumn_0.setText(Wordings.getInstance().getText("lable.file.name"));
		tblclmnNewColumn_0.setResizable(false);
		tblclmnNewColumn_0.setAlignment(SWT.CENTER);
		
		TableColumn tblclmnNewColumn_1 = new TableColumn(table, SWT.NONE);
		tblclmnNewColumn_1.setWidth(198);
		tblclmnNewColumn_1.setText(Wordings.getInstance().getText("lable.product.id"));
		tblclmnNewColumn_1.setResizable(false);
		tblclmnNewColumn_1.setAlignment(SWT.CENTER);

		// The table gets one row per target, in list order, showing its name and product ID; an
		// empty list leaves it with headers only.
		ArrayList<UninstallTarget> unInstallList = DeployMetaData.getInstance().getUninstalls();

		for(UninstallTarget unInstallTarget :unInstallList)
		{
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(0,unInstallTarget.getName());
			item.setText(1,unInstallTarget.getProductId());
		}
	}
}
