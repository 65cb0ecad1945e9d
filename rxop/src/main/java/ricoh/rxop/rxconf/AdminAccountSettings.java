// Declarations only: used only by Configurator, whose strings were emptied in the first commit, so it cannot load.
package ricoh.rxop.rxconf;

/** A device's administrator account settings. */
public class AdminAccountSettings {
}
