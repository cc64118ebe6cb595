package com.dp.dp_usblist;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.hardware.usb.UsbManager;

import com.dp.stubs.ShadowUsbPrinter;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Connects USBFactory to the printer stand-in before each test and closes it after. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowUsbPrinter.class)
public abstract class PrinterTestBase {
    protected final USBFactory factory = USBFactory.getUsbFactory();
    protected UsbManager manager;

    @Before
    public void connect() {
        manager = RuntimeEnvironment.getApplication().getSystemService(UsbManager.class);
        assertTrue(factory.connectUsb(manager, ShadowUsbPrinter.plugIn(manager, "/dev/bus/usb/001/002", true)));
        ShadowUsbPrinter.reset();
    }

    @After
    public void close() {
        factory.CloseUSB();
    }

    /** The printer received these bytes last (PrinterSender may put bytes before a command). */
    protected static void assertSentLast(String hex) {
        String received = ShadowUsbPrinter.receivedHex();
        assertTrue(received, received.endsWith(hex));
    }

    /** A 10 x 2 picture: row 0 dark at x 0 and 9, row 1 dark at x 1 to 8; the rest transparent. */
    protected static Bitmap pattern() {
        int[] pixels = new int[20];
        pixels[0] = pixels[9] = 0xFF000000;
        for (int x = 11; x < 19; x++) {
            pixels[x] = 0xFF202020;
        }
        return Bitmap.createBitmap(pixels, 10, 2, Bitmap.Config.ARGB_8888);
    }
}
