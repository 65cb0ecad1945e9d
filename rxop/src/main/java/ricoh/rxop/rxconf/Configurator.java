package ricoh.rxop.rxconf;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.Random;
import java.util.Vector;

import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.log4j.Appender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.varia.NullAppender;

import ricoh.rxop.rxcommon.LoggerDate;
import ricoh.rxop.rxinst.InetAddressValidator;

/**
 * This is the main configuration object.  It is used to get and set most configuration
 * settings on RxSDK devices.
 */
public class Configurator extends Observable {
    private static final String version;

	/**
	 * All open configurators, keyed by machine
	 */
	protected static Hashtable configurators;

	/**
	 * device name
	 */
    protected String machine = strings[4];

	/**
	 * Registered configuration listeners
	 */
	protected Vector listeners = new Vector();

	/**
	 * Servlet session
	 */
    protected String session = null;

	/**
	 * Admin login user name
	 */
    protected String adminUser = null;
    /**
     * Admin login password
     */
    protected String adminPassword = null;

	/**
	 * file save destination
	 */
	protected String path = null;

    /**
     * hostname or IP address of this device
     */
    protected Object localTarget = null;

    /**
     * Unused
     */
    protected Object unusedTarget = null;

	/**
	 * use SSL connection
	 */
	protected boolean useSsl = false;

	/**
	 * Use SSL connection at default
	 */
	private static boolean sslDefault;

    private static boolean useLogging;
    private static final String defaultUserKey;
    private static final String defaultNameKey;
    private static final String defaultSettingKey;
    private static final String defaultSettingValue;
    private static final String defaultUserValue;
    private static final String defaultNameValue;

    /**
     * Port 443 protocol
     */
    static Protocol PORT_443_PROTOCOL;

    /**
     * Port 51443 protocol
     */
    static Protocol PORT_51443_PROTOCOL;

    private static final Random random;
    private static final String workSubdirSuffix;
    private static String workPath;

    int searchIndex = 0;

	private String logDirectory = null;

	Logger logger = null;
	private boolean logging = false;

    private Hashtable appendersByObserver = new Hashtable();

    String label = strings[27];

    private static final String functionPriorityDefaultUser;
    private static final String homeKeyDefaultUser;
    private static final String homeScreenDefaultUser;
    private static final String homeScreenDefaultPassword;
    private static final String functionPriorityDefaultPassword;
    private static final String homeKeyDefaultPassword;

    static final char[] invalidChars;

	// IPv6対応
	private boolean ipv6 = false;

    private ConfigurationAccessor configurationAccessor;
    private AdminSettingsAccessor adminAccessor;
    private WebBrowserSettingsAccessor webBrowserAccessor;
    private DeviceSettingsAccessor deviceAccessor;
    static Class mapClass;
    static Class nfcSettingClass;
    static Class usbSettingClass;
    static Class functionPrioritySettingClass;
    static Class homeScreenIconSettingClass;
    static Class functionHomeKeySettingClass;
    static Class authLauncherSettingClass;
    private static final String[] strings;

