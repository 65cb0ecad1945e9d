/*
 * Brings one setting on a device's scanner basic settings web page to a required value. conf logs
 * in through the inherited WimConf helpers, fetches the settings page, and copies the form's field
 * values into paramMap the way a browser would submit them. If the sendHistory field is not
 * already NotPrint, only that entry is replaced, the whole map is posted back to the set URL with
 * retries, and the thread then pauses. getUrl, setUrl and paramMap are instance state filled by
 * the fetch, so the save step depends on a fetch having run first on the same object.
 */
package cn.com.brabefen.deploy.lib.model;

import cn.com.brabefen.deploy.lib.util.DeployException;
import cn.com.brabefen.deploy.lib.util.LogUtil;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class WimScannerBasicConfTarget extends WimConfTarget {

    private static Log logger = LogFactory.getLog(WimScannerBasicConfTarget.class);

    public static final String GET_SCANNER_CONF_URL_SUFFIX = "/scanSetting/scanSetting_getBasic.cgi";
    public static final String SET_SCANNER_CONF_URL_SUFFIX = "/scanSetting/scanSetting_setBasic.cgi";

    /**
     * Form field whose value conf enforces: conf compares it with V_SEND_HISTORY and overwrites it
     * when it differs, including when the page gave no selected value.
     */
    public static final String KEY_SEND_HISTORY = "sendHistory";
    public static final String V_SEND_HISTORY = "NotPrint";
    public static final String V_DEFAULT_SEND_HISTORY = "NotPrintCannotSend";

    /**
     * Both URLs are rebuilt from the device IP and the inherited lang value on each fetch; setUrl
     * stays empty until getWimScannerConf runs, so saveScannerConfOnce depends on that call coming
     * first.
     */
    private String getUrl = "";
    private String setUrl = "";
    /**
     * Pause in milliseconds (10 seconds) after a successful save, before conf returns.
     */
    private static final long SLEEP_TIME = 10000;

    /**
     * Insertion-ordered, so fields are posted back in the order they appeared on the page; a
     * repeated field name keeps its first position but takes the last value put.
     */
    private Map<String, String> paramMap = new LinkedHashMap<String, String>();

    /**
     * Form field names copied from the page; any input or select whose name is not listed here is
     * dropped and never posted back.
     */
    private enum paramKey {
        WIM_TOKEN("wimToken"),
        SCAN_ACCESS("scan_access"),
        HEADLINE("headline"),
        ADDRESS_SEARCH("addressSearch"),
        FOLDER_AUTO_LOGIN("folderAutoLogin"),
        READ_DEMAND_TIME("readDemandTime"),
        READ_TIME_SEC_DUMMY("readTimeSec_dummy"),
        READ_TIME_SEC("readTimeSec"),
        ADDRESS_INIT("addressInit"),
        ADDRESS_PRIORITY("addressPriority"),
        SEND_HISTORY("sendHistory"),
        URL_SEND_DOWNLOAD("urlSendDownload"),
        LOGIN_USER_SENDER("loginUserSender");

        private String name;
        paramKey(String keyName) {
            name = keyName;
        }

        private String getName() {
            return name;
        }

        /**
         * Linear scan over the constants that returns null for an unknown name, which the parser
         * treats as skip. jsoup gives an empty string for a missing name attribute, so keyName is
         * not null when called from the parser.
         */
        private static paramKey fromString(String keyName) {
            for (paramKey key : paramKey.values()) {
                if (keyName.equals(key.getName())) {
                    return key;
                }
            }
            return null;
        }
    }

    @Override
    public boolean conf(RDeviceInfo device) throws DeployException {
        device.getLog().setTargetName("\u626b\u63cf\u4eea\u7279\u6027-\u5e38\u89c4\u8bbe\u7f6e");
        device.getLog().setDpState(DeployState.RUNNING);
        LogUtil.write(device.getLog(), device.getIp());

        // An empty map afterwards means the expected form was not found on the fetched page.
        getWimScannerConf(device);
        if (paramMap.isEmpty()) {
            logger.error("[" + device.getIp() + "] [Wim] Failed to parse Scanner Basic Setting page, maybe wrong url.");
            device.getLog().setDpState(DeployState.FAIL);
            return false;
        }

        // A missing sendHistory entry yields null here, so it also triggers a save.
        if (!V_SEND_HISTORY.equals(paramMap.get(KEY_SEND_HISTORY))) {
            paramMap.put(KEY_SEND_HISTORY, V_SEND_HISTORY);

            // Throws DeployException when every attempt fails, so the SUCCESS state below is set
            // only after a successful post.
            saveScannerConf(device, RETRY_NUM);

            device.getLog().setDpState(DeployState.SUCCESS);

            try {
                // Waits after the post; an interrupt ends the wait early and the interrupt flag is
                // restored for callers.
                Thread.sleep(SLEEP_TIME);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return true;
        } else {
            logger.info("[" + device.getIp() + "] [Wim] No need to update Scanner Basic Settings.");
            // No post is made, and the log records CANCEL rather than SUCCESS to mark that nothing
            // changed.
            device.getLog().setDpState(DeployState.CANCEL);
            return true;
        }
    }

    @Override
    public boolean antiConf(RDeviceInfo device) throws DeployException {
        device.getLog().setTargetName("\u626b\u63cf\u4eea\u7279\u6027-\u5e38\u89c4\u8bbe\u7f6e");
        device.getLog().setDpState(DeployState.RUNNING);
        LogUtil.write(device.getLog(), device.getIp());

        device.getLog().setDpState(DeployState.SUCCESS);
        LogUtil.write(device.getLog(), device.getIp());

        return true;
    }

    /**
     * Order matters: lang must be known before the URLs are built, and login must precede the page
     * fetch.
     */
    private void getWimScannerConf(RDeviceInfo device) throws DeployException {
        // Set lang
        getWimLang(device.getIp(), RETRY_NUM);
        String ip = device.getIp();
        getUrl = "http://" + ip + "/web/entry/" + lang + GET_SCANNER_CONF_URL_SUFFIX;
        setUrl = "http://" + ip + "/web/entry/" + lang + SET_SCANNER_CONF_URL_SUFFIX;

        login(device, RETRY_NUM);
        String responseHtml = accessWeb(device, getUrl, RETRY_NUM);

        getPostMapFromResHtml(responseHtml);
    }

    /**
     * Clears and refills paramMap, returning the same map instance. Radio and checkbox fields are
     * recorded only when checked, so a radio group keeps its checked button's value and an
     * unchecked checkbox is left out; other inputs are always recorded. Once the form is found,
     * inputs and selects are taken from the whole document, not only from inside the form.
     */
    private Map<String, String> getPostMapFromResHtml(String responseHtml) {
        paramMap.clear();
        Document doc = Jsoup.parse(responseHtml);
        // Without this form the map stays empty, which conf reports as a failure.
        if (doc.select("form[name=scnGetBasicForm]").size() == 0) {
            System.out.println("doc.select(\"form[name=scnGetBasicForm]\").size() == 0");
            return paramMap;
        }

        Elements paramList = doc.select("input, select");
        for (Element param : paramList) {
            String paramName = param.attr("name");
            paramKey key = paramKey.fromString(paramName);
            if (key == null) {
                continue;
            }

            switch (key) {
                case WIM_TOKEN:
                    paramMap.put(paramKey.WIM_TOKEN.getName(), param.attr("value"));
                    break;
                case SCAN_ACCESS:
                    paramMap.put(paramKey.SCAN_ACCESS.getName(), param.attr("value"));
                    break;
                case HEADLINE:
                    if (param.is("[checked]")) {
                        paramMap.put(paramKey.HEADLINE.getName(), param.attr("value"));
                    }
                    break;
                case ADDRESS_SEARCH:
                    paramMap.put(paramKey.ADDRESS_SEARCH.getName(), param.attr("value"));
                    break;
                case FOLDER_AUTO_LOGIN:
                    if (param.is("[checked]")) {
                        paramMap.put(paramKey.FOLDER_AUTO_LOGIN.getName(), param.attr("value"));
                    }
                    break;
                case READ_DEMAND_TIME:
                    if (param.is("[checked]")) {
                        paramMap.put(paramKey.READ_DEMAND_TIME.getName(), param.attr("value"));
                    }
                    break;
                case READ_TIME_SEC_DUMMY:
                    paramMap.put(paramKey.READ_TIME_SEC_DUMMY.getName(), param.attr("value"));
                    break;
                case READ_TIME_SEC:
                    paramMap.put(paramKey.READ_TIME_SEC.getName(), param.attr("value"));
                    break;
                case ADDRESS_INIT:
                    paramMap.put(paramKey.ADDRESS_INIT.getName(), param.attr("value"));
                    break;
                case ADDRESS_PRIORITY:
                    if (param.is("[checked]")) {
                        paramMap.put(paramKey.ADDRESS_PRIORITY.getName(), param.attr("value"));
                    }
                    break;
                case SEND_HISTORY:
                    // Records the value of the selected option; if several are marked selected the
                    // last one wins, and if none is, sendHistory is absent from the map.
                    for (Element option : param.select("option")) {
                        if (option.is("[selected]")) {
                            paramMap.put(paramKey.SEND_HISTORY.getName(), option.attr("value"));
                        }
                    }
                    break;
                case URL_SEND_DOWNLOAD:
                    if (param.is("[checked]")) {
                        paramMap.put(paramKey.URL_SEND_DOWNLOAD.getName(), param.attr("value"));
                    }
                    break;
                case LOGIN_USER_SENDER:
                    if (param.is("[checked]")) {
                        paramMap.put(paramKey.LOGIN_USER_SENDER.getName(), param.attr("value"));
                    }
                    break;
                default:
                    break;
            }
        }

        return paramMap;
    }

    /**
     * Save Scanner Basic Info
     * @param device         device instance
     * @param retryTimes     how many times are allowed to retry after exception.
     * @throws DeployException deployException
     */
    private void saveScannerConf(RDeviceInfo device, int retryTimes) throws DeployException {
        // Example: retryTimes 3 allows up to three attempts and stops at the first that throws
        // nothing; 0 or a negative count still gives one attempt. Every exception from an attempt
        // is discarded, and only the final failure is reported as DeployException 60008.
        if (retryTimes <= 0) {
            retryTimes = 1;
        }

        boolean result = false;
        String ip = device.getIp();
        while (false == result && retryTimes >= 1) {
            retryTimes--;
            try {
                saveScannerConfOnce(device);
                result = true;
            } catch (Exception e) {
                result = false;
            }
        }

        if (!result) {
            logger.error("[" + ip + "] [Wim] FAIL Save Scanner Basic Setting after retry.");
            throw new DeployException(60008, "[Wim] Save Scanner Basic fail");
        }
        logger.info("[" + ip + "] [Wim] SUCCESS Save Scanner Basic Setting ");
    }

    private void saveScannerConfOnce(RDeviceInfo device) throws DeployException {
        String ip = device.getIp();
        PostMethod httppost = new PostMethod(setUrl);
        httppost.addRequestHeader("Accept-Language", "zh-CN");
        httppost.addRequestHeader("Connection", "keep-Alive");
        // The inherited wimToken is sent first; if the page carried its own wimToken field, the
        // map entries below send that name a second time with the page's value.
        httppost.addParameter("wimToken", wimToken);

        Iterator<Map.Entry<String, String>> entries = paramMap.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, String> entry = entries.next();
            httppost.addParameter(entry.getKey(), entry.getValue());
        }

        try {
            int statusCode = httpclient.executeMethod(httppost);
            // Any status other than 200 counts as a failed attempt, which the retry loop in
            // saveScannerConf catches.
            if (statusCode != 200) {
                logger.error("[" + ip + "]Scanner Basic Setting failed: " + httppost.getStatusLine());
                throw new DeployException(60008, "Save Scanner Basic Setting failed: " + statusCode);
            }

        } catch (HttpException e) {
            logger.error("[" + ip + "]ScannerConf Setting failed: " + e.getMessage());
            throw new DeployException(60008, "Save Scanner Basic Setting failed: " + e.getMessage());
        } catch (IOException e) {
            logger.error("[" + ip + "]ScannerConf Setting failed: " + e.getMessage());
            throw new DeployException(60008, "Save Scanner Basic Setting failed: " + e.getMessage());
        } finally {
            // Runs on success and on failure so the connection is released back to the inherited
            // httpclient.
            httppost.releaseConnection();
        }
    }

}
