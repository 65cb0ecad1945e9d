/*
 * Reads one application's XML descriptor into fields. The constructor strips an optional
 * byte-order mark, builds a kXML document tree and hands it to parseDocument, which finds each
 * section by XPath and calls one reader method per section. Those readers fill strings and lazily
 * created lists of resources, action groups, parameters and settings. While
 * RicohJavaDevice.flowFlag is clear every section is read and classifyAppType runs last, since it
 * inspects lists built earlier; when the flag is set only vendor and basics are read. Getters then
 * expose the values, mostly turning null into empty strings or lists while the flag is clear.
 */
package ricoh.rxop.rxinst;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.kxml2.io.KXmlParser;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParserException;

import ricoh.rxop.rxxml.xml.xpath.NodeList;
import ricoh.rxop.rxxml.xml.xpath.XPath;
import ricoh.rxop.rxxml.xml.xpath.XPathExpressionException;
import ricoh.rxop.rxxml.xml.xpath.XPathFactory;

/**
 * Parses an application's xml configuration document
 * and provides access to its contents.
 */
final class AppConfig implements AppDescriptor {
	
	/**
	 * Set from the constructor argument, not from the XML; getName reports null as an empty string
	 * while RicohJavaDevice.flowFlag is clear.
	 */
	private String appName = null;
	private String vendorName = null;
	private String vendorId = null;
	private String version = null;
	private String locale = null;
	private String iconPath = null;
	private String description = null;
	private String author = null;
	private String copyright = null;
	private String homePage = null;
	/**
	 * Raw text of the feature elements; hasScanFeature and hasCopyFeature compare it to STR_YES
	 * rather than parsing a boolean.
	 */
	private String scanFeature = null;
	private String copyFeature = null;
	private String mainClass = null;
	/**
	 * The four lists are created only just before their first add, so a null list means no
	 * matching element was found. resources holds plain resource entries followed by
	 * parameter-file entries, each kind in document order.
	 */
	private ArrayList resources = null;
	private ArrayList actionGroups = null;
	private ArrayList parameters = null;
	private String sourceUrl = null;
	/**
	 * Set by readEntryPoint and possibly overwritten by classifyAppType, which runs after it;
	 * stays null if no entry section is read and classifyAppType leaves it alone.
	 */
	private RicohJavaDeviceAppType type = null;
	private String entryPoint = null;
	/**
	 * Instance initializers run at construction, after class initialization has built the static
	 * constants, so these start at the default page and display modes and keep them when no
	 * display section exists.
	 */
	private String pageMode = STR_DEF_PGMODE;
	private String displayMode = STR_DEF_DISPMODE;
	private String extraInfo = null;
	/**
	 * Becomes true when at least one parameter-file element is found, regardless of whether the
	 * parameters list is null.
	 */
	private boolean hasParameters = false;
	/**
	 * Stays NONE unless readDisplayMode matches the destination text.
	 */
	private AppState state = AppState.NONE;
	private ArrayList settings = null;
	
	/**
	 * Created in parseDocument and shared by every reader method, so none of them may run before
	 * parseDocument has set it.
	 */
	private XPath xpath = null;
	
	// result types passed to XPath.evaluate
	private static final int RESULT_NODESET = 3;
	private static final int RESULT_NODE = 4;
	
	/**
	 * Creates this class and parses the xml file contents.
	 * @param appName The internal name of the application.
	 * @param configStream Open stream of the xml file.
	 * @throws AppConfigException if the document cannot be parsed.
	 */
	AppConfig(String appName, InputStream configStream) throws AppConfigException {
		this.appName = appName;
		
		KXmlParser xmlParser = new KXmlParser();
		Document root = new Document();
		try {
			// Wraps the stream so a leading byte-order mark can be detected; the mark is skipped
			// only while RicohJavaDevice.flowFlag is clear, otherwise its bytes reach the reader.
			BomInputStream is = new BomInputStream(configStream);
			if(!RicohJavaDevice.flowFlag && is.hasBOM()) {
				is.skipBOM();
			}
			// InputStreamReader without a charset argument decodes with the platform default
			// encoding; this constructor does not close configStream, so its owner must.
			xmlParser.setInput(new InputStreamReader(is));
			// Builds the whole tree first; parseDocument evaluates XPath against that tree, not
			// against the live parser.
			root.parse(xmlParser);
			parseDocument(root);

		} catch(XmlPullParserException e) {
			// Parser and I/O failures both become AppConfigException with STR_PARSER_EXCPARSE
			// prepended; only the message is passed on, not the original exception.
			throw new AppConfigException(
					STR_PARSER_EXCPARSE + e.getMessage());
		} catch(IOException e) {
			throw new AppConfigException(
					STR_PARSER_EXCPARSE + e.getMessage());
		}
	}
	
