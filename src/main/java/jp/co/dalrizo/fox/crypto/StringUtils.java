/*
 * Null-tolerant string helpers: null and zero-length strings count as empty, and isUuid accepts
 * only text that UUID parsing turns back into the identical string.
 */
package jp.co.dalrizo.fox.crypto;

import java.util.UUID;

public final class StringUtils {

	public static String toStringOrEmpty(final Integer val) {
		return val != null ? val.toString() : "";
	}
	
	public static String defaultIfEmpty(String str, String defStr) {
		return !isEmpty(str) ? str : defStr;
	}

	public static boolean isEmpty(final String str) {
		return (str == null || str.length() == 0);
	}

	public static boolean isUuid(final String str) {
		if (isEmpty(str)) {
			return false;
		} else {
			boolean result = false;
			UUID uuid = null;
			try {
				uuid = UUID.fromString(str);
				if (uuid == null) {
					return false;
				}
				// Only the canonical form passes, so uppercase hex returns false.
				result = str.equals(uuid.toString());
			} catch (Exception e) {
				result = false;
			}
			return result;
		}
	}
}
