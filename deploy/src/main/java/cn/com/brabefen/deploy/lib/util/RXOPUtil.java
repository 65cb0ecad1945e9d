/*
 * Helpers for working with RXOP devices. They cache ACL strings read from the first line of an ACL
 * file, install a default SSLContext whose trust manager defers to the JDK's default trust store,
 * and load application packages through AppZipFile. They also read and write service program (SP)
 * values through an SPManager. setSP builds on getSP: it reads the current values of the requested
 * programs, overwrites them, and writes them back. Failures surface as DeployException with
 * numeric codes: 30001/30002 for loading, 50004 for the ACL file, 50006 for reading SP values and
 * 50007 for writing them.
 */
package cn.com.brabefen.deploy.lib.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import ricoh.rxop.rxinst.AppZipFile;
import ricoh.rxop.rxinst.AppZipFileException;
import ricoh.rxop.rxsp.ByteArray;
import ricoh.rxop.rxsp.SPManager;
import ricoh.rxop.rxsp.SPValue;
import ricoh.rxop.rxsp.ServiceProgram;

public class RXOPUtil {
    private static Log logger = LogFactory.getLog(RXOPUtil.class);

    /**
     * An empty string means not loaded yet; the getters fill it on the first call and reuse it
     * afterwards.
     */
    private static String rxsp_auth_acl = "";
    private static String rxsp_counter_acl = "";

    public static String getRxspAuthAcl() throws DeployException {
        // If getACLContent throws, the field stays empty, so the next call retries. A file whose
        // first line is empty is re-read on every call.
        if (rxsp_auth_acl == null || rxsp_auth_acl.isEmpty()) {
            rxsp_auth_acl = getACLContent(DPConstant.RXSP_ACL_FILE_PATH);
        }
        return rxsp_auth_acl;
    }

    public static String getRxspCounterAcl() throws DeployException {
        // Reads the same file as getRxspAuthAcl but caches the result in its own field.
        if (rxsp_counter_acl == null || rxsp_counter_acl.isEmpty()) {
            rxsp_counter_acl = getACLContent(DPConstant.RXSP_ACL_FILE_PATH);
        }
        return rxsp_counter_acl;
    }

    /**
     * Replaces the JVM-wide default SSLContext, so it affects every later user of
     * SSLContext.getDefault(). On failure it returns false and the previous default stays in
     * place.
     */
    public static boolean loadTrustStore() {
        boolean result = false;
        try {
            // Building the trust manager can throw NoSuchAlgorithmException or KeyStoreException,
            // which are caught below.
            TrustManager[] trustManagers = { new ClientX509TrustManager() };
            SSLContext sslContext = SSLContext.getInstance("SSL");
            // A null key manager array means no client certificate is presented; a null
            // SecureRandom means the default source is used.
            sslContext.init(null, trustManagers, null);
            SSLContext.setDefault(sslContext);
            result = true;
        } catch (NoSuchAlgorithmException e) {
            logger.error("loadTrustStore failed1. " + e.getMessage());
        } catch (KeyManagementException e) {
            logger.error("loadTrustStore failed2. " + e.getMessage());
        } catch (KeyStoreException e) {
            logger.error("loadTrustStore failed3. " + e.getMessage());
        }
        return result;
    }

    /**
     * Returns only the first application in the package and ignores any others. It throws 30001
     * for an empty name or a load error, and 30002 when the package holds no applications.
     */
    public static AppZipFile loadApp(String packageName) throws DeployException {
        if (packageName == null || packageName.isEmpty()) {
            throw new DeployException(30001, "Application " + packageName + " not found");
        }
        AppZipFile targetApp = null;
        File file = new File(packageName);
        AppZipFile[] azf = null;
        try {
            azf = AppZipFile.Load(file);
            if (azf.length < 1) {
                throw new DeployException(30002, "Application " + packageName + " not found");
            } else {
                targetApp = azf[0];
            }
        } catch (AppZipFileException e) {
            logger.error("loadApp[" + packageName + "]" + e.toString());
            throw new DeployException(30001, e.getMessage());
        } catch (DeployException e) {
            throw e;
        } catch (Exception e) {
            logger.error("loadApp[" + packageName + "]" + e.toString());
            throw new DeployException(30001, e.getMessage());
        }
        logger.debug(packageName + " loadApp finished.");

        return targetApp;
    }