	/**
	 * Reads sections in a fixed order: vendor and basics always, then, only while
	 * RicohJavaDevice.flowFlag is clear, extras, resources, entry point, display and settings, and
	 * finally classifyAppType, which must follow readEntryPoint and readResources because it may
	 * overwrite type from the parameters and resources lists. Any XPathExpressionException is
	 * rethrown as AppConfigException.
	 */
	private void parseDocument(Document doc) throws AppConfigException {
		try {
			xpath = XPathFactory.newInstance().newXPath();
			Node section;
			
			section = (Node) xpath.evaluate(
					STR_XPATH_VENDOR, doc, RESULT_NODE);
			readVendor(section);
			
			section = (Node) xpath.evaluate(
					STR_XPATH_BASICS, doc, RESULT_NODE);
			readBasics(section);
			
			if(!RicohJavaDevice.flowFlag) {
				// Fallback when basics gave an empty version: the same version path is evaluated
				// relative to the vendor section instead. A null version does not trigger it,
				// because only the empty string is compared.
				if("".equals(version)) {
					section = (Node) xpath.evaluate(
							STR_XPATH_VENDOR, doc, RESULT_NODE);
					version = xpath.evaluate(STR_XPATH_VERSION, section);
				}
				
				section = (Node) xpath.evaluate(
						STR_XPATH_EXTRAS, doc, RESULT_NODE);
				readExtras(section);
				
				section = (Node) xpath.evaluate(
						STR_XPATH_RESOURCES, doc, RESULT_NODE);
				readResources(section);
				
				section = (Node) xpath.evaluate(
						STR_XPATH_ENTRY, doc, RESULT_NODE);
				readEntryPoint(section);
				
				section = (Node) xpath.evaluate(
						STR_XPATH_DISPLAY, doc, RESULT_NODE);
				readDisplayMode(section);
				
				section = (Node) xpath.evaluate(
						STR_XPATH_SETTINGS, doc, RESULT_NODE);
				readSettings(section);
				
				classifyAppType();
			}

		} catch(XPathExpressionException e) {
			throw new AppConfigException(
					STR_PARSER_EXCPARSE + e.getMessage());
		}
	}
	
	/**
	 * Both values use the string form of evaluate, relative to the vendor node, so each result is
	 * text.
	 */
	private void readVendor(Node section) throws XPathExpressionException {
		vendorName = xpath.evaluate(STR_XPATH_VENDORNAME, section);
		vendorId = xpath.evaluate(STR_XPATH_VENDORID, section);
	}

	/**
	 * Copies the seven descriptive fields from the basics node; version may still be replaced
	 * afterwards by the fallback in parseDocument.
	 */
	private void readBasics(Node section) throws XPathExpressionException {
		version = xpath.evaluate(STR_XPATH_VERSION, section);
		locale = xpath.evaluate(STR_XPATH_LOCALE, section);
		iconPath = xpath.evaluate(STR_XPATH_ICONPATH, section);
		description = xpath.evaluate(STR_XPATH_DESCRIPTION, section);
		author = xpath.evaluate(STR_XPATH_AUTHOR, section);
		copyright = xpath.evaluate(STR_XPATH_COPYRIGHT, section);
		homePage = xpath.evaluate(STR_XPATH_HOMEPAGE, section);
	}

	/**
	 * With no extras section both feature fields stay null, which the feature getters report as
	 * false while RicohJavaDevice.flowFlag is clear.
	 */
	private void readExtras(Node section) throws XPathExpressionException {
		if(section != null) {
			scanFeature = xpath.evaluate(STR_XPATH_HASSCAN, section);
			copyFeature = xpath.evaluate(STR_XPATH_HASCOPY, section);
		}
	}
	
