/*
 * Modal notice dialog that shows a title and two message lines in a bordered panel with a Close
 * button. It can optionally add a button that opens the log folder in the system file explorer.
 * The texts and the log-button flag come from the constructors but are only used when open calls
 * createContents, which replaces the constructor's shell with a modal one. open then blocks in an
 * event loop until Close or the window's own close button disposes the shell.
 */
package cn.com.brabefen.deploy.ui;

import cn.com.brabefen.deploy.ui.localize.Wordings;

import java.io.File;
import java.io.IOException;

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

public class WarningDialog extends Dialog {

	public static final int TXT_MAX_LEN_NAME = 31;
	public static final int TXT_MAX_LEN_COMMENT = 256;
	public static final int OK_NORMAL = 0;

	protected int result = -1;
	protected Shell shell;

	private String text_1String = "";
	private String text_2String = "";
	private String titleLabString = "";
	private boolean logBtnVisiable = false;

	
	public WarningDialog(Shell parent) {
		super(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell = new Shell(parent);
	}
	
	/**
	 * None of the strings may be null, because each is passed to Label.setText, which rejects
	 * null, when the dialog opens.
	 */
	public WarningDialog(Shell parent,String titleLabString,String text_1String,
			String text_2String) {
		super(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell = new Shell(parent);
		this.text_1String = text_1String;
		this.text_2String = text_2String;
		this.titleLabString = titleLabString;
	}
	
	/**
	 * Delegates to the three-text constructor, then records whether the log button should be
	 * created.
	 */
	public WarningDialog(Shell parent,String titleLabString,String text_1String,
			String text_2String,boolean logBtnVisiable) {
		this(parent, titleLabString, text_1String, text_2String);
		this.logBtnVisiable = logBtnVisiable;
	}


	/**
	 * Opens the dialog and returns the result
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
	 * Creates the dialog's contents
	 */
	private void createContents() {

		shell.dispose();
		shell = new Shell(getParent(), getStyle());
		// Only the 435x280 size survives, because setLocation below centres the shell on the
		// display. For example, on a 1920x1080 client area it lands at x = 960 - 217 = 743 and y =
		// 540 - 140 = 400.
		shell.setBounds(getParent().getBounds().x + 50, getParent().getBounds().y + 50, 435, 280);
		shell.setLocation((Display.getCurrent().getClientArea().width / 2 - (shell.getShell().getSize().x / 2)),
				(Display.getCurrent().getClientArea().height / 2 - (shell.getSize().y / 2)));

		Composite composite = new Composite(shell, SWT.BORDER);
		composite.setBounds(10, 54, 412, 132);
		
		Label text_1 = new Label(composite, SWT.NONE);
		text_1.setText(text_1String);
		text_1.setBounds(10, 10, 388, 23);
		
		Label text_2 = new Label(composite, SWT.NONE);
		// The label is 76 pixels tall, leaving room for several lines if text_2String contains
		// line breaks. It does not wrap long lines by itself, since SWT.WRAP is not set.
		text_2.setBounds(10, 39, 393, 76);
		text_2.setText(text_2String);

		Button btnCLose = new Button(shell, SWT.NONE);
		btnCLose.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				shell.dispose();
			}
		});
		btnCLose.setBounds(188, 216, 72, 22);
		btnCLose.setText(Wordings.getInstance().getText("btn.close"));

		Label titleLab = new Label(shell, SWT.NONE);
		titleLab.setFont(SWTResourceManager.getFont("Times New Roman", 12, SWT.BOLD));
		titleLab.setBounds(91, 10, 262, 22);
		titleLab.setText(titleLabString);
		titleLab.setAlignment(SWT.CENTER);
		
		if(logBtnVisiable){
			Button btnLog = new Button(shell, SWT.NONE);
			btnLog.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					super.widgetSelected(e);
					// "log" is resolved against the process's working directory. The path is
					// passed as a separate array element, so spaces in it need no quoting.
					// explorer is the Windows file manager; where it cannot be started, exec
					// throws IOException, which is only printed.
					File resDir = new File("log");
        			try {
        				Runtime.getRuntime().exec(new String[] { "explorer", resDir.getAbsolutePath() });
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			});
			btnLog.setBounds(340, 216, 72, 22);
			btnLog.setText(Wordings.getInstance().getText("btn.log"));
		}
	}

	/**
	 * Blocks until the box is dismissed and returns the SWT id of the chosen button. It needs a
	 * live shell, so call it while open is running.
	 */
	public int createMsgBox(int style, String text, String message) {
		MessageBox messageBox = new MessageBox(shell, style);
		messageBox.setText(text);
		messageBox.setMessage(message);
		return messageBox.open();
	}
}
