/*
 * Reads an application list from a configuration document through XPath, keeps one AppEntry per
 * listed application, and answers lookups by application id. The constructor does all the parsing.
 * It returns early and leaves apps null when the config is unavailable, has no app list or yields
 * no document. Otherwise it walks the item nodes under the list node and fills apps. The lookup
 * methods and debug all read apps and treat null as no entries. The static block decodes the XPath
 * expressions, the log labels and the key/value pair used by mapValue once, by passing each string
 * through toXorChars and then fromXorChars.
 */
package ricoh.rxop.rxinst;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Node;

import ricoh.rxop.rxxml.xml.xpath.NodeList;
import ricoh.rxop.rxxml.xml.xpath.XPath;
import ricoh.rxop.rxxml.xml.xpath.XPathExpressionException;
import ricoh.rxop.rxxml.xml.xpath.XPathFactory;

final class AppListParser extends DeviceAppBase {
    /**
     * Null until the constructor reaches a parsed document. After that it may still be empty if
     * the list has no item nodes. It holds AppEntry objects in document order.
     */
    ArrayList       apps = null;

    // XPath expressions and log labels, decoded at class load
    private static final String         xpaths[];
    /**
     * Only a string exactly equal to this one makes mapValue return matchValue.
     */
    private static String               matchKey;
    private static String               matchValue;

    static {
        // The constructor and debug use the slots by index. 3 and 8 locate the list and its items,
        // and 2 extracts text from a field node. 0, 1, 4 to 7 and 9 to 17 select the fields of one
        // item. debug prefixes log lines with 18 to 22.
        xpaths = new String[] {
                fromXorChars(toXorChars(""))
            ,fromXorChars(toXorChars(""))
            ,fromXorChars(toXorChars(""))
            ,fromXorChars(toXorChars(""))
            ,fromXorChars(toXorChars(""))
            ,fromXorChars(toXorChars(""))
            ,fromXorChars(toXorChars(""))
            ,fromXorChars(toXorChars(""))
            ,fromXorChars(toXorChars(""))
            ,fromXorChars(toXorChars(""))
            ,fromXorChars(toXorChars(""))
            ,fromXorChars(toXorChars(""))
            ,fromXorChars(toXorChars(""))
            ,fromXorChars(toXorChars(""))
            ,fromXorChars(toXorChars(""))
            ,fromXorChars(toXorChars(""))
            ,fromXorChars(toXorChars(""))
            ,fromXorChars(toXorChars(""))
            ,fromXorChars(toXorChars(""))
            ,fromXorChars(toXorChars(""))
            ,fromXorChars(toXorChars(""))
            ,fromXorChars(toXorChars(""))
            ,fromXorChars(toXorChars(""))
        };
        matchKey   = fromXorChars(toXorChars(""));
        matchValue = fromXorChars(toXorChars(""));
    }

