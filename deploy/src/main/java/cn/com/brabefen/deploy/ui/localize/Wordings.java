package cn.com.brabefen.deploy.ui.localize;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The screens' texts, read once from wordings.properties (UTF-8) beside this class.
 */
public class Wordings {
	private static final Wordings instance = new Wordings();
	private final Properties texts = new Properties();

	private Wordings() {
		try (InputStream in = Wordings.class.getResourceAsStream("wordings.properties")) {
			if (in != null) {
				texts.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static Wordings getInstance() {
		return instance;
	}

	/**
	 * Never null, as SWT refuses a null text: a null key gives "" and an unknown key gives the key
	 * itself.
	 */
	public String getText(String key) {
		if (key == null) {
			return "";
		}
		return texts.getProperty(key, key);
	}
}
