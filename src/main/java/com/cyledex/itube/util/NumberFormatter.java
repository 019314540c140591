package com.cyledex.itube.util;

import java.util.List;

public class NumberFormatter {

	/** Groups the digits by thousands: "1234567" gives "1,234,567". */
	public static String formatCount(String count) {
		StringBuilder grouped = new StringBuilder();
		for (int i = 0; i < count.length(); i++) {
			// A comma goes before a digit when it and the digits after it number a multiple of
			// three: in "1234", before i = 1.
			if (i > 0 && (count.length() - i) % 3 == 0) {
				grouped.append(',');
			}
			grouped.append(count.charAt(i));
		}
		return grouped.toString();
	}

	/** Comma-joins the ids, as the id parameter of a videos request takes them. */
	public static String join(List<String> ids) {
		// The ids are joined as they are; an empty list gives an empty string.
		return String.join(",", ids);
	}
}
