// A plain value holder: used only by Configurator, whose strings were emptied in the first commit, so it cannot load.
package ricoh.rxop.rxconf;

/** The app a device starts for custom authentication or as its launcher. */
public class AuthLauncherSetting {

	private String packageName;

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
