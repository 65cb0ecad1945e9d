/*
 * Holds the deploy tool's in-memory state as one eagerly created instance: known devices, the
 * server IP list, the products allowed for install or uninstall, and the supported MFP type codes.
 * init() must run first. It checks the DB connection, loads devices and the stored server IP list,
 * then reads every .acl file under the config directory to fill the supported-product and MFP-type
 * maps. Callers then mark devices as selected and delete them, and queue install targets, which
 * addInstall accepts only for products the .acl files listed. Device and server-IP changes are
 * written back through the DAOs.
 */
package cn.com.brabefen.deploy.lib.control;

import cn.com.brabefen.deploy.lib.db.DBUtils;
import cn.com.brabefen.deploy.lib.db.DPConfigDAO;
import cn.com.brabefen.deploy.lib.db.RDeviceDAO;
import cn.com.brabefen.deploy.lib.model.InstallTarget;
import cn.com.brabefen.deploy.lib.model.RDeviceInfo;
import cn.com.brabefen.deploy.lib.model.UninstallTarget;
import cn.com.brabefen.deploy.lib.util.CertFileReader;
import cn.com.brabefen.deploy.lib.util.DeployException;
import cn.com.brabefen.deploy.lib.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONArray;
import org.json.JSONObject;

public class DeployMetaData {
	
	private static Log logger = LogFactory.getLog(DeployMetaData.class);

	/**
	 * Created once when the class loads; getInstance only returns this object, so every caller
	 * shares the same maps and sets.
	 */
	private static DeployMetaData instance = new DeployMetaData(); 

	private DeployMetaData(){
		
	}
	
	public static synchronized DeployMetaData getInstance(){  
		return instance;
	}

	@Deprecated
	private String serverIP = "0.0.0.0";
	/**
	 * Kept formatted, deduplicated and sorted by setServerIPList, which refills this same list in
	 * place.
	 */
	private ArrayList<String> serverIPList = new ArrayList<String>();

	/**
	 * @return the serverIP
	 */
	@Deprecated
	public String getServerIP() {
		return serverIP;
	}
	
	/**
	 * Returns the internal list itself, not a copy, so callers see later changes made by
	 * setServerIPList.
	 */
	public ArrayList<String> getServerIPList(){
		return serverIPList;
	}

	/**
	 * @param serverIP the serverIP to set
	 */
	@Deprecated
	public void setServerIP(String serverIP) {
		boolean valid = StringUtil.isValidIPv4(serverIP);
		if(valid){
			try{
				serverIP = StringUtil.formatIPv4(serverIP);
			}catch(Exception ex){
			}
			this.serverIP = serverIP;
		}else{
			this.serverIP = "0.0.0.0";
			logger.warn(" serverIP: " + serverIP + " is not valid IPv4 address.");
		}
	}
	
	public void setServerIPList(List<String> list){
		// Clearing comes before the empty check, so an empty input empties the in-memory list but
		// does not write to the DB.
		serverIPList.clear();
		if(!list.isEmpty()){
			Set<String> set = new HashSet<String>();
			for(int i = 0; i < list.size(); i++){
				String s = list.get(i);
				try{
					s = StringUtil.formatIPv4(s);
				}catch(Exception ex){
					// Entries that formatIPv4 rejects are dropped without a log message.
					continue;
				}
				// Set.add returns false for an address already seen after formatting, so only its
				// first occurrence is kept.
				if(set.add(s)){
					serverIPList.add(s);
				}
			}
			StringUtil.ipListSort(serverIPList);
			try {
				// The sorted list is stored as one string; a failed write is only logged, and the
				// in-memory list keeps the new values.
				DPConfigDAO.updateServerIPList(StringUtil.ipListToString(serverIPList));
			} catch (DeployException e) {
				logger.warn(e.getMessage());
			}
		}
	}
	