    static {
        strings = (new String[] {
            decodeString(toXoredChars("")), decodeString(toXoredChars("")), decodeString(toXoredChars("")), decodeString(toXoredChars("")), decodeString(toXoredChars("")), decodeString(toXoredChars("")), decodeString(toXoredChars("")), decodeString(toXoredChars("")), decodeString(toXoredChars("")), decodeString(toXoredChars("")), 
            decodeString(toXoredChars("")), decodeString(toXoredChars("")), decodeString(toXoredChars("")), decodeString(toXoredChars("")), decodeString(toXoredChars("")), decodeString(toXoredChars("")), decodeString(toXoredChars("")), decodeString(toXoredChars("")), decodeString(toXoredChars("")), decodeString(toXoredChars("")), 
            decodeString(toXoredChars("")), decodeString(toXoredChars("")), decodeString(toXoredChars("")), decodeString(toXoredChars("")), decodeString(toXoredChars("")), decodeString(toXoredChars("")), decodeString(toXoredChars("")), decodeString(toXoredChars("")), decodeString(toXoredChars("")), decodeString(toXoredChars("")), 
            decodeString(toXoredChars("")), decodeString(toXoredChars("")), decodeString(toXoredChars("")), decodeString(toXoredChars("")), decodeString(toXoredChars("")), decodeString(toXoredChars("")), decodeString(toXoredChars("")), decodeString(toXoredChars("")), decodeString(toXoredChars("")), decodeString(toXoredChars("")), 
            decodeString(toXoredChars("")), decodeString(toXoredChars("")), decodeString(toXoredChars("")), decodeString(toXoredChars("")), decodeString(toXoredChars("")), decodeString(toXoredChars("")), decodeString(toXoredChars("")), decodeString(toXoredChars("")), decodeString(toXoredChars("")), decodeString(toXoredChars("")), 
            decodeString(toXoredChars("")), decodeString(toXoredChars("")), decodeString(toXoredChars(""))
        });
        homeScreenDefaultUser = decodeString(toXoredChars(""));
        functionPriorityDefaultPassword = decodeString(toXoredChars(""));
        defaultSettingValue = decodeString(toXoredChars(""));
        defaultSettingKey = decodeString(toXoredChars(""));
        defaultUserKey = decodeString(toXoredChars(""));
        homeKeyDefaultUser = decodeString(toXoredChars(""));
        homeKeyDefaultPassword = decodeString(toXoredChars(""));
        workSubdirSuffix = decodeString(toXoredChars(""));
        defaultNameKey = decodeString(toXoredChars(""));
        version = decodeString(toXoredChars(""));
        defaultUserValue = decodeString(toXoredChars(""));
        defaultNameValue = decodeString(toXoredChars(""));
        functionPriorityDefaultUser = decodeString(toXoredChars(""));
        homeScreenDefaultPassword = decodeString(toXoredChars(""));
        Logger.getRootLogger().addAppender(new NullAppender());
        configurators = new Hashtable();
        sslDefault = false;
        useLogging = true;
        PORT_443_PROTOCOL = null;
        PORT_51443_PROTOCOL = null;
        random = new Random(new Date().getTime());
        workPath = System.getProperty(decodeString(toXoredChars("")));
        invalidChars = (new char[] {
        });
    }

    /**
     * Extracts the file name part from the given path.
     * @param fileName Full path 
     * @return File name
     */
    private String extractFileName(String fileName) {
        String filePrefix = "";
        int folderStartIndex = -1;        
        if (filePrefix != null) {
            folderStartIndex = fileName.lastIndexOf(filePrefix);
        }
        int fileStartIndex = -1;        
        if (folderStartIndex != -1) {
            fileStartIndex = fileName.indexOf(filePrefix, folderStartIndex);
        } else {
            fileStartIndex = fileName.indexOf(filePrefix);
        }
        return fileName.substring(fileStartIndex);
    }

	public static String getVersion() {
		return version;
	}

    /**
     * Sets the path when the log files are to be saved.
     * @param workPath Folder path
     */
    public static void setWorkPath(String workPath) {    	
    	if ((null != workPath) && !"".equals(workPath)) {
	        synchronized (Configurator.class) {
	            Configurator.workPath = workPath;
	        }
    	}
    }

	/**
	 * @exclude
	 */
    public static void setUseLogging(boolean use) {
        useLogging = use;
    }

	/**
	 * Sets whether SSL is used by default.
	 * @param use <code>true</code> to use SSL by default
	 */
	public static void setUseSSL(boolean use) {
		sslDefault = use;
	}

    private static int randomSuffix() {
        return random.nextInt(999999999);
    }

    /**
     * @return Port 443 protocol
     */
    public static Protocol getPORT_443_PROTOCOL() {
        return PORT_443_PROTOCOL;
    }

    /**
     * @param protocol HTTPS
     */
    public static void setPORT_443_PROTOCOL(Protocol protocol) {
        PORT_443_PROTOCOL = protocol;
    }

    /**
     * @return Port 51443 protocol
     */
    public static Protocol getPORT_51443_PROTOCOL() {
	    return PORT_51443_PROTOCOL;
	}

    /**
     * port 51443 protocol
     * @param protocol HTTPS
     */
	public static void setPORT_51443_PROTOCOL(Protocol protocol) {
	    PORT_51443_PROTOCOL = protocol;
	}


    /**
     * Creates a new {@link Configurator} for the local device.  Only one local
     * configurator may exist at a time.
     *
     * @param target hostname or IP address of this device
     * @param tmp file save destination
     * @return an appropriate {@link Configurator}
     * @throws IOException if an I/O error occurs
     * @exclude
     */
    public static Configurator create(Object target, String tmp) throws IOException {
        Configurator configurator = (Configurator)configurators.get(strings[4]);
        if (configurator != null) {
            return configurator;
        } else {
            return new Configurator(target, tmp);
        }
    }

    /**
     * Creates a new Configurator for the specified machine address and Servlet
     * session session.
     *
     * @param machine hostname or IP address of a remote device
     * @param session Servlet session
     * @return an appropriate {@link Configurator}
     * @throws IOException if an I/O error occurs
     * @exclude
     */
    public static Configurator create(String machine, String session) throws IOException {
        return new Configurator(machine, session);
    }

