/*
 * Opens a fixed-layout window with a header, an install column and a settings column, and can run
 * on its own through main. Every text is a literal and no button has a listener, so the window
 * shows a layout and performs no action. The constructor places all widgets first and then calls
 * createContents to set the title and size.
 */
package cn.com.brabefen.deploy.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

public class InstallSettingShell extends Shell {

	/**
	 * Launch the application.
	 * @param args
	 */
	public static void main(String args[]) {
		// Any exception raised while the window is built or run is printed and main then returns,
		// which ends the event loop.
		try {
			Display display = Display.getDefault();
			InstallSettingShell shell = new InstallSettingShell(display);
			shell.open();
			shell.layout();
			// Standard SWT loop: events are dispatched until the shell is disposed, and the thread
			// sleeps while the queue is empty.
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
	 * @param display
	 */
	public InstallSettingShell(Display display) {
		// SHELL_TRIM gives the window a title bar, close, minimize and maximize buttons and a
		// resizable border.
		super(display, SWT.SHELL_TRIM);
		
		Composite composite = new Composite(this, SWT.NONE);
		composite.setBackground(SWTResourceManager.getColor(SWT.COLOR_LIST_SELECTION));
		composite.setBounds(0, 0, 789, 64);
		
		Label label = new Label(composite, SWT.NONE);
		label.setText("【安装配置】");
		label.setFont(SWTResourceManager.getFont("微软雅黑", 16, SWT.NORMAL));
		label.setBounds(330, 10, 126, 28);
		
		Label label_1 = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		label_1.setBounds(33, 161, 355, 1);
		
		Label lblNewLabel = new Label(this, SWT.NONE);
		lblNewLabel.setFont(SWTResourceManager.getFont("微软雅黑", 15, SWT.NORMAL));
		lblNewLabel.setBounds(94, 97, 184, 32);
		lblNewLabel.setText("选择本地安装文件");
		
		Label label_2 = new Label(this, SWT.NONE);
		label_2.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		label_2.setFont(SWTResourceManager.getFont("微软雅黑", 8, SWT.NORMAL));
		label_2.setBounds(35, 138, 139, 17);
		
		Label lblNewLabel_1 = new Label(this, SWT.NONE);
		lblNewLabel_1.setBounds(62, 209, 61, 17);
		lblNewLabel_1.setText("Auth");
		
		Label lblLauncher = new Label(this, SWT.NONE);
		lblLauncher.setText("launcher");
		lblLauncher.setBounds(62, 269, 61, 17);
		
		Label lblApp = new Label(this, SWT.NONE);
		lblApp.setText("app");
		lblApp.setBounds(62, 335, 61, 17);
		
		Label lblNewLabel_2 = new Label(this, SWT.NONE);
		lblNewLabel_2.setBounds(144, 209, 134, 17);
		lblNewLabel_2.setText("New Label");
		
		Label lblNewLabel_3 = new Label(this, SWT.NONE);
		lblNewLabel_3.setBounds(144, 269, 134, 17);
		lblNewLabel_3.setText("New Label");
		
		Label lblNewLabel_4 = new Label(this, SWT.NONE);
		lblNewLabel_4.setBounds(144, 335, 134, 17);
		lblNewLabel_4.setText("New Label");
		
		// The three buttons next to the placeholder labels have no listener attached, so clicking
		// them does nothing.
		Button button = new Button(this, SWT.NONE);
		button.setText("┇");
		button.setBounds(284, 209, 22, 22);
		
		Button button_1 = new Button(this, SWT.NONE);
		button_1.setText("┇");
		button_1.setBounds(284, 269, 22, 22);
		
		Button button_2 = new Button(this, SWT.NONE);
		button_2.setText("┇");
		button_2.setBounds(284, 335, 22, 22);
		
		Label label_3 = new Label(this, SWT.SEPARATOR | SWT.VERTICAL);
		label_3.setBounds(418, 97, 1, 280);
		
		Label label_4 = new Label(this, SWT.NONE);
		label_4.setText("设置项目");
		label_4.setFont(SWTResourceManager.getFont("微软雅黑", 15, SWT.NORMAL));
		label_4.setBounds(523, 97, 184, 32);
		
		Label label_5 = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		label_5.setBounds(434, 161, 355, 1);
		
		Label lblNewLabel_5 = new Label(this, SWT.NONE);
		lblNewLabel_5.setBounds(485, 197, 82, 17);
		lblNewLabel_5.setText("打印服务器IP");
		
		Label label_6 = new Label(this, SWT.NONE);
		label_6.setText("机器自定义认证");
		label_6.setBounds(485, 253, 92, 17);
		
		Label lblTracking = new Label(this, SWT.NONE);
		lblTracking.setText("Tracking计费");
		lblTracking.setBounds(485, 309, 82, 17);
		
		Label label_7 = new Label(this, SWT.NONE);
		label_7.setBounds(612, 197, 95, 17);
		label_7.setText("172.25.73.109");
		
		Button btnNewButton = new Button(this, SWT.NONE);
		btnNewButton.setBounds(715, 191, 18, 29);
		btnNewButton.setText(">");
		
		Button button_3 = new Button(this, SWT.NONE);
		// Both of these arrow buttons are created disabled and are never enabled in this class.
		button_3.setEnabled(false);
		button_3.setText(">");
		button_3.setBounds(715, 241, 18, 29);
		
		Button button_4 = new Button(this, SWT.NONE);
		button_4.setEnabled(false);
		button_4.setText(">");
		button_4.setBounds(715, 297, 18, 29);
		
		Button btnNewButton_1 = new Button(this, SWT.NONE);
		btnNewButton_1.setBounds(308, 438, 191, 44);
		btnNewButton_1.setText("批量部署");
		// Called last, after all child widgets are placed with absolute bounds, so the final size
		// of 805 by 574 is applied to the finished layout.
		createContents();
	}

	/**
	 * Create contents of the shell.
	 */
	protected void createContents() {
		setText("SWT Application");
		setSize(805, 574);

	}

	/**
	 * SWT normally throws when Shell is subclassed outside its own package; this empty override
	 * removes that check so the class can be constructed.
	 */
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
