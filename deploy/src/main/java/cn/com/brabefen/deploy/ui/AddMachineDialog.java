/*
 * Builds a modal SWT form for entering one machine: an IP address, an administrator account, a
 * masked password and two free-text info fields. open creates the widgets in createContents and
 * runs the event loop until Cancel closes the shell or the caller's OK listener calls closeDialog.
 * Values are not copied out. The caller reads the live Text widgets through the getters, so it
 * must do so while the shell still exists, typically inside the OK listener.
 */
package cn.com.brabefen.deploy.ui;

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

public class AddMachineDialog extends Dialog {
	protected int result;
	protected Shell shell;
	/**
	 * Set through setAdapter before open; createContents wires it to the confirm button only once,
	 * so a later call has no effect on a dialog that is already open.
	 */
	private SelectionAdapter okSelectionAdapter;// 确认回调函数监听
	public static final int TXT_MAX_LEN_NAME = 31;// 名前の最大長さ（名前、コード）
	public static final int TXT_MAX_LEN_COMMENT = 256;// 備考の最大長さ（単一行/複数行）
	public static final int OK_NORMAL = 0;
	/**
	 * These fields stay null until open creates the widgets, and the widgets are disposed with the
	 * shell, so the getters are useful only between those two points.
	 */
	private Text ipTex = null;
	private Text adminAccount = null;
	private Text adminPassword = null;
	private Text info1 = null;
	private Text info2 = null;
	/**
	 * Each counter is read and changed only by the focus listener of its own field: iptex1 for
	 * ipTex, adminAccTex1 for adminAccount and adminPassTex1 for adminPassword.
	 */
	private int iptex1 = 2;
	private int adminAccTex1 = 2;
	private int adminPassTex1 = 2;

