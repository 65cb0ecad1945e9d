package cn.com.brabefen.deploy.lib.util;

import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The tool's own properties (version, buildDate), filled in by the build.
 */
public class PropertiesUtil {

	private static Log logger = LogFactory.getLog(PropertiesUtil.class);
	private static final String FILE = "/deploy.properties";
	private static Properties props;

	/**
	 * Returns null for a missing key, or for every key when the file cannot be read.
	 */
	public static synchronized String getProperty(String key) {
		if (props == null) {
			props = new Properties();
			try (InputStream in = PropertiesUtil.class.getResourceAsStream(FILE)) {
				if (in != null) {
					props.load(in);
				}
			} catch (Exception e) {
				logger.warn("Can not read " + FILE + ": " + e.getMessage());
			}
		}
		return props.getProperty(key);
	}
}