    /**
     * Creates a new {@link Configurator} for the specified machine address and admin
     * credentials.
     *
     * @param machine the machine to access
     * @param user a valid user with admin privileges
     * @param password for <i>user</i>
     * @return an appropriate {@link Configurator}
     * @throws IOException if an I/O error occurs
     */
    public static Configurator create(String machine, String user, String password) throws IOException {
        return new Configurator(machine, user, password);
    }

    /**
     * Protected constructor for creating a new {@link Configurator}.
     *
     * @param target device hostname or IP address of this device
     * @param tmp file save destination
     * @throws IOException if an I/O error occurs
     */
    protected Configurator(Object target, String tmp) throws IOException {
        this.localTarget = target;
        this.path = tmp;
        initLogging();
        
        if (configurators.containsKey(strings[4])) {
            throw new IOException(strings[26]);
        }
        this.useSsl = false;
        this.logger.debug(strings[28] + useSsl);
        configurationAccessor = new ConfigurationAccessor(this, null);
        configurators.put(strings[4], this);
    }

    /**
     * Protected constructor for creating a new {@link Configurator}.
     *
     * @param machine hostname or IP address of the remote device
     * @param session Servlet session
     * @throws IOException if an I/O error occurs
     */
    protected Configurator(String machine, String session) throws IOException {
        this.machine = machine;
        
        InetAddressValidator inetAddressValidator = InetAddressValidator.getInstance();
        
        ipv6 = inetAddressValidator.isValidInet6Address(machine);
        if (ipv6) {
        	System.out.println(machine + strings[31]);
        }
        
        this.session = session;
        initLogging();
        this.useSsl = sslDefault; 
        this.logger.debug(strings[28] + useSsl);
        configurators.put(machine, this);
        configurationAccessor = new ConfigurationAccessor(this, localTarget);
    }
    
    /**
     * Protected constructor for creating a new {@link Configurator}.
     *
     * @param machine the machine to access
     * @param user the username for the configurator
     * @param password the password for the configurator
     * @throws IOException if an I/O error occurs
     */
    protected Configurator(String machine, String user, String password)
            throws IOException {
        this.machine = machine;  
        
        InetAddressValidator inetAddressValidator = InetAddressValidator.getInstance();
        
        ipv6 = inetAddressValidator.isValidInet6Address(machine);
        if (ipv6) {
        	System.out.println(machine + strings[31]);
        }
        
        this.adminUser = user;
        this.adminPassword = password;
        initLogging();

        this.useSsl = sslDefault; 
        this.logger.debug(strings[28] + useSsl);
        configurators.put(machine, this);
        configurationAccessor = new ConfigurationAccessor(this, localTarget);
        this.adminAccessor = new AdminSettingsAccessor(this, localTarget);
        this.webBrowserAccessor = new WebBrowserSettingsAccessor(this, localTarget);
        this.deviceAccessor = new DeviceSettingsAccessor(this, localTarget);
    }
    
	/**
	 * SSLの有効、無効を設定する.<br>
	 * 引数で指定された内容は、次のProviderインスタンマ作成時に有効となる
	 * @param use 有効無効の指定( true - SSL有効, false - SSL無効)
	 * @exclude 暫定メソッド
	 */
	public void setSSL(boolean use) {
		if(!sslDefault){
			this.useSsl = use;
		}
	}
    
    /**
	 * このクラスの提供するメソッドを使用した後には必ずこのメソッドを呼び出す.<br>
	 * 内部のSDKの終了処理を行う
	 * @throws HttpException 
	 * @throws IOException 
     */
    public void close() throws HttpException, IOException {
		if(localTarget != null) {
			configurationAccessor.close();
		}
		if (logging) {
			logger.removeAllAppenders();
		}
        configurators.remove(machine);
    }
    
    final String getMachineAddress() {
    	if(ipv6) return "" + machine + "";
    	else     return machine;
    }
    
    private String getSafeMachineName() {
        String safeMachineName = machine;
        for (int i = 0; i < invalidChars.length; i++) {
            safeMachineName = safeMachineName.replace(invalidChars[i], '_');
        }
        
        return safeMachineName;
    }
    
