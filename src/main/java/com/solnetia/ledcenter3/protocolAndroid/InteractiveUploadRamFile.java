/*
 * Uploads a list of files from one directory to a device over TCP as a fixed series of
 * request/reply commands: a command 38 with formatUserDisk data, then for each file an open (48),
 * 512-byte write chunks (50) and a close (51) carrying a byte-sum checksum, then a start command
 * (-2). Each command waits for a reply and checks the reply type at index 11 and the status at
 * index 13, and any failure ends the run with status -1. packageDataType is shared by every step:
 * initSocket picks it, each send uses it to frame packets, Receive uses it to parse replies, and
 * uninstallSocket resets it. Progress goes to the listener as a running index against a
 * precomputed total.
 */
package com.solnetia.ledcenter3.protocolAndroid;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;

class InteractiveUploadRamFile {
	/**
	 * Selects the framing for every packet sent and the parsing of every reply; it lives on the
	 * outer object, so it carries over between tasks.
	 */
	private int packageDataType = 1;
	private static final int TYPE_PACKAGE_DATA_OLD = 1;// 未加密数据包
	private static final int TYPE_PACKAGE_DATA_NEW = 2;// 新协议
	private static final int TYPE_PACKAGE_DATA_ENCRYPT = 3;
	/**
	 * Used only as the connect timeout in milliseconds; reply waits use a separate 2 second limit
	 * in Receive.
	 */
	private int timeout = 3000;
	private OnTcpListener listener;
	public InteractiveUploadRamFile(){
	}

	public void initListener(OnTcpListener l){
		listener = l;
	}

	/**
	 * Runs the task on the calling thread, since run() is called directly, and blocks until the
	 * whole upload ends; mac starts null and is set only if backIps delivers a non-empty list.
	 */
	public void uploadMutilFile(String filePath,List<String> list,String idCode,String ip,int port,int socketcurrent){
		new UploadTask(idCode, ip, null, port, socketcurrent, 0, filePath, list).run();

	}


	class UploadTask implements Runnable ,UdpProtocol.OnUdpListener{
		private int socketcurrent;
		private String idcode;
		private String ip;
		private int port;
		private String mac;
		private String filePath;
		private List<String> filenames;
		private Socket socket;
		private InputStream mInStream;
		private OutputStream mOutStream;
		private PrintWriter printwriter;
		private BufferedReader bufferreader;
		private int currentindex;
		private int totalpages;
		public UploadTask(String idcode,String ip,String mac,int port,int socketcurrent,int currentIndex,String filePath,List<String> filenames) {
			this.idcode = idcode;
			this.ip=ip;
			this.port=port;
			this.socketcurrent = socketcurrent;
			this.currentindex = currentIndex;
			this.filePath = filePath;
			this.filenames = filenames;
			this.mac=mac;
		}

