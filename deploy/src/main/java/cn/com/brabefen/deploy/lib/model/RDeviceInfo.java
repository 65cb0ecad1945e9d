/*
 * Holds one device's connection details (IP, admin account, password) plus a snapshot of
 * properties read from it, and moves that data between the device SDK, JSON and storage. build
 * normalizes the IP and applies credential defaults. getRicohJavaDevice opens an SDK connection
 * with those credentials, and updateAllFromDevice copies the device's reported values into the
 * fields and stamps updateTime. toJson serializes the full snapshot, while toDBJson and fromDBJson
 * persist and restore only the IP, the credentials and the two info strings. Identity rests on the
 * IP alone: equals, hashCode and compareTo all use it.
 */
package cn.com.brabefen.deploy.lib.model;

import cn.com.brabefen.deploy.lib.action.DPActionType;
import cn.com.brabefen.deploy.lib.util.DeployException;
import cn.com.brabefen.deploy.lib.util.LogUtil;
import cn.com.brabefen.deploy.lib.util.StringUtil;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONObject;

import ricoh.rxop.rxcommon.DevArch;
import ricoh.rxop.rxcommon.DevType;
import ricoh.rxop.rxcommon.PanelType;
import ricoh.rxop.rxcommon.RxopException;
import ricoh.rxop.rxfw.RicohDeviceFirmware;
import ricoh.rxop.rxinst.RicohJavaDevice;
import ricoh.rxop.rxinst.RicohJavaDeviceApp;

public class RDeviceInfo implements Comparable<RDeviceInfo>{
	/**
	 * Used only by getRicohJavaDevice, to record a connection failure before rethrowing it.
	 */
	private static Log logger = LogFactory.getLog(RDeviceInfo.class);
	/**
	 * 默认用户名
	 */
	public static final String DEF_ADMIN = "admin";
	/**
	 * 默认密码
	 */
	public static final String DEF_PWD = "";
	
	private String ip; // IP地址
	private String admin = DEF_ADMIN; // 管理员账号
	private String password = DEF_PWD; // 管理员密码
	
	/**
	 * Per-device deployment status, which deploy targets update and pass to LogUtil.write together
	 * with the device IP; getLog re-creates it if it is null.
	 */
	private DeployLog log = new DeployLog("");
	
	private RDeviceInfo(String ip) {
		this(ip, DEF_ADMIN, DEF_PWD);
	}
		
	/**
	 * A null or whitespace-only admin falls back to DEF_ADMIN, and a null password falls back to
	 * DEF_PWD; any non-null password is kept exactly as given. The setters below apply no such
	 * defaults.
	 */
	private RDeviceInfo(String ip, String admin, String pwd) {
		this.ip = ip;
		if(admin==null || admin.trim().isEmpty()){
			admin = DEF_ADMIN;
		}
		this.admin = admin;
		if(pwd == null){
			pwd = DEF_PWD;
		}
		this.password = pwd;
	}
	
	/**
	 * Both constructors are private, so instances come only from here, including through
	 * fromDBJson. Any exception from StringUtil.formatIPv4 is printed and replaced by
	 * DeployException 10001, whose message says the address is not IPv4; the original exception is
	 * not attached.
	 */
	public static RDeviceInfo build(String ip, String admin, String pwd) throws DeployException{
		RDeviceInfo device = null;
		try{
			ip = StringUtil.formatIPv4(ip);
			device = new RDeviceInfo(ip, admin, pwd);
		}catch(Exception e){
			e.printStackTrace();
			throw new DeployException(10001, "IP地址错误，不是Ip v4地址");
			
		}
		return device;
	}
	
	public String getIp() {
		return ip;
	}

	
	public String getAdmin() {
		return admin;
	}

	
	public void setAdmin(String admin) {
		this.admin = admin;
	}

	
	public String getPassword() {
		return password;
	}

	
	public void setPassword(String password) {
		this.password = password;
	}
	


	
	/**
	 * Re-creates the log lazily when it is null, so callers can chain setters on the result
	 * without checking.
	 */
	public DeployLog getLog() {
		if(log == null){
			log = new DeployLog("");
		}
		return log;
	}
	
