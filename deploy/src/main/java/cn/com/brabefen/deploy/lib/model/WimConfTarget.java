/*
 * Logs in to a device's embedded web UI over HTTP and reads values from its pages, as a base for
 * subclasses that apply or undo one configuration each. getWimLang first reads the UI language
 * into the lang field, which every later URL embeds. login then runs a four-request sequence that
 * leaves an authenticated HttpClient in httpclient, and accessWeb reuses that client to fetch
 * pages. accessWeb also refreshes wimToken and accessConf from each page, so a subclass's next
 * POST carries the token of the page it just read. The retrying wrappers turn repeated failures
 * into DeployException, and the getValue helpers pull attribute values out of HTML with Jsoup.
 */
package cn.com.brabefen.deploy.lib.model;

import cn.com.brabefen.deploy.lib.util.Base64;
import cn.com.brabefen.deploy.lib.util.DeployException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.HeadMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import ricoh.rxop.rxcommon.StatusCode;

public abstract class WimConfTarget extends AbstractDeployTarget {
    private static final Log logger = LogFactory.getLog(WimConfTarget.class);

    /** access wim http prefix */
    protected static final String HTTP_PREFIX = "http://";
    /**
     * The language code is the text between the first "guest/" and the first "/websys" in the
     * device's root page; see getWimLangOnce.
     */
    private static final String LANG_PREFIX = "guest/";
    private static final String LANG_SUFFIX = "/websys";
    /** param of login,wim parameter */
    public static final String PARAM_WIMTOKEN = "wimToken";
    /**
     * These four names, with wimToken, make up the login form posted by loginOnce; the two work
     * fields are sent empty.
     */
    private static final String PARAM_USERID_WORK = "userid_work";
    private static final String PARAM_USERID = "userid";
    private static final String PARAM_PASSWORD_WORK = "password_work";
    private static final String PARAM_PASSWORD = "password";

    /** retry times */
    protected static final int RETRY_NUM = 3;
    public static final String DEFAULT_LANG = "cn";

    public abstract boolean conf(RDeviceInfo deviceInfo) throws DeployException;

    public abstract boolean antiConf(RDeviceInfo deviceInfo) throws DeployException;

    /**
     * Shared session: created in loginOnce and then used by accessWebOnce and by subclass POSTs,
     * so login must succeed before any page access.
     */
    protected HttpClient httpclient = null;

    /**
     * Set by getWimLang and embedded in every URL, so it must be set before login and before
     * subclasses build their page URLs.
     */
    protected String lang = DEFAULT_LANG; // ui language
    /**
     * Token read from the most recently fetched page that was parsed for it; it becomes "" if that
     * page had no wimToken input.
     */
    protected String wimToken = "";
    protected String accessConf = "";
    /**
     * Holds the whole trimmed Set-Cookie value from the login POST, including any attributes after
     * the first semicolon.
     */
    protected String wimsesid = "";