	/**
	 * Throws 10003 if no connection is available, and replaces the device set with the DB
	 * contents.
	 */
	public void init() throws DeployException{
		DBUtils.getConnection();
		if(DBUtils.getConnection() == null) {
			throw new DeployException(10003, "DB can not connect.");
		}
		// 读取 RDeviceInfo 到内存
		devices = RDeviceDAO.getAllDevice();  //添加设备
		//获取Server IP列表
		String s = DPConfigDAO.getServerIPList().trim();
		String[] array = s.split(";+");
		List<String> list = new ArrayList<String>();
		for(int i = 0; i < array.length; i++){
			if(StringUtil.isValidIPv4(array[i])){
				list.add(array[i]);
			}
		}
		setServerIPList(list);
		
		//设置可更新应用的列表
		String configDirPath = "config" + File.separator;
		File configDir = new File(configDirPath);
		File[] childFiles = configDir.listFiles();
		if(childFiles != null){
			for(File aclFile : childFiles){
				if(aclFile.getName().toLowerCase().endsWith(".acl")){ //判断是否是acl文件
					try{
						// Any exception here, such as a parse failure or a missing "productid" or
						// "code" (getString throws), is caught below. The rest of that file is
						// skipped, but entries it already added stay.
						JSONObject json = CertFileReader.parseCertFile(aclFile.getAbsolutePath());
						JSONArray apps = json.optJSONArray("app");      //添加应用的信息（productid和名称）到可以操作的app--map
						if(apps != null){
							for(int i = 0; i < apps.length(); i++){
								JSONObject app = apps.getJSONObject(i);
								UninstallTarget target = new UninstallTarget(); //添加UninStall
								target.setProductId(app.getString("productid"));
								target.setName(app.optString("name" ,""));
								addUninstall(target);
							}
						}
						JSONArray mfps = json.optJSONArray("mfp");   //添加MFP节点信息到 可操作的mfptype map 
						if(mfps != null){
							for(int i = 0; i < mfps.length(); i++) {
								JSONObject mfp = mfps.getJSONObject(i);
								String code = mfp.getString("code");
								String name = mfp.optString("name");
								addMfpTypes(code, name);  //添加到hashmap
							}
						}
					}catch(Exception ex){
						logger.warn("Invalid conf file!" + aclFile.getAbsolutePath());
					}
				}
			}
			// Checked only when the config directory could be listed; if listFiles returns null,
			// init succeeds with no supported apps.
			if(uninstalls == null || uninstalls.size() == 0) {
				throw new DeployException(10002, "Not found support App list!");
			}
		}
	}


	/**
	 * 当前找到的设备
	 */
	private TreeSet<RDeviceInfo> devices = new TreeSet<RDeviceInfo>();

	public TreeSet<RDeviceInfo> getAllDevices() {
		return devices;
	}
    
	/**
	 * TreeSet drops devices that compare equal to ones already held.
	 */
	public void addDevices(ArrayList<RDeviceInfo> arrayList) {
		devices.addAll(arrayList); //添加剩下的设备
	}
	
	/**
	 * The query is formatted again at each comparison; if formatting throws, every comparison is
	 * skipped and null is returned. Returns the first match in set order.
	 */
	public RDeviceInfo findDeviceByIP(String ipv4){
		RDeviceInfo res = null;
		if (devices == null) {
			return res;
		}
		for (RDeviceInfo deviceInfo : devices) {
			try {
				if (deviceInfo.getIp().equals(StringUtil.formatIPv4(ipv4))) {
					res = deviceInfo;
					break;
				}
			} catch (Exception e) {
			}
		}
		return res;
	}

	public boolean existsMFP(String ipv4){
		RDeviceInfo device = findDeviceByIP(ipv4);
		return device == null ? false : true;
	}

	/**
	 * 返回被临时选择的设备
	 */
	public ArrayList<RDeviceInfo> getSelectedDevices() {
		ArrayList<RDeviceInfo> selDevs = new ArrayList<RDeviceInfo>();
		for (RDeviceInfo device : devices) {
			if (device.isSelected()) {
				selDevs.add(device);
			}
		}
		return selDevs;
	}

	/**
	 * 清除临时选中设备的标记
	 */
	public void clearSelectSet() {
		for (RDeviceInfo rDeviceInfo : devices) {
			if (rDeviceInfo.isSelected()) {
				rDeviceInfo.setSelected(false);
			}
		}
	}

	/**
	 * 通过IP 地址给设备设置选中属性
	 * 
	 * @param ip
	 */
	public void setRdSelectByip(String ip) {
		// Compares the raw string without formatIPv4, unlike findDeviceByIP; every device with
		// that IP is marked, since continue does not end the loop.
		if (ip == null || ip.isEmpty()) {
			return;
		}

		for (RDeviceInfo rDeviceInfo : devices) {
			if (rDeviceInfo.getIp().equals(ip)) {
				rDeviceInfo.setSelected(true);
				continue;
			}
		}
	}

	
	public int selectedDevicesCounter(){
		int i = 0;
		for (RDeviceInfo rDeviceInfo : devices) {
			if (rDeviceInfo.isSelected()) {
				i++;
			}
		}
		return i;
	}
	
	public void delSelectedDevices(){
		// Removal from memory happens first; a DB failure is only logged, so the rows can remain
		// in the table while the devices are gone from memory.
		ArrayList<RDeviceInfo> selDevs = getSelectedDevices();
		devices.removeAll(selDevs);
		try {
			RDeviceDAO.deleteDevices(selDevs);
		} catch (DeployException e) {
			logger.warn(e.getMessage());
		}
	}