	/**
	 * Deletes the file log kept under this IP first. It then calls getLog so that this.log is
	 * non-null before the action type, state, target name, message and progress are cleared and
	 * the time is set to now.
	 */
	public void resetLog(){
		LogUtil.deleteFileLog(this.ip);
		this.getLog();
		this.log.setActionType(DPActionType.NONE);
		this.log.setDatetime(System.currentTimeMillis());
		this.log.setDpState(DeployState.NONE);
		this.log.setTargetName("");
		this.log.setMsg("");
		this.log.setProgress(0);
	}
	
	
	private boolean selected = false;
	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	/**
	 * Milliseconds since the epoch of the last completed updateAllFromDevice; 0 until then.
	 */
	private long updateTime = 0;
	
	/**
	 * 显示在前端的自定义信息
	 */
	private String info1 = "";
	public String getInfo1() {
		return info1;
	}

	public void setInfo1(String info1) {
		this.info1 = info1;
	}

	/**
	 * 显示在前端的自定义信息
	 */
	private String info2 = "";
	public String getInfo2() {
		return info2;
	}

	public void setInfo2(String info2) {
		this.info2 = info2;
	}

	/**
	 * These fields mirror SDK values and stay null, zero or false until updateAllFromDevice fills
	 * them. For devices on the VM-less API, the heap, stack and sdkJVersion fields keep whatever
	 * they held before.
	 */
	private RicohDeviceFirmware[] fws;
	private RicohJavaDeviceApp[] apps;
	private DevArch arch;
	private String dest;
	private String deviceCode;
	private DevType devType;
	private String dispKind;
	private String domName;
	private String expName;
	private int heapMax;
	private int heapMin;
	private int heap;
	private String location;
	private String modelCode;
	private PanelType panel;
	private String serial;
	private int stackMax;
	private int stackMin;
	private int stack;
	private String sdkJVersion;
	private boolean isSOPPanel;
	private boolean isVMLess;
	private boolean isreachable; 
	

	public boolean isIsreachable() {
		return isreachable;
	}