    /**
     * get wim lang of device websys. if it cannot be read, use default lang cn;
     *
     * @param ip - device ip
     * @param retrys - retry times
     */
    protected String getWimLang(String ip, int retrys) {
        // Zero or negative retry counts still give one attempt; the other retrying wrappers in
        // these classes apply the same rule.
        if (retrys <= 0) {
            retrys = 1;
        }
        boolean result = false;
        String lang = null;
        // A null result from getWimLangOnce (markers not found) counts as success and ends the
        // loop; only an exception triggers another attempt, after a five-second pause.
        while (!result && retrys >= 1) {
            retrys--;
            try {
                lang = getWimLangOnce(ip);
                result = true;
            } catch (Exception e) {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e1) {
                    // Restores the interrupt flag; the loop still goes on with the remaining
                    // attempts.
                    Thread.currentThread().interrupt();
                }
            }
        }
        // A page without the markers and exhausted retries both fall back to "cn"; the chosen
        // value is stored in the field as well as returned.
        if (lang == null) {
            this.lang = DEFAULT_LANG;
        } else {
            this.lang = lang;
        }
        logger.info("[" + ip + "] get Websys lang: " + this.lang);
        return this.lang;
    }

    /**
     * access device & get html , analyse websys lang.
     *
     * @param ip - device ip
     * @return lang - (String)
     * @throws Exception
     */
    protected String getWimLangOnce(String ip) throws Exception {
        String lang = null;
        InputStream is = null;
        ByteArrayOutputStream os = null;
        try {
            String url = HTTP_PREFIX + ip;
            // Uses a plain URLConnection rather than httpclient, so this request carries no
            // session cookies and needs no login.
            URLConnection conn = new URL(url).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            is = conn.getInputStream();
            os = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len = 0;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            // The whole body is read and decoded as UTF-8 before it is searched.
            String html = os.toString("UTF-8");
            int beginIndex = html.indexOf(LANG_PREFIX);
            int endIndex = html.indexOf(LANG_SUFFIX);
            // Example: for a body containing "/web/guest/en/websys/", beginIndex points at
            // "guest/", endIndex at "/websys", and the substring after the prefix is "en". If
            // either marker is missing, null is returned and the caller uses the default.
            if (beginIndex != -1 && endIndex != -1) {
                lang = html.substring(beginIndex + LANG_PREFIX.length(), endIndex);
            }
        } catch (Exception e) {
            // Logged and rethrown so that getWimLang can retry.
            e.printStackTrace();
            logger.error("[" + ip + "] get Websys lang error. " + e.toString());
            throw e;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return lang;
    }

    /**
     * Returns true or throws; it never returns false. Each attempt runs the full loginOnce
     * sequence, with no pause between attempts.
     */
    protected boolean login(RDeviceInfo devObj, int retrys) throws DeployException {
        if (retrys <= 0) {
            retrys = 1;
        }
        boolean result = false;
        boolean hasException = false;
        String ip = devObj.getIp();
        while (!result && retrys >= 1) {
            retrys--;
            try {
                result = loginOnce(devObj);
                // Reset on every completed attempt, so after the loop the flag describes only the
                // last attempt: an exception means the device was unreachable, and a false return
                // means the server answered but a step did not give the expected status.
                hasException = false;
            } catch (Exception e) {
                hasException = true;
            }
        }
        if (!result) {
            logger.error("[" + ip + "] FAIL login :  after retry.");
            if (hasException) {
                devObj.getLog().setFailReason(StatusCode.DEVICE_NOT_REACHABLE);
                throw new DeployException(60002, "[Wim] Login " + ip + " fail. Check network.");
            } else {
                devObj.getLog().setFailReason(StatusCode.AUTHENTICATION_EXCEPTION);
                throw new DeployException(60002, "[Wim] Login " + ip + " fail. Check account and password.");
            }
        } else {
            // Clears any fail reason left on this device log by an earlier failure.
            devObj.getLog().setFailReason(null);
            logger.info("[" + ip + "] SUCCESS login.");
            return result;
        }
    }

    /**
     * Sequence: HEAD the guest main frame to confirm the UI answers, GET the auth form to obtain a
     * wimToken, POST Base64-encoded credentials expecting a 302 redirect, then GET the entry main
     * frame, which must return 200. Any other status returns false; transport errors are logged
     * and rethrown so login can classify them.
     */
    private boolean loginOnce(RDeviceInfo devObj) throws IOException {
        // The client is built here only for the HEAD probe; timeouts are 30 seconds, cookies are
        // handled browser-style and sent in a single Cookie header.
        if (httpclient == null) {
            httpclient = new HttpClient();
            httpclient.getHttpConnectionManager().getParams().setConnectionTimeout(30000);
            httpclient.getHttpConnectionManager().getParams().setSoTimeout(30000);
            httpclient.getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);
            httpclient.getParams().setBooleanParameter(HttpClientParams.SINGLE_COOKIE_HEADER, true);
        }
        String ip = devObj.getIp();
        String url = HTTP_PREFIX + ip + "/web/guest/" + lang + "/websys/webArch/mainFrame.cgi";
        HeadMethod httphead = new HeadMethod(url);
        try {
            int statusCode = httpclient.executeMethod(httphead);
            if (statusCode != HttpStatus.SC_OK) {
                logger.error("[" + ip + "] login: " + url + " failed: " + httphead.getStatusLine());
                return false;
            }
        } catch (HttpException e) {
            e.printStackTrace();
            logger.error("[" + ip + "] login: " + url + " failed: " + e.getMessage());
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            logger.error("[" + ip + "] login: " + url + " failed: " + e.getMessage());
            throw e;
        } finally {
            httphead.releaseConnection();
        }

        url = HTTP_PREFIX + ip + "/web/guest/" + lang + "/websys/webArch/authForm.cgi";
        GetMethod httpget = new GetMethod(url);
        try {
            // A new client replaces the one above before the form GET, so the cookies gathered
            // from here on belong to this client, which all later requests use.
            httpclient = new HttpClient();
            httpclient.getHttpConnectionManager().getParams().setConnectionTimeout(30000);
            httpclient.getHttpConnectionManager().getParams().setSoTimeout(30000);
            httpclient.getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);
            httpclient.getParams().setBooleanParameter(HttpClientParams.SINGLE_COOKIE_HEADER, true);
            int statusCode = httpclient.executeMethod(httpget);
            if (statusCode != HttpStatus.SC_OK) {
                logger.error("[" + ip + "] login " + url + " failed: " + httpget.getStatusLine());
                return false;
            }
            String responseBody = httpget.getResponseBodyAsString();
            // The token from the auth form must be posted with the credentials; it is "" if the
            // form has no wimToken input.
            wimToken = getWimToken(responseBody); // Save wimToken for next post
        } catch (HttpException e) {
            e.printStackTrace();
            logger.error("[" + ip + "] login: " + url + " failed: " + e.getMessage());
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            logger.error("[" + ip + "] login: " + url + " failed: " + e.getMessage());
            throw e;
        } finally {
            httpget.releaseConnection();
        }

        // PostMethod post
        url = HTTP_PREFIX + ip + "/web/guest/" + lang + "/websys/webArch/login.cgi";
        PostMethod httppost = new PostMethod(url);
        // getBytes() uses the platform default charset before Base64 encoding, so non-ASCII names
        // depend on that charset.
        String adminBase64 = Base64.encode(devObj.getAdmin().getBytes());
        String adminPWBase64 = Base64.encode(devObj.getPassword().getBytes());
        try {
            logger.debug("wimToken: " + wimToken);
            httppost.addParameter(PARAM_WIMTOKEN, wimToken);
            httppost.addParameter(PARAM_USERID_WORK, "");
            httppost.addParameter(PARAM_USERID, adminBase64);
            httppost.addParameter(PARAM_PASSWORD_WORK, "");
            httppost.addParameter(PARAM_PASSWORD, adminPWBase64);
            int statusCode = httpclient.executeMethod(httppost);
            logger.debug("statusCode: " + statusCode);
            // A successful login answers with a redirect, not 200; any other status, 200 included,
            // counts as a failed attempt.
            if (statusCode != HttpStatus.SC_MOVED_TEMPORARILY) {
                logger.error("[" + ip + "] PostMethod " + url + " failed: " + httppost.getStatusLine());
                return false;
            }

            Header[] headers = httppost.getResponseHeaders("Set-Cookie");
            // If several Set-Cookie headers start with "wimsesid=", the last one wins; the cookie
            // also stays in the client's state for later requests.
            for (int i = 0; i < headers.length; i++) {
                if (headers[i].getValue().trim().startsWith("wimsesid=")) {
                    wimsesid = headers[i].getValue().trim();
                }
            }
        } catch (HttpException e) {
            e.printStackTrace();
            logger.error("[" + ip + "] login: " + url + " failed: " + e.getMessage());
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            logger.error("[" + ip + "] login: " + url + " failed: " + e.getMessage());
            throw e;
        } finally {
            httppost.releaseConnection();
        }

        // GetMethod get
        url = HTTP_PREFIX + ip + "/web/entry/" + lang + "/websys/webArch/mainFrame.cgi";
        // The "entry" path, unlike the "guest" paths above, needs the session; a 200 here confirms
        // that the login took effect.
        httpget = new GetMethod(url);
        try {
            int statusCode = httpclient.executeMethod(httpget);
            logger.debug("statusCode: " + statusCode);
            if (statusCode == HttpStatus.SC_OK) {
                return true;
            } else {
                logger.error("[" + ip + "] url: " + url + ". StatusCode: " + statusCode);
                return false;
            }
        } catch (HttpException e) {
            e.printStackTrace();
            logger.error("[" + ip + "] login: " + url + " failed: " + e.getMessage());
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            logger.error("[" + ip + "] login: " + url + " failed: " + e.getMessage());
            throw e;
        } finally {
            httpget.releaseConnection();
        }

    }

    /**
     * Retries immediately with no delay and discards each exception; after the last failed attempt
     * it throws code 60001, otherwise it returns the page body.
     */
    protected String accessWeb(RDeviceInfo devObj, String url, int retrys) throws DeployException {
        if (retrys <= 0) {
            retrys = 1;
        }
        String res = "";
        boolean result = false;
        String ip = devObj.getIp();
        while (!result && retrys >= 1) {
            retrys--;
            try {
                res = accessWebOnce(devObj, url);
                result = true;
            } catch (Exception e) {
            }
        }
        if (!result) {
            logger.error("[" + ip + "] FAIL access " + url + "  after retry.");
            throw new DeployException(60001, "[Wim] Access " + url + " fail");
        } else {
            logger.info("[" + ip + "] SUCCESS access " + url);
            return res;
        }
    }

    /**
     * Needs httpclient from a prior login. A non-200 status throws a plain Exception, which
     * bypasses both catch clauses and goes straight to accessWeb.
     */
    private String accessWebOnce(RDeviceInfo devObj, String url) throws Exception {
        String res = "";
        String ip = devObj.getIp();
        GetMethod httpget = new GetMethod(url);
        try {
            int statusCode = httpclient.executeMethod(httpget);
            logger.debug("statusCode: " + statusCode);
            if (statusCode == HttpStatus.SC_OK) {
                res = httpget.getResponseBodyAsString();
                Cookie[] cookies = httpclient.getState().getCookies();
                for (int i = 0; i < cookies.length; i++) {
                    logger.debug("getResponseHtml cookies: " + cookies[i].getName());
                }
            } else {
                logger.error("[" + ip + "] Get Method " + url + " failed: " + httpget.getStatusLine());
                throw new Exception("Access url fail.");
            }
            // Every successful fetch overwrites wimToken and accessConf, so a later POST uses the
            // values from the last page read, or "" when that page lacks the inputs.
            wimToken = getWimToken(res); // Save wimToken for next post
            accessConf = getAccessConf(res);

            logger.debug("wimToken: " + wimToken + ", accessConf: " + accessConf);
        } catch (HttpException e) {
            logger.error("[" + ip + "] HttpException " + e.toString());
            throw e;
        } catch (IOException e) {
            logger.error("[" + ip + "] IOException " + e.toString());
            throw e;
        } finally {
            // Release the connection.
            if (httpget != null) {
                httpget.releaseConnection();
            }
        }
        return res;
    }

    /**
     * get wimToken value from html.
     *
     * @param html
     * @return - (String)
     */
    public String getWimToken(String html) {
        // Value of the first input named wimToken, or "" if there is none.
        return getValue(html, "input[name=" + PARAM_WIMTOKEN + "]", "value");
    }

    /**
     * get accessConf Message.
     *
     * @param html
     * @return - (String)
     */
    public String getAccessConf(String html) {
        // Writes the field as a side effect as well as returning the value.
        accessConf = getValue(html, "input[name=accessConf]", "value");
        return accessConf;
    }

    /**
     * get Value by html,accessive Attr Name.
     *
     * @param html - html message
     * @param condition - necessary attr condition
     * @param attrName - need value attr name
     * @return - (String)
     */
    public String getValue(String html, String condition, String attrName) {
        // Returns "" when nothing matches the selector; Jsoup's attr also returns "" when the
        // matched element lacks the attribute, so callers cannot tell the two cases apart.
        String text = "";
        Document doc = Jsoup.parse(html);
        // Only the first match in document order is used.
        Element element = doc.select(condition).first();
        if (element != null) {
            text = element.attr(attrName);
        } else {
            logger.error("getValue condition: " + condition + ", " + attrName);
        }
        return text;
    }

    /**
     * get Value by html,accessive Attr Name.
     *
     * @param html - html message
     * @param condition - necessary attr condition
     * @param attrCondition - attr value
     * @param attrName - need value attr name
     * @return - (String)
     */
    public String getValue(String html, String condition, String attrCondition, String attrName) {
        String text = "";
        Document doc = Jsoup.parse(html);
        Elements eles = doc.select(condition);
        for (Element ele : eles) {
            // The match is the first selected element that has an attribute named attrCondition;
            // that attribute's value is not checked. Returns "" and logs nothing when no element
            // has it.
            if (ele.hasAttr(attrCondition)) {
                text = ele.attr(attrName);
                break;
            }
        }
        return text;
    }

    /**
     * get Value by html,accessive Attr Name.
     *
     * @param html - html message
     * @param condition - necessary attr condition
     * @param attrCondition - attr value
     * @param attrName - need value attr name
     * @return - (String)
     */
    public String getChildValue(String html, String condition, String attrCondition, String attrName) {
        String text = "";
        Document doc = Jsoup.parse(html);
        // Only the direct children of the first match are examined.
        Element ele = doc.select(condition).first();
        if (ele != null) {
            Elements children = ele.children();
            for (Element child : children) {
                // The attributes are compared as serialized text, so the test passes when that
                // text ends with attrCondition, which depends on attribute order and on how Jsoup
                // writes the last attribute.
                String attrs = child.attributes().toString();
                if (attrs.endsWith(attrCondition)) {
                    text = child.attr(attrName);
                    break;
                }
            }
        }
        return text;
    }
}