    private void initLogging() throws IOException {
        if(useLogging) {
            logger = Logger.getLogger(strings[24] + machine + "" + randomSuffix());
            LoggerDate ld = new LoggerDate();
            String logNameDate = ld.getDate();
            String basePath;
            synchronized (Configurator.class) {
                basePath = workPath + workSubdirSuffix + "" + getSafeMachineName();
            }
            logDirectory = basePath + strings[22];
            new File(logDirectory).mkdirs();
            PatternLayout layout = new PatternLayout(strings[19]);  
            FileAppender fileAppender = new FileAppender(layout, logDirectory + "" + logNameDate + strings[23], true);
            logger.addAppender(fileAppender);
            logger.setLevel(Level.INFO);
            String logDate = ld.getTime();
            logging = true;
            logger.info(strings[21] + logDate);
        } else {
            logger = Logger.getLogger(strings[20] + machine);
            logger.addAppender(new NullAppender());
        }

    }

	/**
	 * Add an observer for this utility loggers.  This calls 
	 * {@link Observable#addObserver(Observer)} as well.
	 * @param observer an observer to add
	 */
    public synchronized void addObserver(Observer observer) {
        super.addObserver(observer);
        ObserverLogAppender appender = new ObserverLogAppender(this, 
                observer, this);
        this.logger.addAppender(appender);
        this.appendersByObserver.put(observer, appender);
    }
    
	/**
	 * Delete an observer and its {@link ObserverLogAppender}.
	 * This calls {@link Observable#deleteObserver(Observer)}
	 * as well.
	 * @param observer the observer to delete
	 */
    public synchronized void deleteObserver(Observer observer) {
        super.deleteObserver(observer);
        Appender appender = (Appender)this.appendersByObserver.get(observer);
        this.logger.removeAppender(appender);    
        this.appendersByObserver.remove(observer);
    }

	/**
	 * Remove all observers.
	 * This calls {@link Observable#deleteObservers()}
	 * as well.
	 */
    public synchronized void deleteObservers() {
        super.deleteObservers();
        for (Object appender : this.appendersByObserver.values()) {
            this.logger.removeAppender((Appender)appender);
        }
        this.appendersByObserver.clear();
    }
    
	/**
	 * Sets the verbosity of this utility's default logging.  The default is
	 * {@link Level#INFO}.  To disable it, pass {@link Level#OFF}.
	 * @param newLevel a log4j level
	 */
    public void setLogLevel(Level newLevel) {
        this.logger.setLevel(newLevel);
    }
    
	/**
	 * Determines if logging is enabled.
	 * @return <code>true</code> if logging is on
	 */
    public boolean isLogging() {
        return this.logging;
    }

	/**
	 * @return the {@link String} managed by this configurator
	 */
    public String getMachine() {
        return machine;
    }

	/**
	 * @return the servlet session
	 */
    public String getSession() {
        return session;
    }

	/**
	 * @return <code>true</code> if and only if this {@link Configurator} is connected
	 *         to the local device
	 */
    public boolean isLocal() {
        return localTarget != null;
    }
    
	/**
	 * Register a listener for configuration changes.  Only supported on the local device.
	 * @param listener a {@link ConfigurationListener}
	 */
  public void add(ConfigurationListener listener) {
    if (localTarget == null ) { 
      throw new Error(strings[49]);
    }
		listeners.add(listener);
		Part[] parts = new Part[0];
		try {
			configurationAccessor.sendMultipartRequest(strings[48], parts);
		} catch (HttpException e) {
			e.printStackTrace();
			listeners.remove(listener);
			throw new Error(e);
		} catch (IOException e) {
			e.printStackTrace();
			listeners.remove(listener);
			throw new Error(e);
		}

	}

	/**
	 * Deregister this listener from receiving notification when the value of a property or setting
	 * managed by this {@link Configurator} changes.
	 * @param listener a {@link ConfigurationListener}
	 */
	public void remove(ConfigurationListener listener) {
        if (localTarget == null ) { 
      		throw new Error(strings[47]);
        }
		listeners.remove(listener);
	}

	/**
	 * Generates a request in the form of key-value pairs, sends the request to
	 * the Administrator settings servlet, and returns the output.
	 * @param aKeyName Specifies the name to be used as the key
	 * @return {@link Hashtable} processed by the servlet server based on the generated request
	 * @throws IOException if an I/O error occurs
	 * @exclude
	 */
	public Hashtable getConfiguration(String aKeyName)
		throws IOException
	{
		return configurationAccessor._api_getConfiguration(aKeyName);
	}

	/**
	 * Acquires the <i>AP</i> settings
	 * @return A map of key value pairs for the current settings
	 * @throws IOException if an I/O error occurs
	 */
	public Hashtable getAPSettings()
		throws IOException
	{
		return configurationAccessor._api_getApSettings();
	}