	public void setIsreachable(boolean isreachable) {
		this.isreachable = isreachable;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
	
	public RicohDeviceFirmware[] getFws() {
		return fws;
	}

	public void setFws(RicohDeviceFirmware[] fws) {
		this.fws = fws;
	}

	public RicohJavaDeviceApp[] getApps() {
		return apps;
	}

	public void setApps(RicohJavaDeviceApp[] apps) {
		this.apps = apps;
	}

	public DevArch getArch() {
		return arch;
	}

	public void setArch(DevArch arch) {
		this.arch = arch;
	}

	public String getDest() {
		return dest;
	}

	public void setDest(String dest) {
		this.dest = dest;
	}

	public String getDeviceCode() {
		return deviceCode;
	}

	public void setDeviceCode(String deviceCode) {
		this.deviceCode = deviceCode;
	}

	public DevType getDevType() {
		return devType;
	}

	public void setDevType(DevType devType) {
		this.devType = devType;
	}

	public String getDispKind() {
		return dispKind;
	}

	public void setDispKind(String dispKind) {
		this.dispKind = dispKind;
	}

	public String getDomName() {
		return domName;
	}

	public void setDomName(String domName) {
		this.domName = domName;
	}

	public String getExpName() {
		return expName;
	}

	public void setExpName(String expName) {
		this.expName = expName;
	}
	
	/**
	 * Prefers expName when it has non-whitespace content; otherwise returns domName, which can
	 * itself be null.
	 */
	public String getDispName(){
		if(expName == null || expName.trim().isEmpty()){
			return domName;
		}else{
			return expName;
		}
	}
	
	public int getHeapMax() {
		return heapMax;
	}

	public void setHeapMax(int heapMax) {
		this.heapMax = heapMax;
	}

	public int getHeapMin() {
		return heapMin;
	}

	public void setHeapMin(int heapMin) {
		this.heapMin = heapMin;
	}

	public int getHeap() {
		return heap;
	}

	public void setHeap(int heap) {
		this.heap = heap;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getModelCode() {
		return modelCode;
	}

	public void setModelCode(String modelCode) {
		this.modelCode = modelCode;
	}

	public PanelType getPanel() {
		return panel;
	}

	public void setPanel(PanelType panel) {
		this.panel = panel;
	}
	
	/**
	 * Returns an empty string when the panel type is missing, so callers always get a displayable
	 * value.
	 */
	public String getDispPanel(){
		if(panel == null){
			return "";
		}
		return panel.toString();
	}

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public int getStackMax() {
		return stackMax;
	}

	public void setStackMax(int stackMax) {
		this.stackMax = stackMax;
	}

	public int getStackMin() {
		return stackMin;
	}

	public void setStackMin(int stackMin) {
		this.stackMin = stackMin;
	}

	public int getStack() {
		return stack;
	}

	public void setStack(int stack) {
		this.stack = stack;
	}

	public String getSdkJVersion() {
		return sdkJVersion;
	}

	public void setSdkJVersion(String sdkJVersion) {
		this.sdkJVersion = sdkJVersion;
	}

	public boolean isSOPPanel() {
		return isSOPPanel;
	}

	public void setSOPPanel(boolean isSOPPanel) {
		this.isSOPPanel = isSOPPanel;
	}

	public boolean isVMLess() {
		return isVMLess;
	}
	

	
	/**
	 * arch, devType and panel are null until read from the device, for example by
	 * updateAllFromDevice. Null apps or fws produce empty arrays.
	 */
	public JsonObject toJson(){
		JsonObject json = new JsonObject();
		json.addProperty("arch", arch == null ? null : arch.toString());
		json.addProperty("dest", dest);
		json.addProperty("deviceCode", deviceCode);
		json.addProperty("devType", devType == null ? null : devType.toString());
		json.addProperty("dispKind", dispKind);
		json.addProperty("domName", domName);
		json.addProperty("expName", expName);
		json.addProperty("heapMax", heapMax);
		json.addProperty("heapMin", heapMin);
		json.addProperty("heap", heap);
		json.addProperty("location", location);
		json.addProperty("modelCode", modelCode);
		json.addProperty("panel", panel == null ? null : panel.toString());
		json.addProperty("serial", serial);
		json.addProperty("stackMax", stackMax);
		json.addProperty("stackMin", stackMin);
		json.addProperty("stack", stack);
		json.addProperty("sdkJVersion", sdkJVersion);
		json.addProperty("isSOPPanel", isSOPPanel);
		json.addProperty("updateTime", updateTime);
		json.addProperty("isVMLess", isVMLess);
		json.addProperty("info1", info1);
		json.addProperty("info2", info2);

		// Apps and firmware modules are listed in the order of their arrays.
		JsonArray array = new JsonArray();
		if(apps != null){
			for(RicohJavaDeviceApp app:apps){
				JsonObject appJson = new JsonObject();
				appJson.addProperty("appName", app.getName());
				appJson.addProperty("appVersion", app.getVersion());
				appJson.addProperty("productId", app.getProductID());
				appJson.addProperty("appType", app.getType().toString());
				array.add(appJson);
			}
		}
		json.add("apps", array);
		
		JsonArray fwArray = new JsonArray();
		if(fws != null){
			for(RicohDeviceFirmware fw:fws){
				JsonObject fwJson = new JsonObject();
				fwJson.addProperty("fwName", fw.getModuleName());
				fwJson.addProperty("fwNumber", fw.getPartNumber());
				fwJson.addProperty("fwVersion", fw.getVersion());
				fwArray.add(fwJson);
			}
		}
		json.add("fws", fwArray);
		
		return json;
	}
	
	@Override
	public String toString(){
		return this.toJson().toString();
		
	}


	/**
	 * Equality uses only the IP, compared case-insensitively; credentials, info strings and device
	 * data play no part.
	 */
	@Override
	public boolean equals(Object obj){
		if(!(obj instanceof RDeviceInfo)){
			return false;
		}
		
		RDeviceInfo b = (RDeviceInfo)obj;

		if(this.ip.equalsIgnoreCase(b.ip)){
			return true;
		}else{
			return false;			
		}

	}
	
	/**
	 * Uses only ip, the same field that equals compares.
	 */
	@Override
	public int hashCode(){
		return this.ip.hashCode();
	}
	
	
	/**
	 * Reads the properties through the SDK in the order shown. An RxopException from any getter
	 * leaves the fields assigned before it changed and updateTime untouched. Heap and stack values
	 * arrive as strings that are trimmed and parsed, so a non-numeric value throws
	 * NumberFormatException at that point.
	 */
	public void updateAllFromDevice(RicohJavaDevice rDevice) throws RxopException{

		this.apps = rDevice.getAppInfo();
		this.serial = rDevice.getSerialNumber();
		this.modelCode = rDevice.getModelCode();
		this.arch = rDevice.getArchType();
		this.dest = rDevice.getDestination();
		this.deviceCode = rDevice.getDeviceCode();
		System.out.println(">>> Model Code(DeviceCode)="+this.deviceCode);
		this.devType = rDevice.getDeviceType();
		this.dispKind = rDevice.getDisplayKind();
		this.domName = rDevice.getDOMDeviceName();
		this.expName = rDevice.getEXPDeviceName();
		this.panel = rDevice.getPanelType();
		this.isSOPPanel = rDevice.usingSmartPanel();
		this.isVMLess = rDevice.isUseVMlessApi();
		this.location = rDevice.getLocation();
		// Heap, stack and the VM version are read only when the device does not use the VM-less
		// API.
		if(!isVMLess){ //VM版本
			this.sdkJVersion = rDevice.getCVMFullversion();
			this.heapMax = Integer.valueOf(rDevice.getHeapSizeMax().trim());
			this.heapMin = Integer.valueOf(rDevice.getHeapSizeMin().trim());
			this.heap = Integer.valueOf(rDevice.getHeapSizeSet().trim());
			this.stackMax = Integer.valueOf(rDevice.getStackSizeMax().trim());
			this.stackMin = Integer.valueOf(rDevice.getStackSizeMin().trim());
			this.stack = Integer.valueOf(rDevice.getStackSizeSet().trim());			
		}//VMLess不需要
		
		this.updateTime = System.currentTimeMillis();
	}

	/**
	 * Manual check of TreeSet ordering. The set de-duplicates by compareTo rather than equals, and
	 * the method prints whether r07 was added, the set size, and each IP with its password in
	 * sorted order.
	 */
	public static void main(String args[]){
		try{
			RDeviceInfo r1 = RDeviceInfo.build("192.168.1.1", "", "");
			RDeviceInfo r3 = RDeviceInfo.build("192.168.1.200", "", "");
			RDeviceInfo r4 = RDeviceInfo.build("192.168.1.100", "", "");
			RDeviceInfo r5 = RDeviceInfo.build("172.025.073.100", "", "456");
			RDeviceInfo r6 = RDeviceInfo.build("172.025.073.101", "", "");
			RDeviceInfo r06 = RDeviceInfo.build("172.25.73.101", "", "");
			RDeviceInfo r7 = RDeviceInfo.build("172.025.073.102", "", "");
			RDeviceInfo r07 = RDeviceInfo.build("172.025.73.100", "", "123");
			RDeviceInfo r0 = RDeviceInfo.build("10.10.10.10", "", "");
			RDeviceInfo r2 = RDeviceInfo.build("192.168.1.2", "", "");
			Set<RDeviceInfo> set = new TreeSet<RDeviceInfo>();
			set.add(r0);
			set.add(r1);
			set.add(r2);
			set.add(r3);
			set.add(r4);
			set.add(r5);
			set.add(r6);
			set.add(r7);
			set.add(r06);
			boolean add9 = set.add(r07);
			System.out.println(add9);
			
			System.out.println(set.size());
			System.out.println("---------------------------------");
			for(RDeviceInfo device:set){
				System.out.println(device.ip+" "+device.getPassword());
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	/**
	 * Persisted form holding only the IP, admin, password and info strings, with a null password
	 * or info string written as an empty string. Device data is not stored and must be read from
	 * the device again after fromDBJson.
	 */
	public JSONObject toDBJson() {
		JSONObject json = new JSONObject();
		json.put("ip", this.ip);
		json.put("admin", this.admin);
		json.put("password", (this.password==null?"":this.password));
		json.put("info1", (this.info1==null? "":this.info1));
		json.put("info2", (this.info2==null?"":this.info2));
		
		return json;
	}
	
	/**
	 * Inverse of toDBJson; a null argument yields null rather than an exception. A missing ip
	 * makes getString throw a JSONException, and a missing admin or password takes its default.
	 * build then reapplies IP normalization and the blank-admin default.
	 */
	public static RDeviceInfo fromDBJson(JSONObject json) throws DeployException {
		if(json == null){
			return null;
		}
		String ip = json.getString("ip");
		String admin = json.optString("admin", DEF_ADMIN);
		String password = json.optString("password", DEF_PWD);
		
		RDeviceInfo device = RDeviceInfo.build(ip, admin, password);

		String info1 = json.optString("info1", "");
		String info2 = json.optString("info2", "");
		device.setInfo1(info1);
		device.setInfo2(info2);
		
		return device;
	}

	/**
	 * Switches the SDK to plain HTTP before connecting, then creates a device object from this
	 * instance's IP and credentials.
	 */
	public RicohJavaDevice getRicohJavaDevice() throws RxopException {
		RicohJavaDevice.setUseHttps(false);

		boolean result = false;
		// With retry starting at 3 and the loop stopping at 1 or below, at most two attempts are
		// made. A failed first attempt is followed by a one-second pause; a failed second one
		// throws its exception to the caller.
		int retry = 3;
		RicohJavaDevice rDevice = null;
		while(true){			
			// The loop exits only after a successful CreateDevice, because the second attempt
			// either sets result or throws. The returned value is therefore the created device.
			if(result || retry <= 1){
				break;
			}
			try{
				rDevice = RicohJavaDevice.CreateDevice(getIp(), "ricoh", getAdmin(),
						getPassword(), null, null);
				result = true;
			}catch(RxopException e){				
				e.printStackTrace();
				// Trace: on the first failure retry is still 3, so the method sleeps and finally
				// lowers retry to 2; a second failure sees 2 and rethrows.
				if(retry<=2){
					logger.error("RxopException:"+e.getMessage());
					throw e;
				}
				
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					// interrupted: no second attempt
					Thread.currentThread().interrupt();
					throw e;
				}
			}finally{				
				// Runs on success, on failure and on rethrow alike, so each attempt uses up one
				// count.
				retry--;	
			}

		}
		return rDevice;
	}

	@Override
	public int compareTo(RDeviceInfo to) {
		// A null argument sorts this device after it.
		if(to == null){
			return 1;
		}
		int result = 0;
		try{
			result = StringUtil.formatIPv4WithZero(this.ip).compareTo(StringUtil.formatIPv4WithZero(to.ip));
		}catch(Exception e){
			e.printStackTrace();
			result = this.ip.compareTo(to.ip);
		}
		return result;
	}
	
}
