/*
 * Shared constants: relative directory and file paths, JSON key names, servlet product ids and
 * names, and a pool size. The RXSP paths are built by appending to RESOURCE_DIR, so its trailing
 * slash is what keeps them valid paths. CONF_DIR and LOG_DIR have no trailing slash, so a
 * separator must be added before a file name is appended.
 */
package cn.com.brabefen.deploy.lib.util;

public final class DPConstant {
    public static final String RXOP_PASSWORD = "RXOP_PASSWORD_PLACEHOLDER";
    //directories for resources, config, log
    public static final String RESOURCE_DIR = "resource/";
    public static final String CONF_DIR = "config";
    public static final String LOG_DIR = "log";
    public static final String CERT_FILE = "conf.acl";

    public static final String JSON_KEY_APPS = "app";
    public static final String JSON_KEY_APP_ID = "productid";
    public static final String JSON_KEY_APP_NAME = "name";
    public static final String JSON_KEY_MFPS = "mfp";
    public static final String JSON_KEY_MFP_CODE = "code";
    /**
     * Same text as JSON_KEY_APP_NAME, so the two keys cannot be told apart by text alone.
     */
    public static final String JSON_KEY_MFP_NAME = "name";
    
    //RXSP
    public static final String RXSP_FILE_DIR = RESOURCE_DIR + "rxop/";
    /**
     * Resolves to "resource/rxop/acl.dist", relative to the process working directory when opened
     * as a File.
     */
    public static final String RXSP_ACL_FILE_PATH = RXSP_FILE_DIR + "acl.dist";
    public static final String RXSP_ACL_FILE_PATH2 = RXSP_FILE_DIR + "acl2.dist";
    
    //servlet product ids and names
    public static final String RXCONF_SERVLET_PRODUCTID = "33817035";
    public static final String RXCONF_SERVLET_NAME = "rxconfServlet";

    public static final String RXSPSERVLET_PRODUCTID = "33817044";
    public static final String RXSPSERVLET_SOP_PRODUCTID = "1711276222";
    public static final String RXSPSERVLET_NAME = "rxspServlet";
    
    public static final String RES_IMG_DIR = RESOURCE_DIR + "image/";
    
    public static final int POOL_CORE_SIZE = 3;
}
