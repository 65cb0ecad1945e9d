package ricoh.rxop.rxinst;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Node;

import ricoh.rxop.rxcommon.PanelType;
import ricoh.rxop.rxxml.xml.xpath.NodeList;
import ricoh.rxop.rxxml.xml.xpath.XPath;
import ricoh.rxop.rxxml.xml.xpath.XPathExpressionException;
import ricoh.rxop.rxxml.xml.xpath.XPathFactory;

/**
 * This class encapsulates the panel profile XML contents and provides
 * access methods
 */
final class PanelProfile extends PanelBase {

	private final String xpathRoot = strings[46];
	private final String xpathDefault = strings[41];
	private final String xpathMedia = strings[31];
	private final String xpathApps = strings[38];
	private String deviceMode = strings[41];
	private String label = "";
	private String code = "";
	private String serialNumber = "";
	private PanelType panelType = PanelType.PANEL_UNKNOWN;
	private ArrayList mediaList = null;
	private String version = "";
	private String packageName = "";
	private String bootArgs = "";
	private String defaultMedia = "";
	private String mediaFilter = "";
	private String outputPath = "";
	private String inputPath = "";
	private String modelName = "";
	private String productName = "";
	private String deviceName = "";
	private String deviceId = "";
	private ArrayList appList = null;

	private XPath xpath = null;

	/**
	 * Constructs a new PanelProfile from the specified xml source location
	 * 
	 * @param source
	 *            the location/content of the XML source file
	 * @throws XPathExpressionException
	 *             on xml parsing errors
	 * @throws ConfigException
	 *             on configuration data errors
	 */
	PanelProfile(XmlSource source) throws XPathExpressionException, ConfigException {
		super(source);

		String path = source.getPath();
		if (path == null)
			return;
		path = source.getPath();

		if (PathUtil.isValid(path)) {
			Document doc = getDocument();

			xpath = XPathFactory.newInstance().newXPath();

			if (doc == null) {
				throw new ConfigException(RicohJavaDevice.getMessage(strings[42]), getSourceName(),
						strings[45]);
			}

			Node nodeTop = (Node) xpath.evaluate(strings[44], doc, 4);
			if (nodeTop != null)
				readPanel(nodeTop);
			else
				deviceMode = strings[46];

			Node nodeVersion = (Node) xpath.evaluate(strings[43], doc, 4);
			readVersion(nodeVersion);

			if (strings[41].equals(deviceMode)) {
				Node nodeFullDefault = (Node) xpath.evaluate(strings[39], doc, 4);
				readFullConfig(nodeFullDefault);
				return;
			}

			Node nodeApps = (Node) xpath.evaluate(strings[40], doc, 4);
			readXletApps(nodeApps);
		}
	}

	/**
	 * Reads the panel values and media partitions from the specified node
	 * 
	 * @param node
	 *            the xml source node
	 * @throws XPathExpressionException
	 *             on xml parsing errors
	 */
	private void readPanel(Node node) throws XPathExpressionException {
		label = xpath.evaluate(strings[25], node);
		code = xpath.evaluate(strings[24], node).toUpperCase();
		serialNumber = xpath.evaluate(strings[23], node);
		if (serialNumber == null)
			serialNumber = "";
		String type = xpath.evaluate(strings[18], node);
		if (type != null)
			panelType = PanelType.getPanelType(type);

		NodeList nodeList = (NodeList) xpath.evaluate(strings[22], node, 3);
		for (int i = 0; i < nodeList.getLength(); ++i) {
			Node n = (Node) nodeList.item(i);
			String name = xpath.evaluate(strings[20], n);
			String mount = xpath.evaluate(strings[21], n);
			String space = xpath.evaluate(strings[19], n);

			RicohJavaDeviceMedia media = new RicohJavaDeviceMedia(name, mount,
					space);

			if (mediaList == null)
				mediaList = new java.util.ArrayList();
			mediaList.add(media);
		}
	}

