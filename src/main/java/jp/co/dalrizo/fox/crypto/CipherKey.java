package jp.co.dalrizo.fox.crypto;

/**
 * The keys AesCipher may use, each with its index. This build holds none, so forIndex finds none.
 */
enum CipherKey {
	;

	private final int index;
	private final byte[] keyBytes;

	private CipherKey(int index, byte[] keyBytes) {
		this.index = index;
		this.keyBytes = keyBytes;
	}

	/**
	 * Scans the constants in declaration order and returns the first whose index matches. It
	 * returns null when none matches, so callers must check before using the key.
	 */
	static CipherKey forIndex(int index) {
		for (CipherKey key : values()) {
			if (key.index == index) {
				return key;
			}
		}
		return null;
	}

	/**
	 * Returns the array the constant holds, not a copy.
	 */
	byte[] getKeyBytes() {
		return keyBytes;
	}

	int getIndex() {
		return index;
	}
}
