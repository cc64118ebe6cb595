/*
 * Prepares Android bitmaps for printing. It scales them, pads them and flattens them onto a
 * background colour, packs them to one bit per pixel, and renders views or wrapped text into
 * white-backed bitmaps. PosCommand's raster path chains scale, toPrintable and toBytes. fromView
 * and drawText supply the bitmaps for its view and text pictures.
 */
package com.dp.common.command;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

import java.util.Arrays;

/**
 * 打印用图片：缩放、补白、转成每像素1位的数据，以及由视图、文字生成图片
 */
public final class BitmapUtil {

	public static Bitmap scale(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	//铺在背景色上，宽高补齐到倍数
	public static Bitmap toPrintable(Bitmap bitmap, int widthMultiple, int heightMultiple, int background) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// Rounds each side up to the next multiple: a width of 10 with widthMultiple 8 gives (10 +
		// 7) / 8 * 8 = 16; a multiple of 0 throws ArithmeticException.
		int width = (w + widthMultiple - 1) / widthMultiple * widthMultiple;
		int height = (h + heightMultiple - 1) / heightMultiple * heightMultiple;
		int[] src = new int[w * h];
		bitmap.getPixels(src, 0, w, 0, 0, w, h);
		int[] pixels = new int[width * height];
		// Padding columns and rows keep the background colour; the loop below overwrites only the
		// source area.
		Arrays.fill(pixels, background);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int c = src[y * w + x];
				int a = c >>> 24;
				// Each colour channel is alpha-blended over the background and the result is
				// forced opaque, so alpha 0 yields the background channel. For example, channel
				// 0x20 at alpha 128 over white gives (32 * 128 + 255 * 127) / 255 = 143.
				int blended = 0xFF000000;
				// Shifts 0, 8 and 16 cover blue, green and red; the alpha byte is replaced rather
				// than blended.
				for (int shift = 0; shift < 24; shift += 8) {
					int channel = ((c >> shift & 0xFF) * a + (background >> shift & 0xFF) * (255 - a)) / 255;
					blended |= channel << shift;
				}
				pixels[y * width + x] = blended;
			}
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	//每像素1位，左边像素在高位，深色为1
	public static byte[] toBytes(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// Rows are padded to whole bytes: width 10 uses (10 + 7) / 8 = 2 bytes, and the last 6
		// bits stay 0, which means light.
		int rowBytes = (w + 7) / 8;
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		byte[] data = new byte[rowBytes * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int c = pixels[y * w + x];
				// A pixel is dark when its weighted brightness is below 128 (scaled by 1000):
				// 0xFF202020 gives 32000, white gives 255000. Alpha is ignored here, so unblended
				// transparent black counts as dark.
				if (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114 < 128000) {
					// Bit 7 holds x % 8 == 0, so x = 9 sets 0x80 >> 1 = 0x40 in the row's second
					// byte.
					data[y * rowBytes + x / 8] |= 0x80 >> (x % 8);
				}
			}
		}
		return data;
	}

	public static Bitmap fromView(View view) {
		// A view that was never laid out has zero size, so it is measured without constraints and
		// laid out at its measured size. If it still has no size, the method returns null, which
		// callers treat as nothing to print.
		if (view.getWidth() == 0 || view.getHeight() == 0) {
			int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			view.measure(unspecified, unspecified);
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		}
		if (view.getWidth() == 0 || view.getHeight() == 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		// The white fill comes first, so transparent areas of the view come out blank.
		bitmap.eraseColor(Color.WHITE);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	public static Bitmap fromText(String text, int maxWidth, int rotation) {
		if (text.isEmpty()) {
			return null;
		}
		// Text is always drawn at size 24, wrapped at maxWidth.
		Bitmap bitmap = drawText(text, 24, maxWidth);
		// Only rotation 1 turns the picture 90 degrees, which swaps its width and height; every
		// other value returns it unrotated.
		if (rotation != 1) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(90);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	//黑字白底，按最大宽度换行
	static Bitmap drawText(String text, float size, int maxWidth) {
		TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setTextSize(size);
		StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, maxWidth)
				.setAlignment(Layout.Alignment.ALIGN_NORMAL).build();
		// The height is at least 1, so empty layouts still make a valid bitmap; the width is
		// always maxWidth, however short the text.
		Bitmap bitmap = Bitmap.createBitmap(maxWidth, Math.max(1, layout.getHeight()), Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		layout.draw(new Canvas(bitmap));
		return bitmap;
	}
}
