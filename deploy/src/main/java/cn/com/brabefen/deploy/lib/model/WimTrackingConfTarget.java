/*
 * Turns a device's print-count limit settings on or off through its web pages. conf and antiConf
 * each read the current limit form into paramMap, overwrite the three limit keys, and post the
 * whole map back to the set page. getTrackingInfo must run first in each of them: it clears
 * paramMap, resolves the inherited lang and builds both getLCUrl and setLCUrl, which
 * saveTrackingOnce later reads. The map and both URLs are instance fields shared across calls, so
 * overlapping calls on one instance would overwrite each other's state.
 */
package cn.com.brabefen.deploy.lib.model;

import cn.com.brabefen.deploy.lib.util.DeployException;
import cn.com.brabefen.deploy.lib.util.LogUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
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

public class WimTrackingConfTarget extends WimConfTarget {

	private static Log logger = LogFactory.getLog(WimTrackingConfTarget.class);
	public static final String GET_LIMIT = "/websys/config/getLimitCountConfig.cgi";
	public static final String SET_LIMIT = "/websys/config/setLimitCountConfig.cgi";
	public static final String KEY_LC_SELECT = "limitCountUnitSelection";
	public static final String KEY_LC_TRACK = "limitCountTrack";
	public static final String KEY_LC_STOP = "limitCountPrintStop";

	/**
	 * Maps each limit mode to the option value the device form uses, e.g. LC_JOB to
	 * LIMITCOUNT_JOB_UNIT.
	 */
	public enum LCUnit {
		LC_OFF("LIMITCOUNT_OFF"), LC_PAGE("LIMITCOUNT_PAGE_UNIT"), LC_JOB("LIMITCOUNT_JOB_UNIT");

		LCUnit(String data) {
			this.data = data;
		}

		private String data;

		public String getData() {
			return data;
		}

		/**
		 * Scans the constants in order, and any string that matches none of them, null included,
		 * falls back to LC_OFF instead of throwing.
		 */
		public static LCUnit fromData(String data) {
			LCUnit[] objects = values();
			for (LCUnit lcu : objects) {
				if (lcu.data.equals(data)) {
					return lcu;
				}
			}
			return LC_OFF;
		}
	}

	public WimTrackingConfTarget(RDeviceInfo device) {
		String ip = device.getIp();
	}

	/**
	 * Both URLs stay empty until getTrackingInfo builds them from the device IP and language, so
	 * saveTrackingOnce depends on that having run first.
	 */
	private String getLCUrl = "";

	private String setLCUrl = "";

	private static final long SLEEP_TIME = 5000; // 5s

	/**
	 * Holds every named form field read from the get page; it is posted back whole, so fields this
	 * class never sets keep their current device values.
	 */
	private Map<String, String> paramMap = new HashMap<String, String>();

	@Override
	public boolean conf(RDeviceInfo device) throws DeployException {
		device.getLog().setTargetName("打印容量使用限制");
		device.getLog().setDpState(DeployState.RUNNING);
		LogUtil.write(device.getLog(), device.getIp());

		// The returned map is ignored here; the values are read from the paramMap field, which
		// this call clears and refills.
		getTrackingInfo(device); // 从网页上获取Tracking相关参数

		// These three reads only print the device's current values; a key absent from the page
		// prints as null.
		String limitCountUnitSelection = paramMap.get(KEY_LC_SELECT);
		System.out.println("达到限制时的机器操作 =" + limitCountUnitSelection);
		String limitCountTrack = paramMap.get(KEY_LC_TRACK);
		System.out.println("跟踪权限 =" + limitCountTrack);
		String limitCountPrintStop = paramMap.get(KEY_LC_STOP);
		System.out.println("停止打印=" + limitCountPrintStop);

		// 修改 Tracking Info
		paramMap.put(KEY_LC_SELECT, LCUnit.LC_JOB.getData());
		// Together with the select value set just above, this asks for job-unit limits with
		// tracking and print stop on; other fields pass through unchanged.
		paramMap.put(KEY_LC_STOP, "true");
		paramMap.put(KEY_LC_TRACK, "true");

		// 开始设置Tracking
		this.saveTracking(device, RETRY_NUM); // 尝试保存设置

		// Reached only when saveTracking returns normally; a failed save throws DeployException
		// before the state becomes SUCCESS.
		device.getLog().setDpState(DeployState.SUCCESS);
		LogUtil.write(device.getLog(), device.getIp());

		// Waits SLEEP_TIME (5 s) after a successful save. An interrupt ends the wait early and
		// stays set on the thread.
		try {
			Thread.sleep(SLEEP_TIME);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}

		return true;
	}

	@Override
	public boolean antiConf(RDeviceInfo device) throws DeployException {
		device.getLog().setTargetName("打印容量使用限制");
		device.getLog().setDpState(DeployState.RUNNING);
		LogUtil.write(device.getLog(), device.getIp());

		// Same read-modify-write as conf, but it sets the limit mode to off and both flags to
		// false.
		getTrackingInfo(device); // 从网页上获取Tracking相关参数

		// 修改 Tracking Info
		paramMap.put(KEY_LC_SELECT, LCUnit.LC_OFF.getData());
		paramMap.put(KEY_LC_STOP, "false");
		paramMap.put(KEY_LC_TRACK, "false");

		// 开始设置Tracking
		this.saveTracking(device, RETRY_NUM); // 尝试保存设置

		device.getLog().setDpState(DeployState.SUCCESS);
		LogUtil.write(device.getLog(), device.getIp());

		try {
			// Same 5 s pause as in conf; an interrupt restores the flag and the method still
			// returns true.
			Thread.sleep(SLEEP_TIME);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}

		return true;
	}

