package au.edu.eldevio.helper;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Provides methods for cleaning up strings.
 */
public class StringHelper {
	/**
	 * Patterns for the characters that get replaced when escaping HTML.
	 */
	private static Pattern replaceQuote = Pattern.compile("\"");
	private static Pattern replaceLessThan = Pattern.compile("<");
	private static Pattern replaceGreaterThan = Pattern.compile(">");
	private static Pattern replaceAmp = Pattern.compile("&");
	private static Pattern replaceDoubleCRLF = Pattern.compile("\r\n\r\n");

	/**
	 * Cached generator for random strings.
	 */
	private static Random random = new Random();

	/**
	 * Removes special characters from unsafe HTML e.g. changes <code>&</code> to <code>&amp;</code>.
	 * @param input - unescaped or unsafe HTML
	 * @return the string with all entities safely escaped.
	 */
	public static String escapeHtml(String input) {
		// Ampersands go first; otherwise the entities added below would be escaped again, e.g. "<"
		// would end as "&amp;lt;". Input must not be null.
		Matcher matcher = replaceAmp.matcher(input);
		input = matcher.replaceAll("&amp;");
		matcher = replaceQuote.matcher(input);
		input = matcher.replaceAll("&quot;");
		matcher = replaceLessThan.matcher(input);
		input = matcher.replaceAll("&lt;");
		matcher = replaceGreaterThan.matcher(input);
		input = matcher.replaceAll("&gt;");    	
		return input;
	}
	
	/**
	 * Stops a string from being too long.
	 * @param string
	 * @param length
	 * @return string which is under length long
	 */
	public static String maxLength(String string, int length) {
		if(string.length() <= length) return string;
		// The result is at most length characters, e.g. ("abcdefghij", 8) gives "abcde...". length
		// must be at least 3.
		string = string.substring(0,length-3).trim();
        return string+"...";
	}
	
	/**
	 * Replaces a double line breaks with <br /> tags.
	 * @param input
	 * @return The string with double line breaks replaced
	 */
	public static String replaceDoubleCRLFinHtml(String input) {
		// Only exact CRLF pairs match; "\n\n" is left as is, and four CRLFs give two tags.
		Matcher matcher = replaceDoubleCRLF.matcher(input);
		input = matcher.replaceAll("<br />");
		return input;
	}
	
	/**
	 * Converts a long to a string of the size a file.  For example:
	 * ```
	 * 1024 => "1Kb"
	 * 1048576 => "1Mb"
	 * 1073741824 => "1073741824 bytes"
	 * ```
	 * @param size
	 * @return The file size in Kb or Mb
	 */
	public static String fileSizeToString(long size) {
		// Integer division truncates, e.g. 1536 gives "1Kb"; 1073741824 and over falls through to
		// bytes.
		if(size >= 1048576 && size < 1073741824) return (size/1024/1024)+"Mb";
		if(size >= 1024 && size < 1048576) return (size/1024)+"Kb";
		return size+" bytes";
	}
	
	/**
	 * Tries to urlify a string.
	 * @param input
	 * @return the string with url characters removed
	 */
	public static String urlEscape(String input) {
		// "%" must be escaped first, or the "%" in later replacements would be escaped again.
		input = input.replace("%", "%25");
		input = input.replace(" ", "+");
		input = input.replace("=", "%3D");
		input = input.replace("#", "%23");
		input = input.replace("/", "%2F");
		input = input.replace("@", "%40");
		input = input.replace("&", "%26");
		input = input.replace("\"", "%22");
		input = input.replace("<", "%3C");
		input = input.replace(">", "%3E");
		input = input.replace("'", "%27");
		return input;
	}
	
	/**
	 * Tries to unescape a url to get back the string.
	 * @param input
	 * @return The string with url characters restored
	 */
	public static String urlUnescape(String input) {
		input = input.replace("+", " ");
		input = input.replace("%3D", "=");
		input = input.replace("%23", "#");
		input = input.replace("%2F", "/");
		input = input.replace("%40", "@");
		input = input.replace("%26", "&");
		input = input.replace("%22", "\"");
		input = input.replace("%3C", "<");
		input = input.replace("%3E", ">");
		input = input.replace("%27", "'");
		// "%25" is restored last, so "%253D" becomes "%3D" rather than "=". Only the characters
		// listed here round-trip.
		input = input.replace("%25", "%");
		return input;
	}
	
	/**
	 * Generates a string of <code>len</code> random alphanumeric characters.
	 * @param len
	 * @return a string of length len consisting of random alphanumeric characters
	 */
	public static String randomString(int len) {
		// A len of zero or less returns "".
		String str = "";
		for (int i = 0; i < len; i++) {
			// n is 0 to 31; 0 to 25 become letters, 26 to 31 become digits '1' to '6'.
			int n = random.nextInt() & 31; //modulo 32
			int c = 'a';
			// Upper case about half the time; a zero draw stays lower case.
			if(random.nextInt() > 0) c = 'A';
			if (n > 25) c = '0'+n-25;
			else c += n;
			// Rejected characters repeat the step via i--, so the result is always exactly len
			// characters; the digits that survive are 2 to 6.
			if(c != '0' && c != 'O' && c != 'l' && c != '1') //no 0/O (they look the same) or l/1 (same too again)
				str += (char)c;
			else i--;
		}
		return str;
	}
}
