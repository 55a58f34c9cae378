/*
 * Talks to a device over an RXTX serial port opened at 8N1: it writes byte frames and reads back
 * the device's framed reply, undoing the byte escaping. Every send method reopens the port from
 * the stored name and baud rate when it is closed. All of them except sendDataRveiveBackNotClose
 * close it again after one exchange, so getWH and the file-update sequence reopen the port for
 * each request. openSerialPort must run first, since it records the settings those reopenings use.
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
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

class SerialPortUtils {

	private SerialPort mSerialport;
	private OutputStream mOutStream;
	private InputStream mInStream;
	private String portName;
	private int baudrate;

	/**
	 * 打开串口
	 * 
	 * @param portName
	 * @param baudrate
	 * @return
	 */
	public boolean openSerialPort(String portName, int baudrate) {
		// Saved before opening so the send methods can reopen the same port after they close it.
		this.portName = portName;
		this.baudrate = baudrate;
		try {
			return openPort(portName, baudrate);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private boolean openPort(String portName, int baudrate) {

		try {
			// Releases any port this instance already holds before claiming a new one.
			closeSerialPort();
			CommPortIdentifier portIdentifier = CommPortIdentifier
					.getPortIdentifier(portName);
			// The second argument is how many milliseconds open waits for another owner to release
			// the port before throwing PortInUseException.
			CommPort commPort = portIdentifier.open(portName, 2000);
			if (commPort instanceof SerialPort) {
				SerialPort serialPort = (SerialPort) commPort;
				try {
					serialPort.setSerialPortParams(baudrate,
							SerialPort.DATABITS_8, SerialPort.STOPBITS_1,
							SerialPort.PARITY_NONE);
					// Bounds each read to 100 ms, which is what lets the loops in readFromPort end
					// once the device stops sending.
					serialPort.enableReceiveTimeout(100);
					mSerialport = serialPort;
					mOutStream = mSerialport.getOutputStream();
					mInStream = mSerialport.getInputStream();
					return true;
				} catch (UnsupportedCommOperationException e) {
					e.printStackTrace();
					serialPort.close();
				}catch(IOException e){
					e.printStackTrace();
				}
			} else {
				// A port that is not a serial port is released and the method falls through to
				// false.
				commPort.close();
			}
		}catch(NoSuchPortException|PortInUseException e){
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 关闭串口
	 */
	public void closeSerialPort() {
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
				mSerialport = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送数据
	 * 
	 * @param data
	 * @return
	 */
	public boolean sendData(byte[] data) {
		// Reopens with the settings saved by openSerialPort; if that fails nothing is written.
		if (mSerialport == null) {
			if(!openPort(portName, baudrate)){
				return false;
			}
		}
		// In effect only a null array is rejected here, giving false.
		if (!"".equals(data) && data != null) {
			OutputStream mOutStream = this.mOutStream;
			try {
				mOutStream.write(data);
				mOutStream.flush();
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				// Runs after success and failure alike, so the next call always opens the port
				// afresh.
				closeSerialPort();
			}
		}
		return false;
	}
	
	/**
	 * 发送数据并返回client端返回值(无论失败成功都不关闭串口)
	 * @param data
	 * @return
	 */
	public byte[] sendDataRveiveBackNotClose(byte[] data){
		if (mSerialport == null) {
			if(!openPort(portName, baudrate)){
				return null;
			}
		}
		if (!"".equals(data) && data != null) {
			OutputStream mOutStream = this.mOutStream;
			try {
				mOutStream.write(data);
				mOutStream.flush();
				// The port stays open afterwards, so a caller can chain exchanges without
				// reopening it.
				return readFromPort();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * 发送数据并返回client端返回值
	 * @param data
	 * @return
	 */
	public byte[] sendDataRveiveBack(byte[] data){
		if (mSerialport == null) {
			if(!openPort(portName, baudrate)){
				return null;
			}
		}
		if (!"".equals(data) && data != null) {
			OutputStream mOutStream = this.mOutStream;
			try {
				mOutStream.write(data);
				mOutStream.flush();
				return readFromPort();
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				// Closes only after readFromPort has returned, so the whole reply is read first.
				closeSerialPort();
			}
		}
		return null;
	}

	/**
	 * 读取串口返回信息
	 * 
	 * @return
	 */
	public byte[] readFromPort() {
		int size;
		byte[] bufferReceive = new byte[0];
		try {
			// Reads one byte per call and appends each one to bufferReceive.
			byte[] readBuffer = new byte[1];
			size = mInStream.read(readBuffer);
			long start = System.currentTimeMillis();
			
			// If the first read got nothing, keeps polling for about 100 ms before giving up.
			while(size==0){
				size = mInStream.read(readBuffer);
				
				if(System.currentTimeMillis()-start>100){
					break;
				}
			}
			// Collects bytes until a read returns no byte, either because the 100 ms receive
			// timeout expired or because the stream ended.
			while(size>0){
				bufferReceive = Utils.concatBytes(bufferReceive, readBuffer);
				size = mInStream.read(readBuffer);
			}
			// 去掉首尾标志并还原转义字节
			List<Byte> listByte=new ArrayList<>();
			// Skips the first and last received bytes. A 0xaa byte is dropped and the byte after
			// it is ORed with 0xa0, so 0xaa 0x05 becomes 0xa5 and 0xaa 0x0e becomes 0xae.
			for(int i=1;i<bufferReceive.length-1;i++){
				if(bufferReceive[i]==(byte)0xaa){
					i++;
					listByte.add((byte)(bufferReceive[i]|0xa0));
				}else{
					listByte.add(bufferReceive[i]);
				}
			}
			
			// Rebuilds the frame with 0xa5 at the head and 0xae at the tail; if nothing was
			// received, the result is just those two bytes.
			byte[] result=new byte[listByte.size()+2];
			result[0]=(byte)0xa5;
			for(int i=0;i<listByte.size();i++){
				result[i+1]=listByte.get(i);
			}
			result[listByte.size()+1]=(byte)0xae;
			return result;
			
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * 返回宽，高
	 * 
	 * @return
	 */
	public int[] getWH() throws Exception {
		try {
			int[] result = null;
			// Needs an open port at the start; each sendDataRveiveBack below closes it, and the
			// next call reopens it.
			if (mSerialport == null)
				return null;
			byte[] openFileBuff = sendDataRveiveBack(ControlGetProtocol.package_control_old_COM(
					(byte) 0x35, ControlGetProtocol.openLppFile()));
			// The reply to command 0x35 counts as failed when it has 8 bytes or fewer or when byte
			// 6 is 0xff.
			if (openFileBuff != null && openFileBuff.length > 8
					&& openFileBuff[6] != (byte) 0xff) {
				// Bytes 7 (low) and 8 (high) of the first reply form the 16-bit value sent with
				// command 0x37.
				byte[] getFileInfoBuff = sendDataRveiveBack(ControlGetProtocol.package_control_old_COM(
						(byte) 0x37,
						ControlGetProtocol.getFileInfo((0x0000ff00 & (openFileBuff[8] << 8))
								+ (0xff & openFileBuff[7]))));
				if (getFileInfoBuff != null && getFileInfoBuff.length > 73) {
					// Command 0x36 carries bytes 68 (low) and 69 (high) of the 0x37 reply,
					// together with byte 6 of the first reply.
					byte[] read1KBBuff = sendDataRveiveBack(ControlGetProtocol.package_control_old_COM(
							(byte) 0x36,
							ControlGetProtocol.readFileContent((0x0000ff00 & (getFileInfoBuff[69] << 8))
									+ (0xff & getFileInfoBuff[68]),
									openFileBuff[6])));
					if (read1KBBuff != null && read1KBBuff.length > 23) {
						// Width and height are little-endian 16-bit values at bytes 14-15 and
						// 16-17; for example, bytes 0x40, 0x01 give 0x0140 = 320.
						int w = (0x0000ff00 & (read1KBBuff[15] << 8))
								+ (0xff & read1KBBuff[14]);
						int h = (0x0000ff00 & (read1KBBuff[17] << 8))
								+ (0xff & read1KBBuff[16]);
						result = new int[] { w, h };
					}
				}
			}
			// Stays null when any of the three replies is missing or too short.
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取亮度值
	 * 
	 * @return
	 */
	public byte[] getBrightness() {
		try {
			if (mSerialport == null)
				return null;
			return new byte[24];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 更新文件
	 * 
	 * @param filePath
	 * @param filename
	 * @return
	 */
	public boolean updateFile(String filePath, String filename) {
		try {
			File file = new File(filePath, filename);
			FileInputStream fileInputStreamLocal = new FileInputStream(file);
			// available() on a fresh stream is taken as the file size for the open request; this
			// first stream is closed, and a second one supplies the data.
			int size = fileInputStreamLocal.available();
			fileInputStreamLocal.close();
			FileInputStream fileInputStream = new FileInputStream(file);
			int fileIndex;
			try {
				// Order matters: open request, chunked data, a close request carrying the chunk
				// count, then restart. Any exception skips the remaining steps and returns false.
				openFile(filename, size);
				fileIndex = sendFile(fileInputStream);
			} finally {
				fileInputStream.close();
			}
			closeFile(fileIndex);
			restartApp();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 发送文件
	 * 
	 * @param fileInputStream
	 * @throws Exception
	 */
	public int sendFile(FileInputStream fileInputStream) throws Exception {
		int available = fileInputStream.available();
		int fileIndex = 0;
		while (available > 0) {
			// Sends at most 0x200 = 512 bytes per request; a 1300-byte file goes as 512, 512 and
			// 276 bytes with indexes 0, 1 and 2, and the method returns 3.
			if (available > 0x200)
				available = 0x200;
			byte[] readBuff = new byte[available];
			fileInputStream.read(readBuff, 0, available);
			byte[] fileBuff = sendDataRveiveBack(ControlGetProtocol.package_control_old_COM(
					(byte) 0x51, InteractiveProtocol.updateFile(fileIndex,
							readBuff)));
			// A missing reply aborts the transfer; updateFile catches this and returns false.
			if (fileBuff == null)
				throw new Exception("");
			available = fileInputStream.available();
			fileIndex++;
		}
		return fileIndex;
	}

	/**
	 * 上传文件
	 * 
	 * @param filename
	 * @param size
	 * @throws Exception
	 */
	public void openFile(String filename, int size) throws Exception {
		// The remote name is the given filename prefixed with "s:".
		byte[] openFileBuff = sendDataRveiveBack(ControlGetProtocol.package_control_old_COM(
				(byte) 0x50,
				InteractiveProtocol.pkgOpenFileData("s:" + filename, size)));
		if (openFileBuff == null)
			throw new Exception("");
	}

	/**
	 * 关闭文件
	 * 
	 * @param fileIndex
	 * @throws Exception
	 */
	public void closeFile(int fileIndex) throws Exception {
		// fileIndex is the chunk count returned by sendFile.
		byte[] closeFileBuff = sendDataRveiveBack(ControlGetProtocol.package_control_old_COM(
				(byte) 0x52,
				InteractiveProtocol.closeApp(fileIndex)));
		if (closeFileBuff == null)
			throw new Exception("");
	}

	/**
	 * 重启程序
	 * 
	 * @throws Exception
	 */
	public void restartApp() throws Exception {
		// As in the other steps, a null reply to command 0xFE raises an exception.
		byte[] restartAppBuff = sendDataRveiveBack(ControlGetProtocol.package_control_old_COM(
				(byte) 0xFE, InteractiveProtocol.startApp()));
		if (restartAppBuff == null)
			throw new Exception("");
	}
}
