/*
 * Uploads a program to a device over a serial port. It builds the same per-program working
 * directory and playbill.lpp as the network upload, opens the port and sends a delete command.
 * Then, for each file, it sends an open command, write packets of up to 512 bytes and a close
 * command carrying a byte sum, and it ends with a restart command. Every command goes through
 * sendDataRveiveBack, which writes one packet and reads back one reply frame, and each step checks
 * fixed bytes of that reply before continuing. Progress is counted in packets against a total
 * computed before sending, and any failure is reported once through onStatus with -1 before the
 * port is closed.
 */
package com.solnetia.ledcenter3.protocolAndroid;

import gnu.io.CommPort;
import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件名 文件上传类（通过串口下载）
 */
public class FileUpload_COM {
	private SerialPort mSerialport;
	private InputStream mInStream;
	private OutputStream mOutStream;
	/**
	 * Packets acknowledged so far and the precomputed packet total, both passed to onProcess;
	 * reset at the start of each run of sendFile.
	 */
	private int currentProcess;
	private int totalpages;
	/**
	 * Set to the program number by uploadFile and passed as the file number in every callback.
	 */
	private int socketcurrent;
	private OnUploadListener uploadlistener;

	public void setUploadlistener(OnUploadListener uploadlistener) {
		this.uploadlistener = uploadlistener;
	}

	/**
	 * @Method: uploadFile
	 * @Description:上传文件
	 */
	public void uploadFile(String tempDir, List<String> lpdFilePaths,
			int programID, int programTimeOut, int action, String com,
			int baudrate, int program) {
		if (lpdFilePaths == null || lpdFilePaths.isEmpty()) {
			throw new IllegalArgumentException(
					"lpdFilePaths list must not be empty!");
		}
		// 创建temp目录
		File tmpFile = new File(tempDir);
		if (!tmpFile.exists()) {
			tmpFile.mkdirs();
		} else if (tmpFile.isFile()) {
			throw new IllegalArgumentException("tempDir must be directory!");
		}
		// 清空节目目录，以便放置新文件
		File targetDir = new File(tmpFile, String.valueOf(program));
		if (targetDir.exists()) {
			Utils.deleteFiles(targetDir);
		} else if (!targetDir.mkdir()) {
			throw new IllegalArgumentException("failed to makeLppDir!");
		}
		// 生成playbill.lpp文件

		PlaybillCreator creator = new PlaybillCreator(programID,
				programTimeOut, action);

		List<String> sendMutilList = new ArrayList<String>();
		for (int i = 0; i < lpdFilePaths.size(); i++) {
			String path = lpdFilePaths.get(i);
			creator.addLpbFile(path);
			File sourceFile = new File(path);
			Utils.copyFile(path, targetDir.getAbsolutePath() + File.separator
					+ sourceFile.getName());
			sendMutilList.add(sourceFile.getName());
		}
		sendMutilList.add("playbill.lpp");
		creator.createLppFile(targetDir.getAbsolutePath());
		socketcurrent = program;
		try {
			if (!openSerialPort(com, baudrate)) {
				throw new RuntimeException("Open port failed");
			}
			// The delete command must get a reply longer than two bytes. readFromPort returns just
			// the two frame marker bytes when nothing arrives, so that case also fails here.
			byte[] b = sendDataRveiveBack(ControlGetProtocol
					.package_control_old_COM((byte) 0x2c,
							ControlGetProtocol.deleteAllFile()));

			if (b == null || b.length <= 2) {
				throw new RuntimeException("Send error");
			}
			// 串口传送整个文件夹的文件
			sendFile(targetDir.getAbsolutePath(), sendMutilList);
		} catch (Exception e) {
			// Any exception, including a failed port open or a rejected reply, is reported as
			// status -1 for this program. The finally block then closes the port whether or not
			// the upload finished.
			if (uploadlistener != null) {
				uploadlistener.onStatus(socketcurrent, -1);
			}
			e.printStackTrace();
		} finally {
			closeSerialPort();
		}
	}