	/**
	 * Walks four node sets under the resources section in order: resource elements, action groups
	 * with their alternates, parameters, then parameter files. Each element found becomes one
	 * object appended to its list, so duplicates in the XML are kept. Example: two resource
	 * elements and one parameter-file element give a resources list of three, the file entry last.
	 */
	private void readResources(Node section) throws XPathExpressionException {
		Node subsection = (Node) xpath.evaluate(
				STR_XPATH_RES_MCLASS, section, RESULT_NODE);
		mainClass = xpath.evaluate(STR_XPATH_VENDORID, subsection);
		// Resource Element
		Node node;
		NodeList nodes = (NodeList) xpath.evaluate(
				STR_XPATH_RES_ELEMENT, section, RESULT_NODESET);
		for(int i = 0; i < nodes.getLength(); i++) {
			node = (Node) nodes.item(i);
			String resGroup = xpath.evaluate(STR_XPATH_RES_NAME, node);
			String callTiming = xpath.evaluate(STR_XPATH_RES_CTIMING, node);
			String resClass = xpath.evaluate(STR_XPATH_VENDORID, node);
			// The three-argument constructor marks a plain resource; the parameter-file loop below
			// uses the four-argument form with true.
			AppResource res = new AppResource(resGroup, resClass, callTiming);
			if(resources == null)
				resources = new ArrayList();
			resources.add(res);
		}
		// Action Group Element
		nodes = (NodeList) xpath.evaluate(
				STR_XPATH_RES_EACTION, section, RESULT_NODESET);
		for(int i = 0; i < nodes.getLength(); i++) {
			node = (Node) nodes.item(i);
			String actTag = xpath.evaluate(STR_XPATH_RES_REQNAME, node);
			String actGroup = xpath.evaluate(STR_XPATH_RES_MEMBERID, node);
			String actPurpose = xpath.evaluate(STR_XPATH_RES_EPURPOSE, node);
			ActionGroup ag = new ActionGroup(actTag, actGroup, actPurpose);
			// Alternates Element
			NodeList altNodes = (NodeList) xpath.evaluate(
					STR_XPATH_RES_EALTERNATE, node, RESULT_NODESET);
			for(int j = 0; j < altNodes.getLength(); j++) {
				Node altNode = (Node) altNodes.item(j);
				// Null items are skipped instead of becoming AppInfo entries.
				if(altNode != null) {
					String iClass = xpath.evaluate(STR_XPATH_RES_IMPLNAME, altNode);
					String reqName = xpath.evaluate(STR_XPATH_RES_REQNAME, altNode);
					String memberId = xpath.evaluate(STR_XPATH_RES_MEMBERID, altNode);
					String purpose = xpath.evaluate(STR_XPATH_RES_EPURPOSE, altNode);
					String reqClass = xpath.evaluate(STR_XPATH_RES_REQCLASS, altNode);
					String reqCv = xpath.evaluate(STR_XPATH_RES_REQVER, altNode);
					String minRxv = xpath.evaluate(STR_XPATH_DISPMODE, altNode);
					ag.getAlternates().add(new AppInfo(iClass, reqName, memberId,
							purpose, reqClass, reqCv, minRxv));
				}
			}
			if(actionGroups == null)
				actionGroups = new ArrayList();
			actionGroups.add(ag);
		}
		
		nodes = (NodeList) xpath.evaluate(
				STR_XPATH_RES_PARAMETER, section, RESULT_NODESET);
		for(int i = 0; i < nodes.getLength(); i++) {
			Node paramNode;
			paramNode = (Node) nodes.item(i);
			String paramName = xpath.evaluate(STR_XPATH_RES_NAME, paramNode);
			String className = xpath.evaluate(STR_XPATH_VENDORID, paramNode);
			
			ParameterEntry parameter = new ParameterEntry(paramName, className);
			if(parameters == null)
				parameters = new ArrayList();
			parameters.add(parameter);
		}

		String className;
		nodes = (NodeList) xpath.evaluate(
				STR_XPATH_RES_PARAFILE, section, RESULT_NODESET);
		// One or more parameter-file nodes set hasParameters; zero leaves it false.
		if(nodes.getLength() > 0) {
			hasParameters = true;
		}
		for(int i = 0; i < nodes.getLength(); i++) {
			Node fileNode = (Node) nodes.item(i);
			String fileName = xpath.evaluate(STR_XPATH_RES_NAME, fileNode);
			String callTiming = xpath.evaluate(STR_XPATH_RES_CTIMING, fileNode);
			className = xpath.evaluate(STR_XPATH_VENDORID, fileNode);
			
			// The trailing true tells parameter-file entries apart from plain resources in the
			// shared resources list.
			AppResource res = new AppResource(fileName, className, callTiming, true);
			if(resources == null)
				resources = new ArrayList();
			resources.add(res);
		}
	}
	
	/**
	 * A missing entry section leaves sourceUrl, type and entryPoint untouched.
	 */
	private void readEntryPoint(Node section) throws XPathExpressionException {
		if(section != null) {
			sourceUrl = xpath.evaluate(STR_XPATH_JARPATH, section);
			
			String eType = xpath.evaluate(STR_XPATH_RES_REQNAME, section);
			// Empty or missing type text falls back to XLET while RicohJavaDevice.flowFlag is
			// clear; any other text, or any text at all when the flag is set, goes through
			// RicohJavaDeviceAppType.fromString.
			if(!RicohJavaDevice.flowFlag && (eType == null || "".equals(eType))) {
				type = RicohJavaDeviceAppType.XLET;
			} else {
				type = RicohJavaDeviceAppType.fromString(eType);
			}
			entryPoint = xpath.evaluate(STR_XPATH_ENTRYPOINT, section);
			// With RicohJavaDevice.flowFlag set the default entry point replaces whatever the XML
			// names; otherwise only null or empty text is replaced.
			if(RicohJavaDevice.flowFlag || entryPoint == null || "".equals(entryPoint))
				entryPoint = STR_DEF_ENTRYPOINT;
		}
	}
	
