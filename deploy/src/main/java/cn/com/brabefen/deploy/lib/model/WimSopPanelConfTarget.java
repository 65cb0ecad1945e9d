/*
 * Forces four settings on a device's panel configuration page: the network selection to Ethernet,
 * the boot mode to bootModeOff, and the entries named 10100019 and 10200006 to false. conf calls
 * getSOPInfo, which logs in, fetches the page and records the selected option of every named
 * select inside the wrap div into paramMap. If any of the four differs, the whole map with those
 * four overwritten is posted to setUrl through setSOP's retry loop, and the thread then waits a
 * minute. paramMap, getUrl and setUrl are instance state, so the post relies on getSOPInfo having
 * run first on the same object.
 */
package cn.com.brabefen.deploy.lib.model;

import cn.com.brabefen.deploy.lib.util.DeployException;
import cn.com.brabefen.deploy.lib.util.LogUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class WimSopPanelConfTarget extends WimConfTarget {
    private static Log logger = LogFactory.getLog(WimSopPanelConfTarget.class);
    // get and set
    public static final String GET_SOP_PANEL = "/websys/config/cheetahSettingGet.cgi";
    public static final String SET_SOP_PANEL = "/websys/config/cheetahSettingSet.cgi";

    /**
     * Built from the device IP and the inherited lang in getSOPInfo; setUrl is empty until then.
     */
    private String getUrl = "";
    private String setUrl = "";

    /**
     * Select-name identifiers from the configuration page; conf reads and writes only ID_10000000,
     * ID_10100015, ID_10100019 and ID_10200006.
     */
    private static final String ID_10000000 = "10000000";
    private static final String ID_10000001 = "10000001";
    private static final String ID_10000003 = "10000003";
    private static final String ID_10000005 = "10000005";
    private static final String ID_10000028 = "10000028";
    private static final String ID_10000010 = "10000010";
    private static final String ID_10000012 = "10000012";
    private static final String ID_10000013 = "10000013";
    private static final String ID_10000017 = "10000017";

    private static final String ID_10100000 = "10100000";
    private static final String ID_10100002 = "10100002";
    private static final String ID_10100003 = "10100003";
    private static final String ID_10100004 = "10100004";
    private static final String ID_10100096 = "10100096";
    private static final String ID_10100005 = "10100005";
    private static final String ID_10100006 = "10100006";
    private static final String ID_10100007 = "10100007";
    private static final String ID_10100008 = "10100008";
    private static final String ID_10100009 = "10100009";
    private static final String ID_10100010 = "10100010";
    private static final String ID_10100011 = "10100011";
    private static final String ID_10100012 = "10100012";
    private static final String ID_10100013 = "10100013";
    private static final String ID_10000027 = "10000027";
    private static final String ID_10100014 = "10100014";
    private static final String ID_10100085 = "10100085";
    private static final String ID_10100086 = "10100086";
    private static final String ID_10100087 = "10100087";
    private static final String ID_10100088 = "10100088";
    private static final String ID_10100089 = "10100089";
    private static final String ID_10100099 = "10100099";
    private static final String ID_10100100 = "10100100";
    private static final String ID_10100101 = "10100101";
    private static final String ID_10100102 = "10100102";
    private static final String ID_10100103 = "10100103";
    private static final String ID_10100104 = "10100104";
    private static final String ID_10100105 = "10100105";
    private static final String ID_10100106 = "10100106";
    private static final String ID_10100107 = "10100107";
    private static final String ID_10100108 = "10100108";
    private static final String ID_10100109 = "10100109";
    private static final String ID_10100110 = "10100110";
    private static final String ID_10100111 = "10100111";
    private static final String ID_10100112 = "10100112";
    private static final String ID_10100113 = "10100113";
    private static final String ID_10100114 = "10100114";
    private static final String ID_10100115 = "10100115";
    private static final String ID_10100116 = "10100116";
    private static final String ID_10100117 = "10100117";
    private static final String ID_10100118 = "10100118";
    private static final String ID_10100119 = "10100119";
    private static final String ID_10100120 = "10100120";
    private static final String ID_10000024 = "10000024";
    private static final String ID_10000025 = "10000025";
    private static final String ID_10100015 = "10100015";
    private static final String ID_10100016 = "10100016";
    private static final String ID_10100017 = "10100017";
    private static final String ID_10100018 = "10100018";
    private static final String ID_10200006 = "10200006";
    private static final String ID_10100019 = "10100019";
    private static final String ID_10100094 = "10100094";
    private static final String ID_10100095 = "10100095";

    private static final String ID_80700000 = "80700000";

    private static final String ID_10300001 = "10300001";
    private static final String ID_10300002 = "10300002";
    private static final String ID_10300040 = "10300040";
    private static final String ID_10300003 = "10300003";
    private static final String ID_10300004 = "10300004";
    private static final String ID_10300006 = "10300006";
    private static final String ID_10300007 = "10300007";
    private static final String ID_10300008 = "10300008";
    private static final String ID_10300009 = "10300009";
    private static final String ID_10300010 = "10300010";
    private static final String ID_10300011 = "10300011";
    private static final String ID_10300012 = "10300012";
    private static final String ID_10300014 = "10300014";
    private static final String ID_10300015 = "10300015";
    private static final String ID_10300016 = "10300016";
    private static final String ID_10300017 = "10300017";
    private static final String ID_10300018 = "10300018";
    private static final String ID_10300019 = "10300019";
    private static final String ID_10300020 = "10300020";
    private static final String ID_10300021 = "10300021";
    private static final String ID_10300023 = "10300023";
    private static final String ID_10300024 = "10300024";
    private static final String ID_10300025 = "10300025";
    private static final String ID_10300026 = "10300026";
    private static final String ID_10300027 = "10300027";
    private static final String ID_10300028 = "10300028";
    private static final String ID_10300029 = "10300029";

    private static final String ID_10400005 = "10400005";
    private static final String ID_10400006 = "10400006";
    private static final String ID_10400001 = "10400001";
    private static final String ID_10400007 = "10400007";
    private static final String ID_10400004 = "10400004";
    private static final String ID_10400003 = "10400003";
    /**
     * Option values as they appear on the page; conf only ever writes VALUE_NETWORK_ETHERNET and
     * VALUE_BOOT_NORMAL.
     */
    private static final String VALUE_NETWORK_WIFI = "Wi-Fi";
    private static final String VALUE_NETWORK_ETHERNET = "Ethernet";

    private static final String VALUE_BOOT_NORMAL = "bootModeOff";
    private static final String VALUE_BOOT_QUICK = "bootModeOn";

    /**
     * Wait in milliseconds (one minute) after a post, before conf reports success.
     */
    private static final long SLEEP_TIME = 60000;

    /**
     * A HashMap, so the order in which entries are posted as in parameters does not follow the
     * page order.
     */
    private Map<String, String> paramMap = new HashMap<String, String>();

    @Override
    public boolean conf(RDeviceInfo device) throws DeployException {

        device.getLog().setTargetName("SOP\u9762\u677f\u8bbe\u7f6e");
        device.getLog().setDpState(DeployState.RUNNING);
        LogUtil.write(device.getLog(), device.getIp());

        // get sop panel information
        getSOPInfo(device);

        // 10000000 Network Select
        String net = paramMap.get(ID_10000000);
        // 10100015 Boot Type
        String mode = paramMap.get(ID_10100015);
        // These two entries must hold the string false; a missing entry is null and therefore also
        // counts as a mismatch.
        String selfCus = paramMap.get(ID_10100019);
        String funKey = paramMap.get(ID_10200006);

        boolean needChange = false;
        // One differing value rewrites all four. Example: net Ethernet, mode bootModeOn and the
        // rest false gives a change, posting mode bootModeOff with the other three unchanged. If
        // the page yielded no selects, all four are null, so the map ends up holding only these
        // four entries and only they are posted.
        if (!VALUE_BOOT_NORMAL.equals(mode) || !"false".equals(selfCus) || !"false".equals(funKey) || !VALUE_NETWORK_ETHERNET.equals(net)) {
            needChange = true;
            paramMap.put(ID_10000000, VALUE_NETWORK_ETHERNET);
            paramMap.put(ID_10100015, VALUE_BOOT_NORMAL);
            paramMap.put(ID_10100019, "false");
            paramMap.put(ID_10200006, "false");
        }
        if (needChange) {
            // Throws DeployException if every attempt fails, so the sleep and the SUCCESS state
            // are reached only after a post succeeds.
            setSOP(device, RETRY_NUM);
            try {
                Thread.sleep(SLEEP_TIME);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        // Both when a post was made and when no change was needed, the log records SUCCESS.
        device.getLog().setDpState(DeployState.SUCCESS);
        LogUtil.write(device.getLog(), device.getIp());
        return true;
    }

    @Override
    public boolean antiConf(RDeviceInfo device) throws DeployException {

        device.getLog().setTargetName("SOP\u9762\u677f\u8bbe\u7f6e");
        device.getLog().setDpState(DeployState.RUNNING);
        LogUtil.write(device.getLog(), device.getIp());

        device.getLog().setDpState(DeployState.SUCCESS);
        LogUtil.write(device.getLog(), device.getIp());
        return true;
    }

    /**
     * get sop panel configuration
     */
    private Map<String, String> getSOPInfo(RDeviceInfo device) throws DeployException {
        // clear map
        paramMap.clear();

        // init lang , getUrl and setUrl;
        getWimLang(device.getIp(), RETRY_NUM);

        // Order matters: lang must be set before these URLs are built, and login must succeed
        // before the page is fetched.
        String ip = device.getIp();
        getUrl = "http://" + ip + "/web/entry/" + lang + GET_SOP_PANEL;
        setUrl = "http://" + ip + "/web/entry/" + lang + SET_SOP_PANEL;

        login(device, RETRY_NUM);
        // get sop panel config page
        String responseHtml = accessWeb(device, getUrl, RETRY_NUM);

        // Only selects inside the element with id wrap are read; if that element is missing the
        // map stays empty and conf will post just its four forced entries.
        Document doc = Jsoup.parse(responseHtml);
        String formCondition = "div[id=wrap]";
        Element formEle = doc.select(formCondition).first();
        if (formEle != null) {
            String selectCondition = "select[name]";
            Elements selectEles = formEle.select(selectCondition);
            for (Element selectEle : selectEles) {
                Elements selectChildren = selectEle.children();
                // The first child carrying a selected attribute gives the value and ends the scan;
                // a select with no such child is left out of the map, so its setting is not
                // posted.
                for (Element child : selectChildren) {
                    if (child.hasAttr("selected")) {
                        String key = selectEle.attr("name");
                        String value = child.attr("value");
                        paramMap.put(key, value);
                        break;
                    }
                }
            }
        }
        // Returns the same instance as the paramMap field.
        return paramMap;
    }

    /**
     * Save SOP Setting
     *
     * @param device     device instance
     * @param retryTimes how many times are allowed to retry after exception.
     * @return true
     * @throws DeployException
     */
    private boolean setSOP(RDeviceInfo device, int retryTimes) throws DeployException {
        // Example: retryTimes 3 allows up to three attempts, stopping at the first that throws
        // nothing; 0 or less still gives one attempt. Each attempt's exception, including the
        // 60005 DeployException, is discarded, and running out of attempts is reported as 60006.
        if (retryTimes <= 0) {
            retryTimes = 1;
        }

        boolean result = false;
        String ip = device.getIp();
        while (false == result && retryTimes >= 1) {
            retryTimes--;
            try {
                setSOPOnce(device);
                result = true;
            } catch (Exception e) {
                result = false;
            }
        }

        if (!result) {
            logger.error("[" + ip + "] [Wim] FAIL Save SOP Setting after retry.");
            throw new DeployException(60006, "[Wim] Save SOP fail");
        }
        logger.info("[" + ip + "] [Wim] SUCCESS Save SOP Setting ");
        // Always true when reached, since failure throws instead.
        return result;
    }

    private void setSOPOnce(RDeviceInfo device) throws DeployException {
        String ip = device.getIp();
        PostMethod httppost = new PostMethod(setUrl);
        httppost.addRequestHeader("Accept-Language", "zh-CN");
        httppost.addRequestHeader("Connection", "keep-Alive");
        // The inherited token is sent as its own parameter, separate from the in values below.
        httppost.addParameter("wimToken", wimToken);

        Iterator<Map.Entry<String, String>> entries = paramMap.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, String> entry = entries.next();

            String newKey = entry.getKey();
            // Every setting goes out as a repeated in parameter of the form id-value, for example
            // 10100015-bootModeOff.
            String newValue = newKey + "-" + entry.getValue();
            httppost.addParameter("in", newValue);
        }
        try {
            int statusCode = httpclient.executeMethod(httppost);
            // A non-200 status fails this attempt; setSOP catches it and may retry.
            if (statusCode != 200) {
                logger.error("[" + ip + "]SOP Setting failed: " + httppost.getStatusLine());
                throw new DeployException(60005, "Save SOP Setting failed: " + statusCode);
            }
        } catch (HttpException e) {
            logger.error("[" + ip + "]SOP Setting failed: " + e.getMessage());
            throw new DeployException(60005, "Save SOP Setting failed: " + e.getMessage());
        } catch (IOException e) {
            logger.error("[" + ip + "]SOP Setting failed: " + e.getMessage());
            throw new DeployException(60005, "Save SOP Setting failed: " + e.getMessage());
        } finally {
            // Releases the connection after success and after every failure.
            httppost.releaseConnection();
        }
    }

}
