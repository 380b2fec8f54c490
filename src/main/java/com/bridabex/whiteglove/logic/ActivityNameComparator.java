/*
 * Orders activities by name in natural order, so numbers inside names compare by value rather than
 * character by character. nextToken cuts a name into alternating runs of digits and non-digits,
 * and compare walks both names one token at a time.
 */
package com.bridabex.whiteglove.logic;

import java.util.Comparator;

public class ActivityNameComparator implements Comparator {
	private final String nextToken(String str, int len, int index) {
	    StringBuilder sb = new StringBuilder(); 
	    char c = str.charAt(index);
	    sb.append(c);
	    index++;
	    if (isDigit(c)) {
	        while(index < len) {
	            c = str.charAt(index);
	            if (!isDigit(c))
	                break;
	            sb.append(c);
	            ++index;
	        }
	    } else {
	         while(index < len) {
	            c = str.charAt(index);
	            if (isDigit(c))
	                break;
	            sb.append(c);
	            ++index;
	        }
	    }
	    return sb.toString();
	}

	/**
	 * Example: "Store 9" vs "Store 10" gives equal "Store " tokens, then "9" vs "10" returns
	 * length 1 - 2 = -1, so 9 sorts first. Equal-length digit runs compare digit by digit, and if
	 * one name runs out first the length difference decides. Both names must be non-null.
	 */
	@Override
	public int compare(Object obj1, Object obj2) {
		String str1 = ((Activity2) obj1).name;
		String str2 = ((Activity2) obj2).name;

		int index1 = 0, index2 = 0;
		int len1 = str1.length(); 
		int len2 = str2.length();
		int difference = 0;

	    while (index1 < len1 && index2 < len2) {
	        String token1 = nextToken(str1, len1, index1);
	        index1 += token1.length();
	        String token2 = nextToken(str2, len2, index2);
	        index2 += token2.length();
	        
	        if (isDigit(token1.charAt(0)) && isDigit(token2.charAt(0))) {
	            int n1 = token1.length();
	            difference = n1 - token2.length();
	            if (difference != 0)
	                return difference; 
	            for (int i = 0; i < n1; i++) {
	                difference = token1.charAt(i) - token2.charAt(i);
	                if (difference != 0)
	                    return difference; // return number difference
	            }
	        } else {
	            difference = token1.compareTo(token2);
	            if (difference != 0)
	                return difference;
	        }
	    }

		return len1 - len2;
	}

	private final boolean isDigit(char c) {
	    // 48 to 57 are the ASCII codes of '0' to '9'.
	    return c >= 48 && c <= 57;
	}
}
