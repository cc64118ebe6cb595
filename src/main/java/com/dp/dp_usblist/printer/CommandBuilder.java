/*
 * Builds label-mode byte commands for QR codes, text, images and barcodes, and renders bytes as
 * spaced uppercase hex for reply parsing. Each static builder writes a fixed header with 16-bit
 * little-endian X and Y positions, then the content. The text, barcode and QR builders end with a
 * 0x00 terminator. The instance part wraps a ReentrantLock in lock and unlock.
 */
package com.dp.dp_usblist.printer;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dp.common.command.BitmapUtil;
import com.dp.common.data.ByteUtil;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.locks.ReentrantLock;

public class CommandBuilder {
	/**
	 * Stays held between calls: the thread that calls lock must call unlock once per lock, or
	 * ReentrantLock.unlock throws IllegalMonitorStateException.
	 */
	private final ReentrantLock mutex = new ReentrantLock();
    
	public synchronized int write(byte[] data, int offset, int length){
		return -1;
	}
	
	public synchronized int read(byte[] data, final int offset, final int length, final int timeoutMillis){
		 int result = -1;
         return result;
	}
	
	public boolean isConnected() {
		return false;
    }
	
	protected final synchronized void lock() {
		mutex.lock();
	}
	
	protected final synchronized void unlock() {
		mutex.unlock();
	}
	/**
	 * For example, "AB" at (10, 20) with cell width 4 gives 14 bytes: 1A 31 00 05 04 0A 00 14 00
	 * 04 00 41 42 00, with the content UTF-8 encoded.
	 */
	public static byte[] buildQRCode(final int _Xaxis,final  int _Yaxis,final int _CellWidth
			,final int _ErrorLevel, final String _Content) {
		
		byte[] orgData = null;
		try {
			orgData = _Content.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		int _CellWidth1=_CellWidth;
		// Cell widths above 9 become 5; zero or negative values pass through unchanged.
		if (_CellWidth1>9) {
			_CellWidth1=5;
		}
		byte[] command = new byte[11+orgData.length+1];
		command[0] = 0x1A;
		command[1] = 0x31;
		command[2] = 0x00;
		command[3] = 0x05;
		command[4] = 0x04;

		command[5] = (byte)_Xaxis;
		command[6] = (byte)(_Xaxis>>8);
		command[7] = (byte)_Yaxis;
		command[8] = (byte)(_Yaxis>>8);
		command[9] = (byte)_CellWidth1;
		command[10] = 0x00;//N10
		
		ByteUtil.copy(orgData, 0, command, 11, orgData.length);//N11~Nn
		command[command.length-1] = 0x00;
		return command;
		
	}
	/**
	 * Layout: 1A 54 01, X and Y low/high, 00, 60, a rotation byte (0x10 when _Rotation is 1, else
	 * 0x00), a size byte, the GBK content and 00. The size byte for widths 2 to 6 repeats the
	 * digit in both nibbles, so 3 gives 0x33; 12 gives 0x12, 11 gives 0x20, and any other value
	 * gives 0x11.
	 */
	public static byte[] buildTextLabel(final int _Xaxis,final  int _Yaxis,final int nWidthTimes
			,final int _Rotation,final String _Content)
	{
		byte[] orgData = null;
		try {
			orgData = _Content.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		byte[] command = new byte[11+orgData.length+1];
		command[0] = 0x1A;
		command[1] = 0x54;
		command[2] = 0x01;
		command[3] = (byte)_Xaxis;
		command[4] = (byte)(_Xaxis>>8);
		command[5] = (byte)_Yaxis;
		command[6] = (byte)(_Yaxis>>8);
		command[8] = 0x60;
		command[7] = 0x00;
		if (_Rotation==1)
		{
			command[9] = 0x10;
		}
		else
		{
			command[9] = 0x00;
		}
		// N10 为字体倍数
		if (nWidthTimes==2)
		{
		    command[10] = 0x22;
		}
		else if (nWidthTimes==3)
		{
		    command[10] = 0x33;
		}
		else if (nWidthTimes==4)
		{
		    command[10] = 0x44;
		}
		else if (nWidthTimes==5)
		{
			command[10] = 0x55;
		}
		else if (nWidthTimes==6)
		{
			command[10] = 0x66;
		}
		else if (nWidthTimes==12)
		{
		    command[10] = 0x12;
		}
		else if (nWidthTimes ==11)
		{
		    command[10] = 0x20;
		}
		else
		{
			command[10] = 0x11;
		}
		
		ByteUtil.copy(orgData, 0, command, 11, orgData.length);//内容
		command[command.length-1] = 0x00;
		return command;

	}
	/**
	 * Same layout as buildTextLabel, except the rotation byte also carries height: 0x10 for
	 * _Rotation 1, 0x01 for NHeightTimes 1, 0x11 for both, otherwise 0x00; the size table maps 20,
	 * not 11, to 0x20.
	 */
	public static byte[] buildTextLabelEx(final int _Xaxis,final  int _Yaxis,final  int nWidthTimes
			,final int _Rotation,final int NHeightTimes,final String _Content)
	{
		byte[] orgData = null;
		try {
			orgData = _Content.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		byte[] command = new byte[11+orgData.length+1];
		command[0] = 0x1A;
		command[1] = 0x54;
		command[2] = 0x01;
		command[3] = (byte)_Xaxis;
		command[4] = (byte)(_Xaxis>>8);
		command[5] = (byte)_Yaxis;
		command[6] = (byte)(_Yaxis>>8);
		command[8] = 0x60;
		command[7] = 0x00;
		if (_Rotation==1)
		{
			command[9] = 0x10;
		}
		else
		{
			command[9] = 0x00;
		}
		if(NHeightTimes==1)
		{
			command[9] = 0x01;
		}
		// Runs after both single checks so the combined case overrides them.
		if(_Rotation==1 && NHeightTimes==1 )
		{
			command[9] = 0x11;
		}
		// N10 为字体倍数
		if (nWidthTimes==2)
		{
		    command[10] = 0x22;
		}
		else if (nWidthTimes==3)
		{
		    command[10] = 0x33;
		}
		else if (nWidthTimes==4)
		{
		    command[10] = 0x44;
		}
		else if (nWidthTimes==5)
		{
			command[10] = 0x55;
		}
		else if (nWidthTimes==6)
		{
			command[10] = 0x66;
		}
		else if (nWidthTimes==12)
		{
		    command[10] = 0x12;
		}
		else if (nWidthTimes ==20)
		{
		    command[10] = 0x20;
		}
		else
		{
			command[10] = 0x11;
		}
		ByteUtil.copy(orgData, 0, command, 11, orgData.length);//内容
		command[command.length-1] = 0x00;
		return command;
		

	}
	public static byte[] buildImageLabel( final int _Xaxis, final int _Yaxis,
			 final int MaxWidth, Bitmap _Content)
	{
		
		int _ImageWidth=MaxWidth;
		// Rounds the width up to a multiple of 8, then scales the height to keep the aspect ratio
		// and rounds it up too. Example: MaxWidth 300 with a 600x400 bitmap gives width 304 and
		// height 400*304/600 = 202, rounded to 208. A bitmap width of 0 throws
		// ArithmeticException.
		_ImageWidth= (_ImageWidth + 0x07 )  / 0x08 * 0x08;

		int _ImageHeight = _Content.getHeight() * _ImageWidth / _Content.getWidth();
		_ImageHeight = (_ImageHeight + 0x07) /0x08* 0x08;
		if (_Content.getWidth() !=_ImageWidth)
		{
			_Content=BitmapUtil.scale(_Content, _ImageWidth,_ImageHeight);
		}
		Bitmap bt = BitmapUtil.toPrintable(_Content,8, 1, Color.WHITE);
		// Re-read from the printable bitmap, so the header and buffer size follow what toPrintable
		// returns.
		_ImageWidth = bt.getWidth();
		_ImageHeight = bt.getHeight();
		byte[] bitmapdata=BitmapUtil.toBytes(bt);

		// (byte)(4352 << 4) is 0x00 and (byte)(4352 >> 8) is 0x11, so bytes 11 and 12 are always
		// 00 11.
		int nWidthTimes = 4352;
		byte[] command = new byte[11+2+_ImageWidth*_ImageHeight/8];
		command[0] = 0x1A;
		command[1] = 0x21;
		command[2] = 0x01;
		command[3] = (byte)_Xaxis;
		command[4] = (byte)(_Xaxis >>8);
		command[5] = (byte)_Yaxis;
		command[6] = (byte)(_Yaxis >>8);
		command[7] = (byte)(_ImageWidth);
		command[8] =  (byte)(_ImageWidth >>8);
		command[9] =  (byte)(_ImageHeight);
		command[10] =  (byte)(_ImageHeight>>8);
		command[11] = (byte)(nWidthTimes<<4);
		command[12] = (byte)(nWidthTimes>>8);
		// Throws ArrayIndexOutOfBoundsException if toBytes returns more than width*height/8 bytes.
		System.arraycopy(bitmapdata, 0, command, 13, bitmapdata.length);
		return command;
	}
	/**
	 * Type, width, height and readable flag are single bytes, so values above 255 keep only their
	 * low byte.
	 */
	public static byte[] buildBarcodeLabel(final int _Xaxis, final int _Yaxis,
			 final int _BarcodeType, final int nWidthTimes,
			final int nHeight, final int nReadableBarcodeText,final  String _Content)
	{
		byte[] orgData = null;
		try {
			orgData = _Content.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		byte[] command = new byte[11+orgData.length+1];
		command[0] = 0x1A;
		command[1] = 0x30;
		command[2] = 0x00;
		
		command[3] = (byte)_Xaxis;
		command[4] = (byte)(_Xaxis>>8);
		command[5] = (byte)_Yaxis;
		command[6] = (byte)(_Yaxis>>8);
		
		command[7] = (byte)_BarcodeType;
		command[8] = (byte)nWidthTimes;
		command[9] = (byte)nHeight;
		command[10] = (byte)nReadableBarcodeText;
		
		ByteUtil.copy(orgData, 0, command, 11, orgData.length);//N11~Nn
		command[command.length-1] = 0x00;
		return command;
	}
	
	/**
	 * Renders nLen bytes from index 0 as two uppercase hex digits each. A space follows every byte
	 * except the one at index b.length - 1. Example: {0x0A, 0xFF} gives "0A FF", 5 characters.
	 */
	public static String toHexString(byte[] b, int off, int nLen){
		
		Long testValue;
		StringBuffer sb = new StringBuffer(b.length << 1);
		for (int i = 0; i < nLen; i++) {
			if((b[i]&0xFF)<16)
				sb.append("0");
			testValue = (long) (b[i]&0xFF);
			sb.append(Long.toString(testValue, 16));
			if(i < b.length - 1)
				sb.append(" ");
		}
		return sb.toString().toUpperCase();		
	}
}
