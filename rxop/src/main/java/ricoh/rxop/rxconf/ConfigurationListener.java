// Declarations only: used only by Configurator, whose strings were emptied in the first commit, so it cannot load.
package ricoh.rxop.rxconf;

/** Told of configuration changes on the local device. */
public interface ConfigurationListener {
}
