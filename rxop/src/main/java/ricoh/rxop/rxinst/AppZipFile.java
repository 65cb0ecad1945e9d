package ricoh.rxop.rxinst;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * An app package: a zip whose descriptor, app.properties at its root, names the app's productId,
 * version, name and, optionally, type.
 */
public class AppZipFile {

	static final String DESCRIPTOR = "app.properties";

	private final File file;
	private final String productID;
	private final String version;
	private final String name;

	private AppZipFile(File file, Properties descriptor) {
		this.file = file;
		this.productID = descriptor.getProperty("productId");
		this.version = descriptor.getProperty("version");
		this.name = descriptor.getProperty("name");
	}

	/**
	 * Reads the apps of one package. Fails when the file is no zip or its descriptor lacks the
	 * product id, version or name.
	 */
	public static AppZipFile[] Load(File file) throws AppZipFileException {
		Properties descriptor = new Properties();
		try (ZipFile zip = new ZipFile(file)) {
			ZipEntry entry = zip.getEntry(DESCRIPTOR);
			if (entry == null) {
				throw new AppZipFileException(file + ": no " + DESCRIPTOR, null);
			}
			try (InputStream in = zip.getInputStream(entry)) {
				descriptor.load(in);
			}
		} catch (IOException e) {
			throw new AppZipFileException(file + ": " + e.getMessage(), e);
		}
		AppZipFile azf = new AppZipFile(file, descriptor);
		if (isBlank(azf.productID) || isBlank(azf.version) || isBlank(azf.name)) {
			throw new AppZipFileException(file + ": " + DESCRIPTOR + " needs productId, version and name", null);
		}
		return new AppZipFile[] { azf };
	}

	private static boolean isBlank(String s) {
		return s == null || s.trim().isEmpty();
	}

	public File getFile() {
		return file;
	}

	public String getProductID() {
		return productID;
	}

	public String getVersion() {
		return version;
	}

	public String getName() {
		return name;
	}
}