	/**
	 * Create the dialog
	 * 
	 * @param parent
	 */
	public AddMachineDialog(Shell parent) {
		super(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		result = -1;
		// Placeholder shell so that closeDialog and createMsgBox have a shell before open;
		// createContents disposes it and builds the real one.
		shell = new Shell(parent);
	}

	/**
	 * 设置回调函数
	 * 
	 * @param selectionAdapter
	 */
	public void setAdapter(SelectionAdapter selectionAdapter) {
		this.okSelectionAdapter = selectionAdapter;
	}

	/**
	 * 关闭对话框
	 */
	public void closeDialog() {
		shell.dispose();
	}

	/**
	 * Open the dialog
	 * 
	 * @return the result
	 */
	public int open() {
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}

	/**
	 * Create contents of the dialog
	 */
	private void createContents() {
		shell.dispose();
		shell = new Shell(getParent(), getStyle());
		// The 435 by 380 size is kept, but setLocation then centres the shell; on a 1920 by 1080
		// client area it lands at x = 743 and y = 540 - 190 = 350.
		shell.setBounds(getParent().getBounds().x + 50, getParent().getBounds().y + 50, 435, 380);
		shell.setLocation(
				Display.getCurrent().getClientArea().width / 2 - shell.getShell().getSize().x / 2,
				Display.getCurrent().getClientArea().height / 2 - shell.getSize().y / 2);

		final Composite composite = new Composite(shell, SWT.BORDER);
		composite.setBounds(10, 38, 412, 270);

		ipTex = new Text(composite, SWT.BORDER);
		ipTex.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
		ipTex.setBounds(142, 10, 232, 33);
		ipTex.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent arg0) {

			}

			@Override
			public void focusGained(FocusEvent arg0) {
				iptex1++;
				if (iptex1 == 2) {
					ipTex.setText("");
				}
			}
		});

		adminAccount = new Text(composite, SWT.BORDER);
		adminAccount.setBounds(142, 59, 232, 33);
		adminAccount.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent arg0) {

			}

			@Override
			public void focusGained(FocusEvent arg0) {
				adminAccTex1++;
				if (adminAccTex1 == 2) {
					adminAccount.setText("");
				}
			}
		});

		// SWT.PASSWORD hides the typed characters on screen only; getAdminPassword().getText()
		// still returns the plain text.
		adminPassword = new Text(composite, SWT.BORDER | SWT.PASSWORD);
		adminPassword.setBounds(142, 114, 232, 33);

		info1 = new Text(composite, SWT.BORDER);
		info1.setBounds(142, 169, 232, 33);
		info1.setText("");
		info2 = new Text(composite, SWT.BORDER);
		info2.setBounds(142, 224, 232, 33);
		info2.setText("");

		final Label lblNewLabel_1 = new Label(composite, SWT.NONE);
		lblNewLabel_1
				.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
		lblNewLabel_1.setBounds(10, 15, 61, 17);
		lblNewLabel_1.setText(Wordings.getInstance().getText("lable.ipadd"));

		final Label lblNewLabel_2 = new Label(composite, SWT.NONE);
		lblNewLabel_2
				.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
		lblNewLabel_2.setBounds(10, 64, 126, 17);
		lblNewLabel_2.setText(Wordings.getInstance().getText("lable.machine.admin"));

		final Label lblNewLabel_3 = new Label(composite, SWT.NONE);
		lblNewLabel_3
				.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
		lblNewLabel_3.setBounds(10, 119, 90, 17);
		lblNewLabel_3.setText(Wordings.getInstance().getText("lable.machine.admin.password"));

		adminPassword.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent arg0) {

			}

			@Override
			public void focusGained(FocusEvent arg0) {
				adminPassTex1++;
				if (adminPassTex1 == 2) {
					adminPassword.setText("");
				}
			}
		});

		final Label lbl_info1 = new Label(composite, SWT.NONE);
		lbl_info1
				.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
		lbl_info1.setBounds(10, 174, 90, 17);
		lbl_info1.setText(Wordings.getInstance().getText("lable.info1"));

		final Label lbl_info2 = new Label(composite, SWT.NONE);
		lbl_info2
				.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
		lbl_info2.setBounds(10, 229, 90, 17);
		lbl_info2.setText(Wordings.getInstance().getText("lable.info2"));

		// Here Confirm sits on the left, whereas the batch and install dialogs put Cancel on the
		// left.
		final Button btnOK = new Button(shell, SWT.NONE);
		btnOK.addSelectionListener(okSelectionAdapter);
		btnOK.setBounds(98, 320, 72, 22);
		btnOK.setText(Wordings.getInstance().getText("btn.confirm"));

		final Button btnCancel = new Button(shell, SWT.NONE);
		btnCancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// close makes SWT send a Close event and then dispose the shell, which ends the
				// loop in open; result stays -1.
				shell.close();
			}
		});
		btnCancel.setBounds(269, 320, 72, 22);
		btnCancel.setText(Wordings.getInstance().getText("btn.cancle"));

		final Label titleLab = new Label(shell, SWT.NONE);
		titleLab.setFont(SWTResourceManager
				.getFont("Times New Roman", 12, SWT.BOLD));
		titleLab.setBounds(98, 10, 262, 22);
		titleLab.setText(Wordings.getInstance().getText("lable.titleLab.text"));

		titleLab.setAlignment(SWT.CENTER);
		
		final Label lblNewLabel = new Label(shell, SWT.NONE);
		lblNewLabel.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		lblNewLabel.setFont(SWTResourceManager.getFont("微软雅黑", 8, SWT.NORMAL));
		lblNewLabel.setBounds(10, 255, 139, 17);
		lblNewLabel.setText(Wordings.getInstance().getText("lblNewLabel.text"));
	}

	/**
	 * 
	 * @param style
	 *            (SWT.ICON_WORKING | SWT.OK | SWT.YES | SWT.NO | SWT.CANCEL |
	 *            SWT.ABORT | SWT.RETRY | SWT.IGNORE | SWT.ICON_ERROR |
	 *            SWT.ICON_INFORMATION | SWT.ICON_QUESTION | SWT.ICON_WARNING |
	 *            SWT.ICON_CANCEL)
	 * @param text
	 *            (message box text)
	 * @param message
	 *            (message content)
	 * @return response.返回字节码，比如：SWT.OK，SWT.YES等
	 */
	public int createMsgBox(int style, String text, String message) {
		// Before open, the box attaches to the placeholder shell made by the constructor.
		MessageBox messageBox = new MessageBox(shell, style);
		messageBox.setText(text);
		messageBox.setMessage(message);
		return messageBox.open();
	}

	/**
	 * Returns the widget itself, not a copy of its text, so reading it after the dialog has closed
	 * fails because the widget is disposed.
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
