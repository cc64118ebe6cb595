/*
 * Declares an empty public class with no fields or methods.
 */
package com.dp.dp_usblist.printer;

public class UsbHelper {
}
