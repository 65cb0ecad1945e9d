/*
 * Shows the deployment log of one device address in a modal window. The constructor only stores
 * the address and a placeholder shell. open() rebuilds the shell in createContents, loads the
 * whole log through LogUtil.readLogFile into a read-only text box, and then runs the event loop
 * until the close button disposes the shell.
 */
package cn.com.brabefen.deploy.ui;

import cn.com.brabefen.deploy.lib.util.LogUtil;
import cn.com.brabefen.deploy.ui.localize.Wordings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * 显示Log对话框
 * 
 */
public class LogDialog extends Dialog {

	protected Object result;
	protected Shell shell;
	private Text text;
	
	/**
	 * Device address; it is used both in the title label and as the argument to
	 * LogUtil.readLogFile.
	 */
	private String ip;

	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 * @param ip
	 */
	public LogDialog(Shell parent, String ip) {

		super(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		// Placeholder shell; createContents disposes it and builds the real one with the dialog's
		// style, so this one is never shown.
		shell = new Shell(parent);
		this.ip = ip;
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
		// Blocks the caller and keeps dispatching UI events until the shell is disposed.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * 渲染界面控件
	 * Create contents of the dialog.
	 */
	private void createContents() {
		shell.dispose();
		shell = new Shell(getParent(), getStyle());
		shell.setSize(950, 573);

		shell.setText(getText());

		// Centres the shell as half the client width minus half the shell width, e.g. a 1920-wide
		// area and the 950-wide shell give x = 960 - 475 = 485.
		shell.setLocation(Display.getCurrent().getClientArea().width / 2 - shell.getShell().getSize().x / 2,
				Display.getCurrent().getClientArea().height / 2 - shell.getSize().y / 2);

		shell.setBackgroundMode(SWT.INHERIT_DEFAULT);

		Composite composite = new Composite(shell, SWT.NONE);
		composite.setBackground(SWTResourceManager.getColor(SWT.COLOR_LIST_SELECTION));
		composite.setBounds(0, 0, 944, 64);

		Label label = new Label(composite, SWT.NONE);
		label.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		label.setText("【" + ip + "】部署日志");
		label.setFont(SWTResourceManager.getFont("微软雅黑", 16, SWT.NORMAL));
		label.setBounds(315, 15, 310, 28);

		Button button_close = new Button(shell, SWT.NONE);
		button_close.setText(Wordings.getInstance().getText("btn.close"));
		button_close.setBounds(369, 477, 191, 44);

		/**
		 * 窗口页面中的“关闭”按钮会点击事件, 对话框窗口的关闭
		 */
		button_close.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				// Disposing the shell ends the event loop in open(), which then returns.
				LogDialog.this.shell.dispose();
			}
		});

		text = new Text(shell, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.READ_ONLY);
		text.setBounds(68, 70, 843, 401);
		
		String log = "";
		
		// The whole log is read synchronously on the UI thread before the dialog becomes visible.
		log = LogUtil.readLogFile(ip);
		
		text.setText(log);
		
	}
}