	/**
	 * Reads the version value from the specified node
	 * 
	 * @param node
	 *            the xml source node
	 * @throws XPathExpressionException
	 *             on xml parsing errors
	 */
	private void readVersion(Node node) throws XPathExpressionException {
		version = xpath.evaluate(strings[17], node);
	}

	/**
	 * Reads the full configuration values and applications from the
	 * specified node
	 * 
	 * @param node
	 *            the xml source node
	 * @throws XPathExpressionException
	 *             on xml parsing errors
	 */
	private void readFullConfig(Node node) throws XPathExpressionException {
		deviceName = xpath.evaluate(strings[47], node);
		defaultMedia = xpath.evaluate(strings[36], node);
		mediaFilter = xpath.evaluate(strings[35], node);
		outputPath = xpath.evaluate(strings[34], node);
		inputPath = xpath.evaluate(strings[32], node);
		deviceId = xpath.evaluate(strings[51], node);
		packageName = xpath.evaluate(strings[48], node);
		if (packageName == null)
			packageName = "";
		bootArgs = xpath.evaluate(strings[49], node);
		if (bootArgs == null)
			bootArgs = "";

		NodeList nodeList = (NodeList) xpath.evaluate(strings[38], node, 3);
		for (int i = 0; i < nodeList.getLength(); ++i) {
			Node n = (Node) nodeList.item(i);
			String name = xpath.evaluate(strings[20], n);
			String uuid = xpath.evaluate(strings[26], n);
			String version = xpath.evaluate(strings[17], n);
			String vendor = xpath.evaluate(strings[33], n);
			String desc = xpath.evaluate(strings[27], n);
			String url = xpath.evaluate(strings[29], n);
			RicohJavaDeviceAppType type = RicohJavaDeviceAppType
					.fromString(xpath.evaluate(strings[50], n));
			String target = xpath.evaluate(strings[37], n);

			ProfileApp app = new ProfileApp(name, uuid, version, vendor, desc,
					url, type, target);
			if (appList == null)
				appList = new java.util.ArrayList();
			appList.add(app);
		}
	}

	/**
	 * Reads the configuration values and xlet applications from the
	 * specified node
	 * 
	 * @param node
	 *            the xml source node
	 * @throws XPathExpressionException
	 *             on xml parsing errors
	 */
	private void readXletApps(Node node) throws XPathExpressionException {
		defaultMedia = xpath.evaluate(strings[36], node);
		mediaFilter = xpath.evaluate(strings[35], node);
		outputPath = xpath.evaluate(strings[34], node);
		inputPath = xpath.evaluate(strings[32], node);
		modelName = xpath.evaluate(strings[30], node);
		productName = xpath.evaluate(strings[28], node);

		NodeList nodeList = (NodeList) xpath.evaluate(strings[31], node, 3);
		for (int i = 0; i < nodeList.getLength(); ++i) {
			Node n = (Node) nodeList.item(i);
			String name = xpath.evaluate(strings[20], n);
			String uuid = xpath.evaluate(strings[26], n);
			String version = xpath.evaluate(strings[17], n);
			String vendor = xpath.evaluate(strings[33], n);
			String desc = xpath.evaluate(strings[27], n);
			String url = xpath.evaluate(strings[29], n);
			RicohJavaDeviceAppType type = RicohJavaDeviceAppType.XLET;
			String target = xpath.evaluate(strings[37], n);

			ProfileApp app = new ProfileApp(name, uuid, version, vendor, desc,
					url, type, target);
			if (appList == null)
				appList = new java.util.ArrayList();
			appList.add(app);
		}
	}

	/**
	 * 
	 * @param uuid
	 *            The uuid of the application
	 * @return true if an application with a matching uuid is defined in the
	 *         profile, false otherwise
	 */
	boolean hasApp(String uuid) {
		if (appList != null) {
			for (int i = 0; i < appList.size(); ++i) {
				ProfileApp app = (ProfileApp) appList.get(i);
				if (app.getUuid().equals(uuid))
					return true;
			}
		}
		return false;
	}

