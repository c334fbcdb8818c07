package au.edu.eldevio.helper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats dates for display.
 */
public class DateFormatHelper {

	/**
	 * Formats a date and time, e.g. "5 Mar 2010 14:02:09". A new SimpleDateFormat is made on each
	 * call because it is not thread safe.
	 */
	public static String dateTimeToString(Date date) {
		return new SimpleDateFormat("d MMM yyyy HH:mm:ss").format(date);
	}
}