	/**
	 * @Method: sendFile
	 * @Description:串口传送LPP文件和所有LPD文件
	 */
	private void sendFile(String path, List<String> pathlist)
			throws FileNotFoundException, IOException, Exception {
		// Each file counts one open packet, one packet per started 512 bytes and one close packet,
		// and the restart adds one at the end. A 1300-byte file gives 2 full packets plus 1
		// partial plus 2, so 5.
		int pages = 0;
		for (int j = 0; j < pathlist.size(); j++) {
			String fileName = pathlist.get(j);
			File file = new File(path, fileName);
			FileInputStream fis = new FileInputStream(file);
			int length = fis.available();
			int n = length % 512;
			int np = length / 512;
			if (n != 0) {
				np += 1;
			}
			np += 2;
			pages += np;
			fis.close();
		}
		pages += 1;
		totalpages = pages;
		currentProcess = 0;

		for (int j = 0; j < pathlist.size(); j++) {
			String fileName = pathlist.get(j);
			File file = new File(path, fileName);
			FileInputStream fis = new FileInputStream(file);
			int length = fis.available();
			// The whole file is read here only to compute the close checksum; a second stream
			// feeds the write packets.
			byte[] data = new byte[length];
			fis.read(data, 0, length);
			fis.close();
			FileInputStream fi = new FileInputStream(file);
			try {
				// 1.open file
				openFile(fileName, length);
				// 2.write file
				sendFile(fi);
			} finally {
				fi.close();
			}
			// 3.close file
			closeFile(data);
		}
		// 4.restart app
		restartApp();
	}

	public void sendFile(FileInputStream fi) throws Exception {
		// For a file stream, available() is the remaining byte count, so a 1300-byte file goes out
		// as 512, 512 and then 276 bytes.
		int tmplength = fi.available();
		while (tmplength > 0) {

			// 每包最多512字节
			if (tmplength > 512) {
				tmplength = 512;
			}

			byte[] arraydata = new byte[tmplength];
			fi.read(arraydata, 0, tmplength);

			byte[] b = sendDataRveiveBack(ControlGetProtocol
					.package_control_old_COM((byte) 0x32, InteractiveProtocol
							.writeFile(arraydata)));

			if (b == null) {
				throw new Exception("");
			}

			// The reply must echo the command byte at offset 4 and hold 0x01 at offset 6;
			// otherwise the upload stops with an exception.
			byte high = b[4];
			byte low = b[6];
			if (high != 0x32 || low != 0x01) {
				throw new Exception("");
			}
			if (uploadlistener != null) {
				uploadlistener.onProcess(currentProcess++, totalpages,
						socketcurrent);
			}

			tmplength = fi.available();
		}
	}

	public void openFile(String filePath, int filelength) throws Exception {

		byte[] b = sendDataRveiveBack(ControlGetProtocol
				.package_control_old_COM((byte) 0x30, InteractiveProtocol
						.pkgOpenFileData(filePath, filelength)));

		if (b == null) {
			throw new Exception("");
		}

		byte high = b[4];
		byte low = b[6];
		if (high != 0x30 || low != 0x01) {
			throw new Exception("");
		}
		if (uploadlistener != null) {
			uploadlistener.onProcess(currentProcess++, totalpages,
					socketcurrent);
		}
	}

	public void closeFile(byte[] b) throws Exception {
		// Sums the file's bytes as unsigned values into an int, so bytes 0xFF and 0x01 give 256,
		// and sends that sum with the close command.
		int sum = 0x00;

		for (int i = 0; i < b.length; i++) {
			sum += b[i] & 0xff;
		}

		byte[] bt = sendDataRveiveBack(ControlGetProtocol
				.package_control_old_COM((byte) 0x33,
						InteractiveProtocol.closeApp(sum)));

		if (bt == null) {
			throw new Exception("");
		}

		byte high = bt[4];
		byte low = bt[6];
		if (high != 0x33 || low != 0x01) {
			throw new Exception("");
		}
		if (uploadlistener != null) {
			uploadlistener.onProcess(currentProcess++, totalpages,
					socketcurrent);
		}
	}

	public void restartApp() throws Exception {
		byte[] b = sendDataRveiveBack(ControlGetProtocol
				.package_control_old_COM((byte) 0xfe,
						InteractiveProtocol.startApp()));

		if (b == null) {
			throw new Exception("");
		}

		// For the restart reply, only the echoed command byte at offset 4 is checked.
		if ((b[4] & 0xff) != 0xfe) {
			throw new Exception("");
		}
		if (uploadlistener != null) {
			uploadlistener.onProcess(currentProcess++, totalpages,
					socketcurrent);
		}
	}

