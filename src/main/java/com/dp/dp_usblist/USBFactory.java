/*
 * Drives a USB receipt and label printer by turning each call into a byte command and writing it
 * over one static UsbConnection, through a single lazily created instance. Receipt-style calls get
 * their bytes from PosCommand and go through PrinterSender.sendCommand. Label calls get theirs
 * from CommandBuilder and go through PrinterSender.sendCommandDelayed. Status queries and column
 * printing write raw bytes straight to the connection. The static randomprintcount seeded here is
 * read and replaced by PrinterSender.
 */
package com.dp.dp_usblist;

import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.view.View;

import com.dp.common.command.BitmapUtil;
import com.dp.common.command.PosCommand;
import com.dp.common.data.ByteUtil;
import com.dp.dp_usblist.printer.CommandBuilder;
import com.dp.dp_usblist.printer.PrinterSender;
import com.dp.dp_usblist.printer.UsbConnection;
import com.dp.dp_usblist.printer.UsbHelper;

import java.util.Random;

public class USBFactory {

    public static final int CallBackData = 0X01;
    /**
     * Shared by every caller and instance: connectUsb opens it, CloseUSB closes it, and all send
     * and read methods go through it.
     */
    private static final UsbConnection connection = new UsbConnection();
    private static final UsbHelper helper = new UsbHelper();
    private static USBFactory instance;
    /**
     * Target for PrinterSender's internal send counter; getUsbFactory seeds it with 1..50 and
     * PrinterSender replaces it with a new 1..50 value each time the counter reaches it.
     */
    public static int randomprintcount = 0;
    //USB连接
    public boolean connectUsb(UsbManager manager, UsbDevice device){
        // The result is not stored here; later methods ask the connection for its state again.
        return connection.connect(manager, device);
    }
    public boolean is_connecusb(){


        // A one-byte zero array is written before the state check, so every command guarded by
        // this method first sends an extra 0x00 byte.
        byte[] command = new byte[1];
        connection.write(command, 0, command.length);
        return connection.isConnected();
    }

    //发送打印测试页
    public void PrintTestPage(){
        // Written straight to the connection, so no 0x1B 0x40 prefix is added; nothing is sent
        // when the connection reports itself closed.
        if(is_connecusb()){
            byte[] command = new byte[]{0x12, 0x54};
            connection.write(command, 0, command.length);
        }
    }
    // 打印切纸
    public void GapCut(){
        if(is_connecusb()) {
            byte[] command = new byte[]{29, 86, 66, 0};
            connection.write(command, 0, command.length);
        }

    }
    //黑标定位
    public void Calibration(){
        if(is_connecusb()) {
            byte[] command = new byte[]{0X1F, 0X63};
            connection.write(command, 0, command.length);
        }

    }
    //读取状态
    public boolean  Check_Paper(){
        // Sent through Sendbyte, so it skips PrinterSender; the 200 ms pause gives the printer
        // time to answer before the 400 ms read.
        byte[] is_printer = {0x10, 0x04, 0x04};

        Sendbyte(is_printer);
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {

            e.printStackTrace();
        }
        // Bytes the read leaves unfilled stay 0 and appear as 00 in the hex string.
        byte[] r = new byte[13];
        connection.read(r, 0, r.length, 400);

        String str = CommandBuilder.toHexString(r, 0, r.length);
        str=str.trim();
        boolean bool;
        // Each byte becomes two hex digits with spaces between bytes, so these substrings only
        // match whole byte values. True means none of 1E, 7E, 50 or 72 occurs in the 13-byte
        // reply; an empty reply of all zeros also returns true.
        if(str.indexOf("1E")<0&&str.indexOf("7E")<0&&str.indexOf("50")<0&&str.indexOf("72")<0){
            bool=true;
        }else{
            bool=false;
        }
        return bool;
    }
    /**
     * Same query and pause as Check_Paper but reads with a 200 ms timeout and returns the raw
     * reply as uppercase hex for the caller to interpret.
     */
    public String Check_Paper2(){
        byte[] scancode = {0x10, 0x04, 0x04};
        Sendbyte(scancode);
        byte[] r = new byte[13];
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {

            e.printStackTrace();
        }
        connection.read(r, 0, r.length, 200);
        String str = CommandBuilder.toHexString(r, 0, r.length);
        str=str.trim();

        return str;
    }
    /**
     * Variant of Check_Paper2 that writes the query directly and waits up to 500 ms for the reply.
     */
    public String Check_Paper552c(){
        byte[] is_printer = {0x10, 0x04, 0x04};
        connection.write(is_printer, 0, is_printer.length);
        byte[] r = new byte[13];
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {

            e.printStackTrace();
        }
        connection.read(r, 0, r.length, 500);
        String str = CommandBuilder.toHexString(r, 0, r.length);
        str=str.trim();

        return str;
    }