	/**
	 * Both modes fall back to their defaults when empty or when RicohJavaDevice.flowFlag is set,
	 * so a display section without mode elements ends with the same modes as no section at all.
	 */
	private void readDisplayMode(Node section) throws XPathExpressionException {
		if(section != null) {
			pageMode = xpath.evaluate(STR_XPATH_PAGEMODE, section);
			if(RicohJavaDevice.flowFlag || pageMode == null || "".equals(pageMode))
				pageMode = STR_DEF_PGMODE;
			
			displayMode = xpath.evaluate(STR_XPATH_DISPMODE, section);
			if(RicohJavaDevice.flowFlag || displayMode == null || "".equals(displayMode))
				displayMode = STR_DEF_DISPMODE;
			
			// Stored as read, with no default.
			extraInfo = xpath.evaluate(STR_XPATH_EXTRAINFO, section);
			
			String destination = xpath.evaluate(STR_XPATH_DEST, section);
			// Destination mapping: with RicohJavaDevice.flowFlag set, only STR_DEST_DEVICE matters
			// and gives PANEL; with it clear, STR_DEST_DEVICE gives DEVICE and text equal to
			// STR_DEF_PGMODE gives PANEL. Any other value leaves state at NONE.
			if(RicohJavaDevice.flowFlag) {
				if(STR_DEST_DEVICE.equals(destination)) {
					state = AppState.PANEL;
				}
			} else if(STR_DEST_DEVICE.equals(destination)) {
				state = AppState.DEVICE;
			} else if(STR_DEF_PGMODE.equals(destination)) {
				state = AppState.PANEL;
			}
		}
	}

	/**
	 * Returns at once without a settings section, leaving settings null. Each setting element
	 * becomes one SettingEntry in document order; repeated keys are all kept here and filtered
	 * only by getUniqueSettings.
	 */
	private void readSettings(Node section) throws XPathExpressionException {
		if(section == null)
			return;
		
		Node node;
		NodeList nodes = (NodeList) xpath.evaluate(
				STR_XPATH_SET_SETTING, section, RESULT_NODESET);
		for(int i = 0; i < nodes.getLength(); i++) {
			node = (Node) nodes.item(i);
			String setting = xpath.evaluate(STR_XPATH_SET_MANDATORY, node);
			String constraints = xpath.evaluate(STR_XPATH_SET_CONSTRAINTS, node);
			String key = xpath.evaluate(STR_XPATH_SET_KEY, node);
			String fieldType = xpath.evaluate(STR_XPATH_SET_FIELDTYPE, node);
			// The default value is read with the same relative path used for resource and
			// parameter names.
			String defValue = xpath.evaluate(STR_XPATH_RES_NAME, node);
			String fieldValue = xpath.evaluate(STR_XPATH_SET_FIELDVALUE, node);
			// This local shadows the extraInfo field, so settings never change the value read from
			// the display section.
			String extraInfo = xpath.evaluate(STR_XPATH_SET_EXTRAINFO, node);
			
			SettingEntry settingEntry = new SettingEntry(setting, constraints,
					key, fieldType, defValue, fieldValue, extraInfo);
			if(settings == null)
				settings = new ArrayList();
			settings.add(settingEntry);
		}
	}
	
	/**
	 * Decides the final type from the lists readResources built. While RicohJavaDevice.flowFlag is
	 * clear: with no parameters the type from readEntryPoint stays; with parameters, any resources
	 * make it HYBRID and none make it SMART_OPERATION. Example: one parameter element plus one
	 * parameter-file element give non-null parameters and resources, hence HYBRID.
	 */
	private void classifyAppType() {
		if(RicohJavaDevice.flowFlag) {
			type = RicohJavaDeviceAppType.SMART_OPERATION;
			return;
		}
			
		if(parameters == null)
			return;
		
		if(resources != null){
			type = RicohJavaDeviceAppType.HYBRID;
		} else {
			type = RicohJavaDeviceAppType.SMART_OPERATION;
		}
	}

	/**
	 * Retrieves the value of the internal name (key) of 
	 * this application.<br>
	 * @return Application Name.
	 */
	String getName() {
		// Same pattern as the string getters below: with RicohJavaDevice.flowFlag set the raw
		// field is returned, possibly null; with it clear, null becomes an empty string.
		return RicohJavaDevice.flowFlag ? appName : (appName == null) ? "" : appName;
	}

	/**
	 * Retrieves the value of vendor name of this application.
	 * @return Vendor Name.
	 */
	String getVendorName() {
		return RicohJavaDevice.flowFlag ? vendorName : (vendorName == null) ? "" : vendorName;
	}

	/**
	 * Retrieves the value of application's ID.
	 * @return Vendor ID.
	 */
	String getVendorId() {
		return RicohJavaDevice.flowFlag ? vendorId : (vendorId == null) ? "" : vendorId;
	}

	/**
	 * Retrieves the URL of application's web page.
	 * @return Homepage address.
	 */
	String getHomePage() {
		return RicohJavaDevice.flowFlag ? homePage : (homePage == null) ? "" : homePage;
	}
	
	/**
	 * Retrieves the URL where the application is packaged.
	 * @return The source URL if exists, empty string otherwise.
	 */
	String getSourceUrl() {
		return RicohJavaDevice.flowFlag ? sourceUrl : (sourceUrl == null) ? "" : sourceUrl;
	}
	