		@Override
		public void run() {
			// Status 0 means the connection failed and 1 means it was made; status -1 is sent
			// later if any command fails.
			if (!initSocket()) {
				if (listener != null){
					listener.onStatus(0,socketcurrent);
				}
				uninstallSocket();
				return;
			}
			if (listener != null){
				listener.onStatus(1,socketcurrent);
			}

			// An empty list closes the socket after status 1, with no command sent and no progress
			// reported.
			if (filenames.size() == 0){
				uninstallSocket();
				return;
			}
			try {
				int[] receb = null;
				byte[] sendb = null;
				sendb = packageDataType==TYPE_PACKAGE_DATA_OLD?ControlGetProtocol.package_control_old((byte) 38, ControlGetProtocol.formatUserDisk(),"255.255.255.255"):ControlGetProtocol.package_unified((byte) 38, ControlGetProtocol.formatUserDisk(), mac);
				receb = sendData(sendb);
				// The format command's reply must carry status 1, and it does not count toward
				// progress.
				if (receb == null || receb[13] != 1) throw new Exception("");
				int count = 0;
				for (int i = 0; i < filenames.size(); i ++){
					String filename = filenames.get(i);
					File file = new File(filePath, filename);
					FileInputStream fileStream = new FileInputStream(file);
					int fileSize = fileStream.available();
					// Counts one page per 512-byte chunk plus 2 for open and close. For example,
					// 1000 bytes gives 1+1+2 = 4 and 1024 bytes gives 2+2 = 4. An empty file
					// counts 2, and sendFile then sends no chunks.
					count += fileSize%512==0 ? fileSize/512 + 2: fileSize/512+1 +2;
					fileStream.close();
				}
				// The extra page is the final start command.
				totalpages = count + 1;
				for (int i = 0; i < filenames.size(); i ++){
					String filename = filenames.get(i);
					File file = new File(filePath, filename);
					FileInputStream fileStream = new FileInputStream(file);
					int fileSize = fileStream.available();
					// The whole file is read into memory only for closeFile's checksum; a second
					// stream supplies the chunks.
					byte[] values = new byte[fileSize];
					fileStream.read(values, 0, fileSize);
					fileStream.close();
					FileInputStream fileStream1 = new FileInputStream(file);
					try {
						openFile(filename, fileSize);
						sendFile(fileStream1);
					} finally {
						fileStream1.close();
					}
					closeFile(values);
				}
				restartApp();
			} catch (Exception e){
				if (listener != null){
					listener.onStatus(-1,socketcurrent);
				}
				e.printStackTrace();
			} finally {
				uninstallSocket();
			}
		}

		/**
		 * Sends the stream in chunks of at most 512 bytes, for as long as available() reports
		 * bytes left; each reply must echo type 50 with status 1.
		 */
		public void sendFile(FileInputStream fileStream) throws Exception {
			int fileRestSize = fileStream.available();
			while (fileRestSize > 0) {
				int sendSize = fileRestSize > 512 ? 512 : fileRestSize;
				byte[] fileSubData = new byte[sendSize];
				fileStream.read(fileSubData, 0, sendSize);
				byte[] writeFile = InteractiveProtocol.writeFile(fileSubData);
				byte[] sendb = null;
				int[] receb = null;
				sendb = packageDataType==TYPE_PACKAGE_DATA_OLD?ControlGetProtocol.package_control_old((byte) 50, writeFile,"255.255.255.255"):ControlGetProtocol.package_unified((byte) 50, writeFile, mac);
				receb = sendData(sendb);
				if (receb == null) throw new Exception("");
				int packagetype = receb[11];
				int backstate = receb[13];
				if (packagetype != 50 || backstate != 1) {
					throw new Exception("");
				}
				listener.onTcpProcess(currentindex ++ ,totalpages,socketcurrent);
				fileRestSize = fileStream.available();
			}
		}

		/**
		 * Opens a named file of the given size on the device; the reply must echo type 48 with
		 * status 1 before chunks are sent.
		 */
		public void openFile(String filename, int fileSize) throws Exception {
			byte[] openFile = InteractiveProtocol.pkgOpenFileData(filename, fileSize);
			byte[] sendb = null;
			int[] receb = null;
			sendb = packageDataType==TYPE_PACKAGE_DATA_OLD?ControlGetProtocol.package_control_old((byte) 48, openFile,"255.255.255.255"):ControlGetProtocol.package_unified((byte) 48, openFile, mac);
			receb = sendData(sendb);
			if (receb == null) throw new Exception("");
			int packagetype = receb[11];
			int backstate = receb[13];
			if (packagetype != 48 || backstate != 1) {
				throw new Exception("");
			}
			listener.onTcpProcess(currentindex ++,totalpages,socketcurrent);
		}