	private boolean openSerialPort(String device, int baudrate) {
		// An already open port is reused. Otherwise the port is opened and both streams are cached
		// for sendDataRveiveBack and readFromPort.
		if (mSerialport != null) {
			return true;
		}
		try {
			mSerialport = openPort(device, baudrate);
			if (mSerialport != null) {
				mOutStream = mSerialport.getOutputStream();
				mInStream = mSerialport.getInputStream();
			} else {
				return false;
			}
		} catch (PortInUseException | IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	private SerialPort openPort(String device, int baudrate)
			throws PortInUseException {
		try {
			// Opens with a 2000 ms wait, then sets 8 data bits, 1 stop bit, no parity and a 100 ms
			// receive timeout, which makes reads return 0 when no byte arrives. A port that is not
			// serial or not found yields null.
			CommPort commPort = CommPortIdentifier
					.getPortIdentifier(device).open(device, 2000);
			if (commPort instanceof SerialPort) {
				SerialPort serialport = (SerialPort) commPort;
				try {
					serialport.setSerialPortParams(baudrate,
							SerialPort.DATABITS_8, SerialPort.STOPBITS_1,
							SerialPort.PARITY_NONE);
					serialport.enableReceiveTimeout(100);
				} catch (UnsupportedCommOperationException e) {
					e.printStackTrace();
				}
				return serialport;
			}
		} catch (NoSuchPortException e) {
			e.printStackTrace();
		}
		return null;
	}

	private void closeSerialPort() {
		try {
			if (mOutStream != null) {
				mOutStream.close();
				mOutStream = null;
			}

			if (mInStream != null) {
				mInStream.close();
				mInStream = null;
			}

			if (mSerialport != null) {
				mSerialport.close();
			}

			// Cleared after closing so that the next openSerialPort opens the port afresh instead
			// of reusing a closed one.
			mSerialport = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private byte[] sendDataRveiveBack(byte[] data) {
		// Returns null when no port is open or the data is null. Otherwise it writes and flushes
		// the whole packet, then returns the frame that readFromPort assembles.
		if (mSerialport == null) {
			return null;
		}
		if (("").equals(data) || data == null) {
			return null;
		}
		OutputStream out = mOutStream;
		try {
			out.write(data);
			out.flush();
			byte[] b = readFromPort();
			return b;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	private byte[] readFromPort() {
		byte[] b = new byte[0];
		try {
			byte[] ba = new byte[1];
			// Reads one byte at a time, waiting up to about 400 ms for the first byte and for each
			// following one. The reply ends at the first gap longer than that or at end of stream.
			int i = mInStream.read(ba);
			long time = System.currentTimeMillis();
			while (i == 0) {
				i = mInStream.read(ba);
				if (System.currentTimeMillis() - time > 400) {
					break;
				}
			}
			while (i > 0) {
				b = Utils.concatBytes(b, ba);
				i = mInStream.read(ba);
				time = System.currentTimeMillis();
				while (i == 0) {
					i = mInStream.read(ba);
					if (System.currentTimeMillis() - time > 400) {
						break;
					}
				}
			}
			// 去除转义字节，重新组帧
			List<Byte> list = new ArrayList<Byte>();
			// Drops the first and last raw bytes and replaces each 0xAA together with its
			// following byte by that byte OR 0xA0. The result is wrapped in 0xA5 and 0xAE, so raw
			// A5 01 AA 05 AE becomes A5 01 A5 AE.
			int k = 1;
			for (int j = k; j < b.length - 1; j++) {
				if (b[j] == (byte) 0xAA) {
					j++;
					b[j] = (byte) (b[j] | 0xA0);
				}
				list.add(b[j]);
			}
			byte[] bt = new byte[list.size() + 2];
			bt[0] = (byte) 0xA5;
			int count = 0;
			while (count < list.size()) {
				bt[count + 1] = list.get(count++);
			}
			bt[list.size() + 1] = (byte) 0xAE;

			return bt;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public interface OnUploadListener {

		void onStatus(int fileNum, int status);

		void onProcess(int current, int total, int fileNum);
	}
}
