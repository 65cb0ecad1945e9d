/*
 * Registers one device with a remote server over HTTP. register marks the device log RUNNING under
 * this target's name, writes it through LogUtil, and requires a serial number, which
 * updateAllFromDevice fills. doRegister then posts the IP and serial as a form and accepts the
 * result only when both the HTTP status and the response's code field are 200. Failures are
 * reported as DeployException 70001.
 */
package cn.com.brabefen.deploy.lib.model;

import cn.com.brabefen.deploy.lib.util.DeployException;
import cn.com.brabefen.deploy.lib.util.LogUtil;

import java.io.IOException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONArray;
import org.json.JSONObject;

import ricoh.rxop.rxcommon.StatusCode;

public class RegisterMFPTarget extends AbstractDeployTarget {
	private static Log logger = LogFactory.getLog(RegisterMFPTarget.class);
	
	private static final String URL_REGISTER = "/api/autoRegistMfp";
	
	private String pmsServerIP;
	
	/**
	 * Created on the first doRegister and reused by later calls on this target.
	 */
	protected HttpClient httpclient = null;
	
	public RegisterMFPTarget(String pmsServerIP){
		this.name = "注册打印机";
		this.pmsServerIP = pmsServerIP;
	}
	
	/**
	 * The serial check runs after the RUNNING state has been written, so a device without a serial
	 * stays logged as RUNNING when DeployException 70001 is thrown. Returns true whenever
	 * doRegister completes without an exception.
	 */
	public boolean register(RDeviceInfo device) throws DeployException{

		boolean result = false;
		device.getLog().setTargetName(name);			
		device.getLog().setDpState(DeployState.RUNNING);
		LogUtil.write(device.getLog(), device.getIp());
		String ip = device.getIp();
		String mfpSN = device.getSerial();
		if(mfpSN == null || mfpSN.isEmpty()){
			throw new DeployException(70001,
					"Please get the MFP's SN info first.");
		}

		doRegister(device);
		
		return true;
	}
	
	private void doRegister(RDeviceInfo device) throws DeployException {
		String ip = device.getIp();
		String mfpSN = device.getSerial();
		// Connection timeout of 30 seconds, compatibility cookie policy, and cookies sent in a
		// single header.
		if (this.httpclient == null) {
			this.httpclient = new HttpClient();
			this.httpclient.getHttpConnectionManager().getParams()
					.setConnectionTimeout(30000);
			this.httpclient.getParams().setCookiePolicy("compatibility");
			this.httpclient.getParams().setBooleanParameter("http.protocol.single-cookie-header", true);
		}
		
		String url = "http://"+this.pmsServerIP+URL_REGISTER;
		JSONArray mfpArray = new JSONArray();
		JSONObject mfp = new JSONObject();
		mfp.put("SN", mfpSN);
		mfp.put("IP", ip);
		mfpArray.put(mfp);
		PostMethod httppost = new PostMethod(url);
		httppost.addParameter("AccessKey", "YOUR_ACCESS_KEY");
		httppost.addParameter("RegistLists", mfpArray.toString());

		try {
			int statusCode = this.httpclient.executeMethod(httppost);
			if (statusCode != 200) {
				logger.error("[" + ip + "]Register MFP to Server failed: "
						+ httppost.getStatusLine());
				throw new DeployException(70001,
						"Register MFP to Server failed: " + statusCode);
			}
			String res = httppost.getResponseBodyAsString();
			JSONObject resObj = new JSONObject(res);
			
			// optInt returns 0 when code is missing or not numeric, so such a response counts as a
			// failure. A non-JSON body makes the JSONObject constructor throw, which the generic
			// catch below handles.
			int code = resObj.optInt("code");
			if(code != 200){
				logger.error("[" + ip + "]Register MFP to Server failed: "
						+ httppost.getStatusLine());
				throw new DeployException(70001,
						"Register MFP to Server failed: " + code);
			}
				
			
		} catch (HttpException e) {
			device.getLog().setFailReason(StatusCode.UNKNOWN);
			logger.error("[" + ip + "]Register MFP to Server failed: "
					+ e.getMessage());
			throw new DeployException(70001,
					"Register MFP to Server failed: " + e.getMessage());
		} catch (IOException e) {
			device.getLog().setFailReason(StatusCode.UNKNOWN);
			logger.error("[" + ip + "]Register MFP to Server failed: "
					+ e.getMessage());
			throw new DeployException(70001,
					"Register MFP to Server failed: " + e.getMessage());
		} catch (Exception e) {
			device.getLog().setFailReason(StatusCode.UNKNOWN);
			logger.error("[" + ip + "]Register MFP to Server failed: "
					+ e.getMessage());
			throw new DeployException(70001,
					"Register MFP to Server failed: "+ e.getMessage());
		} finally {
			// Releases the connection whether the request succeeded or threw.
			httppost.releaseConnection();
		}
				
	}
	

}
