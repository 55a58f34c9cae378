/*
 * Drives a controller card over a serial port. Each public operation opens the port with the given
 * name and baud rate and sends one or more command frames through SerialPortUtils. It then reads
 * values from fixed byte offsets in each reply and closes the port in a finally block. Results
 * come back as return values and also through the optional OnControlListener, whose callbacks are
 * tagged with the INDEX_ constants. Status 0 is reported when opening fails or a screenshot packet
 * is missing, and -1 when an exception is caught. All operations on one instance share the single
 * SerialPortUtils created in the constructor, opening and closing it per call.
 */
package com.solnetia.ledcenter3.protocolAndroid;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public class ControlUtil_COM {
	/**
	 * Created once in the constructor and reused by every operation, which opens it before its
	 * exchanges and closes it in its finally block.
	 */
	private SerialPortUtils serialPortUtils;
	/**
	 * Optional; every callback site checks it for null, so operations work without a listener and
	 * only lose the notifications.
	 */
	private OnControlListener onControlListener;




	/**
	 * Passed as the index argument of each listener callback to tell the caller which operation
	 * the status, progress or data belongs to.
	 */
	public static final int INDEX_PROGRAM_INFO = 1;

	public static final int INDEX_SCREENSHOT = 2;

	public static final int INDEX_SELECT_PLAY_PROGRAM = 3;

	public static final int INDEX_EXIT_SELECT_PLAY = 4;

	public static final int INDEX_GET_LPB = 5;

	public static final int INDEX_GET_USER_DISC_SPACEING = 6;

	public static final int INDEX_DELETE_LPB = 7;

	public static final int INDEX_FORMAT_USER_DISK = 8;

	public void setOnControlListener(OnControlListener onControlListener) {
		this.onControlListener = onControlListener;
	}

	public interface OnControlListener {

		/**
		 * 回调信息接口
		 *
		 * @param status
		 *            状态，0：未连接，1：连接， -1：执行错误；
		 * @param index
		 *            请求指令的索引；当触发错误时，返回错误时的指令索引
		 */
		public void onStatus(int status, int index);

		/**
		 * 回调数据信息接口
		 *
		 * @param process
		 *            截屏数据传输进度
		 * @param allSize
		 *            图片总大小
		 * @param index
		 *            请求指令的索引
		 */
		public void onProcess(int process, int allSize, int index);

		/**
		 * 回调数据信息接口
		 *
		 * @param datas
		 *            回调数据
		 * @param index
		 *            请求指令的索引
		 */
		public void onBackData(int[] datas, int index);

		/**
		 * 回调信息接口
		 *
		 * @param infos
		 *            回调数据JSON
		 * @param index
		 *            请求指令的索引
		 */
		public void onBackInfos(String infos, int index);
	}

	public ControlUtil_COM(){
		serialPortUtils = new SerialPortUtils();
	}


	/**
	 * 发送数据并接收返回数据的方法
	 *
	 * @param data
	 *            发送的数据
	 * @return 返回接收的数据
	 */
	private byte[] sendForienData( byte[] data) {
		if (serialPortUtils == null) {
			throw new IllegalArgumentException("Call 'initCOM' first!");
		}
		// The payload is framed by package_control_old_forein_COM, and the bytes returned by
		// sendDataRveiveBack are handed back as the reply, or null if it returns null.
		return serialPortUtils.sendDataRveiveBack(ControlGetProtocol.package_control_old_forein_COM(data));
	}

	/**
	 * 发送数据并接收返回数据的方法
	 *
	 * @param data
	 *            发送的数据
	 * @return 返回接收的数据
	 */
	private byte[] sendData(byte cmd,  byte[] data) {
		if (serialPortUtils == null) {
			throw new IllegalArgumentException("Call 'initCOM' first!");
		}
		// Same exchange as sendForienData, but framed by package_control_old_COM with the command
		// byte, which picks the operation on the card.
		return serialPortUtils.sendDataRveiveBack(ControlGetProtocol.package_control_old_COM(cmd, data));
	}

	private boolean handlePackSend(byte cmd, byte[] data, int index) {
		byte[] backs = sendData(cmd, data);
		// A reply counts as success only if it has at least 6 bytes and byte 5 is zero; the length
		// check keeps a short reply from throwing ArrayIndexOutOfBoundsException.
		if (null != backs && backs.length > 5 && backs[5] == 0x0) {
			if (onControlListener != null) {
				onControlListener.onStatus(1, index);
			}
			return true;
		}
		return false;
	}

	private boolean handleForienSinglePackSend( byte[] data, int index) {
        // Single-pack framing is applied first, then sendForienData adds the outer frame, so the
        // payload is wrapped twice before it is sent.
        byte[] pack = ControlGetProtocol.packForeignDataWithSinglePack(data);
        byte[] backs = sendForienData( pack);
		if (null != backs && backs.length > 5 && backs[5] == 0x0) {
			if (onControlListener != null) {
				onControlListener.onStatus(1, index);
			}
			return true;
		}
		return false;
	}

	/**
	 * 用户数据盘中正在播放的节目编号(只支持串口方式)
	 *
	 * @param portName
	 *              串口名
	 * @param baudrate
	 *              波特率
	 * @return 正在播放的节目编号信息
	 */
	public String getCurrentPlayProgramNo(String portName, int baudrate){
		if (!serialPortUtils.openSerialPort(portName, baudrate)) {
			if (onControlListener != null) {
				onControlListener.onStatus(0, INDEX_PROGRAM_INFO);
			}
		}

		try {
			byte[] backs = sendData((byte) 0x70, ControlGetProtocol.getProgramNo());
			// Bytes 8–9 and 10–11 are big-endian unsigned counts. For example, 0x01 0x2C gives
			// 1*256+44 = 300. The "& 0xff" masks stop bytes of 0x80 or more from turning negative.
			if (backs != null && backs.length >= 14) {
				int playProgramType = backs[7];
				int AllPlayProgramNum = (backs[8] & 0x000000ff) * 256 + (backs[9] & 0x000000ff);
				int currentProgramNo = (backs[10] & 0x000000ff) * 256 + (backs[11] & 0x000000ff);
				// The same three values are returned as a JSON string and also passed to the
				// listener as an int array in the order type, sum, number.
				String backInfsJson = String.format("{\"playingType\":%d, \"programSum\":%d, \"programNumber\":%d}", playProgramType, AllPlayProgramNum, currentProgramNo);
				if (onControlListener != null) {
					onControlListener.onBackInfos(backInfsJson, INDEX_PROGRAM_INFO);
					onControlListener.onBackData(new int[] { playProgramType,
							AllPlayProgramNum, currentProgramNo },
							INDEX_PROGRAM_INFO);
				}
				return backInfsJson;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (onControlListener != null) {
				onControlListener.onStatus(-1, INDEX_PROGRAM_INFO);
			}
		} finally {
			serialPortUtils.closeSerialPort();
		}
		return null;
	}

	/**
	 * 获取卡当前播放节目截图（只能通过串口方式）
	 *
	 * @param portName
	 *            串口名
	 * @param baudrate
	 *            波特率
	 * @param dir
	 *            PNG保存目录
	 */
	public void getCurrentProgramScreenshot(String portName, int baudrate, String dir){
		if (!serialPortUtils.openSerialPort(portName, baudrate)) {
			if (onControlListener != null) {
				onControlListener.onStatus(0, INDEX_SCREENSHOT);
			}
		}

		String fileName = dir + File.separator + "Screenshot_" + System.currentTimeMillis() + ".png";
		FileOutputStream fos = null;
		try {
			// 第一步，获取截屏数据基本信息
			byte[] data = sendData((byte) 0x70, ControlGetProtocol.getScreenshotDataInfo());
			// Waits 500 ms after the info request before the data packets are requested.
			Thread.sleep(500);
			if (data != null && data.length >= 37) {
				// 第二步，按照基本信息传输截屏数据包，并处理结果
				int picX = (data[25] & 0xFF) * 256 + (data[26] & 0xFF);
				int picY = (data[27] & 0xFF) * 256 + (data[28] & 0xFF);
				// The packet size is stored in units of 8 bytes. The raw byte is signed, so a
				// value of 0x80 or more gives a negative size, which the check below rejects.
				int packetSize = data[30] * 8;
				int picSize = (data[31] & 0xFF) * 256 * 256 * 256 + (data[32] & 0xFF) * 256 * 256 + (data[33] & 0xFF)
						* 256 + (data[34] & 0xFF);
				// The pixel data is planar RGB: all red bytes, then all green, then all blue. The
				// announced size must therefore cover width*height*3 bytes, which the decoding
				// loop below reads. The product is computed as a long so large dimensions cannot
				// overflow int.
				if (picX <= 0 || picY <= 0 || packetSize <= 0 || picSize < 0
						|| (long) picX * picY * 3 > picSize) {
					throw new IOException("Invalid screenshot data info");
				}
				ByteArrayOutputStream picBuffer = new ByteArrayOutputStream();

				int i = 0;
				int total = 0;

				fos = new FileOutputStream(fileName);

				// Requests packets 1, 2, … until packetSize*i reaches picSize, which is
				// ceil(picSize/packetSize) packets. For example, picSize 1000 with packetSize 256
				// gives 4 packets, the last carrying min(256, 1000-768) = 232 bytes.
				while (picSize - packetSize * i > 0) {
					i++;
					data = sendData((byte) 0x70, ControlGetProtocol.getScreenshotData(i));

					if (data != null && data.length >= 25) {
						int length = Math.min(packetSize, picSize - total);
						// Payload bytes start at offset 23 of each reply, so the reply must hold
						// at least 23+length bytes or the copy would fall short.
						if (data.length < 23 + length) {
							throw new IOException("Incomplete screenshot data packet");
						}
						picBuffer.write(data, 23, length);
						total += length;
						if (onControlListener != null) {
							onControlListener.onProcess(total, picSize, INDEX_SCREENSHOT);
						}
					} else {
						if (onControlListener != null) {
							onControlListener.onStatus(0, INDEX_SCREENSHOT);
						}
						return;
					}
				}

				// 第三步，将返回的图片转换为数据保存到指定文件
				byte[] picData = picBuffer.toByteArray();
				BufferedImage img = new BufferedImage(picX, picY, BufferedImage.TYPE_INT_RGB);

				int[] rgb = new int[picX * picY];

				int sum = picX * picY;
				for (int j = 0; j < sum; j++) {
					// Pixel j takes its red, green and blue values from offsets j, j+sum and
					// j+2*sum of the planar buffer. For a 2×1 image that is red at bytes 0–1,
					// green at 2–3 and blue at 4–5.
					rgb[j] = new Color(picData[j] & 0xFF, picData[j + sum] & 0xFF, picData[j + 2 * sum] & 0xFF).getRGB();
				}

				int index = 0;
				// Pixels are filled row by row, so the rgb array is taken to be in row-major
				// order.
				for (int y = 0; y < picY; y++) {
					for (int x = 0; x < picX; x++) {
						img.setRGB(x, y, rgb[index++]);
					}
				}
				ImageIO.write(img, "png", fos);
			}
		} catch (Exception e) {
			if (onControlListener != null) {
				onControlListener.onStatus(-1, INDEX_SCREENSHOT);
			}
			e.printStackTrace();
		} finally {
			serialPortUtils.closeSerialPort();
			if (null != fos)
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

	/**
	 * 用户数据盘去定时模式下，指定播放节目
	 *
	 * @param portName
	 *            串口
	 * @param baudrate
	 *            波特率
	 * @param timeScheduleSta
	 *            定时模式状态 true:以时间表的方式执行节目的定时播放 false:以固定编号的节目的方式执行定时播放
	 * @param programNamebt
	 *            播放模式下要播放的节目名组装成的比特数据
	 */
	public void selectPlayProgram(String portName, int baudrate, boolean timeScheduleSta, byte[] programNamebt){
		if (!serialPortUtils.openSerialPort(portName, baudrate)) {
			if (onControlListener != null) {
				onControlListener.onStatus(0, INDEX_SELECT_PLAY_PROGRAM);
			}
		}

		try {
			// Payload layout is 0x08, the schedule flag (1 or 0), the name length, then the name
			// bytes. The (byte) cast keeps only the low 8 bits of the length.
			byte[] data = new byte[programNamebt.length + 3];
			data[0] = (byte) 0x08;
			data[1] = (byte) (timeScheduleSta ? 0x01 : 0x00);
			data[2] = (byte) (programNamebt.length);
			System.arraycopy(programNamebt, 0, data, 3, programNamebt.length);

			handleForienSinglePackSend( data, INDEX_SELECT_PLAY_PROGRAM);
		} finally {
			serialPortUtils.closeSerialPort();
		}
	}

	/**
	 * 用户数据盘去定时模式下，退出用户数据盘并恢复原用户数据盘播放模式
	 *
	 * @param portName
	 *            串口名
	 * @param baudrate
	 *            波特率
	 */
	public void exitSelectPlay(String portName, int baudrate){
		if (!serialPortUtils.openSerialPort(portName, baudrate)) {
			if (onControlListener != null) {
				onControlListener.onStatus(0, INDEX_EXIT_SELECT_PLAY);
			}
		}
		try {
			// Uses the same layout as selectPlayProgram, with the flag set to 1 and a zero-length
			// name.
			handleForienSinglePackSend( new byte[] { 0x08, 0x01, 0x00 }, INDEX_EXIT_SELECT_PLAY);
		} finally {
			serialPortUtils.closeSerialPort();
		}

	}

	/**
	 * 获取卡中节目文件信息
	 *
	 * @param portName
	 *            串口名
	 * @param baudrate
	 *            波特率
	 * @return 节目文件信息列表,List<LpbFileInfo>
	 */
	public List<LpbFileInfo> getProgramFileInfos(String portName, int baudrate){
		if (!serialPortUtils.openSerialPort(portName, baudrate)) {
			if (onControlListener != null) {
				onControlListener.onStatus(0, INDEX_GET_LPB);
			}
		}

		try {
			List<LpbFileInfo> infos = new ArrayList<>();
			// Index 0 is a one-byte placeholder, so record i occupies config[64*i+1 .. 64*i+64],
			// and all offsets below are shifted by one.
			byte[] config = new byte[1];
			int configSize = 0;
			int startIndex = 0;
			// Each request asks for records starting at startIndex, and a reply holds up to 4
			// records of 64 bytes starting at reply offset 11. Paging stops when fewer than 4 come
			// back. For example, 6 records give replies of 4 and then 2, ending with startIndex 6.
			do {
				byte[] data = new byte[4];
				// startIndex is sent little-endian in two bytes. For example, 260 becomes 0x04,
				// 0x01.
				data[0] = getLowByte(startIndex);
				data[1] = get8HighByte(startIndex);
				data[2] = (byte) 0x01;

				byte[] backs = sendData((byte) 0x28, data);
				configSize = 0;

				if (backs != null && backs.length > 7) {
					configSize = backs[7] & 0xFF;// 在这里获取的是记录条数

					if (backs[6] == (byte) 0x01) {
						byte[] tmpData = new byte[configSize * 64];
						System.arraycopy(backs, 11, tmpData, 0, tmpData.length);
						config = Utils.concatBytes(config, tmpData);
					}
				}
				startIndex += configSize;

			} while (configSize == 4);
			configSize = startIndex;
			config[0] = (byte) configSize;

			for (int i = 0; i < configSize; i++) {
				char[] prefixChars = new char[3];
				// Bytes 32–34 of a record hold the 3-character extension. Each byte is cast
				// straight to char, so only single-byte names compare correctly.
				prefixChars[0] = (char)config[64 * i + 33];  //文件后缀
				prefixChars[1] = (char)config[64 * i + 34];
				prefixChars[2] = (char)config[64 * i + 35];
				String prefix = String.valueOf(prefixChars);
				if ("lpb".equals(prefix)) {  //只筛选后缀为lpb的文件
					LpbFileInfo lpbInfo = new LpbFileInfo();
					lpbInfo.setSuffix(prefix);

					char[] fileNameChars = new char[8];
					fileNameChars[0] = (char)config[64 * i + 1]; //文件名
					fileNameChars[1] = (char)config[64 * i + 2];
					fileNameChars[2] = (char)config[64 * i + 3];
					fileNameChars[3] = (char)config[64 * i + 4];
					fileNameChars[4] = (char)config[64 * i + 5];
					fileNameChars[5] = (char)config[64 * i + 6];
					fileNameChars[6] = (char)config[64 * i + 7];
					fileNameChars[7] = (char)config[64 * i + 8];
					String fileName = String.valueOf(fileNameChars);
					lpbInfo.setFileName(fileName);

					// The file length is little-endian over record bytes 60–63. Its top byte,
					// record byte 63, is config[64*(i+1)] because of the one-byte shift.
					int  useLength = (config[64 * i + 61]&0x000000ff)+ (config[64  * i+ 62]&0x000000ff)*256+ (config[64  * i+ 63]&0x000000ff)*256*256;
					int fileLength = useLength + (config[64 * (i + 1)]&0x000000ff)*256*256*256;
					lpbInfo.setFileLength(fileLength);
					infos.add(lpbInfo);
				}
			}
			return infos;
		} catch (Exception e) {
			if (onControlListener != null) {
				onControlListener.onStatus(-1, INDEX_GET_LPB);
			}
			// Any failure while paging or parsing is reported as status -1 and then rethrown as an
			// unchecked exception, so callers never receive a partial list.
			throw new RuntimeException("Get card program file error!");
		} finally {
			serialPortUtils.closeSerialPort();
		}
	}

	/**
	 *
	 * 获取用户数据盘剩余空间(单位：字节)
	 *
	 * @param portName
	 *            串口名
	 * @param baudrate
	 *            波特率
	 * @return -1：获取信息发生异常
	 */
	public long getUserDiscRemainingSpace(String portName, int baudrate){
		if (!serialPortUtils.openSerialPort(portName, baudrate)) {
			if (onControlListener != null) {
				onControlListener.onStatus(0, INDEX_GET_USER_DISC_SPACEING);
			}
		}

		long usbDiscSpace = -1;
		try {
			byte[] data = sendData((byte) 0x29, new byte[] { 0x01 });
			if (data != null && data.length > 12) {
				// The reply length selects the width of the little-endian free-space value: 13
				// bytes carry 4 bytes, and 17 bytes carry 8. Any other length leaves the result at
				// -1. The "& 0xFFL" masks switch to long arithmetic so that high bytes of 0x80 or
				// more do not overflow int.
				if (data.length == 13) {
						usbDiscSpace = (data[7] & 0xFF)
								+ (data[8] & 0xFF) * 256
								+ (data[9] & 0xFF) * 256 * 256
								+ (data[10] & 0xFFL) * 256 * 256 * 256;
				} else if (data.length == 17) {
					usbDiscSpace = (data[7] & 0xFF)
							+ (data[8] & 0xFF) * 256
							+ (data[9] & 0xFF) * 256 * 256
							+ (data[10] & 0xFFL) * 256 * 256 * 256
							+ (data[11] & 0xFFL)* 256 * 256 * 256 * 256
							+ (data[12] & 0xFFL)* 256 * 256 * 256 * 256 * 256
							+ (data[13] & 0xFFL) * 256 * 256 * 256 * 256 * 256 * 256
							+ (data[14] & 0xFFL) * 256 * 256 * 256 * 256 * 256 * 256 * 256;
				}
			}
			return usbDiscSpace;
		} catch (Exception e) {
			e.printStackTrace();
			if (onControlListener != null) {
				onControlListener.onStatus(-1, INDEX_GET_USER_DISC_SPACEING);
			}
			return usbDiscSpace;
		} finally {
			serialPortUtils.closeSerialPort();
		}
	}

	/**
	 * 删除指定节目文件(文件夹)
	 *
	 * @param portName
	 *            串口名
	 * @param baudrate
	 *            波特率
	 * @param filename
	 *            节目文件(文件夹)名，不需要加后缀名
	 * @return true:删除节目文件(文件夹)成功 false:删除节目文件(文件夹)失败
	 */
	public boolean deleteLpbFile(String portName, int baudrate, String filename){
		if (!serialPortUtils.openSerialPort(portName, baudrate)) {
			if (onControlListener != null) {
				onControlListener.onStatus(0, INDEX_DELETE_LPB);
			}
		}

		try {
			// The name is encoded with the platform default charset and followed by a zero
			// terminator. No extension is appended.
			byte[] backs = sendData((byte) 0x2C,
					Utils.concatBytes(filename.getBytes(), new byte[] { 0x00 }));

			if (backs != null && backs.length > 6) {
				if (backs[6] == 0x01) {
					// A delete is reported as successful only if the card confirms it (byte 6 ==
					// 1) and the follow-up command 0xFE with the startApp payload is echoed with
					// 0xFE at byte 4.
					byte[] datas = sendData((byte) 0xfe,
							InteractiveProtocol.startApp());

					if (datas != null && datas.length > 4) {
						if (datas[4] == (byte) 0xFE) {
							return true;
						}
					}

					return false;
				}
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			if (onControlListener != null) {
				onControlListener.onStatus(-1, INDEX_DELETE_LPB);
			}
			return false;
		} finally {
			serialPortUtils.closeSerialPort();
		}
	}

	/**
	 * 格式化用户数据盘
	 *
	 * @param portName
	 *            串口名
	 * @param baudrate
	 *            波特率
	 * @return true:格式化成功 false:格式化失败
	 */
	public boolean formatUserDisk(String portName, int baudrate){
		if (!serialPortUtils.openSerialPort(portName, baudrate)) {
			if (onControlListener != null) {
				onControlListener.onStatus(0, INDEX_FORMAT_USER_DISK);
			}
		}

		try {
			byte[] backs = sendData((byte) 0x26,
					ControlGetProtocol.formatUserDisk());

			if (backs == null)
				return false;

			// Byte 6 equal to 1 is the only reply that counts as success; any exception thrown
			// while reading it is reported as status -1 and returns false.
			if (backs[6] != 0x01)//为1表示设置成功，否则表示设置失败
				return false;
		} catch (Exception e) {
			e.printStackTrace();
			if (onControlListener != null) {
				onControlListener.onStatus(-1, INDEX_FORMAT_USER_DISK);
			}
			return false;
		} finally {
			serialPortUtils.closeSerialPort();
		}
		return true;
	}

	private byte get8HighByte(int index) {
		// Only bits 8–15 are kept, so indexes above 65535 lose their higher bits. For example, 260
		// gives 0x01.
		return (byte) ((index & 0xFF00) >> 8);
	}

	private byte getLowByte(int index) {
		return (byte) (0x000000ff & index);
	}
}