	/**
	 * Gets Admin account information.
	 * @return an {@link AdminAccountSettings} object representing the device's
	 *         Administrator account settings
	 * @throws IOException if an I/O error occurs
	 */
	public AdminAccountSettings getAdminAccountSettings()
		throws IOException
	{
		if (adminAccessor == null) {
			throw new Error(strings[18]);
		}

		return adminAccessor.getAdminAccountSettings();
	}
	
	/**
	 * Gets the administrator authentication settings of the device.
	 * @return an {@link AdminAuthSettings} object
	 * @throws IOException if an I/O error occurs
	 */
	public AdminAuthSettings getAdminAuthSettings()
		throws IOException
	{
		if (adminAccessor == null) {
			throw new Error(strings[41]);
		}

		return adminAccessor.getAdminAuthSettings();
	}
	
	/**
	 * Checks the status of the device.
	 * @return a {@link StatusSettings} object
	 * @throws IOException if an I/O error occurs
	 */
	public StatusSettings getStatusSettings()
		throws IOException
	{
		if(adminAccessor == null){
			throw new Error(strings[40]);
		}

		return adminAccessor.getStatusSettings();
	}
	
	/**
	 * Gets the SNMP settings
	 * @return A {@link SnmpSettings} object representing SNMP settings
	 * @throws IOException if an I/O error occurs
	 */
	public SnmpSettings getSnmpSettings()
		throws IOException
	{
		if(adminAccessor == null){
			throw new Error(strings[50]);
		}

		return adminAccessor.getSnmpSettings();
	}

	/**
	 * Gets the device date and time.
	 * @return a {@link DateTimeSettings} object
	 * @throws IOException if an I/O error occurs
	 */
	public DateTimeSettings getDateTimeSettings()
		throws IOException
	{
		if(adminAccessor == null){
			throw new Error(strings[12]);
		}

		return adminAccessor.getDateTimeSettings();
	}

	/**
	 * Acquires IPv4 settings
	 * @return An {@link IPv4Settings} object representing all IPv4 settings
	 * @throws IOException if an I/O error occurs
	 */
	public IPv4Settings getIPv4Settings()
		throws IOException
	{
		if(adminAccessor == null){
			throw new Error(strings[8]);
		}

		return adminAccessor.getIPv4Settings();
	}

	/**
	 * Acquires current settings information about the interface.
	 * @return An {@link InterfaceSettings} object representing interface settings
	 * @throws IOException if an I/O error occurs
	 */
	public InterfaceSettings getInterfaceSettings()
		throws IOException
	{
		if(adminAccessor == null){
			throw new Error(strings[43]);
		}

		return adminAccessor.getInterfaceSettings();
	}
	
	/**
	 * Generates a request in the form of key-value pairs and sends the request to
	 * the Administrator settings servlet.
	 * @param aKeyName Specifies the name to be used as the key
	 * @param aProperties Key-value pairs to configure
	 * @throws IOException if an I/O error occurs
	 * @exclude
	 */
	public void setConfiguration(String aKeyName, Properties aProperties)
		throws IOException
	{
		configurationAccessor._api_setConfiguration(aKeyName, aProperties);
	}
	
	/**
	 * Sets the <i>AP</i> settings
	 * @param aProperties Key-value pairs to configure
	 * @throws IOException if an I/O error occurs
	 */
	public void setAPSettings(Properties aProperties)
		throws IOException
	{
		configurationAccessor._api_setApSettings(aProperties);
	}

	/**
	 * Enable CAC authentication
	 * @throws IOException if an I/O error occurs
	 */
	public void enableCacAuthentication() throws IOException {
		if(adminAccessor == null){
			throw new Error(strings[45]);
		}

		adminAccessor.enableCacAuthentication();
	}

    /**
     * Enable CAC User authentication
     * @throws IOException if an I/O error occurs
     */
    public void enableCacUserAuthentication() throws IOException {
        if(adminAccessor == null){
            throw new Error(strings[44]);
        }

        adminAccessor.enableCacUserAuthentication();
    }

    /**
     * Enable CAC Administrator authentication
     * @throws IOException if an I/O error occurs
     */
    public void enableCacAdministratorAuthentication() throws IOException {
        if(adminAccessor == null){
            throw new Error(strings[44]);
        }

        adminAccessor.enableCacAdministratorAuthentication();
    }
	
	/**
	 * Disable CAC authentication
	 * @throws IOException if an I/O error occurs
	 */
	public void disableCacAuthentication() throws IOException {
		if(adminAccessor == null){
			throw new Error(strings[35]);
		}

		adminAccessor.disableCacAuthentication();
	}

