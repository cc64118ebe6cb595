/*
 * Checks the exact receipt bytes USBFactory sends for text, barcodes, QR codes, pictures, views,
 * text as a picture and column rows, reading the shadow printer's hex log after each call. Most
 * expectations match only the log's tail, since other bytes may precede a command. The column
 * tests reset the log and compare it whole.
 */
package com.dp.dp_usblist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;

import com.dp.stubs.ShadowUsbPrinter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ReceiptTest extends PrinterTestBase {
    /**
     * The header is followed by row width in bytes and height in rows, each two bytes, low byte
     * first.
     */
    private static final String RASTER = "1D 76 30 00 ";

    @Test
    public void printsText() {
        factory.PrintText("中A", 0x11, 1, 4);
        // Alignment 01, size 11 and density 04 come before the text, then GBK D6 D0 for 中, 41 for
        // A and line feed 0A.
        assertSentLast("1B 61 01 1D 21 11 1D 28 4B 02 00 31 04 D6 D0 41 0A");
    }

    @Test
    public void printsBarcode() {
        factory.PrintBarcode("123", 73, 2, 80, 3, 0);
        // "123" becomes length 03 then 31 32 33; height 80 and scale 2 appear as 50 and 02.
        assertSentLast("1B 61 00 1D 28 4B 02 00 31 03 1D 68 50 1D 77 02 1D 6B 49 03 31 32 33 0A");
    }

    @Test
    public void printsQRCode() {
        factory.PrintQR("ab", 6);
        // With no margin argument, a left margin of 02 00 is expected.
        assertSentLast("1D 4C 02 00 1D 28 6B 04 00 31 41 32 00 1D 28 6B 03 00 31 43 06 1D 28 6B 03 00 31 45 31"
                + " 1D 28 6B 05 00 31 50 30 61 62 1D 28 6B 03 00 31 51 30");
        factory.PrintQR("ab", 6, 300);
        assertTrue(ShadowUsbPrinter.receivedHex().contains("1D 4C 2C 01 1D 28 6B"));
    }

    @Test
    public void printsPictureRowsPaddedToBytes() {
        factory.PrintImage(pattern(), 1, 2, 384);
        // pattern() is 10 x 2 padded to 16 pixels, so 2 bytes by 2 rows: row 0 gives 80 40, and
        // row 1, dark at x 1 to 8, gives 7F 80.
        assertSentLast("1B 61 02 1D 28 4B 02 00 31 01 " + RASTER + "02 00 02 00 80 40 7F 80");
    }

    @Test
    public void scalesPictureDownOnlyWhenWider() {
        factory.PrintImage(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888), 16);
        // A new 40 x 20 bitmap is transparent, shrinks to 16 x 8, and blends to white, so its 2 x
        // 8 bytes are all 00.
        assertSentLast(RASTER + "02 00 08 00" + " 00".repeat(16));
        factory.PrintImage(pattern(), 16);
        // The 10-pixel pattern is narrower than 16, so it keeps its size instead of being
        // enlarged.
        assertSentLast(RASTER + "02 00 02 00 80 40 7F 80");
        factory.PrintPicture(pattern(), 24, 5);
        // PrintPicture scales to exactly 24 x 5, which is 3 bytes by 5 rows.
        assertTrue(ShadowUsbPrinter.receivedHex().contains(RASTER + "03 00 05 00"));
    }

    @Test
    public void printsViewOrNothingWithoutSize() {
        View view = new View(RuntimeEnvironment.getApplication());
        factory.PrintViewImage(view, 384, 2);
        assertFalse(ShadowUsbPrinter.receivedHex().contains("1D 76"));
        view.layout(0, 0, 20, 4);
        factory.PrintViewImage(view, 384, 2);
        // 20 x 4 pads to 24 pixels, so 3 bytes by 4 rows; a plain View draws nothing on the white
        // fill, giving twelve 00 bytes.
        assertSentLast("1D 28 4B 02 00 31 02 " + RASTER + "03 00 04 00" + " 00".repeat(12));
    }

    @Test
    public void printsTextAsPicture() {
        factory.PrintTextImage("hello wide world", 24, 1, 64);
        String sent = ShadowUsbPrinter.receivedHex();
        assertTrue(sent, sent.matches(".*1D 28 4B 02 00 31 01 " + RASTER + "08 00 .*"));
        // The height's low byte sits 18 characters after RASTER starts: 4 header bytes plus 2
        // width bytes at 3 characters each.
        int height = Integer.parseInt(sent.substring(sent.indexOf(RASTER) + 18, sent.indexOf(RASTER) + 20), 16);
        assertTrue(height > 0);
        // The 8 header bytes take 23 characters, since the log has no trailing space; each row
        // adds 8 bytes at 3 characters each.
        assertEquals(sent.length(), sent.indexOf(RASTER) + 23 + 8 * height * 3);
    }

    @Test
    public void printsColumnsPaddedAndCutInPrinterColumns() {
        factory.Printcolumncontent("品名", 6, "数量", 3, "abc", 2, "x", 3);
        // "品名" fills 4 of 6 columns plus two spaces, "数量" keeps only 数 and a space in 3, "abc" is
        // cut to ab, "x" gets two spaces, and 0A ends the row.
        assertEquals("C6 B7 C3 FB 20 20 CA FD 20 61 62 78 20 20 0A", ShadowUsbPrinter.receivedHex());
        ShadowUsbPrinter.reset();
        // The extra argument 8 puts 1B 21 08 before the row.
        factory.Printcolumncontent("a", 1, "b", 1, "c", 1, "d", 1, 8);
        assertEquals("1B 21 08 61 62 63 64 0A", ShadowUsbPrinter.receivedHex());
    }
}
