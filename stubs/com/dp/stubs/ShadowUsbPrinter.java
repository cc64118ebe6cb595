/*
 * Printer stand-in (not a real printer): a Robolectric shadow of android.hardware.usb.UsbDeviceConnection
 * that plays a USB thermal printer for the example and the tests, given with @Config(shadows = ShadowUsbPrinter.class).
 * It keeps every byte sent to its bulk OUT endpoint, answers the paper status query 10 04 04 with one status byte
 * (12 paper in, 72 paper out) on its bulk IN endpoint, and never answers the binding challenge 1F 28 45:
 * the printer stays unbound.
 */
package com.dp.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.dp.dp_usblist.printer.CommandBuilder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;

@Implements(UsbDeviceConnection.class)
public class ShadowUsbPrinter {
    public static boolean paperOut;
    private static final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private static final ArrayDeque<Byte> replies = new ArrayDeque<>();

    @Implementation
    protected boolean claimInterface(UsbInterface intf, boolean force) {
        return true;
    }

    @Implementation
    protected boolean releaseInterface(UsbInterface intf) {
        return true;
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            received.write(buffer, offset, length);
            for (int i = offset; i + 2 < offset + length; i++) {
                if (buffer[i] == 0x10 && buffer[i + 1] == 0x04 && buffer[i + 2] == 0x04) {
                    replies.add((byte) (paperOut ? 0x72 : 0x12));
                }
            }
            return length;
        }
        if (replies.isEmpty()) {
            return -1;
        }
        int count = 0;
        while (count < length && !replies.isEmpty()) {
            buffer[offset + count++] = replies.poll();
        }
        return count;
    }

    /** Everything the printer received so far, as hex ("1B 40 12 54"). */
    public static String receivedHex() {
        byte[] bytes = received.toByteArray();
        return CommandBuilder.toHexString(bytes, 0, bytes.length);
    }

    public static void reset() {
        paperOut = false;
        received.reset();
        replies.clear();
    }

    /** Plugs a printer into the manager: bulk OUT 0x01 and IN 0x81, or only IN 0x81 when withOut is false. */
    public static UsbDevice plugIn(UsbManager manager, String name, boolean withOut) {
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbEndpoint out = new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbInterface intf = new UsbInterface(0, 0, "printer", 7, 1, 2);
        intf.setEndpoints(withOut ? new UsbEndpoint[]{out, in} : new UsbEndpoint[]{in});
        UsbConfiguration config = new UsbConfiguration(1, "printer", 0x80, 50);
        config.setInterfaces(new UsbInterface[]{intf});
        UsbDevice device = new UsbDevice.Builder(name, 0x0483, 0x5720, 0, 0, 0, "stand-in", "thermal printer", "1.0",
                new UsbConfiguration[]{config}, "0001", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "0001";
                    }
                });
        shadowOf(manager).addOrUpdateUsbDevice(device, true);
        return device;
    }
}
