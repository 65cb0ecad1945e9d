/*
 * Brings a device's basic print settings to fixed values through its web UI: auto error skip off,
 * forced stored print off, and every edge-to-edge option the page offers on. conf logs in through
 * WimConfTarget, fetches the config form and copies its fields into paramMap. It posts the whole
 * map back with the changed values only when checkNeedConf finds a difference. The map is shared
 * by parsing, checking and saving, so those steps must run in that order within one call; antiConf
 * only writes the running and success states and changes nothing on the device.
 */
package cn.com.brabefen.deploy.lib.model;

import cn.com.brabefen.deploy.lib.util.DeployException;
import cn.com.brabefen.deploy.lib.util.LogUtil;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class WimPrintBasicConfTarget extends WimConfTarget {

	private static Log logger = LogFactory.getLog(WimPrintBasicConfTarget.class);

	/**
	 * The same page both shows the form and accepts the posted form.
	 */
	public static final String GET_PRINT_BASIC = "/webprinter/config.cgi";
	public static final String SET_PRINT_BASIC = "/webprinter/config.cgi";
	private String getUrl = "";
	private String setUrl = "";

	public static final String KEY_AUTO_ERR_SKIP = "penv_autoerrskipnv";
	public static final String V_AUTO_ERR_SKIP_OFF = "65535";

	public static final String KEY_FORCE_STORE_PRINT = "penv_forcestoredprintmodesetting";
	public static final String V_FORCE_STORE_PRINT_OFF = "0";

	public static final String KEY_EDGE_TO_EDGE_PCL = "penv_edgetoedgepcl";
	public static final String KEY_EDGE_TO_EDGE_PS = "penv_edgetoedgeps";
	public static final String KEY_EDGE_TO_EDGE_PDF = "penv_edgetoedgepdf";
	public static final String KEY_EDGE_TO_EDGE = "penv_edgetoedge";
	public static final String V_EDGE_TO_EDGE_ON = "1";
	public static final String V_EDGE_TO_EDGE_OFF = "0";

	/**
	 * Pause of 10 000 milliseconds after a save, before success is reported.
	 */
	private static final long SLEEP_TIME = 10 * 1000;

	@Override
	public boolean conf(RDeviceInfo device) throws DeployException {
		device.getLog().setTargetName("打印特性-基本设置");
		device.getLog().setDpState(DeployState.RUNNING);
		LogUtil.write(device.getLog(), device.getIp());

		getWimPrintBasic(device);
		// An empty map means the form was missing or had no postable fields; nothing is posted in
		// that case.
		if (paramMap.isEmpty()) {
			logger.error("[" + device.getIp() + "] [Wim] Failed to parse PrintBasic Setting page.");
			device.getLog().setDpState(DeployState.FAIL);
			LogUtil.write(device.getLog(), device.getIp());
			return false;
		}

		boolean needUpdate = checkNeedConf();
		if (needUpdate) {
			// These two keys are put even when the page lacked them; a new key goes to the end of
			// the LinkedHashMap and so is posted last. Edge keys are changed only when the page
			// offered them.
			paramMap.put(KEY_AUTO_ERR_SKIP, V_AUTO_ERR_SKIP_OFF);
			paramMap.put(KEY_FORCE_STORE_PRINT, V_FORCE_STORE_PRINT_OFF);
			if (paramMap.containsKey(KEY_EDGE_TO_EDGE)) {
				paramMap.put(KEY_EDGE_TO_EDGE, V_EDGE_TO_EDGE_ON);
			}
			if (paramMap.containsKey(KEY_EDGE_TO_EDGE_PCL)) {
				paramMap.put(KEY_EDGE_TO_EDGE_PCL, V_EDGE_TO_EDGE_ON);
			}
			if (paramMap.containsKey(KEY_EDGE_TO_EDGE_PS)) {
				paramMap.put(KEY_EDGE_TO_EDGE_PS, V_EDGE_TO_EDGE_ON);
			}
			if (paramMap.containsKey(KEY_EDGE_TO_EDGE_PDF)) {
				paramMap.put(KEY_EDGE_TO_EDGE_PDF, V_EDGE_TO_EDGE_ON);
			}
			// Throws DeployException once all attempts fail, so the sleep and the success state
			// are skipped.
			savePrintBasic(device, RETRY_NUM);
			try {
				Thread.sleep(SLEEP_TIME);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		device.getLog().setDpState(DeployState.SUCCESS);
		LogUtil.write(device.getLog(), device.getIp());
		return true;
	}

	@Override
	public boolean antiConf(RDeviceInfo device) throws DeployException {
		device.getLog().setTargetName("打印特性-基本设置");
		device.getLog().setDpState(DeployState.RUNNING);
		LogUtil.write(device.getLog(), device.getIp());

		// No request is sent to the device.
		device.getLog().setDpState(DeployState.SUCCESS);
		LogUtil.write(device.getLog(), device.getIp());
		return true;
	}

	// form parameters read from the device page, posted back on save
	private Map<String, String> paramMap = new LinkedHashMap<String, String>();

	/**
	 * getWimLang must run first, because it sets lang, which both URLs and the login requests
	 * embed.
	 */
	private void getWimPrintBasic(RDeviceInfo device) throws DeployException {
		// get lang from websys
		getWimLang(device.getIp(), RETRY_NUM);
		String ip = device.getIp();
		// GetMethod url
		getUrl = HTTP_PREFIX + ip + "/web/entry/" + lang + GET_PRINT_BASIC;
		setUrl = HTTP_PREFIX + ip + "/web/entry/" + lang + SET_PRINT_BASIC;

		// login returns true or throws, so the fetch below runs only after a successful login; the
		// fetch also refreshes wimToken for the later save.
		login(device, RETRY_NUM);
		// get resHtml
		String responseHtml = accessWeb(device, getUrl, RETRY_NUM);

		getPostMapFromResHtml(responseHtml);

	}

	private Map<String, String> getPostMapFromResHtml(String responseHtml) {
		// Cleared first so that fields from an earlier parse never carry into this one.
		paramMap.clear();
		Document doc = Jsoup.parse(responseHtml);
		Element formEle = doc.select("form[name=configForm]").first();
		if (formEle != null) {
			// Jsoup includes the form itself, which also has a name attribute, as the first
			// element, so the loop starts at index 1 and needs at least two elements.
			Elements elements = formEle.getElementsByAttribute("name");
			if (elements != null && elements.size() > 1) {
				String key = null;
				String value = null;
				for (int i = 1; i < elements.size(); i++) {
					key = elements.get(i).attr("name");
					// An element with children is treated as a select; if none of its children is
					// marked selected, the first option's value is kept.
					if (elements.get(i).children().size() > 0) {
						// select element: take the value of the selected option
						Elements children = elements.get(i).children();
						// none marked selected: the first option, as a browser posts it
						value = children.first().attr("value");
						for (Element child : children) {
							if (child.hasAttr("selected")) {
								value = child.attr("value");
								break;
							}
						}
					} else {
						// These checks search the element's whole serialized markup, so the words
						// may match anywhere in it, attribute values included. Checked radios are
						// kept, and unchecked radios and checkboxes are skipped. Other elements
						// are kept only if their markup contains "value", for example a checked
						// checkbox that has a value attribute.
						if (elements.get(i).toString().contains("radio")
								&& elements.get(i).toString().contains("checked")) {
							value = elements.get(i).attr("value");
						} else if ((elements.get(i).toString().contains("radio")
								|| elements.get(i).toString().contains("checkbox"))
								&& !elements.get(i).toString().contains("checked")) {
							continue;
						} else if (elements.get(i).toString().contains("value")) {
							value = elements.get(i).attr("value");
						} else {
							continue;
						}
					}

					// For a radio group, only the checked button reaches this point, so the group
					// posts one value. A repeated name keeps its first position in the
					// LinkedHashMap but takes the last value put, and that order is the order of
					// the POST.
					paramMap.put(key, value);
				}
			}
		}
		return paramMap;
	}

	private void savePrintBasic(RDeviceInfo device, int retryTimes) throws DeployException {
		if (retryTimes <= 0) {
			retryTimes = 1;
		}
		boolean result = false;
		String ip = device.getIp();
		// Attempts run back to back with no pause; any exception, including the DeployException
		// from savePrintBasicOnce, just leads to the next attempt.
		while (!result && retryTimes >= 1) {
			retryTimes--;
			try {
				savePrintBasicOnce(device);
				result = true;
			} catch (Exception e) {
			}
		}
		if (!result) {
			logger.error("[" + ip + "] [Wim] FAIL Save PrintBasicPrintBasic Setting after retry.");
			throw new DeployException(60007, "[Wim] Save PrintBasic fail");
		} else {
			logger.info("[" + ip + "] [Wim] SUCCESS Save PrintBasic Setting ");
		}
	}

	private void savePrintBasicOnce(RDeviceInfo device) throws DeployException {
		// execute postMethod
		String ip = device.getIp();
		PostMethod httppost = new PostMethod(setUrl);
		httppost.addRequestHeader("Accept-Language", "zh-CN");
		httppost.addRequestHeader("Connection", "keep-Alive");
		// The token comes from the config page read by accessWeb and is sent ahead of the form
		// fields.
		httppost.addParameter(WimConfTarget.PARAM_WIMTOKEN, wimToken);
		// add post elements
		Iterator<Map.Entry<String, String>> entries = paramMap.entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry<String, String> entry = entries.next();
			httppost.addParameter(entry.getKey(), entry.getValue());
		}

		try {
			int statusCode = httpclient.executeMethod(httppost);
			// Only 200 counts as saved; unlike the login POST, a redirect here is a failure.
			if (statusCode != HttpStatus.SC_OK) {
				logger.error("[" + ip + "]PrintBasic Setting failed: " + httppost.getStatusLine());
				throw new DeployException(60007, "Save PrintBasic Setting failed: " + statusCode);
			}
		} catch (HttpException e) {
			logger.error("[" + ip + "]PrintBasic Setting failed: " + e.getMessage());
			throw new DeployException(60007, "Save PrintBasic Setting failed: " + e.getMessage());
		} catch (IOException e) {
			logger.error("[" + ip + "]PrintBasic Setting failed: " + e.getMessage());
			throw new DeployException(60007, "Save PrintBasic Setting failed: " + e.getMessage());
		} finally {
			httppost.releaseConnection();
		}
	}

	private boolean checkNeedConf() {
		// A missing key gives null, which never equals the target value, so a page without
		// penv_autoerrskipnv always triggers a save. The edge keys count only when the page
		// contains them.
		if (!V_AUTO_ERR_SKIP_OFF.equals(paramMap.get(KEY_AUTO_ERR_SKIP))) {
			return true;
		}
		if (!V_FORCE_STORE_PRINT_OFF.equals(paramMap.get(KEY_FORCE_STORE_PRINT))) {
			return true;
		}
		if (paramMap.containsKey(KEY_EDGE_TO_EDGE) && !V_EDGE_TO_EDGE_ON.equals(paramMap.get(KEY_EDGE_TO_EDGE))) {
			return true;
		}
		if (paramMap.containsKey(KEY_EDGE_TO_EDGE_PCL)
				&& !V_EDGE_TO_EDGE_ON.equals(paramMap.get(KEY_EDGE_TO_EDGE_PCL))) {
			return true;
		}
		if (paramMap.containsKey(KEY_EDGE_TO_EDGE_PS)
				&& !V_EDGE_TO_EDGE_ON.equals(paramMap.get(KEY_EDGE_TO_EDGE_PS))) {
			return true;
		}
		if (paramMap.containsKey(KEY_EDGE_TO_EDGE_PDF)
				&& !V_EDGE_TO_EDGE_ON.equals(paramMap.get(KEY_EDGE_TO_EDGE_PDF))) {
			return true;
		}
		return false;
	}

}
