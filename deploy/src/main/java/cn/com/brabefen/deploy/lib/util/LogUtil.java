package cn.com.brabefen.deploy.lib.util;

import cn.com.brabefen.deploy.lib.model.DeployLog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * One text file per device under log/, named by its IP. The methods are synchronized because the
 * pool threads write at once; a failure is only logged.
 */
public class LogUtil {

	private static Log logger = LogFactory.getLog(LogUtil.class);

	private static File logFile(String ip) {
		return new File(DPConstant.LOG_DIR, ip);
	}

	/**
	 * Appends the log entry as one line.
	 */
	public static synchronized void write(DeployLog log, String ip) {
		File file = logFile(ip);
		try {
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), (log.toString() + System.lineSeparator()).getBytes(StandardCharsets.UTF_8),
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			logger.warn("Can not write log of " + ip + ": " + e.getMessage());
		}
	}

	public static synchronized void deleteFileLog(String ip) {
		logFile(ip).delete();
	}

	/**
	 * The whole file, or an empty string when there is none.
	 */
	public static synchronized String readLogFile(String ip) {
		File file = logFile(ip);
		if (!file.isFile()) {
			return "";
		}
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			logger.warn("Can not read log of " + ip + ": " + e.getMessage());
			return "";
		}
	}
}
