/*
 * Tests whether any bit of a mask is set in a flag value stored as a decimal string.
 */
package com.sec.engine.http.flags;

public final class FlagChecker {
	
	public static boolean isFlagSet(Object flagField, int flag) {
		if (flagField instanceof String) {
			try {
				int flagInt = Integer.parseInt((String) flagField);
				// For example, "12" with flag 4 gives 12 & 4 = 4, so the method returns true.
				if ((flagInt & flag) != 0) {
					return true;
				}
			} catch (NumberFormatException nfe) {
				// NO-OP
			}
		}
		// Non-string input, null and unparsable text all count as unset.
		return false;
	}

}