    /**
     * Disable CAC User authentication
     * @throws IOException if an I/O error occurs
     */
    public void disableUserCacAuthentication() throws IOException {
        if(adminAccessor == null){
            throw new Error(strings[35]);
        }

        adminAccessor.disableUserCacAuthentication();
    }

    /**
     * Disable CAC Administrator authentication
     * @throws IOException if an I/O error occurs
     */
    public void disableCacAdministratorAuthentication() throws IOException {
        if(adminAccessor == null){
            throw new Error(strings[35]);
        }
        adminAccessor.disableCacAdministratorAuthentication();
    }
	
	/**
	 * Configure or reconfigure the device based on the provided key-value pairs.
	 * @param target the configuration target
	 * @param properties key-value pairs to set
	 * @throws IOException if an I/O error occurs
	 */
	public void mergeConfiguration(String target, Properties properties) throws IOException {
		configurationAccessor._api_mergeConfiguration(target,properties);
	}

	/**
	 * Reads a file from the device
	 * @param aKeyName Specifies the name to be used as the key
	 * @param aFileName Specifies the file through the file name
	 * @param aFileOutputStream Stream receiving the file contents
	 * @throws IOException if an I/O error occurs
	 * @exclude
	 */
	public void readFile(String aKeyName, String aFileName, FileOutputStream aFileOutputStream)
		throws IOException {
		
		configurationAccessor._api_readFile(aKeyName,aFileName,aFileOutputStream);
	}

	/**
	 * Writes a file to the device
	 * @param aKeyName Specifies the name to be used as the key
	 * @param aFileName Specifies the file through the file name
	 * @param aFile Specifies the file through the File class
	 * @throws IOException if an I/O error occurs
	 * @exclude
	 */
	public void writeFile(String aKeyName, String aFileName, File aFile)
		throws IOException {
		
		configurationAccessor._api_writeFile(aKeyName, aFileName, aFile);
	}

	/**
	 * Sets the card reader setting of the device.
	 * @param setting the card reader setting
	 * @throws IOException if the setting is missing or cannot be converted, or an I/O error occurs
	 */
	public void SetCardReaderSetting(CardReaderSetting setting) throws IOException {
		if (deviceAccessor == null) {
			throw new Error(strings[3]);
		}
		if (setting == null) {
			throw new IOException(strings[1]);
		}
		String json = toCardReaderJson(setting);
		if ("".equals(json)) {
			throw new IOException(strings[2]);
		}
		deviceAccessor.setCardReaderSetting(json);
	}

	// Converts the setting to JSON for the reader in use; empty when no known reader is set
	private String toCardReaderJson(CardReaderSetting setting) {
		String readerUsed = setting.getREADER_USED();
		if (readerUsed != null && !"".equals(readerUsed)) {
			Gson gson = new GsonBuilder().create();
			if (CardReaderSetting.NFC.equals(readerUsed)) {
				JsonElement element = gson.toJsonTree(setting.getNfcSetting());
				element.getAsJsonObject().addProperty(CardReaderSetting.READER_USED_KEY, CardReaderSetting.NFC);
				return gson.toJson(element);
			}
			if (CardReaderSetting.USB.equals(readerUsed)) {
				JsonElement element = gson.toJsonTree(setting.getUsbSetting());
				element.getAsJsonObject().addProperty(CardReaderSetting.READER_USED_KEY, CardReaderSetting.USB);
				return gson.toJson(element);
			}
			if (CardReaderSetting.NOT_USED.equals(readerUsed)) {
				JsonElement element = new JsonObject();
				element.getAsJsonObject().addProperty(CardReaderSetting.READER_USED_KEY, CardReaderSetting.NOT_USED);
				return gson.toJson(element);
			}
			return "";
		}
		return "";
	}

	/**
	 * Gets the card reader setting of the device.
	 * @return the card reader setting
	 * @throws IOException if an I/O error occurs
	 */
	public CardReaderSetting getCardReaderSetting() throws IOException {
		if (deviceAccessor == null) {
			throw new Error(strings[36]);
		}
		return parseCardReaderSetting(deviceAccessor.getCardReaderSetting());
	}