	/**
	 * 
	 * @param uuid
	 *            The uuid of the application
	 * @param version
	 *            The version of the application
	 * @return true if an application with a matching uuid and version is
	 *         defined in the profile, false otherwise
	 */
	boolean hasAppMatching(String uuid, String version) {
		if (version == null)
			return hasApp(uuid);
		if (version.equals(""))
			return hasApp(uuid);

		if (appList != null) {
			for (int i = 0; i < appList.size(); ++i) {
				ProfileApp app = (ProfileApp) appList.get(i);
				if (app.getUuid().equals(uuid)) {
					if (version.equals(app.getVersion()))
						return true;
				}
			}
		}
		return false;
	}

	/**
	 * 
	 * @param name
	 *            the application name, compared ignoring case
	 * @return the uuid of the first matching application, or an empty string
	 */
	String findAppId(String name) {
		if (appList != null) {
			for (int i = 0; i < appList.size(); ++i) {

				ProfileApp temp = (ProfileApp) appList.get(i);
				if (temp.getName().equalsIgnoreCase(name))
					return temp.getUuid();
			}
		}

		return "";
	}

	void addApps(ProfileApp[] apps) {
		if (apps != null) {
			for (int i = 0; i < apps.length; ++i) {
				if (appList == null)
					appList = new java.util.ArrayList();
				appList.add(apps[i]);
			}
		}
	}

	void clearApps() {
		appList = null;
	}

	void removeAppsOfType(RicohJavaDeviceAppType type) {
		if (appList == null)
			return;

		// the index only advances when nothing was removed at it
		for (int i = 0, max = appList.size(); i < max;) {
			ProfileApp apptemp = (ProfileApp) appList.get(i);
			if (type == apptemp.getType()) {
				appList.remove(apptemp);
				max = appList.size();
			} else
				i++;
		}
	}

	String getDeviceName() {
		return deviceName;
	}

	String getDeviceId() {
		return deviceId;
	}

	/**
	 * Tries to find the app info with the specified uuid
	 * 
	 * @param uuid
	 *            the app uuid to search for
	 * @return null if not found, else the ProfileApp structure if found.
	 */
	ProfileApp findApp(String uuid) {
		if (appList != null) {
			for (int i = 0; i < appList.size(); ++i) {
				ProfileApp app = (ProfileApp) appList.get(i);
				if (app.getUuid().equals(uuid))
					return app;
			}
		}

		return null;
	}

	ProfileApp[] getApps() {
		if (appList == null)
			return new ProfileApp[0];

		ProfileApp[] apps = new ProfileApp[appList.size()];
		for (int i = 0; i < appList.size(); ++i)
			apps[i] = (ProfileApp) appList.get(i);
		return apps;
	}

	/**
	 * Allows checking for the presence of the specified media name
	 * 
	 * @param name
	 *            the partition name to check for
	 * @return a value of null indicates not found
	 */
	String getMediaFreeSpace(String name) {
		if (mediaList == null)
			return null;
		for (Iterator it = mediaList.iterator(); it.hasNext();) {
			RicohJavaDeviceMedia media = (RicohJavaDeviceMedia) it.next();
			if (media.getName().equals(name))
				return media.getFreeSpace();
		}
		return null;
	}

	/**
	 * Returns the mount path for the specified media name
	 * 
	 * @param name
	 *            the partition name to check for
	 * @return a value of empty string indicates not found
	 */
	String getMediaMount(String name) {
		if (mediaList == null)
			return "";
		for (Iterator it = mediaList.iterator(); it.hasNext();) {
			RicohJavaDeviceMedia media = (RicohJavaDeviceMedia) it.next();
			if (media.getName().equals(name))
				return media.getMount();
		}
		return "";
	}

	/**
	 * Returns the profile name of the default media
	 */
	String getDefaultMedia() {
		return this.defaultMedia;
	}

	/**
	 * Returns the free space of the default media partition
	 * 
	 * @return the size as a string
	 */
	String getDefaultMediaFreeSpace() {
		return getMediaFreeSpace(getDefaultMedia());
	}

	/**
	 * Returns the media filter value
	 */
	String getMediaFilter() {
		return this.mediaFilter;
	}