	/**
	 * 要安装的应用，键是产品ID，值是安装描述信息
	 */
	private HashMap<String, InstallTarget> installs = new HashMap<String, InstallTarget>();

	public ArrayList<InstallTarget> getInstalls() {
		ArrayList<InstallTarget> targets = new ArrayList<InstallTarget>();
		if (installs == null) {
			return targets;
		}
		for (String key : installs.keySet()) {
			targets.add(installs.get(key));
		}
		return targets;
	}
	
	public void clearInstalls(){
		if(installs != null){
			installs.clear();
		}
	}

	/**
	 * @param install
	 * @throws DeployException
	 */
	public boolean addInstall(InstallTarget install) throws DeployException {
		// Checks run in order: a null or blank product id or path gives 30001, a missing file
		// gives 30002, and a product absent from the .acl-derived uninstall map gives 30003.
		if (install == null || install.getProductId() == null || install.getProductId().trim().isEmpty() || install.getPath() == null || install.getPath().trim().isEmpty()) {
			throw new DeployException(30001, "Install file is invalid!");
		}
		File file = new File(install.getPath());
		if (!file.exists()) {
			throw new DeployException(30002, "Install file is exist!");
		}
		if(!isSupportApp(install.getProductId())){
			throw new DeployException(30003, "Install file is not support!");
		}

		if (installs == null) {
			installs = new HashMap<String, InstallTarget>();
		}
		// For a product already queued, the new target replaces the old one only if its version
		// compares greater. If the queued version is 1.0, a new 2.0 replaces it, while a new 1.0
		// is ignored. The method returns true in both cases.
		for (String s : installs.keySet()) {
			if (s.equals(install.getProductId())) { //遍历安装的Target ProductId
				if (install.getVersion().compareTo(installs.get(s).getVersion()) <= 0) { //比较版本
					return true;
				}
				installs.put(s, install); //同一产品版本号大，替换
				return true;
			}
		}
		// 不存在，放入map
		installs.put(install.getProductId(), install);
		return true;
	}
	
	/**
	 * Exact match against the product ids loaded from .acl files by init.
	 */
	public boolean isSupportApp(String productId){
		for (String id : uninstalls.keySet()) {
			if (id.equals(productId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 可卸载的应用，键为 产品ID
	 */
	private HashMap<String,UninstallTarget> uninstalls = new HashMap<String, UninstallTarget>();

	/**
	 * Values are copied into a new list in HashMap iteration order, which is unspecified.
	 */
	public ArrayList<UninstallTarget> getUninstalls() {
		ArrayList<UninstallTarget> targets = new ArrayList<UninstallTarget>();
		if (uninstalls == null) {
			return targets;
		}
		for (String key : uninstalls.keySet()) {
			targets.add(uninstalls.get(key));
		}
		return targets;
	}

	public ArrayList<String> getPermitAppProductIds() {
		ArrayList<String> targets = new ArrayList<String>();
		if (uninstalls == null) {
			return targets;
		}
		for (String key : uninstalls.keySet()) {
			targets.add(key);
		}
		return targets;
	}

	public void addUninstall(UninstallTarget uninstall) {
		if (uninstall == null) {
			return;
		}
		if (uninstall.getProductId() == null || uninstall.getProductId().trim().isEmpty()) {
			return;
		}
		if (uninstalls == null) {
			uninstalls = new HashMap<String,UninstallTarget>();
		}
		// The same product id overwrites the earlier entry, so when .acl files repeat an id, the
		// last file read wins.
		uninstalls.put(uninstall.getProductId(), uninstall);
	}

	/**
	 * 可更新的MFP的成员
	 */
	private HashMap<String,String> mfpTypes = new HashMap<String,String>();
	/**
	 * keySet is a live view backed by the map, not a copy.
	 */
	public Set<String> getMFPTypes(){
		return mfpTypes.keySet();
	}
	private boolean addMfpTypes(String typeCode, String name){
		// Blank codes are rejected; this matters because isSupportMFPType matches by prefix, and
		// an empty code would match every device code.
		if(typeCode == null || typeCode.trim().isEmpty()){
			return false;
		}
		if(name == null){
			name = "";
		}
		if(mfpTypes == null){
			mfpTypes = new HashMap<String, String>();
		}
		mfpTypes.put(typeCode, name);
		return true;
	}
	
	/**
	 * Prefix match: a device code "ABC123" is supported if "ABC" is registered. An empty map gives
	 * false.
	 */
	public boolean isSupportMFPType(String mfpCode){
		for(String code : mfpTypes.keySet()){
			if(mfpCode.startsWith(code)){
				return true;
			}
		}
		return false;
	}
	
}
