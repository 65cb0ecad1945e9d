/*
 * Standalone SWT window with its own main method that opens it and runs the event loop until it is
 * closed. The constructor places a header, a close button and an empty list at fixed bounds, with
 * no data or click handlers attached.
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

public class LogShell extends Shell {

	/**
	 * Launch the application.
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		// Any exception during creation or in the loop is only printed, and main then returns.
		try {
			Display display = Display.getDefault();
			LogShell shell = new LogShell(display);
			shell.open();
			shell.layout();
			shell.setBackgroundMode(SWT.INHERIT_DEFAULT);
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
	public LogShell(Display display) {
		super(display, SWT.SHELL_TRIM);
		setSize(826, 589);

		Composite composite = new Composite(this, SWT.NONE);
		composite.setBackground(SWTResourceManager.getColor(SWT.COLOR_LIST_SELECTION));
		composite.setBounds(0, 0, 810, 64);

		Label label = new Label(composite, SWT.NONE);
		label.setText("【172.25.73.109】部署日志");
		label.setFont(SWTResourceManager.getFont("微软雅黑", 16, SWT.NORMAL));
		label.setBounds(273, 10, 310, 28);

		Button btnNewButton_1 = new Button(this, SWT.NONE);
		btnNewButton_1.setBounds(310, 486, 191, 44);
		btnNewButton_1.setText("关闭");

		List list = new List(this, SWT.BORDER);
		list.setBounds(81, 85, 651, 374);
	}

	/**
	 * Create contents of the shell.
	 */
	protected void createContents() {
		setText("SWT Application");
		setSize(805, 574);
	}

	/**
	 * Shell refuses subclasses outside SWT's own packages through this check, so the empty
	 * override is what lets LogShell extend Shell.
	 */
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
