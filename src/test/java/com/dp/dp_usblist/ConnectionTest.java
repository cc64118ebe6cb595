/*
 * Checks USBFactory's connection handling and its simple printer commands against the shadow
 * printer. PrinterTestBase starts each test connected with an empty log. Assertions read the hex
 * of received bytes and PrinterSender.connectState after connecting. assertSentLast matches only
 * the end of the log, since other bytes may precede a command.
 */
package com.dp.dp_usblist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dp.dp_usblist.printer.PrinterSender;
import com.dp.stubs.ShadowUsbPrinter;

import org.junit.Test;

public class ConnectionTest extends PrinterTestBase {

    @Test
    public void connectsChecksAndCloses() {
        assertTrue(factory.is_connecusb());
        factory.CloseUSB();
        assertFalse(factory.is_connecusb());
        ShadowUsbPrinter.reset();
        // After CloseUSB nothing reaches the printer, so the log stays empty.
        factory.Sendbyte(new byte[]{0x01});
        assertEquals("", ShadowUsbPrinter.receivedHex());
        // A device with only a bulk IN endpoint fails to connect, and so does null.
        assertFalse(factory.connectUsb(manager, ShadowUsbPrinter.plugIn(manager, "/dev/bus/usb/001/003", false)));
        assertFalse(factory.is_connecusb());
        assertFalse(factory.connectUsb(manager, null));
    }

    @Test
    public void unansweredBindingCheckRetriesThenStops() {
        // Starting from state -1 against a printer that never answers the challenge, connecting is
        // expected to send 1F 28 45 08 00 five times, the first followed by 8 random bytes, and to
        // end in state 4.
        PrinterSender.connectState = -1;
        assertTrue(factory.connectUsb(manager, ShadowUsbPrinter.plugIn(manager, "/dev/bus/usb/001/002", true)));
        String sent = ShadowUsbPrinter.receivedHex();
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of occurrences.
        assertEquals(sent, 5, sent.split("1F 28 45 08 00", -1).length - 1);
        assertTrue(sent.matches("1F 28 45 08 00( [0-9A-F]{2}){8}.*"));
        assertEquals(4, PrinterSender.connectState);
        ShadowUsbPrinter.reset();
        factory.connectUsb(manager, ShadowUsbPrinter.plugIn(manager, "/dev/bus/usb/001/002", true));
        // Reconnecting from state 4 sends 13 bytes in all, which is 13 * 3 - 1 hex characters (two
        // digits and a space each, minus the last space), and ends in state 5.
        assertEquals(13 * 3 - 1, ShadowUsbPrinter.receivedHex().length());
        assertEquals(5, PrinterSender.connectState);
    }

    @Test
    public void sendsRawBytes() {
        factory.Sendbyte(new byte[]{0x1B, 0x40, (byte) 0xFE});
        assertEquals("1B 40 FE", ShadowUsbPrinter.receivedHex());
    }

    @Test
    public void printsTestPageCutsAndCalibrates() {
        factory.PrintTestPage();
        assertSentLast("12 54");
        factory.GapCut();
        assertSentLast("1D 56 42 00");
        factory.PaperCut();
        assertSentLast("1B 6D");
        factory.PaperAllCut();
        assertSentLast("1B 69");
        factory.Calibration();
        assertSentLast("1F 63");
    }

    @Test
    public void readsPaperStatus() {
        assertTrue(factory.Check_Paper());
        assertSentLast("10 04 04");
        // The reply is the paper-in byte 12 followed by twelve 00 bytes.
        assertEquals("12 00 00 00 00 00 00 00 00 00 00 00 00", factory.Check_Paper2());
        ShadowUsbPrinter.paperOut = true;
        assertFalse(factory.Check_Paper());
        // With paperOut set, the shadow answers 72 instead of 12.
        assertTrue(factory.Check_Paper552c().startsWith("72 00"));
    }

    @Test
    public void aligns() {
        // The string is one more than the sent byte: "3" sends 02, "2" gives 01, and "1" and null
        // give 00.
        factory.Align_Type("3");
        assertSentLast("1B 61 02");
        assertEquals("1B 61 01", hex(USBFactory.Align("2")));
        assertEquals("1B 61 00", hex(USBFactory.Align("1")));
        assertEquals("1B 61 00", hex(USBFactory.Align(null)));
    }

    /**
     * Formats bytes the same way as the shadow's log, so expectations compare directly.
     */
    private static String hex(byte[] bytes) {
        return com.dp.dp_usblist.printer.CommandBuilder.toHexString(bytes, 0, bytes.length);
    }
}
