/*
 * Switches a device's user authentication method through its web pages, and sets printer-job
 * authentication to the exclusion mode with the server IPs as excluded hosts. getWimAuth builds
 * three cgi URLs from the device IP and this.lang, logs in, fetches the current settings page and
 * parses form1 into paramMap. saveUAM then retries saveUAMOnce. saveUAMOnce first posts paramMap
 * to the choose URL with the new method (setWimAuth), then posts the re-parsed fields to the set
 * URL with the method, printer-job mode and exclusion IPs substituted. The URL fields and paramMap
 * are instance state, so getWimAuth must run before saving, and every successful post replaces
 * paramMap with the fields of its response.
 */
package cn.com.brabefen.deploy.lib.model;

import cn.com.brabefen.deploy.lib.control.DeployMetaData;
import cn.com.brabefen.deploy.lib.util.DeployException;
import cn.com.brabefen.deploy.lib.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class WimAuthConfTarget extends WimConfTarget
{
	private static Log logger = LogFactory.getLog(WimAuthConfTarget.class);
	/**
	 * The three paths are appended after "/web/entry/" plus this.lang when getWimAuth builds the
	 * URLs.
	 */
	public static final String GET_UAM = "/websys/config/getUserAuthenticationManager.cgi";
	public static final String SET_UAM = "/websys/config/setUserAuthenticationManager.cgi";
	public static final String CHOOSE_UAM = "/websys/config/throughUserAuthenticationManager.cgi";

	public static final String ON_CLICK_CHECKBOX = "onClickCheckBox";

	/**
	 * These form field names are the only ones whose values saveUAMOnce replaces; every other
	 * field is sent back with the value read from the page.
	 */
	public static final String KEY_UAM = "userAuthenticationMethod";
	public static final String PRINTER_JOB_KEY = "printerJob";
	public static final String EXC_IPV4_FROM = "exclusionHostFrom";
	public static final String EXC_IPV4_TO = "exclusionHostTo";

	/**
	 * Pairs each printer-job mode with a readable label; it is filled once in the static block.
	 */
	public static Map < PJA, String > prtJobSettingMap = new HashMap < PJA, String > ();

	
	
	public static final String PRINTER_JOB_UA_ALL_VALUE = "Entire";
	public static final String PRINTER_JOB_EXCLUSION_VALUE = "Simple(Limitation)";
	public static final String PRINTER_JOB_UA_EASY_VALUE = "Simple(All)";

	static
	{
		prtJobSettingMap.put(PJA.ALL, PRINTER_JOB_UA_ALL_VALUE);
		prtJobSettingMap.put(PJA.SIMPLE_LIMIT, PRINTER_JOB_EXCLUSION_VALUE);
		prtJobSettingMap.put(PJA.SIMPLE_EASY, PRINTER_JOB_UA_EASY_VALUE);
	}


	public WimAuthConfTarget(RDeviceInfo device)
	{
		device.getIp();
	}

	@Override
	public boolean conf(RDeviceInfo device) throws DeployException
	{
		device.getLog().setTargetName("打印机作业验证");
		device.getLog().setDpState(DeployState.RUNNING);
		LogUtil.write(device.getLog(),device.getIp());
		
		getWimAuth(device);
		// SIMPLE_LIMIT is the only mode for which saveUAMOnce fills the exclusion fields, so the
		// server IP list from DeployMetaData becomes the excluded hosts.
		saveUAM(device, UAM.UA_CUSTOM_AUTHENTICATION, PJA.SIMPLE_LIMIT, DeployMetaData.getInstance().getServerIPList(), RETRY_NUM);

		device.getLog().setDpState(DeployState.SUCCESS);
		LogUtil.write(device.getLog(),device.getIp());
		
		// 等待设备应用认证设置
		try
		{
			// The wait also runs after an interrupt is caught; the flag is restored and the method
			// still returns true.
			Thread.sleep(SLEEP_TIME);
		} catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		
		return true;
	}

	@Override
	public boolean antiConf(RDeviceInfo device) throws DeployException
	{
		device.getLog().setTargetName("打印机作业验证");
		device.getLog().setDpState(DeployState.RUNNING);
		LogUtil.write(device.getLog(),device.getIp());

		getWimAuth(device);
		// With UA_OFF, saveUAMOnce changes only userAuthenticationMethod, so the printer-job and
		// exclusion fields keep the values read from the page.
		saveUAM(device, UAM.UA_OFF, PJA.SIMPLE_LIMIT, DeployMetaData.getInstance().getServerIPList(), RETRY_NUM);

		device.getLog().setDpState(DeployState.SUCCESS);
		LogUtil.write(device.getLog(),device.getIp());
		
		// 等待设备应用认证设置
		try
		{
			Thread.sleep(SLEEP_TIME);
		} catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		return true;
	}

	// 关联网页参数
	private String getUAMUrl = "";
	private String setUAMUrl = "";
	private String chooseUAMUrl = "";
	/**
	 * 30 × 1000 ms, so conf and antiConf each pause for 30 seconds after saving.
	 */
	private static final long SLEEP_TIME = 30 * 1000;
	// Map<网页行号, Map<属性名称，属性值>>
	private Map < Integer, IdentityHashMap < String, String > > paramMap = new HashMap < Integer, IdentityHashMap < String, String > > ();

	public enum UAM
	{
		/**
		 * getData is the exact value posted as userAuthenticationMethod; UA_OFF posts "RADIO_OFF".
		 */
		UA_OFF("RADIO_OFF"), UA_USER_CODE("UA_USER_CODE"), UA_LOCAL_AUTHENTICATION("UA_LOCAL_AUTHENTICATION"), UA_NT_AUTHENTICATION(
				"UA_NT_AUTHENTICATION"), UA_RDH_AUTHENTICATION("UA_RDH_AUTHENTICATION"), UA_LDAP_AUTHENTICATION(
				"UA_LDAP_AUTHENTICATION"), UA_CUSTOM_AUTHENTICATION("UA_CUSTOM_AUTHENTICATION");
		private String data;

		UAM(String data)
		{
			this.data = data;
		}

		public String getData()
		{
			return data;
		}
	}

	public enum PJA
	{
		/**
		 * getData is the value posted as printerJob when authentication is not being turned off.
		 */
		ALL("UA_ALL"), SIMPLE_LIMIT("UA_EXCLUSION"), SIMPLE_EASY("UA_EASY");
		private String data;

		PJA(String data)
		{
			this.data = data;
		}

		public String getData()
		{
			return data;
		}

		/**
		 * Any string that matches no constant, including null, gives ALL. For example, "UA_EASY"
		 * gives SIMPLE_EASY and "xyz" gives ALL.
		 */
		public static PJA fromData(String data)
		{
			PJA retPJA = ALL;
			PJA[] pjas = PJA.values();
			for(PJA pja : pjas)
			{
				if(pja.data.equals(data))
				{
					retPJA = pja;
					break;
				}
			}
			return retPJA;
		}
	}

	
	
	/**
	 * 获取网页页面参数
	 * @param device 设备信息
	 * @throws DeployException 异常信息
	 */
	private void getWimAuth(RDeviceInfo device) throws DeployException
	{
		getWimLang(device.getIp(), RETRY_NUM);

		String ip = device.getIp();
		getUAMUrl = "http://" + ip + "/web/entry/" + this.lang + GET_UAM;
		setUAMUrl = "http://" + ip + "/web/entry/" + this.lang + SET_UAM;
		chooseUAMUrl = "http://" + ip + "/web/entry/" + this.lang + CHOOSE_UAM;

		
		login(device, RETRY_NUM);
		
		// The page fetched after login is the only source of the fields that setWimAuth posts
		// first.
		String responseHtml = accessWeb(device, getUAMUrl, RETRY_NUM);
		
		getPostMapFromResHtml(responseHtml);
		
		// 输出打印机作业验证设置
		for(int i = 0; i < paramMap.size(); i++)
		{
			IdentityHashMap < String, String > param = paramMap.get(i);
			for(String key : param.keySet())
			{
				if(PRINTER_JOB_KEY.equals(key))
				{
					System.out.println("打印机作业验证=" + param.get(key));
					break;
				}
			}
		}
		System.out.println(paramMap);
	}

	/**
	 * 获取参数值
	 * 
	 * @param resHtml
	 */
	private Map < Integer, IdentityHashMap < String, String > > getPostMapFromResHtml(String resHtml)
	{
		// Clearing makes each parse replace, not extend, the fields from the previous page.
		paramMap.clear();
		Document doc = Jsoup.parse(resHtml);
		String formCondition = "form[name=form1]";
		Element formEle = doc.select(formCondition).first();

		// Limits how many hidden nt1 fields that don't follow an onClickCheckBox nt1box get
		// "false" turned into "true". For example, with six such fields all "false", the first
		// four are sent as "true" and the last two as "false".
		int otherFuncCount = 4;
		
		if(formEle != null)
		{
			int index = 0;
			boolean isLastOnClickNt1box = false;
			// getAllElements returns the form itself and all descendants in document order, so
			// index follows the order of fields on the page.
			for(Element childEle : formEle.getAllElements())
			{
				if("input".equals(childEle.nodeName()))
				{
					// nt1box checkboxes are recorded whether checked or not. Each one also sets
					// the flag that decides how the next hidden nt1 fields are treated.
					if("checkbox".equals(childEle.attr("type")) && "nt1box".equals(childEle.attr("name")))
					{
						String attrOnclick = childEle.attr("onclick");
						if(attrOnclick.startsWith(ON_CLICK_CHECKBOX))
						{
							isLastOnClickNt1box = true;
						}
						else
						{
							isLastOnClickNt1box = false;
						}

						IdentityHashMap < String, String > param = new IdentityHashMap < String, String > ();
						String key = childEle.attr("name");
						String value = childEle.attr("value");
						param.put(key, value);
						paramMap.put(index, param);
						index++;
					}
					else if("hidden".equals(childEle.attr("type")) && "nt1".equals(childEle.attr("name")))
					{
						IdentityHashMap < String, String > param = new IdentityHashMap < String, String > ();
						// The flag persists until the next nt1box, so every hidden nt1 after an
						// onClickCheckBox box has "false" replaced by "true".
						if(isLastOnClickNt1box)
						{
							if("false".equals(childEle.attr("value"))) 
							{
								param.put("nt1", "true");
							}
							else
							{
								param.put("nt1", childEle.attr("value"));
							}
						}
						else if(otherFuncCount > 0)
						{
							if("false".equals(childEle.attr("value"))) 
							{
								param.put("nt1", "true");
							}
							else
							{
								param.put("nt1", childEle.attr("value"));
							}
							otherFuncCount--;
						}
						else
						{
							param.put("nt1", childEle.attr("value"));
						}
						paramMap.put(index, param);
						index++;
					}
					else if("text".equals(childEle.attr("type")) || "hidden".equals(childEle.attr("type")))
					{
						if(childEle.hasAttr("name") && childEle.hasAttr("value"))
						{
							IdentityHashMap < String, String > param = new IdentityHashMap < String, String > ();
							String key = childEle.attr("name");
							String value = childEle.attr("value");
							if("nt1".equals(key))
							{
								param.put(key, "true");
							}
							else
							{
								param.put(key, value);
							}
							paramMap.put(index, param);
							index++;
						}
					}
					else if("radio".equals(childEle.attr("type")) && childEle.toString().contains("checked")
							&& "nt1radio".equals(childEle.attr("name")))
					{
						if(childEle.hasAttr("name") && childEle.hasAttr("value"))
						{
							IdentityHashMap < String, String > param = new IdentityHashMap < String, String > ();
							param.put("nt1radio", "true");
							paramMap.put(index, param);
							index++;
						}
					}
					else if("radio".equals(childEle.attr("type")) && childEle.toString().contains("checked"))
					{
						if(childEle.hasAttr("name") && childEle.hasAttr("value"))
						{
							IdentityHashMap < String, String > param = new IdentityHashMap < String, String > ();
							String key = childEle.attr("name");
							String value = childEle.attr("value");
							if("nt1".equals(key))
							{
								param.put(key, "true");
							}
							else
							{
								param.put(key, value);
							}
							paramMap.put(index, param);
							index++;
						}
					}
					else if("checkbox".equals(childEle.attr("type")) && childEle.toString().contains("checked"))
					{
						if(childEle.hasAttr("name") && childEle.hasAttr("value"))
						{
							IdentityHashMap < String, String > param = new IdentityHashMap < String, String > ();
							String key = childEle.attr("name");
							String value = childEle.attr("value");
							param.put(key, value);
							paramMap.put(index, param);
							index++;
						}
					}
				}
				
				// getAllElements includes the select itself as well as its options. An entry is
				// added for each of them whose HTML contains "selected" and that has a value
				// attribute. A select without a name adds nothing.
				if("select".equals(childEle.nodeName()))
				{
					String key = "";
					if(childEle.hasAttr("name"))
					{
						key = childEle.attr("name");
					}
					
					Elements optionEles = childEle.getAllElements();
					if(optionEles.size() > 0)
					{
						for(Element option : optionEles)
						{
							if(option.toString().contains("selected"))
							{
								if(option.hasAttr("value"))
								{
									IdentityHashMap < String, String > param = new IdentityHashMap < String, String > ();
									String value = option.attr("value");
									if(!"".equals(key))
									{
										param.put(key, value);
										paramMap.put(index, param);
										index++;
									}
								}
							}
						}
					}
				}
			}
		}

		return paramMap;
	}

	/**
	 * 保存用户认证方式和用户认证功能相关配置<br>
	 * 在retryTimes次数内，最大努力保存配置参数，返回成功
	 * @param device 设备信息
	 * @param uam 用户验证
	 * @param pja 打印机作业验证
	 * @param exceptionIPv4 可排除的IPv4，可以是网段，也可以是单个IPv4
	 * @param retryTimes 最多尝试次数,如果小于1，操作一次，不重试
	 * @throws DeployException 所有操作全部失败后，抛出异常DeployException(60004, "[Wim] Save UAM fail");
	 */
	@Deprecated
	private void saveUAM(RDeviceInfo device, UAM uam, PJA pja, String exceptionIPv4, int retryTimes) throws DeployException
	{
		// Wraps the single address in a one-element list and delegates to the list overload.
		List <String> ipList = new ArrayList <String>();
		ipList.add(exceptionIPv4);
		saveUAM(device, uam, pja, ipList, retryTimes);
	}

	/**
	 * 保存用户认证方式和用户认证功能相关配置<br>
	 * 在retryTimes次数内，最大努力保存配置参数，返回成功
	 * @param device 设备信息
	 * @param uam 用户验证
	 * @param pja 打印机作业验证
	 * @param exceptionIPv4List 可排除的IPv4，可以是网段，也可以是单个IPv4
	 * @param retryTimes 最多尝试次数,如果小于1，操作一次，不重试
	 * @throws DeployException 所有操作全部失败后，抛出异常DeployException(60004, "[Wim] Save UAM fail");
	 */
	private void saveUAM(RDeviceInfo device, UAM uam, PJA pja, List <String> exceptionIPv4List, int retryTimes)
			throws DeployException
	{
		// A value below 1 becomes 1, so at least one attempt is made. For example, 0 gives one
		// attempt and 3 gives up to three.
		retryTimes = retryTimes > 0 ? retryTimes : 1;
		boolean result = false;
		String ip = device.getIp();
		while(!result && retryTimes >= 1)
		{
			retryTimes--;
			try
			{
				// Every exception is swallowed here. If setWimAuth succeeded before the failure,
				// paramMap already holds the fields of the choose response, and the next attempt
				// starts from those.
				saveUAMOnce(device, uam, pja, exceptionIPv4List);
				result = true;
			} catch (Exception e)
			{
			}
		}
		if(!result)
		{
			logger.error("[" + ip + "] [Wim] FAIL Save UAM Setting after retry.");
			throw new DeployException(60004, "[Wim] Save UAM fail");
		}
		else
		{
			logger.info("[" + ip + "] [Wim] SUCCESS Save UAM Setting ");
		}
	}
	
	

	/**
	 * 保存一次用户认证方式和用户认证功能相关配置，如果调用过程中有任何问题，都会抛出异常
	 * @param device 设备信息
	 * @param uam 用户验证
	 * @param pja 打印机作业验证
	 * @param exceptionIPv4 可排除的IPv4，可以是网段，也可以是单个IPv4
	 * @throws DeployException 操作失败时，抛出异常60004
	 */
	@SuppressWarnings("unused")
	@Deprecated
	private void saveUAMOnce(RDeviceInfo device, UAM uam, PJA pja, String exceptionIPv4) throws DeployException
	{
		List <String> ipList = new ArrayList <String>();
		ipList.add(exceptionIPv4);
		// Wraps the single address in a one-element list and delegates to the list overload.
		saveUAMOnce(device, uam, pja, ipList);
	}

	
	/**
	 * 保存一次用户认证方式和用户认证功能相关配置，如果调用过程中有任何问题，都会抛出异常
	 * @param device 设备信息
	 * @param uam 用户验证
	 * @param pja 打印机作业验证
	 * @param exceptionIPv4List 可排除的IPv4，可以是网段，也可以是单个IPv4
	 * @throws DeployException 操作失败时，抛出异常60004
	 */
	private void saveUAMOnce(RDeviceInfo device, UAM uam, PJA pja, List <String> exceptionIPv4List) throws DeployException
	{
		// The choose step runs first. Its response replaces paramMap, and the loop below posts
		// those refreshed fields to the set URL.
		setWimAuth(device, uam);

		String ip = device.getIp();
		PostMethod httppost = new PostMethod(setUAMUrl);

		// 添加http头信息
		httppost.addRequestHeader("Accept-Language", "zh-CN");
		httppost.addRequestHeader("Connection", "keep-Alive");
		
		int ipListSize = exceptionIPv4List.size();
		int ipListFromIndex = 0;
		int ipListToIndex = 0;

		// 逐个提取并添加参数
		for(int i = 0; i < paramMap.size(); i++)
		{
			IdentityHashMap < String, String > param = paramMap.get(i);
			for(String key : param.keySet())
			{
				String value = param.get(key);
				// 修改参数值
				if(KEY_UAM.equals(key))
				{
					value = uam.getData();
				}
				else
				{
					if(uam != UAM.UA_OFF)
					{
						if(PRINTER_JOB_KEY.equals(key))
						{
							value = pja.getData();
						}
						else if(EXC_IPV4_FROM.equals(key) && PJA.SIMPLE_LIMIT==pja)
						{
							if(ipListFromIndex < ipListSize) 
							{
								value = exceptionIPv4List.get(ipListFromIndex);
								ipListFromIndex++;
							}
							else 
							{
								value = "0.0.0.0";
							}
						}
						else if(EXC_IPV4_TO.equals(key) && PJA.SIMPLE_LIMIT==pja)
						{
							if(ipListToIndex < ipListSize) 
							{
								value = exceptionIPv4List.get(ipListToIndex);
								ipListToIndex++;
							}
							else 
							{
								value = "0.0.0.0";
							}
						}
					}
				}

				// Parameters are added in paramMap order. Repeated names stay separate pairs,
				// which is how several exclusion ranges are sent.
				httppost.addParameter(key, value);
			}
		}
		
		// If the page had some, but fewer, exclusionHostTo fields than list entries, the last "to"
		// value sent is replaced by the list's last entry. For example, list [a,b,c] with 2 pairs
		// gives a–a and b–c.
		if (uam != UAM.UA_OFF && ipListToIndex > 0 && ipListToIndex <= ipListSize-1)
		{
			httppost.removeParameter(EXC_IPV4_TO, exceptionIPv4List.get(ipListToIndex-1));
			httppost.addParameter(EXC_IPV4_TO, exceptionIPv4List.get(ipListSize-1));
		}

		try
		{
			// httpclient is inherited. A non-200 status throws DeployException from inside the
			// try, which the HttpException and IOException handlers don't catch. The finally block
			// still releases the connection.
			int statusCode = httpclient.executeMethod(httppost);
			if(statusCode != 200)
			{
				logger.error("[" + ip + "]User Authentication Save failed: " + httppost.getStatusLine());
				// 设备异常
				throw new DeployException(60004, "Save User Authentication failed： "
						+ statusCode);
			}

			// 形成返回结果
			String resHtml = httppost.getResponseBodyAsString();

			// 从返回结果中获取下一步请求参数
			getPostMapFromResHtml(resHtml);

		} catch (HttpException e)
		{
			logger.error("[" + ip + "]User Authentication Setting failed: " + e.getMessage());
			throw new DeployException(60004, "Save User Authentication failed."
					+ e.getMessage());
		} catch (IOException e)
		{
			logger.error("[" + ip + "]User Authentication Setting failed: " + e.getMessage());
			throw new DeployException(60004, "Save User Authentication failed."
					+ e.getMessage());
		} finally
		{
			// 释放连接
			httppost.releaseConnection();
		}

	}

	/**
	 * 设置Wim认证方式，如果调用过程中有任何问题，都会抛出异常
	 * @param device 设备信息
	 * @param uam 用户验证
	 * @throws DeployException 操作失败时，抛出异常60003
	 */
	private void setWimAuth(RDeviceInfo device, UAM uam) throws DeployException
	{
		String ip = device.getIp();
		// Posts every current field unchanged except userAuthenticationMethod. The fields of the
		// page returned by the device then become paramMap for saveUAMOnce.
		PostMethod httppost = new PostMethod(chooseUAMUrl);

		// 添加http头信息
		httppost.addRequestHeader("Accept-Language", "zh-CN");
		httppost.addRequestHeader("Connection", "keep-Alive");

		for(int i = 0; i < paramMap.size(); i++)
		{
			IdentityHashMap < String, String > param = paramMap.get(i);
			for(String key : param.keySet())
			{
				String value = param.get(key);
				// 修改参数值
				if(KEY_UAM.equals(key))
				{
					value = uam.getData();
				}

				httppost.addParameter(key, value);
			}
		}

		try
		{
			// Mirrors the save step but with code 60003, so a caller can tell a failed choose from
			// a failed save.
			int statusCode = httpclient.executeMethod(httppost);
			if(statusCode != 200)
			{
				logger.error("[" + ip + "]User Authentication Choose failed: " + httppost.getStatusLine());
				// 设备异常
				throw new DeployException(60003, "Choose User Authentication failed： "
						+ statusCode);
			}

			// 形成返回结果
			String resHtml = httppost.getResponseBodyAsString();

			// 从返回结果中获取下一步请求参数
			getPostMapFromResHtml(resHtml);

		} catch (HttpException e)
		{
			logger.error("[" + ip + "]User Authentication Choose failed: " + e.toString());
			throw new DeployException(60003, "Choose User Authentication failed."
					+ e.getMessage());
		} catch (IOException e)
		{
			logger.error("[" + ip + "]User Authentication Choose failed: " + e.toString());
			throw new DeployException(60003, "Choose User Authentication failed."
					+ e.getMessage());
		} finally
		{
			// 释放连接
			httppost.releaseConnection();
		}

	}
}