	/**
	 * Retrieves the type of this application.
	 * @return The Application's Type.
	 * @see RicohJavaDeviceAppType
	 */
	RicohJavaDeviceAppType getAppType() {
		// No null substitution here; null is returned when no entry section was read and
		// classifyAppType assigned nothing.
		return type;
	}
	
	/**
	 * Retrieves the entry point of an application.
	 * @return The Application's entry point.
	 */
	String getEntryPoint() {
		return RicohJavaDevice.flowFlag ? entryPoint : (entryPoint == null) ? "" : entryPoint;
	}
	
	/**
	 * Retrieves the name of this application's main class.<br>
	 * @return  Application's main class.
	 */
	String getMainClass() {
		return RicohJavaDevice.flowFlag ? mainClass : (mainClass == null) ? "" : mainClass;
	}
	
	/**
	 * Retrieves the display mode of this application.
	 * @return The Application's Display Mode.
	 * @see #getPageMode()
	 */
	String getDisplayMode() {
		return RicohJavaDevice.flowFlag ? displayMode : (displayMode == null) ? "" : displayMode;
	}
	
	/**
	 * Retrieves the page mode of this application.
	 * @return The Application's Page Mode.
	 * @see #getDisplayMode()
	 */
	String getPageMode() {
		return RicohJavaDevice.flowFlag ? pageMode : (pageMode == null) ? "" : pageMode;
	}
	
	/**
	 * Retrieves the value of the application version.
	 * @return Application Version.
	 */
	String getVersion() {
		return RicohJavaDevice.flowFlag ? version : (version == null) ? "" : version;
	}
	
	/**
	 * Retrieves the locale(s) values of this application.
	 * @return The list of locales.
	 */
	String getLocale() {
		return RicohJavaDevice.flowFlag ? locale : (locale == null) ? "" : locale;
	}
	
	/**
	 * Returns the application's icon file path.
	 * @return Path to the Icon Image
	 */
	String getIconPath() {
		return RicohJavaDevice.flowFlag ? iconPath : (iconPath == null) ? "" : iconPath;
	}
	
	/**
	 * Retrieves copyright details for this application.
	 * @return Copyright Details.
	 */
	String getCopyright() {
		return RicohJavaDevice.flowFlag ? copyright : (copyright == null) ? "" : copyright;
	}
	
	/**
	 * Retrieves information about the application creator(s).
	 * @return Author(s).
	 */
	String getAuthor() {
		return RicohJavaDevice.flowFlag ? author : (author == null) ? "" : author;
	}
	
	/**
	 * Retrieves a description.
	 * @return Application description.
	 */
	String getDescription() {
		return RicohJavaDevice.flowFlag ? description : (description == null) ? "" : description;
	}
	
	/**
	 * Retrieves extra info.
	 * @return Application extra info.
	 */
	String getExtraInfo() {
		return RicohJavaDevice.flowFlag ? extraInfo : (extraInfo == null) ? "" : extraInfo;
	}
	
	/**
	 * Whether this application declares the scan feature.
	 * @return <code>true</code> if so, <code>false</code> otherwise.
	 */
	boolean hasScanFeature() {
		// While RicohJavaDevice.flowFlag is clear, true only for text exactly equal to STR_YES,
		// compared case-sensitively; null gives false.
		return RicohJavaDevice.flowFlag ? scanFeature.equals(scanFeature) : (scanFeature == null) ? false : STR_YES.equals(scanFeature);
	}
	
	/**
	 * Whether this application declares the copy feature.
	 * @return <code>true</code> if so, <code>false</code> otherwise.
	 */
	boolean hasCopyFeature() {
		// Same rule as hasScanFeature, applied to the copy feature text.
		return RicohJavaDevice.flowFlag ? copyFeature.equals(copyFeature) : (copyFeature == null) ? false : STR_YES.equals(copyFeature);
	}
	
	/**
	 * Whether parameter files were found among the resources.<br>
	 * @return <code>true</code> if so, <code>false</code> otherwise.
	 */
	boolean hasParameters() {
		// Reflects parameter-file elements only; entries in the parameters list do not affect it.
		return hasParameters;
	}

	/**
	 * Retrieves the application deployment state.<br>
	 * @return {@link AppState#DEVICE}, {@link AppState#PANEL}, or
	 * {@link AppState#NONE} if no state was matched.
	 * @see AppState
	 */
	AppState getState() {
		return state;
	}

	/**
	 * Retrieves an array of resources requested by this application.<br>
	 * @return An array of resources.
	 */
	ArrayList getResources() {
		// While RicohJavaDevice.flowFlag is clear, a missing list comes back as a fresh empty
		// ArrayList on each call, so adding to it changes nothing here; an existing list is
		// returned itself, so changes to it are seen by later calls and by debug.
		return RicohJavaDevice.flowFlag ? resources : (resources == null) ? new ArrayList(0) : resources;
	}
	
	/**
	 * Retrieves an array of action groups requested by this application.<br>
	 * @return An array of action groups.
	 */
	ArrayList getActionGroups() {
		// Same null handling as getResources.
		return RicohJavaDevice.flowFlag ? actionGroups : (actionGroups == null) ? new ArrayList(0) : actionGroups;
	}
	
