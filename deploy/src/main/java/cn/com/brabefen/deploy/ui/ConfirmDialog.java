/*
 * Builds a modal SWT confirmation dialog with a title set by the caller, two lines of text (the
 * second in blue), and Confirm and Cancel buttons. The caller sets the three strings and the OK
 * listener before open. open copies them into labels in createContents, then runs the event loop
 * until Cancel closes the shell or the listener calls closeDialog.
 */
package cn.com.brabefen.deploy.ui;

import cn.com.brabefen.deploy.ui.localize.Wordings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

public class ConfirmDialog extends Dialog {
	protected int result;
	protected Shell shell;
	private Label text_1;
	private Label text_2;
	/**
	 * These strings are copied into the labels only when open builds them, so changing them
	 * afterwards does not update a dialog that is already shown; each defaults to empty.
	 */
	private String text_info_1 = "";
	private String text_info_2 = "";
	private String title_info = "";
	private SelectionAdapter okSelectionAdapter;// 确认回调函数监听
	public static final int TXT_MAX_LEN_NAME = 31;// 名前の最大長さ（名前、コード）
	public static final int TXT_MAX_LEN_COMMENT = 256;// 備考の最大長さ（単一行/複数行）
	public static final int OK_NORMAL = 0;
	public void setText_info_1(String text_info_1) {
		this.text_info_1 = text_info_1;
	}

	public void setText_info_2(String text_info_2) {
		this.text_info_2 = text_info_2;
	}

	public void settitle_info(String title_info) {
		this.title_info = title_info;
	}

	/**
	 * Create the dialog
	 * 
	 * @param parent
	 */
	public ConfirmDialog(Shell parent) {
		super(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		result = -1;
		// Placeholder shell so that closeDialog and createMsgBox work before open; createContents
		// disposes it and builds the real one.
		shell = new Shell(parent);
	}

	/**
	 * 设置回调函数
	 * 
	 * @param okSelectionAdapter
	 */
	public void setOkSelectionAdapter(SelectionAdapter okSelectionAdapter) {
		this.okSelectionAdapter = okSelectionAdapter;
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
	 * 关闭对话框
	 */
	public void closeDialog() {
		shell.dispose();
	}

	/**
	 * Create contents of the dialog
	 */
	private void createContents() {
		shell.dispose();
		shell = new Shell(getParent(), getStyle());
		// The icon path is relative to the working directory, so the icon depends on the folder
		// the program is started from.
		shell.setImage(SWTResourceManager.getImage("resource/image/about.gif"));
		shell.setBounds(getParent().getBounds().x + 50, getParent().getBounds().y + 50, 435, 280);
		// Centres the 435 by 280 shell; a 1920 by 1080 client area gives x = 743 and y = 400.
		shell.setLocation( Display.getCurrent().getClientArea().width / 2 - shell.getShell().getSize().x / 2,
				 Display.getCurrent().getClientArea().height / 2 - shell.getSize().y / 2);
		
		final Composite composite = new Composite(shell, SWT.BORDER);
		composite.setBounds(10, 70, 412, 129);

		text_1 = new Label(composite, SWT.NONE);
		text_1.setText(text_info_1);
		text_1.setBounds(10, 10, 313, 40);

		text_2 = new Label(composite, SWT.NONE);
		text_2.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLUE));
		
		text_2.setBounds(10, 75, 393, 40);
		text_2.setText(text_info_2);
		
		final Button btnOK = new Button(shell, SWT.NONE);
		// okSelectionAdapter is read here, once, so setOkSelectionAdapter must come before open;
		// the listener decides what confirming does and should call closeDialog.
		btnOK.addSelectionListener(okSelectionAdapter);
		btnOK.setBounds(98, 216, 72, 22);
		btnOK.setText(Wordings.getInstance().getText("btn.confirm"));

		final Button btnCancel = new Button(shell, SWT.NONE);
		btnCancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Closing disposes the shell and ends the loop in open, which then returns -1.
				shell.close();
			}
		});
		btnCancel.setBounds(269, 216, 72, 22);
		btnCancel.setText(Wordings.getInstance().getText("btn.cancle"));
		final Label titleLab = new Label(shell, SWT.NONE);
		titleLab.setFont(SWTResourceManager
		.getFont("Times New Roman", 12, SWT.BOLD));
		titleLab.setBounds(90, 31, 262, 22);
		titleLab.setText(title_info);
		
		titleLab.setAlignment(SWT.CENTER);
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
}