		public void closeFile(byte[] values) throws Exception {
			// Sums bytes as unsigned values, so the bytes 0xFF and 0x01 give 256; the int sum
			// wraps only after about 8.4 million 0xFF bytes.
			int checkSum = 0;
			for (int i = 0; i < values.length; i ++){
				checkSum += values[i]&0xff;
			}
			byte[] closeFile = InteractiveProtocol.closeApp(checkSum);
			byte[] sendb = null;
			int[] receb = null;
			sendb = packageDataType==TYPE_PACKAGE_DATA_OLD?ControlGetProtocol.package_control_old((byte) 51, closeFile,"255.255.255.255"):ControlGetProtocol.package_unified((byte) 51, closeFile, mac);
			receb = sendData(sendb);
			if (receb == null) throw new Exception("");
			int packagetype = receb[11];
			int backstate = receb[13];
			if (packagetype != 51 || backstate != 1) {
				throw new Exception("");
			}
			listener.onTcpProcess(currentindex++,totalpages,socketcurrent);
		}

		/**
		 * 254 is the byte -2 read as unsigned; only the reply type is checked here, not a status.
		 */
		public void restartApp() throws Exception{
			byte[] restartApp = InteractiveProtocol.startApp();
			byte[] sendb = null;
			int[] receb = null;
			sendb = packageDataType==TYPE_PACKAGE_DATA_OLD?ControlGetProtocol.package_control_old((byte) -2, restartApp,"255.255.255.255"):ControlGetProtocol.package_unified((byte) -2, restartApp, mac);
			receb = sendData(sendb);
			if (receb == null) throw new Exception("");
			int packagetype = receb[11];
			if (packagetype != 254) {
				throw new Exception("");
			}
			listener.onTcpProcess(currentindex++,totalpages,socketcurrent);
		}

		/**
		 * Returns the reply as ints from 0 to 255. For new or encrypted framing, it rebuilds the
		 * array so that index 11 holds the type, 12 the next byte and 13 onward the payload, which
		 * lets callers use the same indexes for every framing.
		 */
		public int[] Receive() throws Exception {
			if (socket == null)
				return null;
			int BufferLenght = 0;
			long startTime = System.currentTimeMillis();
			// Polls until bytes arrive or 2 seconds pass, and returns null on timeout; then reads
			// on until the reply's frame is whole, or returns null at the same time limit.
			while (BufferLenght == 0) {
				BufferLenght = mInStream.available();
				long intervalTime = System.currentTimeMillis() - startTime;
				if (intervalTime > 2 * 1000) {
					return null;
				}
			}
			byte[] backData = new byte[BufferLenght];
			mInStream.read(backData);
			backData = ControlGetProtocol.readWholeReply(mInStream, backData, packageDataType == TYPE_PACKAGE_DATA_OLD,
					startTime + 2 * 1000);
			if (backData == null)
				return null;
			BufferLenght = backData.length;
			int[] unsignData = new int[BufferLenght];
			for (int i = 0; i < BufferLenght; i++) {
				unsignData[i] = (int) (backData[i] & 0xFF);
			}
			if (packageDataType == TYPE_PACKAGE_DATA_OLD) {
			} else {
				// 0xAA escapes the following byte
				List<Byte> listPackageData = new ArrayList<Byte>();
				// Skips the first 14 bytes and the final byte. An 0xAA byte followed by b becomes
				// 0xA0|b, so AA 0A yields 0xAA.
				for (int i = 14; i < backData.length-1; i ++){
			    	  if (backData[i] == (byte)0xAA) {
			    		  i++;
			    		  listPackageData.add((byte) (0xa0 | backData[i]));
			    	  } else{
			    		  listPackageData.add((byte) (backData[i]));
			    	  }
			      }
				byte[] data = new byte[listPackageData.size()];
			    for (int a = 0; a < data.length; a++){
			    	data[a] = listPackageData.get(a);
			    }
			    // With encryption on, the first 16 unescaped bytes and the secret key produce the
			    // key that decrypts the rest.
			    if (CypherManage.doCypher && CypherManage.getSecretKey() != null){
					byte[] realpw = new byte[16];
			    	System.arraycopy(data, 0, realpw, 0, 16);
					realpw = ControlGetProtocol.GenRealPw(realpw, CypherManage.getSecretKey().getBytes());
					byte[] mulPkg = new byte[data.length-16];
					System.arraycopy(data, 16, mulPkg, 0, mulPkg.length);
					data = ControlGetProtocol.DecryptData(mulPkg, realpw);
				}
				// The rebuilt reply drops data's first 5 bytes and puts data[5] onward at index
				// 13, so its length is data.length-5+13.
				int[] temp = new int[data.length - 5 + 13];
				temp[11] = (int) (data[3] & 0xFF);
				temp[12] = (int) (data[4] & 0xFF);
				for (int i = 0; i < data.length - 5; i++) {
					temp[i + 13] = data[i + 5] & 0xff;
				}
				unsignData = temp;
			}
			return unsignData;
		}