    //发送原始数据
    public void Sendbyte(byte[] s){
        // Bypasses PrinterSender, so no prefix is added and its send counter does not advance.
        connection.write(s, 0, s.length);
    }
    /**
     * "3" gives right, "2" gives center, and null or any other string gives left; PrinterSender
     * uses this to pick the alignment bytes it inserts.
     */
    public static byte[] Align(String type){
        byte[] left = new byte[]{0x1b,0x61,0x00};//0
        byte[] right = new byte[]{0x1b,0x61,0x02};//3
        byte[] center = new byte[]{0x1b,0x61,0x01};//1  2
        byte [] command = left;
        if (type != null){
            if (type.equals("3")){
                command = right;
            } else if (type.equals("2")){
                command = center;
            }else{
                command = left;
            }
        }
        return command;
    }
    //调置对齐
    public void Align_Type(String type){
        byte[] left = new byte[]{0x1b,0x61,0x00};//0
        byte[] right = new byte[]{0x1b,0x61,0x02};//3
        byte[] center = new byte[]{0x1b,0x61,0x01};//1  2
        byte [] command = left;
        if (type != null){
            if (type.equals("3")){
                command = right;
            } else if (type.equals("2")){
                command = center;
            }else{
                command = left;
            }
        }
        PrinterSender.sendCommand(command, connection);
    }
    //打印文本
    public void PrintText(String msg,int size,int align,int density){
        // Like the barcode, QR and image methods below, the PosCommand bytes get the 0x1B 0x40
        // prefix from sendCommand.
        byte [] command = PosCommand.text(msg, size, align, density);
        PrinterSender.sendCommand(command, connection);
    }
    //打印条形码
    public void PrintBarcode(String code,int type,int scale,int height,int density,int align){
        byte [] command = PosCommand.barcode(code, type, scale, height, density, align);
        PrinterSender.sendCommand(command, connection);
    }
    //进行QR打印
    public void PrintQR(String code ,int Symbol, int nLeftMargin){
        byte [] command = PosCommand.qrCode(code, Symbol, nLeftMargin);
        PrinterSender.sendCommand(command, connection);
    }
    public void PrintQR(String code,  int Symbol){
        // The two-argument form fixes the left margin at 2.
        byte [] command = PosCommand.qrCode(code, Symbol, 2);
        PrinterSender.sendCommand(command, connection);
    }
    //发送图片打印命令
    public void PrintImage(Bitmap mBitmap, int ndensity,int align, int MaxWidth){
        byte[] data = PosCommand.alignedImage(mBitmap, ndensity, align, MaxWidth);
        PrinterSender.sendCommand(data, connection);
    }
    public void PrintImage(Bitmap mBitmap,int MaxWidth){
        byte[] data = PosCommand.image(mBitmap, MaxWidth, 0);
        PrinterSender.sendCommand(data, connection);
    }
    //指定宽度和高度打印图片
    public void PrintPicture(Bitmap mBitmap,int width,int height){
        byte[] data = PosCommand.picture(mBitmap, width, 0, height);
        PrinterSender.sendCommand(data, connection);
    }
    //转化View
    public void PrintViewImage(View view, int MaxWidth,int ndensity){
        byte[] data = PosCommand.viewImage(view, MaxWidth, ndensity);
        PrinterSender.sendCommand(data, connection);
    }

    //转化文字图片
    public void PrintTextImage(String text,int size,int ndensity,int MaxWidth){
        byte[] data = PosCommand.textImage(text,size, ndensity, MaxWidth);
        PrinterSender.sendCommand(data, connection);
    }
    //进行小票文字效果
    public void Printcolumncontent(String space,int space_size,String content,int content_size, String content2,
                                 int content_size2, String content3,int content_size3){
        // Unlike the other PosCommand methods, column bytes go through Sendbyte, so they carry no
        // prefix and do not count toward PrinterSender's counter.
        byte[] data = PosCommand.columns(space, space_size, content, content_size,
                 content2,  content_size2,  content3,  content_size3);
                 Sendbyte(data);
    }
    public void Printcolumncontent(String space,int space_size,String content,int content_size, String content2,
                                   int content_size2, String content3,int content_size3,int type){
        byte[] data = PosCommand.typedColumns(space, space_size, content, content_size,
                content2,  content_size2,  content3,  content_size3,type);
        Sendbyte(data);
    }
    public void CloseUSB()
    {
        connection.close();
    }
   //进行打印页切纸指令
    public void PaperCut(){
        // No connection check here, unlike GapCut; the bytes follow the 0x1B 0x40 prefix.
        byte[] command = new byte[]{0x1B, 0x6D};
        PrinterSender.sendCommand(command, connection);
    }
    //全切纸
    public void PaperAllCut(){
        byte[] command = {0x1b, 0x69};
        PrinterSender.sendCommand(command, connection);
    }

