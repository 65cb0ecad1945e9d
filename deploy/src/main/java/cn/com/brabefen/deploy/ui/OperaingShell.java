/*
 * Standalone SWT window with its own main method, laid out as a progress screen with a header, red
 * warning texts, a result caption, a close button and an empty list. The constructor fixes the
 * bounds of every widget, and nothing reads deployment data or reacts to clicks.
 */
package cn.com.brabefen.deploy.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

public class OperaingShell extends Shell {

	/**
	 * Launch the application.
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		// Opens the shell and dispatches events until it is closed; any exception is printed and
		// main returns.
		try {
			Display display = Display.getDefault();
			OperaingShell shell = new OperaingShell(display);
			shell.open();
			shell.layout();
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create the shell.
	 * 
	 * @param display
	 */
	public OperaingShell(Display display) {
		super(display, SWT.SHELL_TRIM);
		setSize(826, 589);

		Composite composite = new Composite(this, SWT.NONE);
		composite.setBackground(SWTResourceManager.getColor(SWT.COLOR_LIST_SELECTION));
		composite.setBounds(0, 0, 810, 64);

		Label label = new Label(composite, SWT.NONE);
		label.setText("【操作中，请勿关闭窗口】");
		label.setFont(SWTResourceManager.getFont("微软雅黑", 16, SWT.NORMAL));
		label.setBounds(267, 10, 252, 28);
		
		// One-pixel-high separator 600 pixels wide, under the caption row.
		Label label_1 = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		label_1.setBounds(101, 131, 600, 1);
		
		Label label_2 = new Label(this, SWT.NONE);
		label_2.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		label_2.setFont(SWTResourceManager.getFont("微软雅黑", 8, SWT.NORMAL));
		label_2.setBounds(35, 138, 139, 17);

		Button btnNewButton_1 = new Button(this, SWT.NONE);
		btnNewButton_1.setBounds(310, 486, 191, 44);
		btnNewButton_1.setText("关闭");
		
		Label lblsp = new Label(this, SWT.NONE);
		lblsp.setText("*显示选中机器的当前安装状态");
		lblsp.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		lblsp.setFont(SWTResourceManager.getFont("微软雅黑", 8, SWT.NORMAL));
		lblsp.setBounds(100, 70, 319, 17);
		
		Label label_3 = new Label(this, SWT.NONE);
		label_3.setBounds(611, 108, 61, 17);
		label_3.setText("部署结果");
		
		Label label_4 = new Label(this, SWT.NONE);
		label_4.setText("*操作中时，关闭不可点击；请勿：关机，重启，关闭窗口，断开网络，关机");
		label_4.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		label_4.setFont(SWTResourceManager.getFont("微软雅黑", 8, SWT.NORMAL));
		label_4.setBounds(101, 435, 375, 17);
		
		// Bordered list that fills the main area; no items are ever added to it.
		List list = new List(this, SWT.BORDER);
		list.setBounds(111, 138, 563, 291);
		
	}

	/**
	 * Create contents of the shell.
	 */
	protected void createContents() {
		setText("SWT Application");
		setSize(805, 574);
	}

	/**
	 * The empty override lifts Shell's check against subclasses outside SWT's own packages, which
	 * would otherwise stop this class from being created.
	 */
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
