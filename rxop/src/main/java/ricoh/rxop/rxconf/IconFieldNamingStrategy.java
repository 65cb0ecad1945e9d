// Declarations only: used only by Configurator, whose strings were emptied in the first commit, so it cannot load.
package ricoh.rxop.rxconf;

import java.lang.reflect.Field;

import com.google.gson.FieldNamingStrategy;

/** Names the JSON fields of a home screen icon setting. */
class IconFieldNamingStrategy implements FieldNamingStrategy {

	IconFieldNamingStrategy(Configurator configurator) {
	}

	@Override
	public String translateName(Field field) {
		throw new UnsupportedOperationException();
	}
}
