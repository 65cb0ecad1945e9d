package ricoh.rxop.rxcommon;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The moment it is made, as a log file's date and a log line's time. */
public class LoggerDate {

	private final Date date = new Date();

	public String getDate() {
		return new SimpleDateFormat("yyyyMMdd").format(date);
	}

	public String getTime() {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(date);
	}
}
