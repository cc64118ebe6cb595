/*
 * Copies and joins byte arrays; concat first sums the parts' lengths to size the result, then
 * copies each part in order.
 */
package com.dp.common.data;

public final class ByteUtil {

	public static void copy(byte[] src, int srcPos, byte[] dst, int dstPos, int length) {
		System.arraycopy(src, srcPos, dst, dstPos, length);
	}

	public static byte[] concat(byte[][] parts) {
		int length = 0;
		for (byte[] part : parts) {
			length += part.length;
		}
		byte[] result = new byte[length];
		int pos = 0;
		for (byte[] part : parts) {
			copy(part, 0, result, pos, part.length);
			pos += part.length;
		}
		return result;
	}
}
