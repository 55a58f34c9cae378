/*
 * Uploads program files to an LED controller, either directly over TCP or through a relay server,
 * with each upload queued as a task on one background thread. The direct path asks the device over
 * UDP which framing it supports, connects, and formats the user disk. For each file it then sends
 * an open command, 512-byte write commands and a close command with a checksum, and it ends with a
 * restart command; every reply is checked. The framing lives in the shared packageDataType field
 * and the static CypherManage.doCypher flag.
 */
package com.solnetia.ledcenter3.protocol;

import android.util.Log;

import com.solnetia.ledcenter3.protocolAndroid.LMServerConn;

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
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class InteractiveUploadEx {

	/**
	 * Framing modes: 1 wraps commands with package_control_last and a broadcast address, 2 and 3
	 * wrap them with package_unified and the device mac, and 3 also decrypts replies in Receive.
	 */
	private static final int TYPE_PACKAGE_DATA_OLD = 1;
	private static final int TYPE_PACKAGE_DATA_NEW = 2;
	private static final int TYPE_PACKAGE_DATA_ENCRYPT = 3;
	private int packageDataType = TYPE_PACKAGE_DATA_OLD;

	private int timeout = 3000;
	/**
	 * With one worker thread, queued tasks run strictly one after another, which matters because
	 * they share packageDataType and CypherManage.doCypher.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	private OnTcpListener listener;

	/**
	 * shutdown lets queued tasks finish, but any later upload call throws
	 * RejectedExecutionException, since the executor is never recreated.
	 */
	public void cancel() {
		executor.shutdown();
	}

	public void initListener(OnTcpListener listener) {
		this.listener = listener;
	}

	/**
	 * 上传多个文件
	 * 
	 * @param filePath
	 *            文件夹的路径
	 * @param filenames
	 *            文件名的list
	 * @param idcode
	 *            ip地址
	 * @param port
	 *            端口号
	 */
	public void uploadMutilFile(String filePath, List<String> filenames,String idcode, String ip,String mac, int port,int socketcurrent) {
		UploadTask task = new UploadTask(idcode, ip, mac, port,socketcurrent,0,filePath,filenames);
		executor.execute(task);
	}

	public void uploadMutilFile_Server(String userName, String userPassword, String nodeId, int width, int height, long picNode, int currentsocket) {
		UploadTask_Server task = new UploadTask_Server(userName, userPassword, nodeId, width, height, picNode, currentsocket);
		executor.execute(task);
	}

	/**
	 * Sends files to one device over TCP. It is also the UDP listener during protocol discovery,
	 * so backIps can replace mac before any command is framed.
	 */
	class UploadTask implements Runnable,UdpProtocol.OnUdpListener {

		private int socketcurrent;
		private int totalpages;
		private String idcode;
		private String ip;
		private int port;
		private String mac;
		private Socket socket; //tcp连接
		private InputStream in;
		private OutputStream out;
		private PrintWriter writer;
		private BufferedReader br;
	  
		private String filePath;
		private int currentindex;
		private List<String> filenames;

		public UploadTask(String idcode, String ip, String mac, int port,
							int socketcurrent,int currentindex,String filePath,
							List<String> filenames) {
			this.idcode = idcode;
			this.ip = ip;
			this.port = port;
			this.socketcurrent = socketcurrent;
			this.currentindex = currentindex;
			this.filePath = filePath;
			this.filenames = filenames;
			this.mac = mac;
		}

		@Override
		public void run() {

			// Status 0 means connecting or switching protocol failed, 1 means connected, and -1
			// means a later step threw; the finally block closes the socket on every path.
			try {
				//建立tcp连接
				if(!initSocket())
				{
					if (listener != null) {
						listener.onStatus(0,socketcurrent);
					}
					uninstallSocket();
					return;
				}

				if (listener != null) {
					listener.onStatus(1,socketcurrent);
				}
				// An empty list connects and reports status 1 but sends nothing.
				if(filenames.size() == 0)
				{
					uninstallSocket();
				}
				else
				{
					// The first command is 0x26 with the format-user-disk payload, and the upload
					// continues only when the reply's status at index 13 is 1.
					byte[] out =packageDataType == TYPE_PACKAGE_DATA_OLD ?
							ControlGetProtocol.package_control_last((byte)0x26,ControlGetProtocol.formatUserDisk(),"255.255.255.255") :
							ControlGetProtocol.package_unified((byte)0x26,ControlGetProtocol.formatUserDisk(),mac);
					int[] receive = sendData(out);
					if(receive != null && receive[13] == 0x01)
					{
						// Counts progress pages: each file needs ceil(size/512) write pages plus
						// one open and one close. A 1300-byte file gives 3 + 2 = 5 pages, and a
						// 1024-byte file gives 2 + 2 = 4. The size comes from available().
						int totalfilesize = 0;

						for(int i = 0 ; i < filenames.size();i++){
							String filename = filenames.get(i);
							
							//读取文件
							File file = new File(filePath,filename);
							FileInputStream inputstream = new FileInputStream(file);
							int inputsize = inputstream.available();
							//平均分割文件
							if( inputsize % 512 == 0){
								totalfilesize += (inputsize / 512) + 2;
							}
							else
							{
								totalfilesize += (inputsize / 512 + 1) + 2;
							}
							inputstream.close();
						}
						totalfilesize ++; //添加重启应该应用的命令
						totalpages = totalfilesize;
						
						//通过Tcp传输文件
						for(int i = 0 ; i < filenames.size();i ++){
							String filename = filenames.get(i);
							//读取文件
							File file = new File(filePath,filename);
							FileInputStream inputstream = new FileInputStream(file);
							int inputsize = inputstream.available();
							// The whole file is read once only for the close checksum. A fresh
							// stream is then opened because the first one is consumed and closed,
							// and sendFile reads its chunks from the new one.
							byte []buffer = new byte[inputsize];
							inputstream.read(buffer, 0, inputsize);
							inputstream.close();
							inputstream = new  FileInputStream(file);
							try {
								//打开文件
								openFile(filename,inputsize);
								//发送文件
								sendFile(inputstream);
							} finally {
								inputstream.close();
							}
							//关闭文件
							closeFile(buffer);
						}
						//重启应用
						restartApp();
					}
					else{
						throw new Exception("");
					}
				}
			} catch (Exception e) {
				if(listener != null){
					listener.onStatus(-1,socketcurrent);
				}
				e.printStackTrace();
				Log.i("uploadlog", "关闭socket失败");
			}finally{
				uninstallSocket();
			}
		}


		/**
		 * Sends the stream as 512-byte write commands (0x32) until available() reports 0, so a
		 * 1300-byte file goes out as 512, 512 and 276 bytes. Each chunk needs a reply of 0x32 with
		 * status 1 or the method throws, and each success advances currentindex.
		 */
		public void sendFile(FileInputStream inpustream) throws Exception {

			int inputsize = inpustream.available();
			while (inputsize > 0) {
				int segsize = (inputsize > 512 ? 512: inputsize);
				byte[] buffer = new byte[segsize];
				inpustream.read(buffer, 0, segsize);
				byte[] writeFile = InteractiveProtocol.writeFile(buffer);
				writeFile =packageDataType == TYPE_PACKAGE_DATA_OLD ?
						ControlGetProtocol.package_control_last((byte)0x32,writeFile,"255.255.255.255") :
						ControlGetProtocol.package_unified((byte)0x32,writeFile,mac);
				int[] receive = sendData(writeFile);
				if(receive != null)
				{
					int controlcode = receive[11];
					int status = receive[13];
					if(controlcode == 0x32 && status == 0x01)
					{
						//正常
						listener.onTcpProcess(currentindex ++,totalpages,socketcurrent);
					}
					else{
						throw new Exception("");
					}
				}
				else throw new Exception("");
				inputsize = inpustream.available();
			}
		}

		/**
		 * Announces the file's name and size with command 0x30 and counts one progress page when
		 * the device answers 0x30 with status 1.
		 */
		public void openFile(String filename,int filesize) throws Exception {

			byte[] openApp = InteractiveProtocol.openApp(filename, filesize);
			openApp =packageDataType == TYPE_PACKAGE_DATA_OLD ?
						ControlGetProtocol.package_control_last((byte)0x30,openApp,"255.255.255.255") :
						ControlGetProtocol.package_unified((byte)0x30,openApp,mac);
			int[] receive = sendData(openApp);
			if(receive != null)
			{
				int controlcode = receive[11];
				int status = receive[13];
				if(controlcode != 0x30 || status != 0x01)
				{
					throw new Exception("");
				}
				else{
					//正常
					listener.onTcpProcess(currentindex ++,totalpages,socketcurrent);
				}
			}
			else throw new Exception("");
		}

		/**
		 * The checksum is the sum of all bytes read as unsigned values; for example, bytes 0xFF
		 * and 0x01 give 255 + 1 = 256. It is sent with command 0x33, which must be answered with
		 * 0x33 and status 1.
		 */
		public void closeFile(byte[] inputstream) throws Exception {

			int chacksum = 0;
			for (int i = 0; i < inputstream.length; i++) {
				chacksum += (0xFF & inputstream[i]);
			}
			byte[] closeApp = InteractiveProtocol.closeApp(chacksum);
			closeApp =packageDataType == TYPE_PACKAGE_DATA_OLD ?
					ControlGetProtocol.package_control_last((byte)0x33,closeApp,"255.255.255.255") :
					ControlGetProtocol.package_unified((byte)0x33,closeApp,mac);
			int[] receive = sendData(closeApp);
			if(receive != null)
			{
				int controlcode = receive[11];
				int status = receive[13];
				if(controlcode != 0x33 || status != 0x01)
				{
					throw new Exception("");
				}
				else{
					//正常
					listener.onTcpProcess(currentindex ++,totalpages,socketcurrent);
				}
			}
			else throw new Exception("");
		}

		/**
		 * Uses command 0xFE; only the reply's control code is checked, not its status.
		 */
		public void restartApp() throws Exception {

			byte[] startApp = InteractiveProtocol.startApp();
			startApp =packageDataType == TYPE_PACKAGE_DATA_OLD ?
					ControlGetProtocol.package_control_last((byte)0xFE,startApp,"255.255.255.255") :
					ControlGetProtocol.package_unified((byte)0xFE,startApp,mac);
			int[] receive = sendData(startApp);
			if(receive != null)
			{
				int controlcode = receive[11];
				if(controlcode != 0xFE)
				{
					throw new Exception("");
				}
				else{
					//正常
					listener.onTcpProcess(currentindex ++,totalpages,socketcurrent);
				}
			}
			else throw new Exception("");
		}

		/**
		 * Busy-polls available() for up to 10 seconds and returns null on timeout. It then passes
		 * the first bytes, the framing mode and the same deadline to readWholeReply to collect the
		 * whole reply.
		 */
		public int[] Receive() throws Exception {
			if (socket == null) {
				return null;
			}
			long starttime = System.currentTimeMillis();
			int size = 0;
			while(size == 0)
			{
				size = in.available();
				long nowtime = System.currentTimeMillis();
				if (nowtime - starttime > 10000) {
					return null;
				}
			}
			byte[] buf = new byte[size];
			in.read(buf);
			buf = com.solnetia.ledcenter3.protocolAndroid.ControlGetProtocol.readWholeReply(in, buf,
					packageDataType == TYPE_PACKAGE_DATA_OLD, starttime + 10000);
			if (buf == null) {
				return null;
			}
			size = buf.length;
			int[] buffer = new int[size];
			for (int i = 0; i < buffer.length; i++) {
				buffer[i] = 0xFF & buf[i];
			}

			if(packageDataType == TYPE_PACKAGE_DATA_OLD){
				return buffer;
			}
			else{
				// Unescapes the unified frame body from index 14 up to but not including the last
				// byte: 0xAA followed by b stands for b | 0xA0, so AA 0B becomes 0xAB.
				List<Byte> data = new ArrayList<>(50);
				for (int i = 14; i < size - 1; i++) {
					if(buf[i] == (byte) 0xAA){
						i++;
						data.add((byte) (buf[i] | (byte) 0xA0));
					}
					else{
						data.add(buf[i]);
					}
				}
				byte[] dataa = new byte[data.size()];

				for (int i = 0;i < dataa.length;i++){
					dataa[i] = (byte) data.get(i);

				}

				// In encrypted mode, GenRealPw combines the first 16 body bytes with the secret
				// key into the real key, and the rest of the body is decrypted with it.
				if(CypherManage.doCypher && CypherManage.getSecretKey() != null){
					byte[] real_key = new byte[16];
					System.arraycopy(dataa,0,real_key,0,16);
					real_key = ControlGetProtocol.GenRealPw(real_key,CypherManage.getSecretKey().getBytes());
					byte[] realDataA = new byte[dataa.length - 16];
					System.arraycopy(dataa,16,realDataA,0,realDataA.length);
					dataa = ControlGetProtocol.DecryptData(realDataA, real_key);
				}
				// Rebuilds the old layout so callers can read the control code at index 11 and the
				// status at index 13 in any mode. Body bytes 3 and 4 go to indexes 11 and 12,
				// bytes from 5 onward start at 13, and indexes 0 to 10 stay 0; a 9-byte body gives
				// 17 elements.
				int l = dataa.length - 5;
				int[] realDatas = new int[l + 13];
				realDatas[11] = dataa[3] & 0xff;
				realDatas[12] = dataa[4] & 0xff;
				for(int i = 0 ; i < dataa.length - 5;i++){
					realDatas[i + 13] = (int) (dataa[i + 5] & 0xff);
				}
				return realDatas;
			}
		}

		public void send(byte buf[]) throws Exception {
			out.write(buf);
			writer.flush();
		}

		public int[] sendData(byte[] data) throws Exception {
			this.send(data);
			return this.Receive();
		}

		/**
		 * Returns at once when no socket is open, so the repeated call from run's finally block
		 * does nothing. Resetting packageDataType makes the next task start initSocket in old
		 * framing.
		 */
		public void uninstallSocket() {
			if (socket == null) {
				return;
			}
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
				if (writer != null)
					writer.close();
				if (br != null)
					br.close();
				
				socket.close();
				socket = null;
				packageDataType = TYPE_PACKAGE_DATA_OLD;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Asks the device over UDP which protocol it supports before connecting; if backIps is
		 * called during that query, it replaces mac with the first address reported.
		 */
		public boolean initSocket() throws Exception {

			//查询设备支持的协议
			UdpProtocol up = new UdpProtocol();
			up.setListener(this);
			int supportProtocol = up.switchProtocol(ip,mac);
			// 创建tcp连接
			socket = new Socket();
			InetSocketAddress socketAddress = new InetSocketAddress(ip, port);
			socket.connect(socketAddress, timeout);
			in = socket.getInputStream();
			out = socket.getOutputStream();
			writer = new PrintWriter(socket.getOutputStream(), true);
			br = new BufferedReader(new InputStreamReader(
					socket.getInputStream(), "utf-8"));

			// A result of 3 sends switch command 0xE1 with argument 2 in the current framing, then
			// uses new framing only when reply index 14 is 1, and otherwise returns false. 8002
			// selects encrypted framing. Any other value leaves the mode unchanged and still
			// returns true.
			switch (supportProtocol) {
				case TYPE_PACKAGE_DATA_OLD:
					packageDataType = TYPE_PACKAGE_DATA_OLD;
					CypherManage.doCypher = false;
					break;
				case TYPE_PACKAGE_DATA_NEW:
					packageDataType = TYPE_PACKAGE_DATA_NEW;
					CypherManage.doCypher = false;
					break;
				case TYPE_PACKAGE_DATA_ENCRYPT:{
					byte[] in = packageDataType == TYPE_PACKAGE_DATA_OLD ?
							ControlGetProtocol.package_control_last((byte)0xE1, ControlGetProtocol.switchProtocol(2),"255.255.255.255") :
							ControlGetProtocol.package_unified((byte)0xE1, ControlGetProtocol.switchProtocol(2),mac);
					int[] receive = sendData(in);

					if(receive != null && receive[14] == 0x01)
					{
						packageDataType = TYPE_PACKAGE_DATA_NEW;
						CypherManage.doCypher = false;

					}else {
						return false;
					}
				}
				break;
				case 8002:
					{
					packageDataType = TYPE_PACKAGE_DATA_ENCRYPT;
					CypherManage.doCypher = true;
				}
					break;
			}
			return true;
		}

		@Override
		public void backIps(String[] ip) {
			if(ip == null || ip.length == 0){
				return;
			}
			else{
				mac = ip[0];
			}
		}
		
		@Override
		public void closeUdp() {
			
		}
		
	}
	
	
	/**
	 * Uploads through the relay server instead: it logs in, locks the card named by nodeId, sends
	 * every file path in picNode's program folder, and on success unlocks the card. A failed step
	 * or an exception reports status 3, success reports 17, and logout runs in every case.
	 */
	class UploadTask_Server implements Runnable,UdpProtocol.OnUdpListener {

		int currentsocket;
		String userName;
		String userPassword;
		String nodeId;
		int width;
		int height;
		long picNode;

		public UploadTask_Server(String userName, String userPassword, String nodeId, int width, int height, long picNode, int currentsocket) {
			this.userName = userName;
			this.userPassword = userPassword;
			this.nodeId = nodeId;
			this.width = width;
			this.height = height;
			this.picNode = picNode;
			this.currentsocket = currentsocket;
		}

		@Override
		public void run() {

			LMServerConn lmServerConn = new LMServerConn();
			try {
				int resultLogin = lmServerConn.LmServer_Login(System.getProperty("led.relay.host", "203.0.113.10"), 18202, userName, userPassword);
				Log.e("resultLogin", String.valueOf(resultLogin));
				if (resultLogin != 1) {
					if (listener != null) {
						listener.onStatus(3, currentsocket);
					}
					return;
				}

				int resultLockCard = lmServerConn.LmServer_LockCard(nodeId);
				Log.e("resultLockCard", String.valueOf(resultLockCard));
				if (resultLockCard != 1) {
					if (listener != null) {
						listener.onStatus(3, currentsocket);
					}
					return;
				}

				List<String> list = new ArrayList<String>();
				// picNode is cast to int to form the folder name. A missing folder makes listFiles
				// return null, so the loop throws and the catch reports status 3. Full paths, not
				// bare names, are passed on.
				String programPath = ProgramFile.LpbPath + (int) picNode;
				File file = new File(programPath);
				File[] tempList = file.listFiles();
				for (int i = 0; i < tempList.length; i++) {
					String filename = tempList[i].getPath();
					list.add(filename);
				}

				int resultSendProgram = lmServerConn.LmServer_SendProgramFiles_Net(nodeId, programPath, list, width, height, 7);
				Log.e("resultSendProgram", String.valueOf(resultSendProgram));
				if (resultSendProgram == 5) {
					lmServerConn.LmServer_UnLockCard(nodeId);
					if (listener != null) {
						listener.onStatus(17, currentsocket);
					}
				} else {
					if (listener != null) {
						listener.onStatus(3, currentsocket);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				if (listener != null) {
					listener.onStatus(3, currentsocket);
				}
			} finally {
				lmServerConn.LmServer_Logout();
			}
		}

		@Override
		public void backIps(String[] ip) {
			if(ip == null || ip.length == 0){
				return;
			}
			else{
				nodeId = ip[0];
			}
		}

		@Override
		public void closeUdp() {

		}

	}

	/**
	 * Status codes from these tasks are 0 connect failed, 1 connected, -1 direct upload error, 3
	 * server upload failure and 17 server upload success. The socket id passed in comes back
	 * unchanged.
	 */
	public interface OnTcpListener {
		void onTcpProcess(int currentpage, int totalpages, int socketcurrent);
		void onStatus(int status, int socketcurrent);
	}
}
