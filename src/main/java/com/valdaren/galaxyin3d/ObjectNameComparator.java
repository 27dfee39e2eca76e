package com.valdaren.galaxyin3d;

import java.util.Comparator;

/**
 * Orders object names ignoring case, comparing runs of digits as numbers,
 * so that M2 comes before M13 and M13 before M110.
 */
public class ObjectNameComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		String s1 = o1.toString().toLowerCase();
		String s2 = o2.toString().toLowerCase();
		int i1 = 0, i2 = 0;
		int len1 = s1.length(), len2 = s2.length();

		while (i1 < len1 && i2 < len2) {
			char c1 = s1.charAt(i1);
			char c2 = s2.charAt(i2);
			if (Character.isDigit(c1) && Character.isDigit(c2)) {
				int end1 = digitsEnd(s1, i1);
				int end2 = digitsEnd(s2, i2);
				long n1 = Long.parseLong(s1.substring(i1, end1));
				long n2 = Long.parseLong(s2.substring(i2, end2));
				if (n1 != n2)
					return n1 < n2 ? -1 : 1;
				i1 = end1;
				i2 = end2;
			}
			else if (c1 != c2) {
				return c1 - c2;
			}
			else {
				i1++;
				i2++;
			}
		}
		return (len1 - i1) - (len2 - i2);
	}

	private static int digitsEnd(String s, int start) {
		int end = start;
		while (end < s.length() && Character.isDigit(s.charAt(end)))
			end++;
		return end;
	}
}
