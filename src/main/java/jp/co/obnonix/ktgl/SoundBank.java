/*
 * Holds a byte array given to createInstance and returns it from getData; deleteInstance only
 * returns true.
 */
package jp.co.obnonix.ktgl;

public class SoundBank {

	private SoundBank(byte[] data) {
		this.data = data;
	}

	public static SoundBank createInstance(byte[] data) {
		return new SoundBank(data);
	}

	public static boolean deleteInstance(SoundBank sb_) {
		return true;
	}

	public byte[] getData() {
		return data;
	}

	public static void dummy() {
	}

	private byte[] data;

}