    /**
     * Same checks as loadApp, but returns the whole array, which is non-empty whenever the method
     * returns.
     */
    public static AppZipFile[] loadApps(String packageName) throws DeployException {
        if (packageName == null || packageName.isEmpty()) {
            throw new DeployException(30001, "Application " + packageName + " not found");
        }
        File file = new File(packageName);
        AppZipFile[] azfs = null;
        try {
            azfs = AppZipFile.Load(file);
            if (azfs.length < 1) {
                throw new DeployException(30002, "Application " + packageName + " not found");
            }
        } catch (AppZipFileException e) {
            logger.error("loadApps[" + packageName + "]" + e.toString());
            throw new DeployException(30001, e.getMessage());
        } catch (DeployException e) {
            throw e;
        } catch (Exception e) {
            logger.error("loadApps[" + packageName + "]" + e.toString());
            throw new DeployException(30001, e.getMessage());
        }
        logger.debug(packageName + " loadApp finished.");

        return azfs;
    }

    /**
     * With a null spManager or acl, no request is made and an empty list comes back. An
     * IOException becomes DeployException 50006.
     */
    public static List<SPValue> getSP(SPManager spManager, String acl, List<ServiceProgram> spList) throws DeployException {
        List<SPValue> values = new ArrayList<>();
        if (spManager != null && acl != null) {
            try {
                values = spManager.getSPData(acl, spList);
            } catch (IOException e) {
                logger.error("[" + spManager.getIP() + "] getSP failed. " + e.getMessage());
                throw new DeployException(50006, "Obtain SP Fail.");
            }
        }
        return values;
    }

    public static boolean setSP(SPManager spManager, String acl, HashMap<ServiceProgram, String> valueMap) throws DeployException {
        boolean result = true;
        Set<ServiceProgram> keySet = valueMap.keySet();
        ArrayList<ServiceProgram> keyList = new ArrayList<>(keySet);
        // The current values are fetched first, so each SPValue already carries its program's type
        // before the new text is applied to it.
        List<SPValue> currentSPValues = getSP(spManager, acl, keyList);
        Hashtable<ServiceProgram, ByteArray> spTable = new Hashtable<>();
        for (SPValue spValue : currentSPValues) { // 设置SP新值
            spValue.setValue(valueMap.get(spValue.getServiceProgram()));
            spTable.put(spValue.getServiceProgram(), spValue.getByteArray());
        }

        try {
            List<SPValue> returnValues = spManager.setSPData(acl, spTable);
            // Every returned program is logged before the outcome is decided, so a single failure
            // does not hide the others.
            for (SPValue spValue : returnValues) {
                String name = spValue.getServiceProgram().getName();
                if (!spValue.isSuccess()) {
                    result = false;
                    logger.error("[" + spManager.getIP() + "] Set SP: <" + name + "> failed.");
                } else {
                    logger.info("[" + spManager.getIP() + "] Set SP: <" + name + "> SUCCESS.");
                }
            }
        } catch (IOException e) {
            logger.error("[" + spManager.getIP() + "] setSP failed. " + e.getMessage());
            throw new DeployException(50007, "Set SP Fail:" + e.getMessage());
        }
        // So this method never returns false: it either returns true or throws 50007.
        if (!result) throw new DeployException(50007, "Set SP Fail: one or more failed.");
        return result;
    }

    /**
     * A null or empty name returns "" without throwing. A missing or zero-length file throws
     * 50004.
     */
    private static String getACLContent(String fileName) throws DeployException {
        if (fileName == null || "".equals(fileName)) {
            logger.error("getACLContent: No ACL file specified.");
            return "";
        }
        File file = new File(fileName);
        if (!file.exists() || file.length() <= 0) {
            logger.error("getACLContent: ACL file not found: " + file.getAbsolutePath());
            throw new DeployException(50004, "Not Found ACL File:" + fileName);
        }

        return extractACL(file);
    }

    /**
     * Only the first line is used, without its line terminator; the rest of the file is ignored.
     */
    private static String extractACL(File aclFile) throws DeployException {
        BufferedReader br = null;
        String extractedAcl = "";
        try {
            br = new BufferedReader(new FileReader(aclFile));
            extractedAcl = br.readLine(); // 从文件读取到的ACL
        } catch (IOException e) {
            logger.error("ACL file read error. " + e.getMessage());
            throw new DeployException(50004, "Read ACL File Fail!");
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
        }
        return extractedAcl;
    }

    /**
     * Checks certificates against the JDK's default trust store.
     */
    private static class ClientX509TrustManager implements X509TrustManager, TrustManager {
        /**
         * The first trust manager from the default factory, cast to X509TrustManager; every check
         * below is passed to it.
         */
        private final X509TrustManager platform;

        public ClientX509TrustManager() throws NoSuchAlgorithmException, KeyStoreException {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the JDK's default trust store (cacerts, or the
            // store named by javax.net.ssl.trustStore).
            factory.init((KeyStore) null);
            platform = (X509TrustManager) factory.getTrustManagers()[0];
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            platform.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // A chain the platform does not trust throws CertificateException, which fails the TLS
            // handshake.
            platform.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return platform.getAcceptedIssuers();
        }

    }

}
