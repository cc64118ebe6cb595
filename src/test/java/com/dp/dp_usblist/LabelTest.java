/*
 * Checks the byte layout of USBFactory's label commands as the shadow printer receives them, and
 * calls CommandBuilder's text label builders directly. Coordinates and sizes go out as two bytes,
 * low byte first (10 → 0A 00, 240 → F0 00). Text, barcode and QR commands end with a 00 byte.
 * Pictures carry x, y, width, height and packed rows.
 */
package com.dp.dp_usblist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;

import com.dp.dp_usblist.printer.CommandBuilder;
import com.dp.stubs.ShadowUsbPrinter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LabelTest extends PrinterTestBase {

    @Test
    public void beginsAndEndsLabel() {
        factory.LabelBegin(2, 240);
        assertSentLast("1A 5B 01 00 00 00 00 02 00 F0 00 00");
        factory.Labelend();
        assertSentLast("1A 5D 00 1A 4F 00");
    }

    @Test
    public void printsLabelText() {
        factory.LableText(10, 20, 2, 0, "A");
        // The five-argument call expects 00 22 before the text, the six-argument call 11 33; "中"
        // is GBK D6 D0.
        assertSentLast("1A 54 01 0A 00 14 00 00 60 00 22 41 00");
        factory.LableText(10, 20, 3, 1, 1, "中");
        assertSentLast("1A 54 01 0A 00 14 00 00 60 11 33 D6 D0 00");
    }

    @Test
    public void printsLabelBarcode() {
        factory.LableBarcode(5, 6, 2, 80, 1, "12");
        // The five-argument barcode is expected with type byte 0C, the six-argument one with its
        // given type 73 as 49; height 80 appears as 50.
        assertSentLast("1A 30 00 05 00 06 00 0C 02 50 01 31 32 00");
        factory.LableBarcode(5, 6, 2, 80, 1, 73, "12");
        assertSentLast("1A 30 00 05 00 06 00 49 02 50 01 31 32 00");
    }

    @Test
    public void printsLabelQRCodeWithCellWidthUpToNine() {
        // Cell widths up to 9 are expected as given; width 12 is expected to be sent as 05.
        factory.LabelQRCode(1, 2, 9, "ab");
        assertSentLast("1A 31 00 05 04 01 00 02 00 09 00 61 62 00");
        factory.LabelQRCode(1, 2, 12, "ab");
        assertSentLast("1A 31 00 05 04 01 00 02 00 05 00 61 62 00");
    }

    @Test
    public void printsLabelPictures() {
        int[] pixels = new int[16 * 8];
        // Only row 0 is opaque black, so the 16 x 8 picture should pack to FF FF then fourteen 00
        // bytes, with the transparent rest read as light.
        java.util.Arrays.fill(pixels, 0, 16, 0xFF000000);
        factory.LableImage(3, 0, 16, Bitmap.createBitmap(pixels, 16, 8, Bitmap.Config.ARGB_8888));
        assertSentLast("1A 21 01 03 00 00 00 10 00 08 00 00 11 FF FF" + " 00".repeat(14));

        View view = new View(RuntimeEnvironment.getApplication());
        // The 32 x 8 view draws nothing and is expected at width 16 (10 00): 2 bytes per row times
        // 8 rows gives sixteen 00 bytes.
        view.layout(0, 0, 32, 8);
        factory.LableViewImage(0, 0, 16, view);
        assertSentLast("1A 21 01 00 00 00 00 10 00 08 00 00 11" + " 00".repeat(16));

        ShadowUsbPrinter.reset();
        factory.LableTextImage(0, 0, 32, 1, "label");
        String sent = ShadowUsbPrinter.receivedHex();
        assertTrue(sent, sent.startsWith("1A 21 01 00 00 00 00 20 00 "));
        // The total is 13 header bytes plus 4 bytes per row for width 32; the row count is the
        // height's low byte at characters 27 and 28, right after nine 3-character header bytes.
        assertEquals(sent.length(), 13 * 3 + 4 * Integer.parseInt(sent.substring(27, 29), 16) * 3 - 1);
    }

    @Test
    public void sendsNothingForViewOrTextWithoutPicture() {
        // A view never laid out and an empty string both send no bytes at all.
        factory.LableViewImage(0, 0, 16, new View(RuntimeEnvironment.getApplication()));
        factory.LableTextImage(0, 0, 32, 1, "");
        assertEquals("", ShadowUsbPrinter.receivedHex());
    }

    @Test
    public void buildsTextLabelRotationAndTimesBytes() {
        assertEquals("10 11", hex(CommandBuilder.buildTextLabelEx(0, 0, 7, 1, 0, ""), 9));
        assertEquals("01 20", hex(CommandBuilder.buildTextLabelEx(0, 0, 20, 0, 1, ""), 9));
        assertEquals("00 20", hex(CommandBuilder.buildTextLabel(0, 0, 11, 0, ""), 9));
        assertEquals("10 12", hex(CommandBuilder.buildTextLabel(0, 0, 12, 1, ""), 9));
    }

    private static String hex(byte[] command, int from) {
        // Returns two bytes as "XX YY", starting at byte from; each byte takes 3 characters in the
        // hex string.
        return CommandBuilder.toHexString(command, 0, command.length).substring(from * 3, from * 3 + 5);
    }
}
