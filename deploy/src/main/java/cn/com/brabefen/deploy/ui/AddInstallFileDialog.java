/*
 * Builds a modal SWT dialog in which the user picks a spreadsheet file; the caller supplies the
 * title and the placeholder text of the path box. The caller sets these strings and the OK
 * listener, then calls open, which builds the widgets in createContents and runs the event loop
 * until Cancel or closeDialog disposes the shell. getxlsPath returns the chosen path, and
 * trueAddFile shows whether a file was actually picked.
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
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class AddInstallFileDialog extends Dialog {
	protected int result;
	protected Shell shell;
	private SelectionAdapter okSelectionAdapter;
	public Text filenameTex;

	/**
	 * titleString and fileNameString are read only when open builds the widgets, so their setters
	 * must be called before open.
	 */
	protected String titleString;
	protected String fileNameString;
	protected String fileDialogNameString;
	protected String fileDialogTextString;
	public static final int TXT_MAX_LEN_NAME = 31;// 名前の最大長さ（名前、コード）
	public static final int TXT_MAX_LEN_COMMENT = 256;// 備考の最大長さ（単一行/複数行）
	public static final int OK_NORMAL = 0;

	public boolean isTrueAddFile() {
		return trueAddFile;
	}

	public void setTrueAddFile(boolean trueAddFile) {
		this.trueAddFile = trueAddFile;
	}

	public void setTitleString(String titleString) {
		this.titleString = titleString;
	}

	public void setFileNameString(String fileNameString) {
		this.fileNameString = fileNameString;
	}

	public void setFileDialogNameString(String fileDialogNameString) {
		this.fileDialogNameString = fileDialogNameString;
	}

	public void setFileDialogTextString(String fileDialogTextString) {
		this.fileDialogTextString = fileDialogTextString;
	}

	/**
	 * Any Text set here is replaced by the new one that createContents creates when the dialog
	 * opens.
	 */
	public void setFilenameTex(Text filenameTex) {
		this.filenameTex = filenameTex;
	}

	/**
	 * True after a file is chosen; false after the file dialog is cancelled, even when an earlier
	 * path is still shown in the box.
	 */
	public boolean trueAddFile = false;

	public void closeDialog() {
		shell.dispose();
	}

	/**
	 * Create the dialog
	 * 
	 * @param parent
	 */
	public AddInstallFileDialog(Shell parent) {
		super(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		result = -1;
		// Placeholder shell so that closeDialog and createMsgBox work before open; createContents
		// disposes it and builds the real one.
		shell = new Shell(parent);
	}

	public void setOkSelectionAdapter(SelectionAdapter okSelectionAdapter) {
		this.okSelectionAdapter = okSelectionAdapter;
	}

	/**
	 * Returns the box contents, which stay the caller's placeholder text until a file is chosen;
	 * filenameTex exists only after open.
	 */
	public String getxlsPath() {
		return filenameTex.getText();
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
		shell.setBounds(getParent().getBounds().x + 50, getParent().getBounds().y + 50, 435, 280);
		// Centres the 435 by 280 shell; on a 1920 by 1080 client area it lands at x = 743 and y =
		// 540 - 140 = 400.
		shell.setLocation(Display.getCurrent().getClientArea().width / 2 - shell.getShell().getSize().x / 2,
				Display.getCurrent().getClientArea().height / 2 - shell.getSize().y / 2);

		final Composite composite = new Composite(shell, SWT.BORDER);
		composite.setBounds(10, 60, 412, 139);

		filenameTex = new Text(composite, SWT.BORDER);
		filenameTex.setEditable(false);
		filenameTex.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
		filenameTex.setText(fileNameString);
		filenameTex.setBounds(48, 55, 241, 33);

		final Button openFIleListBtn = new Button(composite, SWT.NONE);
		openFIleListBtn.setBounds(313, 55, 33, 33);
		openFIleListBtn.setText("...");

		openFIleListBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog fileDialog = new FileDialog(shell, SWT.OPEN);
				fileDialog.setText(Wordings.getInstance().getText("dig.filedialog.text"));// 提示
				// Fills the file name box with the pattern instead of setting a filter extension;
				// unlike the batch dialog, no start folder is remembered between openings.
				fileDialog.setFileName("*.xls");
				String filePath = fileDialog.open();// 打开文件
				if (null != filePath && !filePath.isEmpty()) {
			
					filenameTex.setText(filePath);
					filenameTex.setToolTipText(filenameTex.getText());
					trueAddFile = true;
				} else {
					trueAddFile = false;// 没有选择文件
				}
			}
		});

		final Button btnCancle = new Button(shell, SWT.NONE);
		btnCancle.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				shell.dispose();
			}
		});
		btnCancle.setBounds(98, 216, 72, 22);
		btnCancle.setText("取消");

		final Button btnOK = new Button(shell, SWT.NONE);
		// okSelectionAdapter is read here, once, so setOkSelectionAdapter must be called before
		// open.
		btnOK.addSelectionListener(okSelectionAdapter);
		btnOK.setBounds(269, 216, 72, 22);
		btnOK.setText("追加");

		final Label titleLab = new Label(shell, SWT.NONE);
		titleLab.setFont(SWTResourceManager.getFont("Times New Roman", 13, SWT.BOLD));
		titleLab.setBounds(92, 21, 262, 22);
		titleLab.setText(titleString);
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
		// Before open, this box attaches to the placeholder shell made by the constructor.
		MessageBox messageBox = new MessageBox(shell, style);
		messageBox.setText(text);
		messageBox.setMessage(message);
		return messageBox.open();
	}
}
