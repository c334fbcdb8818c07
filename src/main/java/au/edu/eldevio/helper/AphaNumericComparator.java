package au.edu.eldevio.helper;

import java.util.Comparator;

/**
 * Sorts strings by sub-strings naturally as a human would e.g. 100>99
 */
public class AphaNumericComparator implements Comparator<String> {
	/**
	 * Splits both strings into alternating digit and non-digit runs and compares run by run, e.g.
	 * "a100" vs "a99": "a" ties, then "100" has three digits to two, so "a100" sorts after.
	 */
	public int compare(String s1, String s2) {
		int index1 = 0;
		int index2 = 0;
		int s1length = s1.length();
		int s2length = s2.length();

		// When one string runs out on a tie, the shorter sorts first, e.g. "file" before "file2".
		while (index1 < s1length && index2 < s2length) {
			// gathering of numeric or non-numeric sequences
			String bit1 = getBit(s1, s1length, index1);
			index1 += bit1.length();
			String bit2 = getBit(s2, s2length, index2);
			index2 += bit2.length();

			int result = 0;
			// getBit always returns at least one character, so charAt(0) is in range.
			char c1 = bit1.charAt(0);
			char c2 = bit2.charAt(0);
			if (c1 <= '9' && c2 <= '9' && c1 >= '0' && c2 >= '0') {
				// Leading zeros count toward length, so "007" sorts after "8".
				int bit1Length = bit1.length();
				// the longer digit sequence is the larger number
				result = bit1Length - bit2.length();
				// if length is the same, compare digit by digit
				if (result == 0) {
					for (int i = 0; i < bit1Length; i++) {
						result = bit1.charAt(i) - bit2.charAt(i);
						if (result != 0) {
							return result;
						}
					}
				}
			} else {
				// if bit1 and bit2 are not both numbers, we do a "normal", string
				// compare
				result = bit1.compareToIgnoreCase(bit2);
			}

			if (result != 0) {
				return result;
			}
		}
		// common chain, but not the same length, then use length;
		return s1length - s2length;
	}

	/** string and the beginning char are expected */
	private final String getBit(String s, int length, int index) {
		// Requires index < length; returns the longest run of digits, or of non-digits, starting
		// at index.
		StringBuilder bit = new StringBuilder();
		char c = s.charAt(index);
		bit.append(c);
		index++;
		if (c >= '0' && c <= '9') {
			for (; index < length; index++) {
				c = s.charAt(index);
				if (c > '9' || c < '0') {
					break;
				}
				bit.append(c);
			}
		} else {
			for (; index < length; index++) {
				c = s.charAt(index);
				if (c >= '0' && c <= '9') {
					break;
				}
				bit.append(c);
			}
		}
		return bit.toString();
	}
}
