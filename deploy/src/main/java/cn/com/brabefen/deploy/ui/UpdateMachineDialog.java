/*
 * Modal dialog for editing a device's connection details, pre-filled from the given RDeviceInfo:
 * an IP address the user cannot change, an administrator account, a password and two free-text
 * fields. The caller supplies the OK behaviour through setAdapter before calling open. open builds
 * the widgets, then runs a nested event loop until the shell is disposed. The getters expose the
 * Text widgets so the OK handler can read their values, and closeDialog disposes the shell to end
 * the loop.
 */
package cn.com.brabefen.deploy.ui;

import cn.com.brabefen.deploy.lib.model.RDeviceInfo;
import cn.com.brabefen.deploy.ui.localize.Wordings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class UpdateMachineDialog extends Dialog {

	public static final int TXT_MAX_LEN_NAME = 31;
	public static final int TXT_MAX_LEN_COMMENT = 256;
	public static final int OK_NORMAL = 0;

	protected int result = -1;
	/**
	 * Replaced in createContents. The shell made by the constructor gives closeDialog and
	 * createMsgBox a target before open; it is disposed once the real contents are built.
	 */
	protected Shell shell;

	private SelectionAdapter okSelectionAdapter;

	private Text ipTex = null;
	private Text adminAccount = null;
	private Text adminPassword = null;
	private Text info1 = null;
	private Text info2 = null;

	private int iptex1 = 2;
	private int adminAccTex1 = 2;
	private int adminPassTex1 = 2;

	private RDeviceInfo deviceInfo = null;

	/**
	 * deviceInfo must be non-null, and its getters must return non-null strings, because
	 * createContents passes them straight to Text.setText, which rejects null.
	 */
	public UpdateMachineDialog(Shell parent,
			RDeviceInfo deviceInfo) {
		super(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell = new Shell(parent);
		this.deviceInfo = deviceInfo;
	}

	/**
	 * Must be called before open, because createContents registers this adapter on the OK button
	 * while building the dialog. SWT rejects a null listener, so opening without an adapter fails.
	 * A call made after open does not affect the dialog that is already showing.
	 */
	public void setAdapter(SelectionAdapter selectionAdapter) {
		this.okSelectionAdapter = selectionAdapter;
	}

	/**
	 * Disposing the shell makes the loop in open exit and also disposes every Text widget. Call it
	 * only after the values have been read through the getters.
	 */
	public void closeDialog() {
		shell.dispose();
	}

	/**
	 * Opens the dialog and returns the result
	 *
	 * @return the result
	 */
	public int open() {
		// Blocks the caller until the shell is disposed by closeDialog, by Cancel or by the
		// window's close button. Meanwhile readAndDispatch keeps other windows on the same display
		// responsive.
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
	 * Creates the dialog's contents
	 */
	private void createContents() {

		// Swaps the constructor's plain shell for one carrying the dialog style: title trim and
		// application modal.
		shell.dispose();
		shell = new Shell(getParent(), getStyle());
		shell.setBounds(getParent().getBounds().x + 50, getParent().getBounds().y + 50, 435, 380);
		// setLocation overrides the position from setBounds, so only the 435x380 size remains. On
		// a 1920x1080 client area the shell goes to x = 960 - 217 = 743 and y = 540 - 190 = 350,
		// centred on the display rather than offset from the parent.
		shell.setLocation((Display.getCurrent().getClientArea().width / 2 - (shell.getShell().getSize().x / 2)),
				(Display.getCurrent().getClientArea().height / 2 - (shell.getSize().y / 2)));

		Composite composite = new Composite(shell, SWT.BORDER);
		composite.setBounds(10, 38, 412, 270);

		ipTex = new Text(composite, SWT.BORDER);
		// The IP is shown but cannot be edited or focused by the user. Its value can still be read
		// through getIpTex.
		ipTex.setEnabled(false);
		ipTex.setEditable(false);
		ipTex.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
		ipTex.setBounds(142, 10, 232, 33);
		ipTex.addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent e) {
				
			}
			
			@Override
			public void focusGained(org.eclipse.swt.events.FocusEvent e) {
				iptex1 ++;
				if(iptex1 == 2){
					ipTex.setText("");
				}
			}
		});
		ipTex.setText(deviceInfo.getIp());

		adminAccount = new Text(composite, SWT.BORDER);
		adminAccount.setBounds(142, 59, 232, 33);
		adminAccount.addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent e) {
				
			}
			
			@Override
			public void focusGained(org.eclipse.swt.events.FocusEvent e) {
				adminAccTex1 ++;
				if(adminAccTex1 == 2){
					adminAccount.setText("");
				}
			}
		});
		adminAccount.setText(deviceInfo.getAdmin());

		adminPassword = new Text(composite, SWT.BORDER | SWT.PASSWORD);
		adminPassword.setBounds(142, 114, 232, 33);
		adminPassword.setText(deviceInfo.getPassword());
		
		info1 = new Text(composite, SWT.BORDER);
		info1.setBounds(142, 169, 232, 33);
		info1.setText(deviceInfo.getInfo1());
		
		info2 = new Text(composite, SWT.BORDER);
		info2.setBounds(142, 224, 232, 33);
		info2.setText(deviceInfo.getInfo2());

		Label lblNewLabel_1 = new Label(composite, SWT.NONE);
		lblNewLabel_1.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
		lblNewLabel_1.setBounds(10, 15, 61, 17);
		lblNewLabel_1.setText(Wordings.getInstance().getText("lable.ipadd"));

		Label lblNewLabel_2 = new Label(composite, SWT.NONE);
		lblNewLabel_2.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
		lblNewLabel_2.setBounds(10, 64, 126, 17);
		lblNewLabel_2.setText(Wordings.getInstance().getText("lable.machine.admin"));
		
		Label lblNewLabel_3 = new Label(composite, SWT.NONE);
		lblNewLabel_3.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
		lblNewLabel_3.setBounds(10, 119, 90, 17);
		lblNewLabel_3.setText(Wordings.getInstance().getText("lable.machine.admin.password"));
		
		adminPassword.addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent e) {
				
			}
			
			@Override
			public void focusGained(org.eclipse.swt.events.FocusEvent e) {
				adminPassTex1 ++;
				if(adminPassTex1 == 2){
					adminPassword.setText("");
				}
			}
		});
		
		Label lbl_info1 = new Label(composite, SWT.NONE);
		lbl_info1.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
		lbl_info1.setBounds(10, 174, 90, 17);
		lbl_info1.setText(Wordings.getInstance().getText("lable.info1"));
				
		Label lbl_info2 = new Label(composite, SWT.NONE);
		lbl_info2.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
		lbl_info2.setBounds(10, 229, 90, 17);
		lbl_info2.setText(Wordings.getInstance().getText("lable.info2"));

		Button btnOK = new Button(shell, SWT.NONE);
		// The caller's adapter is the OK button's only selection listener. The dialog itself
		// neither validates nor closes on OK.
		btnOK.addSelectionListener(okSelectionAdapter);
		btnOK.setBounds(98, 320, 72, 22);
		btnOK.setText(Wordings.getInstance().getText("btn.confirm"));

		Button btnCancel = new Button(shell, SWT.NONE);
		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// close disposes the shell unless a Close listener vetoes it, which ends the loop
				// in open.
				shell.close();
			}
		});
		btnCancel.setBounds(269, 320, 72, 22);
		btnCancel.setText(Wordings.getInstance().getText("btn.cancle"));

		Label titleLab = new Label(shell, SWT.NONE);
		titleLab.setFont(SWTResourceManager.getFont("Times New Roman", 12, SWT.BOLD));
		titleLab.setBounds(98, 10, 262, 22);
		titleLab.setText(Wordings.getInstance().getText("title.edit.mfp"));
		titleLab.setAlignment(SWT.CENTER);
		
		Label lblNewLabel = new Label(shell, SWT.NONE);
		lblNewLabel.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		lblNewLabel.setFont(SWTResourceManager.getFont("微软雅黑", 8, SWT.NORMAL));
		lblNewLabel.setBounds(10, 255, 139, 17);
		lblNewLabel.setText(Wordings.getInstance().getText("lblNewLabel.text"));
	}

	/**
	 * Opens a blocking message box over the dialog's current shell. It returns the SWT constant of
	 * the button pressed, such as SWT.OK or SWT.YES for a matching style. It needs a live shell,
	 * so use it while open is running.
	 */
	public int createMsgBox(int style, String text, String message) {
		MessageBox messageBox = new MessageBox(shell, style);
		messageBox.setText(text);
		messageBox.setMessage(message);
		return messageBox.open();
	}

	/**
	 * Each getter returns null before open, and a disposed widget after the shell closes. Read
	 * values only while the dialog is showing, for example inside the OK adapter.
	 */
	public Text getIpTex() {
		return ipTex;
	}

	public Text getAdminAccount() {
		return adminAccount;
	}

	public Text getAdminPassword() {
		return adminPassword;
	}

	public Text getInfo1() {
		return info1;
	}

	public Text getInfo2() {
		return info2;
	}
	
	
}
