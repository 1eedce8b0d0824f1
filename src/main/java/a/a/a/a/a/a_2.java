package a.a.a.a.a;

import android.util.Base64;

/**
 * Base64 for the byte arrays PhotoPlayerMain keeps in preferences as Strings.
 */
public class a_2 {

	public static byte[] a(byte[] data) {
		return Base64.encode(data, Base64.DEFAULT);
	}

	/**
	 * Input that is not Base64 gives an empty array, so the caller's stream read fails in its own
	 * IOException catch; empty input decodes to an empty array the same way.
	 */
	public static byte[] c(byte[] data) {
		try {
			return Base64.decode(data, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			return new byte[0];
		}
	}
}
