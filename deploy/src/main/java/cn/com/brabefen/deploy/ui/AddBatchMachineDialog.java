/*
 * Builds a modal SWT dialog in which the user picks a CSV file for a batch of machines, shows its
 * path in a read-only box, and passes confirmation to a listener supplied by the caller on the OK
 * button. open builds the widgets through createContents, then runs the event loop until the shell
 * is disposed by Cancel or by closeDialog, which the OK listener can call. trueAddFile and the
 * text box carry the choice back to the caller. The static saveFilePath keeps the last folder used
 * across every instance.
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
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class AddBatchMachineDialog extends Dialog {
	protected int result;
	protected Shell shell;
	/**
	 * Must be set through setOkSelectionAdapter before open, because createContents attaches it to
	 * the OK button only once; a later call does not reach a dialog that is already open.
	 */
	private SelectionAdapter okSelectionAdapter;// 确认回调函数监听
	/**
	 * Static, so the folder of the last chosen file is shared by all instances of this dialog
	 * while the class is loaded.
	 */
	private static String saveFilePath = "";
	public Text filenameTex;
	public static final int TXT_MAX_LEN_NAME = 31;// 名前の最大長さ（名前、コード）
	public static final int TXT_MAX_LEN_COMMENT = 256;// 備考の最大長さ（単一行/複数行）
	public static final int OK_NORMAL = 0;
	/**
	 * Set to true when a file is chosen and back to false when the file dialog is cancelled, even
	 * though the text box still shows the earlier path; callers should check this flag rather than
	 * the text.
	 */
	public boolean trueAddFile = false;// 用于判断是否真的选择了文件

	/**
	 * 关闭对话框
	 */
	public void closeDialog() {
		shell.dispose();
	}

	/**
	 * Create the dialog
	 * 
	 * @param parent
	 */
	public AddBatchMachineDialog(Shell parent) {
		super(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		result = -1;
		// Gives shell a value before open, so closeDialog and createMsgBox have a shell to work
		// with; createContents disposes it and creates the real one with the dialog style.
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
	 * 获取文件路径
	 */
	public String getfilePath() {
		// Works only after open has created filenameTex; until a file is chosen it returns the
		// localized placeholder text.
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
		// Returns result, which this class sets only once, to -1, in the constructor.
		return result;
	}

	/**
	 * Create contents of the dialog
	 */
	private void createContents() {
		shell.dispose();
		shell = new Shell(getParent(), getStyle());
		shell.setBounds(getParent().getBounds().x + 50, getParent().getBounds().y + 50, 435, 300);
		// Overrides the position from setBounds but keeps its 435 by 300 size, centring the shell
		// on the screen; for a 1920 by 1080 client area, x = 960 - 217 = 743 and y = 540 - 150 =
		// 390.
		shell.setLocation(		Display.getCurrent().getClientArea().width / 2 - shell.getShell().getSize().x / 2,
				Display.getCurrent().getClientArea().height / 2 - shell.getSize().y / 2);
		

		final Composite composite = new Composite(shell, SWT.BORDER);
		composite.setBounds(10, 60, 412, 139);

		filenameTex = new Text(composite, SWT.BORDER);
		filenameTex.setEditable(false);
		filenameTex.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
		filenameTex.setText(Wordings.getInstance().getText("text.filename.text"));
		filenameTex.setBounds(48, 55, 241, 33);

		final Button openFIleListBtn = new Button(composite, SWT.NONE);
		openFIleListBtn.setBounds(313, 55, 33, 33);
		openFIleListBtn.setText(Wordings.getInstance().getText("btn.openfilelist"));

		final Button templateButton = new Button(composite, SWT.NONE);
		templateButton.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLUE));
		templateButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				File resDir = new File("resource/");
				try {
					// Opens the resource folder, resolved against the working directory, in the
					// Windows file explorer; if the process cannot start, the error is only
					// printed.
					Runtime.getRuntime().exec(new String[] { "explorer", resDir.getAbsolutePath() });//打开文件夹
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		});
		templateButton.setBounds(48, 100, 124, 25);
		templateButton.setText(Wordings.getInstance().getText("btn.template"));

		openFIleListBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog fileDialog = new FileDialog(shell, SWT.OPEN);
				fileDialog.setText(Wordings.getInstance().getText("dig.filedialog.text"));// 提示
				String[] filter = { "*.csv" };
				fileDialog.setFilterExtensions(filter);
				boolean reset = false;
				// The start folder falls back to the resource folder when saveFilePath is null or
				// does not name an existing directory, for example when the last used folder has
				// since been removed.
				if (saveFilePath == null) {
					reset = true;
				} else {
					File saveDir = new File(saveFilePath);
					if (!saveDir.exists() || !saveDir.isDirectory()) {
						reset = true;
					}
				}
				if (reset) {
					File resDir = new File("resource/");
					saveFilePath = resDir.getAbsolutePath();
				}
				fileDialog.setFilterPath(saveFilePath);
				String filePath = fileDialog.open();// 打开文件
				if (null != filePath && !filePath.isEmpty()) {
					filenameTex.setText(filePath);
					filenameTex.setToolTipText(filenameTex.getText());
					trueAddFile = true;
					File newFile = new File(filePath);
					// Remembers the chosen file's folder so that the next browse, in this instance
					// or in any later one, starts there.
					saveFilePath = newFile.getParentFile().getAbsolutePath();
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
		btnCancle.setText(Wordings.getInstance().getText("btn.cancle"));

		final Button btnOK = new Button(shell, SWT.NONE);
		// All confirmation logic lives in the caller's listener, which reads getfilePath and
		// trueAddFile and then calls closeDialog.
		btnOK.addSelectionListener(okSelectionAdapter);// 确定

		btnOK.setBounds(269, 216, 72, 22);
		btnOK.setText(Wordings.getInstance().getText("btn.ok"));

		final Label titleLab = new Label(shell, SWT.NONE);
		titleLab.setFont(SWTResourceManager.getFont("Times New Roman", 13, SWT.BOLD));
		titleLab.setBounds(92, 21, 262, 22);
		titleLab.setText(Wordings.getInstance().getText("text.titleLab"));
		titleLab.setAlignment(SWT.CENTER);
		
		final Label label = new Label(shell, SWT.NONE);
		label.setText(Wordings.getInstance().getText("lab.tip"));
		label.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		label.setFont(SWTResourceManager.getFont("微软雅黑", 8, SWT.NORMAL));
		label.setBounds(10, 255, 412, 17);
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
		// Parented to the current shell, so before open the box attaches to the placeholder shell
		// made by the constructor.
		MessageBox messageBox = new MessageBox(shell, style);
		messageBox.setText(text);
		messageBox.setMessage(message);
		return messageBox.open();
	}
}