		public void send(byte[] sendb) throws Exception {
			mOutStream.write(sendb);
			// printwriter wraps the same socket output stream, so flushing it pushes out the bytes
			// written above.
			printwriter.flush();
		}

		public int[] sendData(byte[] sendb) throws Exception {
			this.send(sendb);
			return this.Receive();
		}

		/**
		 * Closes the streams and socket and resets the framing to the old type, so the next
		 * connection starts from the old format; it does nothing if no socket was created.
		 */
		public void uninstallSocket() {
			if (socket == null) {
				return;
			} else {
				try {
					if (mInStream != null)
						mInStream.close();
					if (mOutStream != null) {
						mOutStream.close();
					}
					if (printwriter != null) {
						printwriter.close();
					}
					if (bufferreader != null)
						bufferreader.close();
					socket.close();
					socket = null;
					packageDataType = InteractiveUploadRamFile.TYPE_PACKAGE_DATA_OLD;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Maps the UDP probe's result to a framing. 1 selects old and 2 selects new. 3 sends
		 * command -31 over TCP to switch the device to the new format, and that reply must have 1
		 * at index 14. 8002 selects encrypted framing and turns on CypherManage.doCypher. Any
		 * other value keeps the current framing and leaves doCypher unchanged.
		 */
		public boolean initSocket() {
			UdpProtocol udp = new UdpProtocol();
			udp.setListener(this);
			try {
				int dataType  = udp.switchProtocol(ip, this.mac);
				socket = new Socket();
				SocketAddress socketAddress = new InetSocketAddress(
						ip, port);
				socket.connect(socketAddress, timeout);
				mInStream = socket.getInputStream();
				mOutStream = socket.getOutputStream();
				printwriter = new PrintWriter(socket.getOutputStream(), true);
				bufferreader = new BufferedReader(new InputStreamReader(
						socket.getInputStream(), "UTF-8"));
				switch (dataType) {
					case 1:
						packageDataType = TYPE_PACKAGE_DATA_OLD;
						CypherManage.doCypher = false;
						break;

					case 2:
						packageDataType = TYPE_PACKAGE_DATA_NEW;
						CypherManage.doCypher = false;
						break;

					case 3:
						// Framed with whatever type is current at this point, which is old after a
						// fresh start or a previous uninstallSocket.
						int[] receb = sendData(packageDataType==TYPE_PACKAGE_DATA_OLD?ControlGetProtocol.package_control_old((byte) -31, ControlGetProtocol.switchProtocol(2), "255.255.255.255"):ControlGetProtocol.package_unified((byte) -31, ControlGetProtocol.switchProtocol(2), this.mac));
						if (receb == null || receb[14] != 1) return false;
						packageDataType = TYPE_PACKAGE_DATA_NEW;
						CypherManage.doCypher = false;
						break;

					case 8002:
						packageDataType = TYPE_PACKAGE_DATA_ENCRYPT;
						CypherManage.doCypher = true;
						break;

					default:
						break;
				}
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		public void backIps(String[] ips) {
			if (ips != null && ips.length != 0){
				this.mac = ips[0];
			}
		}

		@Override
		public void closeUdp() {

		}
	}


	/**
	 * onStatus reports 0, 1 or -1 for the connection result; onTcpProcess reports the running page
	 * index, the total pages and the socketcurrent value passed in.
	 */
	public interface OnTcpListener {
		void onStatus(int status,int current);
		void onTcpProcess(int current, int total, int statu);
	}
}
