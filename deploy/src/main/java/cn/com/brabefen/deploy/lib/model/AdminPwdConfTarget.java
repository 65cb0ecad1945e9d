/*
 * Sets a printer administrator's password through the device's web management pages, then records
 * the new password for the device in the database. conf runs the steps in a fixed order.
 * openAdminWebPage logs in, fetches the admin page and finds the slot holding the admin account.
 * prepareAdminPWDPostMap and postAdminPwd submit the encoded password. After a pause,
 * prepareAdminPostMap and postAdmin submit the admin form. The steps share the fields paramMap,
 * selectUserKey and selectUserValue, plus the URL fields, so each later step depends on the
 * earlier ones having run. The inherited lang, wimToken, httpclient, login and accessWeb supply
 * the session and the language segment of every URL.
 */
package cn.com.brabefen.deploy.lib.model;

import cn.com.brabefen.deploy.lib.db.RDeviceDAO;
import cn.com.brabefen.deploy.lib.util.Base64;
import cn.com.brabefen.deploy.lib.util.DeployException;
import cn.com.brabefen.deploy.lib.util.LogUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class AdminPwdConfTarget extends WimConfTarget {

	private static Log logger = LogFactory.getLog(AdminPwdConfTarget.class);

	public static final String GET_PWD = "/websys/registAdmin/registAdminGetPasswd.cgi";
	public static final String SET_PWD = "/websys/registAdmin/registAdminSetPasswd.cgi";
	
	public static final String GET_ADMIN = "/websys/registAdmin/registAdminGet.cgi";
	public static final String SET_ADMIN = "/websys/registAdmin/registAdminSet.cgi";

	/**
	 * Empty until openAdminWebPage fills them, so postAdmin and postAdminPwd only reach a real
	 * page after that call.
	 */
	private String getUrl = "";
	private String setUrl = "";
	// 获取管理员密码页面URL
	private String getPwdUrl = "";
	// 修改管理员密码URL
	private String setPwdUrl = "";

	// 指定新密码
	private String newPwd = "";

	// wim页面中 选中的管路员索引
	private int userIndex = 1;
	/**
	 * Defaults to slot 1; parseAdminHtml overwrites both values with the slot whose user name is
	 * admin.
	 */
	private String selectUserKey = KEY_user1Name;
	private String selectUserValue = VALUE_USER1;

	// WIM 页面中 所有FORM控件的Key值，用于提交时候设置提交的FORM参数
	private static final String KEY_wimToken = "wimToken"; // hidden Form
	private static final String KEY_passwdKind = "passwdKind"; // hidden form
	private static final String KEY_paramControl = "paramControl"; // hidden form
	private static final String KEY_admin1Selected = "admin1Selected"; // select
																		// combox
	private static final String KEY_admin2Selected = "admin2Selected"; // select
																		// combox
	private static final String KEY_admin3Selected = "admin3Selected"; // select
																		// combox
	private static final String KEY_admin4Selected = "admin4Selected"; // select
																		// combox
	private static final String KEY_user1Name = "user1Name"; // combox
	private static final String KEY_user2Name = "user2Name"; // combox
	private static final String KEY_user3Name = "user3Name"; // combox
	private static final String KEY_user4Name = "user4Name"; // combox
	private static final String KEY_guidance = "guidance"; // hidden
	/**
	 * All five lock flags are sent as "false" in the password post.
	 */
	private static final String KEY_isCertificationLock1 = "isCertificationLock1"; // USER1
	private static final String KEY_isCertificationLock2 = "isCertificationLock2"; // USER2
	private static final String KEY_isCertificationLock3 = "isCertificationLock3"; // USER3
	private static final String KEY_isCertificationLock4 = "isCertificationLock4"; // USER4
	private static final String KEY_isCertificationLock5 = "isCertificationLock5";
	private static final String KEY_passwd1wk = "passwd1wk";
	private static final String KEY_passwd1 = "passwd1";
	private static final String KEY_passwd2wk = "passwd2wk";
	private static final String KEY_passwd2 = "passwd2";

	private static final String KEY_title = "title"; 
	
	// WIM 页面中 关键值
	private static final String VALUE_USER1 = "USER1";
	private static final String VALUE_USER2 = "USER2";
	private static final String VALUE_USER3 = "USER3";
	private static final String VALUE_USER4 = "USER4";

	/**
	 * Sent as the guidance value in the password post.
	 */
	private static final String VALUE_SSL_G = "SSL_G";
	private static final String VALUE_ACCOUNT_PWD_PT = "ACCOUNT_PWD_PT";
	
	/**
	 * Matched without regard to case against the four user name fields to locate the slot, and
	 * written back into that slot in both posts.
	 */
	private static final String ACCOUNT_ADMIN = "admin";

	/** 保存当前的html所有form参数，用于在修改后提交 **/
	private Map<String, String> paramMap = new HashMap<String, String>();

	private class FormItem {
		private String key;
		private String value;

		public FormItem(String key, String value) {
			super();
			// A null key returns early and leaves both key and value null.
			if (key == null) {
				return;
			}
			this.key = key;
			this.value = value.isEmpty() ? "" : value;
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}

	private ArrayList<FormItem> formItems = new ArrayList<FormItem>();

	/**
	 * A null newPwd throws NullPointerException here; an empty one makes prepareAdminPWDPostMap
	 * send empty password fields.
	 */
	public AdminPwdConfTarget(String newPwd) {
		this.newPwd = newPwd.isEmpty() ? "" :  newPwd;
	}

	/**
	 * Any DeployException from the posts leaves the log in RUNNING and the stored password
	 * unchanged; true is returned only after both posts answered 200.
	 */
	@Override
	public boolean conf(RDeviceInfo device) throws DeployException {
		device.getLog().setTargetName("打印机管理员-密码设置");
		device.getLog().setDpState(DeployState.RUNNING);
		LogUtil.write(device.getLog(), device.getIp());
		
		// step1 - open SET_ADMIN page
		openAdminWebPage(device);

		// step2 - prepare datas for change admin password and SET pwd action
		prepareAdminPWDPostMap(device.getIp());
		// Must follow openAdminWebPage and prepareAdminPWDPostMap, which supply setPwdUrl, the
		// chosen slot and the form values.
		postAdminPwd(device);

		try {
			// Two-second pause before the second post; an interrupt restores the thread's
			// interrupt flag and the steps go on.
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		
		// step3 - prepare datas for Enable admin pwd and POST
		prepareAdminPostMap();
		postAdmin(device);
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		
		// save new password to db
		device.setIsreachable(true);
		// Reached only when both posts succeeded, so the database holds the new password only
		// after the device accepted both forms.
		device.setPassword(newPwd);
		RDeviceDAO.updateDevice(device);
		
		device.getLog().setDpState(DeployState.SUCCESS);
		LogUtil.write(device.getLog(), device.getIp());
		return true;
	}

	/**
	 * Touches nothing on the device: it only logs RUNNING and then SUCCESS under the same target
	 * name.
	 */
	@Override
	public boolean antiConf(RDeviceInfo device) throws DeployException {
		device.getLog().setTargetName("打印机管理员-密码设置");
		device.getLog().setDpState(DeployState.RUNNING);
		LogUtil.write(device.getLog(), device.getIp());
		
		device.getLog().setDpState(DeployState.SUCCESS);
		LogUtil.write(device.getLog(), device.getIp());

		return true;
	}
	
	/**
	 * getWimLang must run first because lang forms part of every URL built here, and login must
	 * precede accessWeb so the page is fetched within the logged-in session.
	 */
	private void openAdminWebPage(RDeviceInfo device) throws DeployException {

		// 获取语言设置
		getWimLang(device.getIp(), RETRY_NUM);

		// 管理员设置页面的URL
		String ip = device.getIp();
		//GET_ADMIN
		getUrl = "http://" + ip + "/web/entry/" + lang + "/websys/registAdmin/registAdminGet.cgi";
		setUrl = "http://" + ip + "/web/entry/" + lang + "/websys/registAdmin/registAdminSet.cgi";

		// 模拟3次容错后登录
		login(device, RETRY_NUM);
		String responseHtml = accessWeb(device, getUrl, RETRY_NUM);
		// Only the slot choice outlives this parse, because both prepare methods clear paramMap
		// before filling it.
		parseAdminHtml(responseHtml);


		// The password page URLs are not fetched here; postAdminPwd uses setPwdUrl later.
		getPwdUrl = "http://" + ip + "/web/entry/" + lang + "/websys/registAdmin/registAdminGetPasswd.cgi";
		setPwdUrl = "http://" + ip + "/web/entry/" + lang + "/websys/registAdmin/registAdminSetPasswd.cgi";
	}

	/**
	 * Reads the inputs of the form named form1 into paramMap by name. Buttons are skipped,
	 * checkboxes are kept only when checked and not disabled, and every other type is kept with
	 * its value attribute. If no form1 exists, paramMap stays empty and slot 1 is chosen.
	 */
	private void parseAdminHtml(String responseHtml) {
		//清空上次的FORM参数
		paramMap.clear();
		
		Document doc = Jsoup.parse(responseHtml);

		Element formEle = doc.select("form[name=" + "form1" + "]").first();
		if (formEle != null) {
			Elements paramList = formEle.select("input");
			for (Element param : paramList) {

				String paramName = param.attr("name");
				String paramType = param.attr("type");
				String paramValue = param.attr("value");

				if (paramType.equalsIgnoreCase("checkbox")) {
					boolean isChecked = param.is("[checked]");
					boolean isDisabled = param.is("[disabled]");
					if (isChecked && !isDisabled) {
						paramMap.put(paramName, paramValue);
					}
				} else if (paramType.equalsIgnoreCase("button")) {
					continue;
				} else if (paramType.equalsIgnoreCase("text")) {
					paramMap.put(paramName, paramValue);
				} else {
					paramMap.put(paramName, paramValue);
				}
			}
		}
		
		// A missing field gives null, and equalsIgnoreCase(null) is false, so an absent slot is
		// never chosen.
		String user1 = paramMap.get(KEY_user1Name);
		String user2 = paramMap.get(KEY_user2Name);
		String user3 = paramMap.get(KEY_user3Name);
		String user4 = paramMap.get(KEY_user4Name);
		
		// 获取当前选中的管路员索引
		if (ACCOUNT_ADMIN.equalsIgnoreCase(user1)) {
			// Example: user1Name "guest" and user2Name "Admin" give userIndex 2, hence
			// selectUserKey "user2Name" and selectUserValue "USER2".
			userIndex = 1;
		} else if (ACCOUNT_ADMIN.equalsIgnoreCase(user2)) {
			userIndex = 2;
		} else if (ACCOUNT_ADMIN.equalsIgnoreCase(user3)) {
			userIndex = 3;
		} else if (ACCOUNT_ADMIN.equalsIgnoreCase(user4)) {
			userIndex = 4;
		} else {
			// 默认使用第一个
			userIndex = 1;
		}

		// 为了避免后续反复switch 设置好参数
		switch (userIndex) {
		case 1:			
			selectUserKey = KEY_user1Name;
			selectUserValue = VALUE_USER1;			
			break;
		case 2:
			selectUserKey = KEY_user2Name;
			selectUserValue = VALUE_USER2;			
			break;
		case 3:
			selectUserKey = KEY_user3Name;
			selectUserValue = VALUE_USER3;			
			break;
		case 4:
			selectUserKey = KEY_user4Name;
			selectUserValue = VALUE_USER4;			
			break;
		default:
			selectUserKey = KEY_user1Name;
			selectUserValue = VALUE_USER1;			
			break;
		}
		
	}
	
	/**
	 * Builds the password form from scratch rather than from the parsed page, using the session
	 * token, the chosen slot and the encoded new password.
	 */
	private void prepareAdminPWDPostMap(String ip) {
		//清空上次的FORM参数保存区，避免混淆
		paramMap.clear();
		//wimToken
		paramMap.put(KEY_wimToken, wimToken);
		paramMap.put(KEY_title, VALUE_ACCOUNT_PWD_PT);
		paramMap.put(KEY_passwdKind, selectUserValue);
	
		//admin账户信息不允许修改所以都设为选中的管理员
		paramMap.put(KEY_admin1Selected, selectUserValue);
		paramMap.put(KEY_admin2Selected, selectUserValue);
		paramMap.put(KEY_admin3Selected, selectUserValue);
		paramMap.put(KEY_admin4Selected, selectUserValue);
		paramMap.put(selectUserKey, ACCOUNT_ADMIN);
		paramMap.put(KEY_guidance, VALUE_SSL_G);
		
		//设置isCertificationLock为false
		paramMap.put(KEY_isCertificationLock1, "false");
		paramMap.put(KEY_isCertificationLock2, "false");
		paramMap.put(KEY_isCertificationLock3, "false");
		paramMap.put(KEY_isCertificationLock4, "false");
		paramMap.put(KEY_isCertificationLock5, "false");
		paramMap.put(KEY_paramControl, "");
		
		// The password is Base64 of its UTF-8 bytes, e.g. "abc" becomes "YWJj". An empty newPwd
		// leaves encPwd empty, and UTF-8 is a charset every Java runtime must support.
		String encPwd = "";
		if (!newPwd.isEmpty()) {
			try {
				encPwd = Base64.encode(newPwd.getBytes("UTF-8"));
				logger.info("[" + ip + "]Change Admin pwd.");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} 
		
		paramMap.put(KEY_passwd1wk, "");
		// passwd1 and passwd2 carry the same encoded value, while the two wk fields are sent
		// empty.
		paramMap.put(KEY_passwd1, encPwd);
		paramMap.put(KEY_passwd2wk, "");
		paramMap.put(KEY_passwd2, encPwd);
	}

	/**
	 * Posts every paramMap entry as a form parameter to setPwdUrl on the shared httpclient. A
	 * status other than 200 raises DeployException 60009, and transport errors are logged and
	 * mapped to the same code.
	 */
	private void postAdminPwd(RDeviceInfo device) throws DeployException {
		
		String ip = device.getIp();

		PostMethod httppost = new PostMethod(setPwdUrl);
		httppost.addRequestHeader("Accept-Language", "zh-CN");
		httppost.addRequestHeader("Connection", "keep-Alive");

		// 此处设置直接设置表单参数
		Iterator<Entry<String, String>> entries = paramMap.entrySet()
				.iterator();
		while (entries.hasNext()) {
			Entry<String, String> entry = entries.next();
			httppost.addParameter(entry.getKey(), entry.getValue());
		}

		// HttpException extends IOException in commons-httpclient, so its catch has to come first;
		// finally releases the connection on success and on every failure path.
		try {
			// Execute the POST method
			int statusCode = httpclient.executeMethod(httppost);
			if (statusCode != HttpStatus.SC_OK) {
				logger.error("[" + ip + "]Change Admin pwd failed: "
						+ httppost.getStatusLine());
				throw new DeployException(60009, "Change Admin Password failed: " + statusCode);
			}
		} catch (HttpException e) {
			logger.error("[" + ip + "]Change Admin pwd failed: " + e.getMessage());
			throw new DeployException(60009, "Change Admin Password failed: " + e.getMessage());
		} catch (IOException e) {
			logger.error("[" + ip + "]Change Admin pwd failed: " + e.getMessage());
			throw new DeployException(60009, "Change Admin Password failed: " + e.getMessage());
		} finally {
			// Release the connection.
			httppost.releaseConnection();
		}

	}
	
	/**
	 * Second form: passwdKind is empty, no password fields are sent, and the same slot selection
	 * is resubmitted with the session token.
	 */
	private void prepareAdminPostMap() {

		//清空上次的FORM参数保存区，避免混淆
		paramMap.clear();
		
		paramMap.put(KEY_wimToken, wimToken);
		paramMap.put(KEY_passwdKind, "");
		paramMap.put(KEY_paramControl, "");
		paramMap.put(KEY_admin1Selected, selectUserValue);
		paramMap.put(KEY_admin2Selected, selectUserValue);
		paramMap.put(KEY_admin3Selected, selectUserValue);
		paramMap.put(KEY_admin4Selected, selectUserValue);
		paramMap.put(selectUserKey, ACCOUNT_ADMIN);
		
	}

	
	
	/**
	 * Same flow as postAdminPwd, but it sends to setUrl and reports failures as DeployException
	 * 60010.
	 */
	private void postAdmin(RDeviceInfo device) throws DeployException {

		String ip = device.getIp();
		
		PostMethod httppost = new PostMethod(setUrl);
		httppost.addRequestHeader("Accept-Language", "zh-CN");
		httppost.addRequestHeader("Connection", "keep-Alive");

		Iterator<Entry<String, String>> entries = paramMap.entrySet()
				.iterator();
		while (entries.hasNext()) {
			Entry<String, String> entry = entries.next();
			httppost.addParameter(entry.getKey(), entry.getValue());
		}

		try {
			// Execute the POST method
			int statusCode = httpclient.executeMethod(httppost);
			if (statusCode != HttpStatus.SC_OK) {
				logger.error("[" + ip + "]Save Admin pwd failed: "
						+ httppost.getStatusLine());
				throw new DeployException(60010, "Save Admin Password failed: " + statusCode);
			}
		} catch (HttpException e) {
			logger.error("[" + ip + "]Save Admin pwd failed: " + e.getMessage());
			throw new DeployException(60010, "Save Admin Password failed: " + e.getMessage());
		} catch (IOException e) {
			logger.error("[" + ip + "]Save Admin pwd failed: " + e.getMessage());
			throw new DeployException(60010, "Save Admin Password failed: " + e.getMessage());
		} finally {
			// Release the connection.
			httppost.releaseConnection();
		}
	}

}
