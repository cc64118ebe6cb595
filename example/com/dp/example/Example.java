/*
 * Runs the library's receipt and label workflow end to end under Robolectric. It plugs a shadow
 * printer into the UsbManager and connects the USBFactory singleton to it. It then prints a text
 * line, a column row, a barcode, a QR code and a cut, builds one label, and closes the connection.
 * Status and the hex of every byte the shadow printer received go to standard output.
 */
package com.dp.example;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.dp.dp_usblist.USBFactory;
import com.dp.stubs.ShadowUsbPrinter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The library's example, hosted by Robolectric with the printer stand-in:
 * mvn -B test -Dtest=Example -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowUsbPrinter.class)
public class Example {

    @Test
    public void printReceiptAndLabel() {
        UsbManager manager = RuntimeEnvironment.getApplication().getSystemService(UsbManager.class);
        ShadowUsbPrinter.plugIn(manager, "/dev/bus/usb/001/002", true);
        // plugIn has just registered one device, so the first value of the device list is that
        // printer; on an empty list next() would throw NoSuchElementException.
        UsbDevice device = manager.getDeviceList().values().iterator().next();

        USBFactory printer = USBFactory.getUsbFactory();
        boolean connected = printer.connectUsb(manager, device);
        System.out.println("connected: " + connected + ", is_connecusb: " + printer.is_connecusb());
        System.out.println("paper in: " + printer.Check_Paper());

        printer.PrintText("Receipt 0001", 0x11, 1, 4);
        printer.Printcolumncontent("Tea", 12, "2", 4, "x", 2, "9.00", 8);
        printer.PrintBarcode("0001", 73, 2, 80, 4, 1);
        printer.PrintQR("Receipt 0001", 6);
        printer.PaperCut();

        printer.LabelBegin(1, 240);
        printer.LableText(10, 10, 2, 0, "Tea x2");
        printer.LableBarcode(10, 80, 2, 60, 1, 73, "0001");
        printer.LabelQRCode(240, 10, 4, "Receipt 0001");
        printer.Labelend();
        printer.CloseUSB();

        // receivedHex reads a static buffer in ShadowUsbPrinter that only its reset method clears,
        // so the log survives CloseUSB.
        System.out.println("printer received: " + ShadowUsbPrinter.receivedHex());
    }
}