    AppListParser(ConfigSource config)
            throws XPathExpressionException
    {
        super(config);

        // Each early return leaves apps null, which getEntries, findEntry, hasEntry, isEnabled,
        // isHidden and debug all treat as no entries.
        if (!config.isAvailable())
            return;

        if (!config.hasAppList())
            return;

        Document dom = getDocument();
        if (null == dom)
            return;

        this.apps = new ArrayList();
        // The list node is found first and its item nodes are evaluated relative to it, so every
        // per-application query below runs against a single item node.
        XPath xpath = XPathFactory.newInstance().newXPath();
        // result type 4 yields a Node, 3 a NodeList
        Node tmpNode = (Node) xpath.evaluate(xpaths[3], dom, 4);
        NodeList appNodes = (NodeList) xpath.evaluate(xpaths[8], tmpNode, 3);
        for (int i=0; i < appNodes.getLength(); i++) {
            Node appNode = (Node) appNodes.item(i);

            tmpNode = (Node) xpath.evaluate(xpaths[15], appNode, 4);
            // Unlike the state, priority and trailing optional fields, the node returned here is
            // queried without a null check. appId and appVer are also passed on as returned, with
            // no empty-string default.
            String appId = xpath.evaluate(xpaths[2], tmpNode);

            tmpNode = (Node) xpath.evaluate(xpaths[9], appNode, 4);
            String appVer = xpath.evaluate(xpaths[2], tmpNode);

            tmpNode = (Node) xpath.evaluate(xpaths[0], appNode, 4);
            String type = xpath.evaluate(xpaths[2], tmpNode);
            if (null == type) { type = ""; }

            // state and priority stay null when either the field node or its text is absent.
            // Otherwise the text goes to the type's parse method.
            RicohJavaDeviceAppState state = null;
            tmpNode = (Node) xpath.evaluate(xpaths[16], appNode, 4);
            if (null !=  tmpNode) {
                String stateStr = xpath.evaluate(xpaths[2], tmpNode);
                if (null !=  stateStr) {
                    state = RicohJavaDeviceAppState.parse(stateStr);
                }
            }

            tmpNode = (Node) xpath.evaluate(xpaths[1], appNode, 4);
            String subApp = xpath.evaluate(xpaths[2], tmpNode);
            if (null == subApp) { subApp = ""; }

            tmpNode = (Node) xpath.evaluate(xpaths[17], appNode, 4);
            String subAppName = xpath.evaluate(xpaths[2], tmpNode);
            if (null == subAppName) { subAppName = ""; }

            RicohJavaDeviceAppPriority priority = null;
            tmpNode = (Node) xpath.evaluate(xpaths[12], appNode, 4);
            if (null !=  tmpNode) {
                String priorityStr = xpath.evaluate(xpaths[2], tmpNode);
                if (null !=  priorityStr) {
                    priority = RicohJavaDeviceAppPriority.parse(priorityStr);
                }
            }

            tmpNode = (Node) xpath.evaluate(xpaths[6], appNode, 4);
            String isExist = xpath.evaluate(xpaths[2], tmpNode);
            if (null == isExist) { isExist = ""; }

            tmpNode = (Node) xpath.evaluate(xpaths[4], appNode, 4);
            String archType = xpath.evaluate(xpaths[2], tmpNode);
            if (null == archType) { archType = ""; }

            tmpNode = (Node) xpath.evaluate(xpaths[5], appNode, 4);
            String powerSet = xpath.evaluate(xpaths[2], tmpNode);
            if (null == powerSet) { powerSet = ""; }

            tmpNode = (Node) xpath.evaluate(xpaths[11], appNode, 4);
            String appLoc = xpath.evaluate(xpaths[2], tmpNode);
            if (null == appLoc) { appLoc = ""; }

            // the following values are optional
            String extraInfo = "";
            // A missing node and a node whose text is null both leave the empty-string default, so
            // AppEntry cannot tell the two apart.
            tmpNode = (Node) xpath.evaluate(xpaths[13], appNode, 4);
            if (null != tmpNode) {
                extraInfo = xpath.evaluate(xpaths[2], tmpNode);
                if (null == extraInfo) { extraInfo = ""; }
            }

            String entryInfo = "";
            tmpNode = (Node) xpath.evaluate(xpaths[14], appNode, 4);
            if (null != tmpNode) {
                entryInfo = xpath.evaluate(xpaths[2], tmpNode);
                if (null == entryInfo) { entryInfo = ""; }
            }

            String detailInfo = "";
            tmpNode = (Node) xpath.evaluate(xpaths[7], appNode, 4);
            if (null != tmpNode) {
                detailInfo = xpath.evaluate(xpaths[2], tmpNode);
                if (null == detailInfo) { detailInfo = ""; }
            }

            String auxInfo = "";
            tmpNode = (Node) xpath.evaluate(xpaths[10], appNode, 4);
            if (null != tmpNode) {
                auxInfo = xpath.evaluate(xpaths[2], tmpNode);
                if (null == auxInfo) { auxInfo = ""; }
            }

            // The arguments are positional and differ from the reading order: entryInfo goes fifth
            // and type sixth. Reordering them would silently swap fields.
            AppEntry app = new AppEntry(appVer, appId, subApp, subAppName, entryInfo, type, state,
                priority, isExist, archType, powerSet, appLoc, extraInfo, detailInfo, auxInfo);
            this.apps.add(app);
        }

        // release reference
        tmpNode = null;
        dom = null;
    }

