/*
 * Builds receipt printer commands as byte arrays: text lines, barcodes, QR codes, raster pictures
 * and fixed-width column rows. Each public method joins small command fragments with
 * ByteUtil.concat. Pictures pass through BitmapUtil to be scaled, blended onto white and packed to
 * one bit per pixel. raster then wraps them with a density command and a GS v 0 header. Text,
 * barcodes and columns are encoded in GBK, QR data in UTF-8.
 */
package com.dp.common.command;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.dp.common.data.ByteUtil;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * 小票打印的 ESC/POS 命令
 */
public final class PosCommand {
	/**
	 * GBK gives a Chinese character two bytes and an ASCII character one, which fit uses as the
	 * count of printer columns.
	 */
	static final Charset GBK = Charset.forName("GBK");

	private static byte[] align(int align) {
		return new byte[]{0x1B, 0x61, (byte) align};
	}

	//打印浓度 GS ( K
	private static byte[] density(int density) {
		return new byte[]{0x1D, 0x28, 0x4B, 0x02, 0x00, 0x31, (byte) density};
	}

	public static byte[] text(String msg, int size, int align, int density) {
		// Order matters for the expected bytes: alignment, character size, density, the GBK text,
		// then line feed 0A.
		return ByteUtil.concat(new byte[][]{
				align(align), {0x1D, 0x21, (byte) size}, density(density), msg.getBytes(GBK), {0x0A}});
	}

	public static byte[] barcode(String code, int type, int scale, int height, int density, int align) {
		byte[] data = code.getBytes(GBK);
		// The length byte keeps only the low 8 bits of the GBK byte count.
		return ByteUtil.concat(new byte[][]{
				align(align), density(density), {0x1D, 0x68, (byte) height}, {0x1D, 0x77, (byte) scale},
				{0x1D, 0x6B, (byte) type, (byte) data.length}, data, {0x0A}});
	}

	public static byte[] qrCode(String code, int symbol, int leftMargin) {
		byte[] data = code.getBytes(StandardCharsets.UTF_8);
		// n counts the three bytes 31 50 30 plus the data and goes out low byte first: "ab" gives
		// n = 5, sent as 05 00.
		int n = data.length + 3;
		return ByteUtil.concat(new byte[][]{
				{0x1D, 0x4C, (byte) leftMargin, (byte) (leftMargin >> 8)},
				{0x1D, 0x28, 0x6B, 0x04, 0x00, 0x31, 0x41, 0x32, 0x00},//模型2
				{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, (byte) symbol},//模块大小
				{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x45, 0x31},//纠错等级M
				{0x1D, 0x28, 0x6B, (byte) n, (byte) (n >> 8), 0x31, 0x50, 0x30}, data,
				{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30}});
	}

	public static byte[] image(Bitmap bitmap, int maxWidth, int density) {
		// Only pictures wider than maxWidth shrink, keeping the aspect ratio by integer division:
		// 40 x 20 at maxWidth 16 becomes 16 x 20 * 16 / 40 = 16 x 8. Narrower pictures are never
		// enlarged, and the height never drops below 1.
		if (bitmap.getWidth() > maxWidth) {
			int height = Math.max(1, bitmap.getHeight() * maxWidth / bitmap.getWidth());
			bitmap = BitmapUtil.scale(bitmap, maxWidth, height);
		}
		return raster(bitmap, density);
	}

	public static byte[] alignedImage(Bitmap bitmap, int density, int align, int maxWidth) {
		return ByteUtil.concat(new byte[][]{align(align), image(bitmap, maxWidth, density)});
	}

	public static byte[] picture(Bitmap bitmap, int width, int density, int height) {
		// Scales to exactly width x height, ignoring the aspect ratio, so it may enlarge or
		// stretch.
		return raster(BitmapUtil.scale(bitmap, width, height), density);
	}

	public static byte[] viewImage(View view, int maxWidth, int density) {
		Bitmap bitmap = BitmapUtil.fromView(view);
		// A view without size yields an empty array, so nothing is printed.
		return bitmap == null ? new byte[0] : image(bitmap, maxWidth, density);
	}

	public static byte[] textImage(String text, int size, int density, int maxWidth) {
		return image(BitmapUtil.drawText(text, size, maxWidth), maxWidth, density);
	}

	//GS v 0 光栅位图
	private static byte[] raster(Bitmap bitmap, int density) {
		// Width is padded with white to a multiple of 8, so x is the bytes per row: a 10-pixel
		// picture becomes 16 pixels and x = 2.
		Bitmap printable = BitmapUtil.toPrintable(bitmap, 8, 1, Color.WHITE);
		int x = printable.getWidth() / 8;
		int y = printable.getHeight();
		return ByteUtil.concat(new byte[][]{density(density),
				{0x1D, 0x76, 0x30, 0x00, (byte) x, (byte) (x >> 8), (byte) y, (byte) (y >> 8)},
				BitmapUtil.toBytes(printable)});
	}

	public static byte[] columns(String c1, int w1, String c2, int w2, String c3, int w3, String c4, int w4) {
		return ByteUtil.concat(new byte[][]{fit(c1, w1), fit(c2, w2), fit(c3, w3), fit(c4, w4), {0x0A}});
	}

	public static byte[] typedColumns(String c1, int w1, String c2, int w2, String c3, int w3,
			String c4, int w4, int type) {
		return ByteUtil.concat(new byte[][]{{0x1B, 0x21, (byte) type}, columns(c1, w1, c2, w2, c3, w3, c4, w4)});
	}

	//按打印列宽补空格或截断，GBK 双字节字符占两列
	private static byte[] fit(String text, int width) {
		// The column starts as all spaces, so short text is padded on the right and width 0 gives
		// an empty column.
		byte[] column = new byte[width];
		Arrays.fill(column, (byte) ' ');
		int pos = 0;
		for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
			byte[] ch = new String(Character.toChars(text.codePointAt(i))).getBytes(GBK);
			// Stops at the first character that would overrun instead of splitting its bytes: "数量"
			// in width 3 gives CA FD 20, and "abc" in width 2 gives 61 62.
			if (pos + ch.length > width) {
				break;
			}
			ByteUtil.copy(ch, 0, column, pos, ch.length);
			pos += ch.length;
		}
		return column;
	}
}