	/**
	 * Returns the mount path of the default media partition.
	 * 
	 * @return the mount path as a string
	 */
	String getDefaultMediaMount() {
		return getMediaMount(getDefaultMedia());
	}

	/**
	 * Returns the version string
	 */
	String getVersion() {
		return version;
	}

	/**
	 * Returns the package name string
	 */
	String getPackageName() {
		return packageName;
	}

	/**
	 * Returns the boot argument string
	 */
	String getBootArgs() {
		return bootArgs;
	}

	/**
	 * Returns the output path
	 */
	String getOutputPath() {
		return outputPath;
	}

	/**
	 * Returns the input path
	 */
	String getInputPath() {
		return inputPath;
	}

	/**
	 * Returns the model name
	 */
	String getModelName() {
		return modelName;
	}

	/**
	 * Returns the product name
	 */
	String getProductName() {
		return productName;
	}

	/**
	 * Returns the media partition list, or an empty list if there is none.
	 */
	ArrayList getMediaList() {
		if (this.mediaList == null)
			return new ArrayList(0);
		return this.mediaList;
	}

	/**
	 * Returns the panel code value
	 */
	String getCode() {
		return this.code;
	}

	/**
	 * Returns the text label set for the supported panel type
	 */
	String getLabel() {
		return this.label;
	}

	/**
	 * Returns the panel serial number
	 */
	String getSerialNumber() {
		return this.serialNumber;
	}

	/**
	 * Returns the panel type
	 */
	PanelType getPanelTypeValue() {
		return panelType;
	}

	/**
	 * Dumps the profile values to the specified log4j logger
	 */
	public void debug(Logger logger) {
		if (logger == null)
			return;

		logger.debug(strings[13]);
		logger.trace(strings[14] + getContent());
		logger.debug(strings[7] + getSourceName());
		logger.debug(strings[6] + getSourcePath());
		logger.debug(strings[15] + getStatus());
		logger.debug(strings[9] + getErrorCode());
		logger.debug(strings[11] + getErrorText());
		logger.debug(strings[4] + deviceName);
		logger.debug(strings[10] + defaultMedia);
		logger.debug(strings[8] + mediaFilter);
		logger.debug(strings[16] + version);
		logger.debug(strings[3] + packageName);
		logger.debug(strings[2] + outputPath);
		logger.debug(strings[0] + code);
		logger.debug(strings[12] + label);
		logger.debug(strings[1] + serialNumber);
		logger.debug(strings[5] + panelType);

		// print details of each partition
		if (mediaList != null)
			for (Iterator it = mediaList.iterator(); it.hasNext();) {
				RicohJavaDeviceMedia media = (RicohJavaDeviceMedia) it.next();
				media.debug(logger);
			}

		if (appList == null)
			return;

		// print details of each app
		for (int i = 0; i < appList.size(); ++i) {
			ProfileApp app = (ProfileApp) appList.get(i);
			app.debug(logger);
		}
	}

	static String deriveKey(String guid) {
		if (guid.equals(marker))
			return KeyCipher.encode(secret) + secret;
		return "";
	}

	private static char[] toXorChars(String s) {
		char[] ca = s.toCharArray();
		if (ca.length < 2)
			if (ca.length != 0)
				ca[0] ^= 0x44;
		return ca;
	}

	private static String xorDecode(char[] ca) {
		char x = 0x44;
		final int len = ca.length;
		for (int i = 0; i < len; ++i) {
			switch (i % 5) {
			case 0:
				x = 0x033;
				break;
			case 1:
				x = 0x06b;
				break;
			case 2:
				x = 0x037;
				break;
			case 3:
				x = 0x023;
				break;
			default:
				x = 0x044;
				break;
			}
			ca[i] ^= x;
		}
		return new String(ca).intern();
	}

	/*
	 * encoded strings for marker, secret, and the values used by the class
	 * in xpath queries, messages and debug output statements.
	 */
	private static String marker = xorDecode(toXorChars(""));
	private static String secret = xorDecode(toXorChars(""));
	private static final String[] strings = new String[] {
			xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")), };
}