    //标签打印
    public void  LabelBegin(int Num_Cop ,int height){
        int narg=0;
        int nbegpic=0;
        // 12 bytes: 1A 5B 01, nbegpic (always 0) as 4 little-endian bytes, Num_Cop and height as 2
        // little-endian bytes each, then narg (0). For example, Num_Cop 1 and height 240 give 1A
        // 5B 01 00 00 00 00 01 00 F0 00 00.
        byte startlabel[]=new byte[]{0x1A,0x5B,0x01,
                (byte)nbegpic, (byte)(nbegpic >> 8),
                (byte)(nbegpic >> 16),(byte)(nbegpic >> 24),

                (byte)Num_Cop, (byte)(Num_Cop>> 8),
                (byte)height,(byte)(height >> 8),
                (byte)narg
        };
        // Label methods use sendCommandDelayed, which adds no 0x1B 0x40 prefix to the label bytes.
        PrinterSender.sendCommandDelayed(startlabel, connection);
    }
    //QRcode
    public void LabelQRCode(int NXAxis, int NYAxis, int _CellWidth, String _Content){
        byte[] datas  =CommandBuilder.buildQRCode(NXAxis,NYAxis,_CellWidth,0,_Content);
        PrinterSender.sendCommandDelayed(datas, connection);
    }
    //标签中创建文本标签
    public void LableText(int NXAxis,int NYAxis,int nWidthTimes,int _Rotation,String _Content){
        byte[] datas = CommandBuilder.buildTextLabel(NXAxis, NYAxis, nWidthTimes, _Rotation, _Content);
        PrinterSender.sendCommandDelayed(datas, connection);
    }
    //标签中创建文本标签
    public void LableText(int NXAxis,int NYAxis,int nWidthTimes,int _Rotation,int Height,String _Content){
        byte[] datas = CommandBuilder.buildTextLabelEx(NXAxis, NYAxis, nWidthTimes, _Rotation,Height, _Content);
        PrinterSender.sendCommandDelayed(datas, connection);
    }
    public void LableImage(int NXAxis,int NYAxis,int MaxWidth,Bitmap _Content){
        byte[] datas = CommandBuilder.buildImageLabel(NXAxis, NYAxis, MaxWidth, _Content);
        PrinterSender.sendCommandDelayed(datas, connection);
    }
    //创建条码标签
    public void LableBarcode(int NXAxis, int NYAxis,int nWidthTimes,int Height,int readable,
                             String _Content)
    {
        // This overload fixes the barcode type at 12; the seven-argument overload takes it as a
        // parameter.
        byte[] datas = CommandBuilder.buildBarcodeLabel(NXAxis,NYAxis,12,nWidthTimes,Height,readable,_Content);
        PrinterSender.sendCommandDelayed(datas, connection);
    }
    //View标签
    public void LableViewImage(int NXAxis,int NYAxis,int MaxWidth,View v1){
        Bitmap bitmap=BitmapUtil.fromView(v1);
        byte[] datas1=null;
                // With no bitmap, an empty array is still sent, and it still advances
                // PrinterSender's counter while the connection is unverified.
                if(bitmap!=null)
                {   datas1 = CommandBuilder.buildImageLabel(NXAxis, NYAxis, MaxWidth, bitmap);
                } else {
                    datas1 = new byte[0];
                }
        PrinterSender.sendCommandDelayed(datas1, connection);
    }
    //文字转化图片标签
    public void LableTextImage(int NXAxis, int NYAxis,int MaxWidth,int _Rotation,String _Content){
        // MaxWidth serves both as the text rendering width and as the label image width.
        Bitmap bitmap = BitmapUtil.fromText(_Content, MaxWidth,_Rotation);
        byte[] datas1 = null;
        if (bitmap != null) {
            datas1 = CommandBuilder.buildImageLabel(NXAxis, NYAxis, MaxWidth, bitmap);
        } else {
            datas1 = new byte[0];
        }
        PrinterSender.sendCommandDelayed(datas1, connection);

    }
    public void LableBarcode(int NXAxis, int NYAxis,int nWidthTimes
            ,int BarCodeHeight, int readable, int Barcodetype, String _Content)
    {
        byte[] datas = CommandBuilder.buildBarcodeLabel(NXAxis,NYAxis,Barcodetype,nWidthTimes,BarCodeHeight,readable,_Content);
        PrinterSender.sendCommandDelayed(datas, connection);
    }
    public void Labelend(){
          int NARG =0;
        // Joined with datas2 into one 6-byte write: 1A 5D 00 1A 4F 00.
        byte[] datas1={0x1a,0x5d,(byte)NARG          };
        byte[] datas2={0x1A,0x4F,0x00                };
        byte[][] byteses = new byte[][]{   datas1,datas2};
        byte[] endLabel=ByteUtil.concat(byteses);
        PrinterSender.sendCommandDelayed(endLabel, connection);
    }

    private USBFactory(){

    }

    /**
     * Until the first call, randomprintcount stays 0, which PrinterSender's counter, starting at
     * 1, does not reach in normal use.
     */
    public static USBFactory getUsbFactory(){

        if(instance == null){
            instance = new USBFactory();
            randomprintcount = (new Random()).nextInt(50)+1;


        }
        return instance;
    }
}