    AppEntry[] getEntries() {
        // A new array is built on each call, so replacing its elements leaves apps unchanged,
        // though the AppEntry objects are shared. When apps is null the result has length zero.
        AppEntry[] entries = new AppEntry[0];
        if (null ==  this.apps)
            return entries;

        entries = new AppEntry[this.apps.size()];
        for (int i=0; i < this.apps.size(); i++) {
            entries[i] = (AppEntry) this.apps.get(i);
        }

        return entries;
    }

    AppEntry findEntry(String appId) {
        // A linear scan returns the first entry whose id equals appId, so with duplicate ids the
        // later entries are never found. It returns null when apps is null or nothing matches.
        // appId must be non-null because equals is called on it.
        AppEntry entryFound = null;

        if (null == this.apps)
            return null;

        for (Iterator iter = this.apps.iterator(); iter.hasNext();) {
            AppEntry entry = (AppEntry) iter.next();
            if (appId.equals(entry.getAppId())) {
                entryFound = entry;
                break;
            }
        }

        return entryFound;
    }

    /**
     * Looks up an entry.
     * @param  {String} appId  Application ID.
     * @return {boolean} <code>true</code> if entry hits, otherwize <code>false</code>
     */
    boolean hasEntry(String appId) {
        // Uses the same scan and match rule as findEntry, but reports only whether a match exists.
        boolean isHit = false;

        if (null == this.apps)
            return isHit;

        for (Iterator iter = this.apps.iterator(); iter.hasNext();) {
            AppEntry entry = (AppEntry) iter.next();
            if (appId.equals(entry.getAppId())) {
                isHit = true;
                break;
            }
        }

        return isHit;
    }

    boolean isEnabled(String appId) {
        // An unknown id, or a list that was never parsed, counts as not enabled rather than
        // raising an error.
        AppEntry app = findEntry(appId);
        return (null == app) ? false : app.isEnabled();
    }

    boolean isHidden(String appId) {
        // Likewise, an unknown id counts as not hidden.
        AppEntry app = findEntry(appId);
        return (null == app) ? false : app.isHidden();
    }

    public void debug(Logger logger) {
        if (null ==  logger)
            return;

        // The location lines are written even when apps is null. The config location goes to trace
        // rather than debug, so it shows only at the finer log level.
        logger.debug(xpaths[20]);
        logger.trace(xpaths[21] + getConfigLocation());
        logger.debug(xpaths[18] + getListLocation());
        logger.debug(xpaths[22] + getSecondaryLocation());
        logger.debug(xpaths[19] + getContentLocation());

        if (null ==  this.apps)
            return;

        for (Iterator iter = this.apps.iterator(); iter.hasNext();) {
            AppEntry entry = (AppEntry) iter.next();
            // Each entry logs itself, in list order.
            entry.debug(logger);
        }
    }

    // returns matchValue when src equals matchKey, otherwise an empty string
    static String mapValue(String src) {
        // src must be non-null since equals is called on it. Any src that is not exactly matchKey,
        // including one that differs only in case, yields an empty string.
        return src.equals(matchKey) ? matchValue : "";
    }

    // first step of decoding an obfuscated string
    private static char[] toXorChars(String strings)
    {
        // Only inputs shorter than two characters are altered here, by XORing their first
        // character with 51. Longer inputs pass to fromXorChars unchanged.
        char array[] = strings.toCharArray();
        if (array.length < 2)
            array[0] ^= 51;

        return array;
    }

    // second step of decoding an obfuscated string
    private static String fromXorChars(char[] array)
    {
        // Each character is XORed in place with a key picked by its index modulo 5 from 121, 65,
        // 37, 10, 51; for instance, index 7 gives 7 % 5 = 2, so key 37. The caller's array is
        // overwritten, and interning the result makes equal decoded strings share one instance.
        int i = 0;
        do {
            int key;
            switch (i % 5) {
            case 0:
                key = 121;
                break;
            case 1:
                key = 65;
                break;
            case 2:
                key = 37;
                break;
            case 3:
                key = 10;
                break;
            default:
                key = 51;
                break;
            }
            array[i] ^= key;
            i++;
        } while (i < array.length);

       return new String(array).intern();
    }
}