	/**
	 * 从网页的表单的select和input中获取相关值
	 * 
	 * @param device
	 * @return 表单参数
	 * @throws DeployException
	 */
	private Map<String, String> getTrackingInfo(RDeviceInfo device) throws DeployException {
		// Clearing first keeps fields from an earlier call or device out of this request.
		paramMap.clear();

		// getWimLang sets the inherited lang used in both URLs, so it has to run before they are
		// built.
		this.getWimLang(device.getIp(), RETRY_NUM);

		String ip = device.getIp();
		getLCUrl = "http://" + ip + "/web/entry/" + lang + GET_LIMIT;
		setLCUrl = "http://" + ip + "/web/entry/" + lang + SET_LIMIT;

		this.login(device, RETRY_NUM); // 登录

		String responseHtml = accessWeb(device, getLCUrl, RETRY_NUM); // 发送请求

		// 得到 Tracking Setting 网页
		Document doc = Jsoup.parse(responseHtml);

		String formCondition = "form[name=form1]";
		Element formEle = doc.select(formCondition).first();
		// With no form named form1 the map stays empty, and the later post carries only the three
		// limit keys that conf or antiConf add.
		if (formEle != null) {

			String selectCondition = "select[name]";
			Elements selectEles = formEle.select(selectCondition);

			// For each named select only the first child with a selected attribute is kept; a
			// select with no selected option adds no key.
			for (Element selectEle : selectEles) {
				Elements selectChildren = selectEle.children();
				for (Element child : selectChildren) {
					if (child.hasAttr("selected")) {
						String key = selectEle.attr("name");
						String value = child.attr("value");
						paramMap.put(key, value);
						break;
					}
				}
			}

			// Hidden, then text, then checked radio inputs are added; a later field whose name is
			// already in the map replaces the earlier value.
			String inputCondition = "input[type=hidden]";
			Elements inputEles = formEle.select(inputCondition);
			for (Element inputEle : inputEles) {
				if (inputEle.hasAttr("name") && inputEle.hasAttr("value")) {
					String key = inputEle.attr("name");
					String value = inputEle.attr("value");
					paramMap.put(key, value);
				}
			}

			inputCondition = "input[type=text]";
			inputEles = formEle.select(inputCondition);
			for (Element inputEle : inputEles) {
				if (inputEle.hasAttr("name") && inputEle.hasAttr("value")) {
					String key = inputEle.attr("name");
					String value = inputEle.attr("value");
					paramMap.put(key, value);
				}
			}

			inputCondition = "input[type=radio]";
			inputEles = formEle.select(inputCondition);
			for (Element inputEle : inputEles) {
				// Only the checked button of each radio group is kept, so a group contributes one
				// value.
				if (inputEle.hasAttr("checked") && inputEle.hasAttr("name") && inputEle.hasAttr("value")) {
					String key = inputEle.attr("name");
					String value = inputEle.attr("value");
					paramMap.put(key, value);
				}
			}
		}

		System.out.println(paramMap);
		return paramMap;
	}

	/**
	 * Calls saveTrackingOnce up to retryTimes times, at least once, with no pause, stopping at the
	 * first success; e.g. retryTimes 3 with two failures and then a success makes three posts.
	 */
	private void saveTracking(RDeviceInfo device, int retryTimes) throws DeployException {
		if (retryTimes <= 0)
			retryTimes = 1;

		boolean result = false;
		String ip = device.getIp();

		while (!result && retryTimes >= 1) {
			retryTimes--;
			try {
				saveTrackingOnce(device);
				result = true;
			} catch (Exception e) {

			}
		}

		// Errors from each attempt are dropped, so the caller only sees this final code-60005
		// exception.
		if (!result) {
			logger.error("[" + ip + "] [Wim] FAIL Save Tracking Setting after retry.");
			throw new DeployException(60005,
					"[Wim] Save Tracking fail");
		}

		logger.info("[" + ip + "] [Wim] SUCCESS Save Tracking Setting ");
	}

	private void saveTrackingOnce(RDeviceInfo device)
			throws DeployException {
		String ip = device.getIp();

		// Every paramMap entry becomes one form parameter of the post to setLCUrl.
		PostMethod httppost = new PostMethod(setLCUrl);
		httppost.addRequestHeader("Accept-Language", "zh-CN");
		httppost.addRequestHeader("Connection", "keep-Alive");

		Iterator<Map.Entry<String, String>> entries = paramMap.entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry<String, String> entry = entries.next();
			String newKey = entry.getKey();
			String newValue = entry.getValue();

			httppost.addParameter(newKey, newValue);
		}

		try {
			int statusCode = httpclient.executeMethod(httppost);
			// Any status other than 200, redirects included, counts as a failed attempt.
			if (statusCode != HttpStatus.SC_OK) {
				logger.error("[" + ip + "]Tracking Setting failed: " + httppost.getStatusLine());
				throw new DeployException(60005,
						"Save Tracking Setting failed: " + statusCode);
			}
		} catch (HttpException e) {
			logger.error("[" + ip + "]Tracking Setting failed: " + e.getMessage());
			throw new DeployException(60005,
					"Save Tracking Setting failed: " + e.getMessage());
		} catch (IOException e) {
			logger.error("[" + ip + "]Tracking Setting failed: " + e.getMessage());
			throw new DeployException(60005,
					"Save Tracking Setting failed: " + e.getMessage());
		} finally {
			// Runs on success and on every failure path, so the connection is returned before
			// saveTracking tries again.
			httppost.releaseConnection();
		}
	}

}