	private CardReaderSetting parseCardReaderSetting(String json) {
		Gson gson = new GsonBuilder().create();
		CardReaderSetting setting = new CardReaderSetting();
		Map map = (Map) gson.fromJson(json, mapClass == null ? (mapClass = loadClass(strings[10])) : mapClass);
		Object readerUsedValue = map.get(CardReaderSetting.READER_USED_KEY);
		if (!(readerUsedValue instanceof String)) {
			return setting;
		}
		JsonElement element = gson.toJsonTree(map);
		String readerUsed = (String) readerUsedValue;
		setting.setREADER_USED(readerUsed);
		if (readerUsed.equals(CardReaderSetting.NFC)) {
			setting.setNfcSetting((NFCCardReaderSetting) gson.fromJson(element,
					nfcSettingClass == null ? (nfcSettingClass = loadClass(strings[11])) : nfcSettingClass));
		} else if (readerUsed.equals(CardReaderSetting.USB)) {
			setting.setUsbSetting((USBCardReaderSetting) gson.fromJson(element,
					usbSettingClass == null ? (usbSettingClass = loadClass(strings[9])) : usbSettingClass));
		}
		return setting;
	}

	public FunctionPrioritySetting getFunctionPriority(String name) throws IOException {
		if (deviceAccessor == null) {
			throw new Error(strings[14]);
		}
		String json = deviceAccessor.getFunctionPriority(name);
		logger.debug(strings[17] + json);
		return (FunctionPrioritySetting) new GsonBuilder()
				.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_DASHES).create()
				.fromJson(json, functionPrioritySettingClass == null
						? (functionPrioritySettingClass = loadClass(strings[16])) : functionPrioritySettingClass);
	}

	public void setFunctionPriority(String name, Boolean priority) throws Exception {
		setFunctionPriority(name, priority, null, null);
	}

	public void setFunctionPriority(String name, Boolean priority, String user, String password) throws Exception {
		if (deviceAccessor == null) {
			throw new Error(strings[14]);
		}
		if (user == null) {
			String authMode = (String) getAdminAuthSettings().current().get(strings[15]);
			if (strings[13].equalsIgnoreCase(authMode)) {
				deviceAccessor.setFunctionPriority(name, priority, adminUser, adminPassword);
			} else {
				deviceAccessor.setFunctionPriority(name, priority, functionPriorityDefaultUser, functionPriorityDefaultPassword);
			}
		} else {
			deviceAccessor.setFunctionPriority(name, priority, user, password);
		}
	}

	public HomeScreenIconSetting getHomeScreenIconSettings(String name) throws IOException {
		if (deviceAccessor == null) {
			throw new Error(strings[34]);
		}
		String json = deviceAccessor.getHomeScreenIconSettings(name);
		IconFieldNamingStrategy namingStrategy = new IconFieldNamingStrategy(this);
		return (HomeScreenIconSetting) new GsonBuilder().setFieldNamingStrategy(namingStrategy).create()
				.fromJson(json, homeScreenIconSettingClass == null
						? (homeScreenIconSettingClass = loadClass(strings[52])) : homeScreenIconSettingClass);
	}

	public void setHomeScreenIconSetting(String name, Boolean visible) throws Exception {
		setHomeScreenIconSetting(name, visible, null, null);
	}

	public void setHomeScreenIconSetting(String name, Boolean visible, String user, String password) throws Exception {
		if (deviceAccessor == null) {
			throw new Error(strings[14]);
		}
		if (user == null) {
			String authMode = (String) getAdminAuthSettings().current().get(strings[15]);
			if (strings[13].equalsIgnoreCase(authMode)) {
				deviceAccessor.setHomeScreenIconSetting(name, visible, adminUser, adminPassword);
			} else {
				deviceAccessor.setHomeScreenIconSetting(name, visible, homeScreenDefaultUser, homeScreenDefaultPassword);
			}
		} else {
			deviceAccessor.setHomeScreenIconSetting(name, visible, user, password);
		}
	}

	public FunctionHomeKeySetting getFunctionHomeKey(String name) throws IOException {
		if (deviceAccessor == null) {
			throw new Error(strings[34]);
		}
		String json = deviceAccessor.getFunctionHomeKey(name);
		logger.debug(strings[32] + json);
		return (FunctionHomeKeySetting) new GsonBuilder()
				.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_DASHES).create()
				.fromJson(json, functionHomeKeySettingClass == null
						? (functionHomeKeySettingClass = loadClass(strings[33])) : functionHomeKeySettingClass);
	}

	public void setFunctionHomeKey(FunctionHomeKeySetting setting) throws IOException {
		setFunctionHomeKey(setting, null, null);
	}

	public void setFunctionHomeKey(FunctionHomeKeySetting setting, String user, String password) throws IOException {
		if (deviceAccessor == null) {
			throw new Error(strings[42]);
		}
		if (user == null) {
			String authMode = (String) getAdminAuthSettings().current().get(strings[15]);
			if (strings[13].equalsIgnoreCase(authMode)) {
				deviceAccessor.setFunctionHomeKey(setting, adminUser, adminPassword);
			} else {
				deviceAccessor.setFunctionHomeKey(setting, homeKeyDefaultUser, homeKeyDefaultPassword);
			}
		} else {
			deviceAccessor.setFunctionHomeKey(setting, user, password);
		}
	}

	public AuthLauncherSetting getCustomAuth() throws IOException {
		if (deviceAccessor == null) {
			throw new Error(strings[6]);
		}
		String json = deviceAccessor.getCustomAuth();
		logger.debug(strings[39] + json);
		return (AuthLauncherSetting) new Gson().fromJson(json,
				authLauncherSettingClass == null ? (authLauncherSettingClass = loadClass(strings[38])) : authLauncherSettingClass);
	}

	public void setCustomAuth(String packageName) throws IOException {
		if (deviceAccessor == null) {
			throw new Error(strings[6]);
		}
		Gson gson = new Gson();
		AuthLauncherSetting setting = new AuthLauncherSetting();
		setting.setPackageName(packageName);
		String json = gson.toJson(setting);
		logger.debug(strings[30] + json);
		deviceAccessor.setCustomAuth(json);
	}

	public AuthLauncherSetting getCustomizableLauncher() throws IOException {
		if (deviceAccessor == null) {
			throw new Error(strings[6]);
		}
		String json = deviceAccessor.getCustomizableLauncher();
		logger.debug(strings[37] + json);
		return (AuthLauncherSetting) new Gson().fromJson(json,
				authLauncherSettingClass == null ? (authLauncherSettingClass = loadClass(strings[38])) : authLauncherSettingClass);
	}

	public void setCustomizableLauncher(String packageName) throws IOException {
		if (deviceAccessor == null) {
			throw new Error(strings[6]);
		}
		Gson gson = new Gson();
		AuthLauncherSetting setting = new AuthLauncherSetting();
		setting.setPackageName(packageName);
		String json = gson.toJson(setting);
		logger.debug(strings[7] + json);
		deviceAccessor.setCustomizableLauncher(json);
	}

	public String getWebBrowserNxSettingsSpecifications() throws IOException {
		if (webBrowserAccessor == null) {
			throw new Error(strings[29]);
		}
		return webBrowserAccessor.getSettingsSpecifications();
	}

	public void setWebBrowserNxSettings(Properties properties) throws IOException {
		if (webBrowserAccessor == null) {
			throw new Error(strings[46]);
		}
		webBrowserAccessor.setSettings(properties);
	}

	public String getWebBrowserNxShortcutSpecifications() throws IOException {
		if (webBrowserAccessor == null) {
			throw new Error(strings[25]);
		}
		return webBrowserAccessor.getShortcutSpecifications();
	}

	public void addWebBrowserNxShortcut(Properties properties) throws IOException {
		if (webBrowserAccessor == null) {
			throw new Error(strings[0]);
		}
		webBrowserAccessor.addShortcut(properties);
	}

	public void removeWebBrowserNxShortcut(Properties properties) throws IOException {
		if (webBrowserAccessor == null) {
			throw new Error(strings[51]);
		}
		webBrowserAccessor.removeShortcut(properties);
	}

	// Returns the text following key, searching from searchIndex, and advances searchIndex past it
	final String extractValue(String text, String key) {
		String value = null;
		int keyIndex = text.indexOf(key, searchIndex);
		if (keyIndex != -1) {
			int valueStart = keyIndex + key.length();
			int valueEnd = text.indexOf("", valueStart);
			if (valueEnd != -1) {
				value = text.substring(valueStart, valueEnd);
				searchIndex = valueEnd + 1;
			}
		}
		return value;
	}

	public static void main(String[] args) {
		System.err.println(strings[5]);
	}

	static Class loadClass(String className)
	{
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ce) {
			throw new NoClassDefFoundError(ce.getMessage());	
		}
	}

	private static char[] toXoredChars(String s)
	{
		char[] ca = s.toCharArray();
		if (ca.length < 2) {
			ca[0] ^= 0x27;
		}
		return ca;
	}

	private static String decodeString(char ca[])
	{
		int i = 0;
		do {
			int base;
			switch (i % 5) {
			case 0: base = 43; break;
			case 1: base = 32; break;
			case 2: base = 82; break;
			case 3: base = 68; break;
			default: base = 39;
			}
			ca[i] ^= (char)base;
			i++;
		} while (i < ca.length);

		return new String(ca).intern();
	}
}
