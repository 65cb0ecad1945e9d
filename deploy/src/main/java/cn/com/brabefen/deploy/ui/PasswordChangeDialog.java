/*
 * Modal dialog that asks for a new password in a single text field. The caller must supply the
 * button's listener through setSelectionAdapter before open(), because createContents attaches it.
 * That listener can read the public txt_newPassword, show the format warning through
 * displayWarnLabel and end the dialog with closeDialog. open() blocks in the event loop until the
 * shell is disposed and then returns result.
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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Dialog for entering a new password.
 */
public class PasswordChangeDialog extends Dialog {

	/**
	 * Returned by open(); it stays -1 unless other code sets it.
	 */
	protected int result = -1;
	protected Shell shell;
	private IWindowCallback callback;

	private SelectionAdapter okSelectionAdapter;

	public Text txt_newPassword;
	private Button btnCLose;
	/**
	 * Localization key for the caption of the dialog's only button.
	 */
	private String closeBtnTextId = "btn.text.change";

	private Label warnLbl;

	public PasswordChangeDialog(Shell parent, IWindowCallback callback) {

		super(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
	
		// Placeholder shell; createContents disposes it and creates the real one with the dialog's
		// style.
		shell = new Shell(parent);
		this.callback = callback;
	}

	/**
	 * Set the OK/Add Button selectionAdapter
	 * 
	 * @param selectionAdapter
	 */
	public void setSelectionAdapter(SelectionAdapter selectionAdapter) {
		this.okSelectionAdapter = selectionAdapter;
	}

	/**
	 * 关闭对话框
	 */
	public void closeDialog() {
		shell.dispose();
	}

	/**
	 * Open the dialog.
	 * 
	 * @return the result
	 */
	public int open() {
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
		shell.dispose();
		shell = new Shell(getParent(), getStyle());
		shell.setImage(SWTResourceManager
				.getImage("resource/image/edit.gif"));
		// setLocation below overrides the +50 offset, so only the 435x280 size is kept.
		shell.setBounds(getParent().getBounds().x + 50, getParent().getBounds().y + 50, 435, 280);
		shell.setBackgroundMode(SWT.INHERIT_DEFAULT);
		// Centres the shell, e.g. in a 1920x1080 area x = 960 - 217 = 743 and y = 540 - 140 = 400.
		shell.setLocation(
				Display.getCurrent().getClientArea().width / 2
						- shell.getShell().getSize().x / 2,
				Display.getCurrent().getClientArea().height / 2
						- shell.getSize().y / 2);

		Composite composite = new Composite(shell, SWT.BORDER);
		composite.setBounds(10, 53, 410, 132);

		txt_newPassword = new Text(composite, SWT.BORDER);
		txt_newPassword.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		txt_newPassword.setBounds(111, 51, 270, 30);
		txt_newPassword.setText("");
		// Input is capped at 32 characters.
		txt_newPassword.setTextLimit(32);

		Label lblNewLabel = new Label(composite, SWT.NONE);
		lblNewLabel.setBounds(23, 56, 61, 17);
		lblNewLabel.setText(Wordings.getInstance().getText("lable.new.password"));

		warnLbl = new Label(composite, SWT.NONE);
		warnLbl.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		warnLbl.setBounds(111, 101, 285, 17);
		warnLbl.setText(Wordings.getInstance().getText("lable.warn.format"));
		// The warning starts hidden; displayWarnLabel works only after open() has created warnLbl.
		displayWarnLabel(false);
		
		btnCLose = new Button(shell, SWT.NONE);
		// Attaches the adapter that was set beforehand; a later setSelectionAdapter call does not
		// change a button that is already built.
		btnCLose.addSelectionListener(okSelectionAdapter);
		btnCLose.setBounds(183, 211, 99, 38);
		btnCLose.setText(Wordings.getInstance().getText(closeBtnTextId));
		
		Label titleLab = new Label(shell, SWT.NONE);
		titleLab.setFont(SWTResourceManager.getFont("Times New Roman", 12, SWT.BOLD));
		titleLab.setBounds(85, 25, 262, 22);
		titleLab.setText(Wordings.getInstance().getText("title.new.password"));
		titleLab.setAlignment(SWT.CENTER);
		

	}
	
	public void displayWarnLabel(boolean s){
		warnLbl.setVisible(s);
	}
	
}