	/**
	 * Retrieves an array of parameters used by this application.<br>
	 * @return An array of parameters.
	 */
	ArrayList getParameters() {
		// Same null handling as getResources.
		return RicohJavaDevice.flowFlag ? parameters : (parameters == null) ? new ArrayList(0) : parameters;
	}
	
	/**
	 * Retrieves an array of settings used by this application.<br>
	 * @return An array of setting entries.
	 */
	ArrayList getSettings() {
		// Same null handling as getResources; duplicates by key are kept.
		return RicohJavaDevice.flowFlag ? settings : (settings == null) ? new ArrayList(0) : settings;
	}
	
	/**
	 * Retrieves the current settings, leaving out entries
	 * whose key repeats one already listed.
	 * @return A list with unique settings.
	 */
	ArrayList getUniqueSettings() {
		// With RicohJavaDevice.flowFlag set the raw list is returned unfiltered.
		if(RicohJavaDevice.flowFlag)
			return settings;
			
		if(settings == null)
			return new ArrayList(0);
		
		// Keeps the first entry for each key and drops later ones, preserving order; each entry is
		// checked by a linear scan, so cost grows with the square of the list size. Example: keys
		// A, B, A give the first A, then B.
		ArrayList uSet = new ArrayList();
		Iterator iter = settings.iterator();
		while(iter.hasNext()) {
			SettingEntry te = (SettingEntry)iter.next();
			if(!containsSetting(te, uSet))
				uSet.add(te);
		}
		
		return uSet;
	}
	
	/**
	 * Keys are compared with equals, so matching is exact and case-sensitive; the scan stops at
	 * the first match.
	 */
	private boolean containsSetting(SettingEntry e, ArrayList l) {
		boolean found = false;
		Iterator iter = l.iterator();
		while(iter.hasNext()) {
			SettingEntry te = (SettingEntry)iter.next();
			if(te.getKey().equals(e.getKey())) {
				found = true;
				break;
			}
		}
		return found;
	}
	
	/**
	 * Dumps all the information about this application to
	 * the given <code>Logger</code>.
	 * @param log The logger to write to.
	 */
	public void debug(Logger log) {
		// A null logger makes this a no-op. Fields are logged raw, so unset strings print as null
		// rather than empty.
		if(log == null)
			return;
		
		log.debug(STR_LOG_HEADER);
		log.debug(STR_LOG_APPNAME + appName);
		log.debug(STR_LOG_NL);
		log.debug(STR_LOG_VERSION + version);
		log.debug(STR_LOG_LOCALE + locale);
		log.debug(STR_LOG_ICON + iconPath);
		log.debug(STR_LOG_DESCRIPTION + description);
		log.debug(STR_LOG_AUTHOR + author);
		log.debug(STR_LOG_COPYRIGHT + copyright);
		log.debug(STR_LOG_HOMEPAGE + homePage);
		log.debug(STR_LOG_SEC_MAIN);
		log.debug(STR_LOG_MAINCLASS + mainClass);
		log.debug(STR_LOG_SEC_ENTRY);
		log.debug(STR_LOG_SOURCEPATH + sourceUrl);
		log.debug(STR_LOG_ETYPE + type);
		log.debug(STR_LOG_ENTRY + entryPoint);
		log.debug(STR_LOG_SEC_DISPLAY);
		log.debug(STR_LOG_PAGEMODE + pageMode);
		log.debug(STR_LOG_DISPMODE + displayMode);
		log.debug(STR_LOG_EXTRAINFO + extraInfo);
		log.debug(STR_LOG_HASPARAMS + hasParameters);
		// state starts at NONE and is only ever assigned enum constants, so toString has a
		// non-null target.
		log.debug(STR_LOG_STATE + state.toString());
		
		// Each list is skipped when null. The empty-list line needs a list that exists but holds
		// nothing, which parsing alone cannot produce since lists are created right before their
		// first add, though a caller can empty a list it got from a getter.
		if(resources != null) {
			if(resources.size() == 0) {
				log.debug(STR_LOG_RES_EMPTY);
			} else {
				Iterator iter = resources.iterator();
				while(iter.hasNext()) {
					((AppResource)iter.next()).debug(log);
				}
			}
		}
		if(actionGroups != null) {
			if(actionGroups.size() == 0) {
				log.debug(STR_LOG_ACT_EMPTY);
			} else {
				Iterator iter = actionGroups.iterator();
				while(iter.hasNext()) {
					((ActionGroup)iter.next()).debug(log);
				}
			}
		}
		if(parameters != null) {
			if(parameters.size() == 0) {
				log.debug(STR_LOG_PAR_EMPTY);
			} else {
				Iterator iter = parameters.iterator();
				while(iter.hasNext()) {
					((ParameterEntry)iter.next()).debug(log);
				}
			}
		}
		
		// Settings come last, so returning early here skips nothing else.
		if(settings == null)
			return;
		if(settings.size() == 0) {
			log.debug(STR_LOG_SET_EMPTY);
			return;
		}
		Iterator iter = settings.iterator();
		while(iter.hasNext()) {
			((SettingEntry)iter.next()).debug(log);
		}
	}
	
