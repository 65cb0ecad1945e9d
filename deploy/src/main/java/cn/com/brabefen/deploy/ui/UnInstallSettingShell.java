/*
 * Builds a fixed-size window for uninstall settings: a coloured header strip with a title, a
 * checkbox with a red explanatory note, three label/value pairs and a batch action button, all
 * placed with absolute pixel bounds. The static main opens it in its own event loop. The
 * constructor creates every widget, so the window is complete as soon as it is constructed.
 */
package cn.com.brabefen.deploy.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

public class UnInstallSettingShell extends Shell {

	/**
	 * Launch the application.
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		// Display.getDefault creates the display on first use and binds it to the calling thread,
		// so this thread must run the loop below. readAndDispatch returns false when no events are
		// pending, and sleep then blocks until one arrives. The loop therefore ends only once the
		// shell is disposed. Any exception is printed and main returns.
		try {
			Display display = Display.getDefault();
			UnInstallSettingShell shell = new UnInstallSettingShell(display);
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
	public UnInstallSettingShell(Display display) {
		// SHELL_TRIM gives a resizable window with a title bar and close, minimize and maximize
		// buttons. No Layout is set, so every child keeps the bounds given below when the window
		// is resized, and layout() does not move them.
		super(display, SWT.SHELL_TRIM);
		setSize(826, 589);
		
		// Header strip in the system list-selection colour. Its title label is a child of the
		// strip, so the label's bounds are measured from the strip, not from the shell.
		Composite composite = new Composite(this, SWT.NONE);
		composite.setBackground(SWTResourceManager.getColor(SWT.COLOR_LIST_SELECTION));
		composite.setBounds(0, 0, 810, 64);
		
		Label label = new Label(composite, SWT.NONE);
		label.setText("【卸载配置】");
		label.setFont(SWTResourceManager.getFont("微软雅黑", 16, SWT.NORMAL));
		label.setBounds(330, 10, 126, 28);
		
		Label label_1 = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		label_1.setBounds(100, 161, 600, 1);
		
		Label label_2 = new Label(this, SWT.NONE);
		label_2.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		label_2.setFont(SWTResourceManager.getFont("微软雅黑", 8, SWT.NORMAL));
		label_2.setBounds(35, 138, 139, 17);
		
		Label lblNewLabel_1 = new Label(this, SWT.NONE);
		lblNewLabel_1.setBounds(310, 207, 61, 17);
		lblNewLabel_1.setText("Auth");
		
		Label lblLauncher = new Label(this, SWT.NONE);
		lblLauncher.setText("launcher");
		lblLauncher.setBounds(310, 274, 61, 17);
		
		Label lblApp = new Label(this, SWT.NONE);
		lblApp.setText("app");
		lblApp.setBounds(310, 340, 61, 17);
		
		Label lblNewLabel_2 = new Label(this, SWT.NONE);
		lblNewLabel_2.setBounds(392, 207, 134, 17);
		lblNewLabel_2.setText("New Label");
		
		Label lblNewLabel_3 = new Label(this, SWT.NONE);
		lblNewLabel_3.setBounds(392, 274, 134, 17);
		lblNewLabel_3.setText("New Label");
		
		Label lblNewLabel_4 = new Label(this, SWT.NONE);
		lblNewLabel_4.setBounds(392, 340, 134, 17);
		lblNewLabel_4.setText("New Label");
		
		Button btnNewButton_1 = new Button(this, SWT.NONE);
		btnNewButton_1.setBounds(308, 438, 191, 44);
		btnNewButton_1.setText("批量反部署");
		
		Button button_3 = new Button(this, SWT.CHECK);
		button_3.setBounds(103, 106, 98, 17);
		button_3.setText("还原模式");
		
		Label lblsp = new Label(this, SWT.NONE);
		lblsp.setText("*SP等相关配置都会还原为默认值；彻底卸载不再安装时使用");
		lblsp.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		lblsp.setFont(SWTResourceManager.getFont("微软雅黑", 8, SWT.NORMAL));
		lblsp.setBounds(264, 106, 319, 17);

	}

	protected void createContents() {
		setText("SWT Application");
		setSize(805, 574);
	}

	/**
	 * By default SWT's subclass check raises an invalid-subclass error for classes outside its own
	 * packages that extend Shell. This empty override is what lets this subclass be constructed.
	 */
	@Override
	protected void checkSubclass() {
	}
}
