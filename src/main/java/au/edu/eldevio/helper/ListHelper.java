package au.edu.eldevio.helper;

import java.util.Collections;
import java.util.List;

public class ListHelper {
	/**
	 * Sorts a list of strings naturally, e.g. 4.txt < pg1.txt
	 * @param list - the list of strings to sort.
	 */
	public static void sortAlphaNumeric(List<String> list) {
		// Sorts in place, so the list must be modifiable and hold no nulls.
		Collections.sort(list, new AphaNumericComparator());
	}
}