	/**
	 * With RicohJavaDevice.flowFlag set the key is returned unchanged. Otherwise the result is
	 * empty unless the key equals secretKey exactly, in which case it is secretSeed followed by
	 * AppListParser.mapValue of that seed. key must not be null while the flag is clear, since
	 * equals is called on it.
	 */
	static String resolveKey(String key) {
		if(RicohJavaDevice.flowFlag)
			return key;
		
		String value = "";
		if(key.equals(secretKey)) {
			value = secretSeed + AppListParser.mapValue(secretSeed);
		}
		return value;
	}
	
	/**
	 * Static fields are initialized in textual order at class load; calling the static method
	 * xorDecode before its declaration is allowed.
	 */
	private static String secretKey = xorDecode(xorChars(""));
	private static String secretSeed = xorDecode(xorChars(""));
	
	/**
	 * Every string constant from here on is built the same way: the array from xorChars goes
	 * through xorDecode and the result is interned.
	 */
	private static final String STR_LOG_HEADER = 
		xorDecode(xorChars(""));
	private static final String STR_LOG_APPNAME = 
		xorDecode(xorChars(""));
	private static final String STR_LOG_NL = 
		xorDecode(xorChars(""));
	private static final String STR_LOG_VERSION = 
		xorDecode(xorChars(""));
	private static final String STR_LOG_LOCALE = 
		xorDecode(xorChars(""));
	private static final String STR_LOG_ICON = 
		xorDecode(xorChars(""));
	private static final String STR_LOG_DESCRIPTION = 
		xorDecode(xorChars(""));
	private static final String STR_LOG_AUTHOR = 
		xorDecode(xorChars(""));
	private static final String STR_LOG_COPYRIGHT = 
		xorDecode(xorChars(""));
	private static final String STR_LOG_HOMEPAGE = 
		xorDecode(xorChars(""));
	private static final String STR_LOG_SEC_MAIN = 
		xorDecode(xorChars(""));
	private static final String STR_LOG_MAINCLASS = 
		xorDecode(xorChars(""));
	private static final String STR_LOG_SEC_ENTRY = 
		xorDecode(xorChars(""));
	private static final String STR_LOG_SOURCEPATH = 
		xorDecode(xorChars(""));
	private static final String STR_LOG_ETYPE = 
		xorDecode(xorChars(""));
	private static final String STR_LOG_ENTRY = 
		xorDecode(xorChars(""));
	private static final String STR_LOG_SEC_DISPLAY = 
		xorDecode(xorChars(""));
	private static final String STR_LOG_PAGEMODE = 
		xorDecode(xorChars(""));
	private static final String STR_LOG_DISPMODE = 
		xorDecode(xorChars(""));
	private static final String STR_LOG_EXTRAINFO = 
		xorDecode(xorChars(""));
	private static final String STR_LOG_HASPARAMS = 
		xorDecode(xorChars(""));
	private static final String STR_LOG_STATE = 
		xorDecode(xorChars(""));
	private static final String STR_LOG_RES_EMPTY = 
		xorDecode(xorChars(""));
	private static final String STR_LOG_ACT_EMPTY = 
		xorDecode(xorChars(""));
	private static final String STR_LOG_PAR_EMPTY = 
		xorDecode(xorChars(""));
	private static final String STR_LOG_SET_EMPTY = 
		xorDecode(xorChars(""));
	
	private static final String STR_YES = 
		xorDecode(xorChars(""));
	private static final String STR_DEST_DEVICE = 
		xorDecode(xorChars(""));
	private static final String STR_DEF_ENTRYPOINT = 
		xorDecode(xorChars(""));
	
