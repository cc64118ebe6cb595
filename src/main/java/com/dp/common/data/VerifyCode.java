/*
 * Packs bytes into 16-bit words, folds them into an inverted end-around-carry sum, and splits that
 * sum into a two-byte key. encode XORs the input with the key and the position, then rotates each
 * byte left by the shared static mode.
 */
package com.dp.common.data;

/**
 * 连接验证码：字节转16位字、校验和、由校验和得到的密钥，以及按 mode 的编码
 */
public final class VerifyCode {
	public static int mode = 0;

	public static void reset() {
		mode = 0;
	}

	public static short[] toShorts(byte[] data) {
		short[] words = new short[(data.length + 1) / 2];
		for (int i = 0; i < data.length; i++) {
			// Even indexes fill the high byte, and odd-length input leaves the last low byte zero:
			// 01 02 03 gives 0x0102, 0x0300.
			words[i / 2] |= (data[i] & 0xFF) << (i % 2 == 0 ? 8 : 0);
		}
		return words;
	}

	public static short checksum(short[] words, int count) {
		int sum = 0;
		for (int i = 0; i < count; i++) {
			sum += words[i] & 0xFFFF;
			sum = (sum & 0xFFFF) + (sum >>> 16);
		}
		return (short) ~sum;
	}

	public static byte[] toKey(short checksum) {
		return new byte[]{(byte) (checksum >> 8), (byte) checksum};
	}

	public static void encode(byte[] out, byte[] in, byte[] key) {
		for (int i = 0; i < out.length; i++) {
			int b = (in[i % in.length] ^ key[i % key.length] ^ i) & 0xFF;
			out[i] = (byte) ((b << mode) | (b >>> (8 - mode)));
		}
	}
}
