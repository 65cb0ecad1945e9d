/*
 * Builds and runs a modal window for editing the server IP whitelist as one line of text,
 * prefilled from the server IP list held by DeployMetaData. The field sits under a description and
 * above two red hint lines. The caller sets the button adapter and, optionally, the wording, then
 * calls open, which creates the widgets and blocks in an event loop until the shell is disposed.
 * The adapter can read serverIpText, replace the first hint through updateWarnLabel, and end the
 * loop with closeDialog. Settings made after open have no effect, because they are read only while
 * the widgets are built.
 */
package cn.com.brabefen.deploy.ui;

import cn.com.brabefen.deploy.lib.control.DeployMetaData;
import cn.com.brabefen.deploy.lib.util.StringUtil;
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
 * Modal dialog for editing the server IP whitelist, prefilled from the current configuration. The
 * caller's adapter on the button must read serverIpText and call closeDialog to end open().
 */
public class SettingPrintServerIPDialog extends Dialog {
	public static final int TXT_MAX_LEN_NAME = 31;	
	public static final int TXT_MAX_LEN_COMMENT = 256;	
	public static final int OK_NORMAL = 0;
	
	protected int result = -1;
	protected Shell shell;
	private SelectionAdapter okSelectionAdapter;
	public Text serverIpText;
	private Button btnCLose;
	private String closeBtnTextId = "lable.setting";
	private Label lblWarnIp;
	private Label lblWarn;
	private Label label_desp;

	public SettingPrintServerIPDialog(Shell parent) {
		super(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		// This shell is a placeholder that createContents disposes and replaces before anything is
		// shown.
		shell = new Shell(parent);
	}

	/**
	 * Must be called before open, because the adapter is attached to the button only while the
	 * contents are built.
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
		// waits for events instead of spinning.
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
		// This replaces the parent-relative position from setBounds and centres the shell on the
		// display; on a 1366 by 768 client area it lands at 466, 244.
		shell.setLocation(
				Display.getCurrent().getClientArea().width / 2
						- shell.getShell().getSize().x / 2,
				Display.getCurrent().getClientArea().height / 2
						- shell.getSize().y / 2);

		Composite composite = new Composite(shell, SWT.BORDER);
		composite.setBounds(10, 53, 410, 132);

		serverIpText = new Text(composite, SWT.BORDER);
		serverIpText.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
		serverIpText.setBounds(40, 40, 320, 30);
		
		// Prefill with the currently configured server IP list
		serverIpText.setText(StringUtil.ipListToString(DeployMetaData.getInstance().getServerIPList()));
		
		this.lblWarnIp = new Label(composite, SWT.NONE);
		this.lblWarnIp.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		this.lblWarnIp.setBounds(70, 80, 270, 15);
		this.lblWarnIp.setText(Wordings.getInstance().getText("warn.ip.hint2"));
		
		// This is the second hint line; neither updateWarnLabel overload touches it, so it keeps
		// this initial text.
		this.lblWarn = new Label(composite, SWT.NONE);
		this.lblWarn.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		this.lblWarn.setBounds(70, 103, 270, 15);
		this.lblWarn.setText(Wordings.getInstance().getText("warn.ip.hint"));
		
		//Add desp
		this.label_desp = new Label(composite, SWT.NONE);
		this.label_desp.setBounds(70, 10, 270, 15);
		this.label_desp.setText(Wordings.getInstance().getText("lable.desp.whitelist"));

		//增加确定或者关闭按钮
		btnCLose = new Button(shell, SWT.NONE);
		btnCLose.addSelectionListener(okSelectionAdapter);
		btnCLose.setBounds(183, 211, 72, 22);
		// closeBtnTextId is read only here, so setBtnText has to precede open for a new wording to
		// appear.
		btnCLose.setText(Wordings.getInstance().getText(closeBtnTextId));

		Label titleLab = new Label(shell, SWT.NONE);
		titleLab.setFont(SWTResourceManager.getFont("Times New Roman", 12, SWT.BOLD));
		titleLab.setBounds(85, 25, 262, 22);
		titleLab.setText(Wordings.getInstance().getText("lable.title.whitelist"));
		titleLab.setAlignment(SWT.CENTER);
	}

	/**
	 * Shows a message box.
	 * @param style
	 * @return the button pressed to close the message box.
	 * */
	public int createMsgBox(int style, String text, String message) {
		// The box is modal to the current dialog shell and blocks until dismissed; the return
		// value is the SWT id of the pressed button.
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
		// Both overloads write to lblWarnIp, replacing the warn.ip.hint2 text set at build time;
		// before open the label is null and the call does nothing.
		if(this.lblWarnIp!=null){
			this.lblWarnIp.setText(Wordings.getInstance().getText(textId));
		}
	}
	
	public void updateWarnLabel(String textId, String additionalMsg){
		if(this.lblWarnIp!=null){
			// The looked-up wording and additionalMsg are joined with no separator, so any spacing
			// must be part of one of them.
			this.lblWarnIp.setText(Wordings.getInstance().getText(textId)+additionalMsg);
		}
	}
}
