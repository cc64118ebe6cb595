/*
 * Holds one USB printer connection and moves bytes over its bulk endpoints. connect first drops
 * any earlier connection, picks the first interface with a bulk OUT endpoint, opens and claims it,
 * and passes itself to PrinterSender. write and read call bulkTransfer, and close releases and
 * nulls every field, so isConnected turns false.
 */
package com.dp.dp_usblist.printer;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

/**
 * USB打印机连接：批量传输端点的读写
 */
public class UsbConnection extends CommandBuilder {
	private UsbDeviceConnection deviceConnection;
	private UsbInterface usbInterface;
	private UsbEndpoint endpointOut;
	private UsbEndpoint endpointIn;

	public boolean connect(UsbManager manager, UsbDevice device) {
		close();
		if (device == null) {
			return false;
		}
		// The search stops at the first interface with a bulk OUT endpoint; within it, the last
		// bulk OUT and IN endpoints win, and IN may stay null.
		for (int i = 0; i < device.getInterfaceCount() && endpointOut == null; i++) {
			UsbInterface intf = device.getInterface(i);
			UsbEndpoint out = null;
			UsbEndpoint in = null;
			for (int j = 0; j < intf.getEndpointCount(); j++) {
				UsbEndpoint ep = intf.getEndpoint(j);
				if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
					continue;
				}
				if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
					out = ep;
				} else {
					in = ep;
				}
			}
			if (out != null) {
				usbInterface = intf;
				endpointOut = out;
				endpointIn = in;
			}
		}
		if (endpointOut != null) {
			deviceConnection = manager.openDevice(device);
		}
		// Without an OUT endpoint, deviceConnection is still null from close(), so this branch
		// also covers devices with only an IN endpoint.
		if (deviceConnection == null || !deviceConnection.claimInterface(usbInterface, true)) {
			close();
			return false;
		}
		PrinterSender.initConnection(this);
		return true;
	}

	@Override
	public synchronized int write(byte[] data, int offset, int length) {
		if (!isConnected()) {
			return -1;
		}
		lock();
		try {
			// Writes use a fixed 1000 ms timeout, while read takes the caller's timeout.
			return deviceConnection.bulkTransfer(endpointOut, data, offset, length, 1000);
		} finally {
			unlock();
		}
	}

	@Override
	public synchronized int read(byte[] data, int offset, int length, int timeoutMillis) {
		if (!isConnected() || endpointIn == null) {
			return -1;
		}
		return deviceConnection.bulkTransfer(endpointIn, data, offset, length, timeoutMillis);
	}

	@Override
	public boolean isConnected() {
		return deviceConnection != null;
	}

	public void close() {
		if (deviceConnection != null) {
			deviceConnection.releaseInterface(usbInterface);
			deviceConnection.close();
		}
		deviceConnection = null;
		usbInterface = null;
		endpointOut = null;
		endpointIn = null;
	}
}