	/**
	 * XPath expressions for the reader methods; parseDocument evaluates the section paths against
	 * the document, and the readers evaluate field paths relative to a section or element node.
	 */
	private static final String STR_XPATH_VENDOR = 
		xorDecode(xorChars(""));
	private static final String STR_XPATH_VENDORNAME = 
		xorDecode(xorChars(""));
	private static final String STR_XPATH_VENDORID = 
		xorDecode(xorChars(""));
	private static final String STR_XPATH_BASICS = 
		xorDecode(xorChars(""));
	private static final String STR_XPATH_VERSION = 
		xorDecode(xorChars(""));
	private static final String STR_XPATH_LOCALE = 
		xorDecode(xorChars(""));
	private static final String STR_XPATH_ICONPATH = 
		xorDecode(xorChars(""));
	private static final String STR_XPATH_COPYRIGHT = 
		xorDecode(xorChars(""));
	private static final String STR_XPATH_AUTHOR = 
		xorDecode(xorChars(""));
	private static final String STR_XPATH_DESCRIPTION = 
		xorDecode(xorChars(""));
	private static final String STR_XPATH_HOMEPAGE = 
		xorDecode(xorChars(""));
	private static final String STR_XPATH_EXTRAS = 
		xorDecode(xorChars(""));
	private static final String STR_XPATH_HASSCAN = 
		xorDecode(xorChars(""));
	private static final String STR_XPATH_HASCOPY = 
		xorDecode(xorChars(""));
	private static final String STR_XPATH_RESOURCES = 
		xorDecode(xorChars(""));
	private static final String STR_XPATH_RES_MCLASS = 
		xorDecode(xorChars(""));
	private static final String STR_XPATH_RES_ELEMENT = 
		xorDecode(xorChars(""));
	private static final String STR_XPATH_RES_NAME = 
		xorDecode(xorChars(""));
	private static final String STR_XPATH_RES_REQNAME = 
		xorDecode(xorChars(""));
	private static final String STR_XPATH_RES_CTIMING = 
		xorDecode(xorChars(""));
	private static final String STR_XPATH_RES_EACTION = 
		xorDecode(xorChars(""));
	private static final String STR_XPATH_RES_MEMBERID = 
		xorDecode(xorChars(""));
	private static final String STR_XPATH_RES_EPURPOSE = 
		xorDecode(xorChars(""));
	private static final String STR_XPATH_RES_EALTERNATE = 
		xorDecode(xorChars(""));
	private static final String STR_XPATH_RES_IMPLNAME = 
		xorDecode(xorChars(""));
	private static final String STR_XPATH_RES_PARAMETER = 
		xorDecode(xorChars(""));
	private static final String STR_XPATH_RES_PARAFILE = 
		xorDecode(xorChars(""));
	private static final String STR_XPATH_RES_REQCLASS = 
		xorDecode(xorChars(""));
	private static final String STR_XPATH_RES_REQVER = 
		xorDecode(xorChars(""));
	
	private static final String STR_XPATH_ENTRY = 
		xorDecode(xorChars(""));
	private static final String STR_XPATH_JARPATH = 
		xorDecode(xorChars(""));
	private static final String STR_XPATH_ENTRYPOINT = 
		xorDecode(xorChars(""));
	private static final String STR_XPATH_DISPLAY = 
		xorDecode(xorChars(""));
	private static final String STR_XPATH_DISPMODE = 
		xorDecode(xorChars(""));
	private static final String STR_XPATH_DEST = 
		xorDecode(xorChars(""));
	private static final String STR_XPATH_PAGEMODE = 
		xorDecode(xorChars(""));
	private static final String STR_XPATH_EXTRAINFO = 
		xorDecode(xorChars(""));
	
	private static final String STR_XPATH_SETTINGS = 
		xorDecode(xorChars(""));
	private static final String STR_XPATH_SET_SETTING = 
		xorDecode(xorChars(""));
	private static final String STR_XPATH_SET_MANDATORY = 
		xorDecode(xorChars(""));
	private static final String STR_XPATH_SET_CONSTRAINTS = 
		xorDecode(xorChars(""));
	private static final String STR_XPATH_SET_KEY = 
		xorDecode(xorChars(""));
	private static final String STR_XPATH_SET_FIELDTYPE = 
		xorDecode(xorChars(""));
	private static final String STR_XPATH_SET_FIELDVALUE = 
		xorDecode(xorChars(""));
	private static final String STR_XPATH_SET_EXTRAINFO = 
		xorDecode(xorChars(""));
	
	private static final String STR_DEF_DISPMODE = 
		xorDecode(xorChars(""));
	private static final String STR_DEF_PGMODE = 
		xorDecode(xorChars(""));
	
	private static final String STR_PARSER_EXCPARSE = 
		xorDecode(xorChars(""));
	
	/**
	 * Converts the input to a char array and, only for length one, XORs that char with 0x44 before
	 * xorDecode runs; other lengths pass through unchanged.
	 */
	private static char[] xorChars(String input) {
		char[] arr = input.toCharArray();
		// a single-character string gets an extra mask on its only char
		if(arr.length == 1) {
			// Together with the index-0 mask in xorDecode, a one-char input gets 0x44 then 0x10, a
			// net XOR of 0x54.
			arr[0] ^= 0x44;
		}
		return arr;
	}

	/**
	 * Changes the given array in place, XORing each char with one of five masks chosen by its
	 * index modulo 5. Example: index 0 uses 0x10, index 6 gives 6 % 5 = 1 and uses 0x0D, index 9
	 * gives 4 and falls to the default 0x44.
	 */
	private static String xorDecode(char[] c) {
		for(int i = 0; i < c.length; i++) {
			switch (i % 5) {
			case 0:
				c[i] ^= 0x10;
				break;
			case 1:
				c[i] ^= 0x0D;
				break;
			case 2:
				c[i] ^= 0x1A;
				break;
			case 3:
				c[i] ^= 0x58;
				break;
			default:
				c[i] ^= 0x44;
				break;
			}
		}
		// intern returns the pooled instance, so equal results share one object.
		return new String(c).intern();
	}
}
