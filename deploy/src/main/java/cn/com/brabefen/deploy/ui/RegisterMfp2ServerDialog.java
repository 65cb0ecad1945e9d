/*
 * Builds and runs a modal window in which the user types one server IP, with a red warning line
 * and a single button whose handler the caller supplies. The caller sets the adapter and,
 * optionally, the button wording, then calls open. open builds the widgets and blocks in an event
 * loop until the shell is disposed. While it runs, the adapter can read serverIpText, call
 * updateWarnLabel or createMsgBox, and end the loop with closeDialog.
 */
package cn.com.brabefen.deploy.ui;

import cn.com.brabefen.deploy.ui.localize.Wordings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Modal dialog with one text field for a server IP. The button runs only the caller's adapter, so
 * that adapter must read serverIpText and call closeDialog to end open().
 */
public class RegisterMfp2ServerDialog extends Dialog {
	public static final int TXT_MAX_LEN_NAME = 31;	
	public static final int TXT_MAX_LEN_COMMENT = 256;	
	public static final int OK_NORMAL = 0;
	
	/**
	 * Nothing in this class assigns result, so open returns -1 unless a subclass changes it.
	 */
	protected int result = -1;
	protected Shell shell;
	private SelectionAdapter okSelectionAdapter;
	public Text serverIpText;
	private Button btnCLose;
	private String closeBtnTextId = "btn.text.register";
	private Label lblWarn;

	public RegisterMfp2ServerDialog(Shell parent) {
		super(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		// This shell is a placeholder that createContents disposes and replaces, so closeDialog
		// called before open only disposes the placeholder.
		shell = new Shell(parent);
	}

	/**
	 * Must be called before open, because createContents attaches the adapter to the button only
	 * once; SWT rejects a null listener.
	 */
	public void setSelectionAdapter(SelectionAdapter selectionAdapter) {
		this.okSelectionAdapter = selectionAdapter;
	}

	public void closeDialog() {
		shell.dispose();
	}

	/**
	 * Open the dialog
	 * @return the result
	 */
	public int open() {
		createContents();
		shell.open();
		shell.layout();
		
		Display display = getParent().getDisplay();
		// Dispatches events until closeDialog or the window's close box disposes the shell; sleep
		// avoids busy waiting when the queue is empty.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}
	
	/**
	 * Create contents of the dialog
	 */
	private void createContents() {
		shell.dispose();
		shell = new Shell(getParent(), getStyle());
		shell.setImage(SWTResourceManager.getImage("resource/image/edit.gif"));
		shell.setBounds(getParent().getBounds().x + 50, getParent().getBounds().y + 50, 435, 280);
		shell.setBackgroundMode(SWT.INHERIT_DEFAULT);
		// This overrides the position given by setBounds and centres the 435 by 280 shell on the
		// display; on a 1920 by 1080 client area it lands at 743, 400.
		shell.setLocation(
				Display.getCurrent().getClientArea().width / 2
						- shell.getShell().getSize().x / 2,
				Display.getCurrent().getClientArea().height / 2
						- shell.getSize().y / 2);

		Composite composite = new Composite(shell, SWT.BORDER);
		composite.setBounds(10, 53, 410, 132);

		serverIpText = new Text(composite, SWT.BORDER);
		serverIpText.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		serverIpText.setBounds(109, 44, 287, 30);
		
		serverIpText.setText("");
		
		this.lblWarn = new Label(composite, SWT.NONE);
		this.lblWarn.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		this.lblWarn.setBounds(108, 92, 270, 15);
		this.lblWarn.setText("");

		Label lblNewLabel = new Label(composite, SWT.NONE);
		lblNewLabel.setBounds(10, 49, 83, 17);
		lblNewLabel.setText(Wordings.getInstance().getText("lable.server.ip"));
		
		//增加确定或者关闭按钮
		btnCLose = new Button(shell, SWT.NONE);
		btnCLose.addSelectionListener(okSelectionAdapter);
		btnCLose.setBounds(183, 211, 72, 22);
		// closeBtnTextId is read only here, so setBtnText has to be called before open.
		btnCLose.setText(Wordings.getInstance().getText(closeBtnTextId));

		Label titleLab = new Label(shell, SWT.NONE);
		titleLab.setFont(SWTResourceManager.getFont("Times New Roman", 12, SWT.BOLD));
		titleLab.setBounds(85, 25, 262, 22);
		titleLab.setText(Wordings.getInstance().getText("title.register.mfp"));
		titleLab.setAlignment(SWT.CENTER);
	}

	/**
	 * Shows a message box.
	 * @param style
	 * @return the button pressed to close the message box.
	 * */
	public int createMsgBox(int style, String text, String message) {
		// The box is parented on the current shell, which is the placeholder before open; open
		// blocks until the box is closed and returns the SWT id of the pressed button.
		MessageBox messageBox = new MessageBox(shell, style);
		messageBox.setText(text);
		messageBox.setMessage(message);
		return messageBox.open();
	}

	/**
	 * Sets the wording id of the button text; ignored when null.
	 * @param textId
	 */
	public void setBtnText(String textId) {
		if (textId != null) {
			closeBtnTextId = textId;
		}
	}
	public void updateWarnLabel(String textId){
		// lblWarn stays null until open builds the contents, so earlier calls are dropped; the
		// field is not reset to null on close.
		if(this.lblWarn!=null){
			this.lblWarn.setText(Wordings.getInstance().getText(textId));
		}
	}
	
	public void updateWarnLabel(String textId, String additionalMsg){
		if(this.lblWarn!=null){
			this.lblWarn.setText(Wordings.getInstance().getText(textId)+additionalMsg);
		}
	}
}
