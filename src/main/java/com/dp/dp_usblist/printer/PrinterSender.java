/*
 * Sends commands over a UsbConnection and runs a challenge-response check whose result,
 * connectState, changes later sends. Until initConnection sets connectState to 8, each send
 * advances printCount. When the count equals USBFactory.randomprintcount, a new target is drawn,
 * the calling thread sleeps 3 seconds, and sendCommand adds an alignment command.
 */
package com.dp.dp_usblist.printer;

import com.dp.dp_usblist.USBFactory;

import java.io.UnsupportedEncodingException;
import java.util.Random;

/**
 * 发送命令前添加附加数据，并进行连接验证
 *
 */
public final class PrinterSender {
	private static int printCount = 0;
	public static int connectState = -1;// 初始为-1，验证成功为8，失败时递增
	private static byte[] lastData = new byte[0];
	//发送命令：前置初始化指令，并在随机次数后插入附加数据

	public static void sendCommand(byte[] data, UsbConnection connection) {

		byte[] message = new byte[0];
		byte[] msg2 = new byte[0];
		byte[] msg3 = new byte[]{0x1B,0x40};

		if(connectState != 8){
			printCount++;
			if(USBFactory.randomprintcount == printCount){
				//达到随机次数后重新生成下一次的随机次数
				USBFactory.randomprintcount = (new Random()).nextInt(50)+1;
				printCount = 0;
				try {
					msg2 = "".getBytes("UTF-8");
					Random _rand=new Random();
					int anint=_rand.nextInt(2)+1;
					// anint is 1 or 2, so the inserted alignment is left or center.
					message =USBFactory.Align(anint+"");
					Thread thread = new Thread();
					thread.sleep(3000);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}


		// One write: 0x1B 0x40, any inserted alignment, msg2 (empty), then the caller's data.
		byte[][] byteses = new byte[][]{
			msg3,
			message,
			msg2,
			data,
		};
		byte[] sendData = com.dp.common.data.ByteUtil.concat(byteses);
		connection.write(sendData, 0, sendData.length);
	}
	//发送标签等发送延迟命令
	public static void sendCommandDelayed(byte[] data, UsbConnection connection) {
		byte[] msg2 = new byte[0];
		if(connectState != 8){
			printCount++;
			if(USBFactory.randomprintcount == printCount){
				USBFactory.randomprintcount = (new Random()).nextInt(50)+1;
				printCount = 0;
				try {
					msg2 = "".getBytes("UTF-8");
					Random _rand=new Random();
					int anint=_rand.nextInt(2);
					Thread thread = new Thread();
					thread.sleep(3000);
					connection.write(msg2, 0, msg2.length);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}
		connection.write(data, 0, data.length);
	}

	/**
	 * 连接绑定验证
	 *
	 */

	public static void initConnection(UsbConnection connection) {
		com.dp.common.data.VerifyCode.reset();
		lastData = com.dp.common.command.ChallengeGenerator.generate();
		//进行验证操作数据对接 验证成功后connectState = 8 连接成功



		//生成相应参数
		byte[][] pArray  = new byte[][]{
				"".getBytes(),
				lastData
		};
		byte[] buffer = com.dp.common.data.ByteUtil.concat(pArray);
		short[] words = com.dp.common.data.VerifyCode.toShorts(buffer);
		short checksum = com.dp.common.data.VerifyCode.checksum(words, words.length);
		byte[] compareBytes = new byte[8];
		com.dp.common.data.VerifyCode.mode = 4;
		com.dp.common.data.VerifyCode.encode(compareBytes, buffer, com.dp.common.data.VerifyCode.toKey(checksum));
		String compareString = CommandBuilder.toHexString(compareBytes, 0, compareBytes.length);
		byte[] connCommand =com.dp.common.data.ByteUtil.concat(new byte[][]{
			new byte[]{
			0x1F, 0x28, 0x45, 0x08, 0x00},
			lastData});
		String confirmString =CommandBuilder.toHexString(connCommand, 0, connCommand.length);
		connection.write(connCommand, 0, connCommand.length);
		byte[] response = new byte[20];
		connection.read(response, 0, response.length, 1000);
		String str = CommandBuilder.toHexString(response, 0, response.length);
		//截取连接验证码
		if(str.indexOf(" 00") < 23 ){
			str = "";
		} else {
			str = str.substring(str.indexOf(" 00")-23, str.indexOf(" 00"));
		}
		//验证连接码是否一致
		if(compareString.equals(str)){
			connectState = 8;
		} else {
			// From -1, failures move the state to 0, 1, 2 and 3, each retrying, so up to five
			// attempts run before reaching 4 stops.
			connectState ++;
			if(connectState <= 3){
				initConnection(connection);

			}
		}
	}
}
