/*
 * Uploads a list of files to an LED controller card, either directly over a TCP socket
 * (UploadTask) or through a relay server reached via LMServerConn (UploadTask_Server). Both task
 * types run on one single-thread executor, so runs happen one after another. They share the outer
 * fields: socket and streams, mac, packaging type, progress counters and retry budgets. For each
 * file the card is first asked to accept an upload, and its reply carries a 4-byte id, a segment
 * size, a pack size and a delay. The file is then sent segment by segment, in packs that get no
 * reply. Each segment ends with a CRC confirm, which may make the card request resends of pack
 * indices or report an error that is retried. Progress goes to OnUploadListener as 100 units per
 * file, against a total of 100 times the file count.
 */
package com.solnetia.ledcenter3.protocol;

import android.util.Log;

import com.solnetia.ledcenter3.protocolAndroid.LMServerConn;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileUpload_Net implements UdpProtocol.OnUdpListener {

	private static final int TYPE_PACKAGE_DATA_ENCRYPT = 3;

	private static final int TYPE_PACKAGE_DATA_NEW = 2;

	private static final int TYPE_PACKAGE_DATA_OLD = 1;

	/**
	 * Set by initSocket from the protocol code the card returns and reset to TYPE_PACKAGE_DATA_OLD
	 * by uninstallSocket; it selects both how outgoing frames are wrapped and how Receive parses
	 * replies.
	 */
	private int packageDataType = 1;

	private Socket socket;

	private OutputStream mOutStream;

	private InputStream mInStream;

	/**
	 * Connect timeout in milliseconds passed to Socket.connect.
	 */
	private int timeout = 3000;

	/**
	 * Deadline in milliseconds for one whole Receive, covering both the wait for the first bytes
	 * and the read of the rest of the frame.
	 */
	private int receiveTimeout = 10000;
	/**
	 * 设置是否使用卡控制器回传的分段大小以及分包大小
	 */
	private boolean useCardParam = true;

	/**
	 * Fallback segment size (65536 bytes), used only when useCardParam is false; otherwise the
	 * size in the card's reply wins.
	 */
	private int segmentSize = 0x010000;

	/**
	 * Fallback pack size in bytes, used only when useCardParam is false.
	 */
	private int segmentPackSize = 1024;

	private int segmentPackDelay = 5;

	private int quickPackDelay = 60;

	/**
	 * 快速保存需要的时间
	 */
	private int quickCloseFileTime = 2000;

	/**
	 * 快速传输每包的大小
	 */
	private int quickPerPackSize = 512;

	/**
	 * segmentConfirmCount
	 */
	private int reConfirmCount = 10;

	/**
	 * Reset to reConfirmCount at the start of every segment and decremented by confirmSegment on
	 * each retry after a bad reply or error code, so a segment gets one confirm plus up to 10 such
	 * retries.
	 */
	private int confirmRemainCount = reConfirmCount;

	// Re-upload the number of files
	private int reUploadCount = 3;
	/**
	 * Shared by all files of a run; the upload loops decrement it per retry and refill it after a
	 * file succeeds and in the finally block of each run.
	 */
	private int uploadRemainCount = reUploadCount;

	private int segmentPackDelayPlus = 0;


	private String ip;

	private int port;

	/**
	 * totalPack is set to 100 per file; writedPack accumulates completed units, so
	 * writedPack/totalPack is the run's fraction done.
	 */
	private int totalPack;

	private int writedPack;

	private OnUploadListener uploadlistener;

	/**
	 * Card address used by the new and encrypted packagings; written by backIps when the UDP
	 * exchange reports addresses.
	 */
	private String mac;

	private int sendIndex;

	/**
	 * A single worker thread means queued uploads never overlap, which matters because every task
	 * reads and writes the shared fields above.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();

	private LMServerConn lmServerConn = new LMServerConn();

	public boolean isUseCardParam() {
		return useCardParam;
	}

	public void setUseCardParam(boolean useCardParam) {
		this.useCardParam = useCardParam;
	}

	public int getQuickPerPackSize() {
		return quickPerPackSize;
	}

	public void setQuickPerPackSize(int quickPerPackSize) {
		this.quickPerPackSize = quickPerPackSize;
	}

	/**
	 * onStatus gets 1 for progress or success notes, 0 when a whole run fails, and -1 for a failed
	 * step, with a message; onProcess gets the running and total units.
	 */
	public interface OnUploadListener {

		void onStatus(int status, String fileName, int currentsocket);

		void onProcess(int writedPack, int totalPack, int currentsocket);
	}

	public FileUpload_Net() {

	}

	public FileUpload_Net(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}

	public void setUploadlistener(OnUploadListener uploadlistener) {
		this.uploadlistener = uploadlistener;
	}

	/**
	 * ip and port are stored in the shared fields rather than in the task, so initSocket connects
	 * to whatever values are set when it actually runs.
	 */
	public void uploadMutilFileNet(String filePath, List<String> filesnames, String idcode, String ip, int port, int currentsocket, boolean append, int delayPlus) {
		this.ip = ip;
		this.port = port;
		UploadTask uploadTask = new UploadTask(filePath, filesnames, idcode, currentsocket, append, delayPlus);
		executor.execute(uploadTask);
	}

	/**
	 * Relay-server variant; it needs no ip or port because every exchange goes through
	 * LMServerConn.
	 */
	public void uploadMutilFileNet_Server(String userName, String userPassword, String filePath, List<String> filesnames, String idcode, int currentsocket) {
		UploadTask_Server uploadTask_Server = new UploadTask_Server(userName, userPassword, filePath, filesnames, idcode, currentsocket);
		executor.execute(uploadTask_Server);
	}

	/**
	 * UDP 请求返回
	 */
	@Override
	public void backIps(String[] ips) {
		// Only the first reported entry is kept; a null or empty array leaves the previous mac
		// unchanged.
		if (ips != null && ips.length != 0) {
			mac = ips[0];
		}
	}

	/**
	 * 打包需要卡回复的数据
	 */
	private byte[] getSendDatasWithBack(byte[] data) {
		// Wraps a payload under command 0xE0 in a form that asks the card to answer: the old
		// format is broadcast with reply flag 1, while the newer formats are AES-packaged for the
		// card at mac.
		return packageDataType == TYPE_PACKAGE_DATA_OLD
				? ControlGetProtocol.package_control_old((byte) 0xE0, data, "255.255.255.255", 1)
				: ControlGetProtocol.packageDataWithAES((byte) 0xE0, data, mac);
	}

	/**
	 * 打包不需要卡回复的数据
	 */
	private byte[] getSendDatasNoBack(byte[] data) {
		// Same wrapping as getSendDatasWithBack but with the reply flag 0; write packs use it so
		// the card does not answer each pack.
		return packageDataType == TYPE_PACKAGE_DATA_OLD
				? ControlGetProtocol.package_control_old((byte) 0xE0, data, "255.255.255.255", 0)
				: ControlGetProtocol.packageDataWithAES((byte) 0xE0, data, mac, (byte) 0);
	}

	/**
	 * Extracts bits 8–15, for example 0x1234 gives 0x12.
	 */
	private byte get8HighByte(int value) {
		return (byte) ((value & 0xff00) >> 8);
	}

	/**
	 * Keeps bits 0–7 by narrowing, for example 0x1234 gives 0x34.
	 */
	private byte getLowByte(int value) {
		return (byte) value;
	}

	@Override
	public void closeUdp() {
	}

	/**
	 * Upload run that goes through the relay server; it follows the same segment and confirm
	 * scheme as UploadTask, but reads card replies at offsets counted from the end of the returned
	 * array.
	 */
	class UploadTask_Server implements Runnable {
		String userName;
		String userPassword;
		String filePath;
		List<String> filesnames;
		String idcode;
		int currentsocket;
		int resultLogin = 0;

		public UploadTask_Server(String userName, String userPassword, String filePath, List<String> filesnames, String idcode, int currentsocket) {
			this.userName = userName;
			this.userPassword = userPassword;
			this.filePath = filePath;
			this.filesnames = filesnames;
			this.idcode = idcode;
			this.currentsocket = currentsocket;
		}

		@Override
		public void run() {
			try {
				// The sequence is login, lock the card, format its user disk, upload each file,
				// restart the app and unlock; logout always happens in finally. The host comes
				// from the system property led.relay.host with a fixed default, on port 18202.
				resultLogin = lmServerConn.LmServer_Login(System.getProperty("led.relay.host", "203.0.113.10"), 18202, userName, userPassword);
				Log.e("resultLogin", String.valueOf(resultLogin));
				if (resultLogin == 1) {
					int resultLockCard = lmServerConn.LmServer_LockCard(idcode);
					Log.e("resultLockCard", String.valueOf(resultLockCard));
					if (resultLockCard == 1) {
						int[] resultFormat = lmServerConn.lmServer_formatUserDisk(idcode);
						// The format result is read three elements from the end. If it is not 1,
						// no file is sent and no failure status is reported, but the card is still
						// unlocked.
						if (resultFormat != null && resultFormat[resultFormat.length - 3] == 1) {
							totalPack = filesnames.size() * 100;
							for (int i = 0; i < filesnames.size(); i++) {
								String filename = filesnames.get(i);
								File file = new File(filePath, filename);
								boolean uploadCallBack = uploadFileSegment(1, false, file.getAbsolutePath(), currentsocket);
								// Each file gets one attempt plus as many retries as the shared
								// budget allows.
								while (!uploadCallBack && uploadRemainCount > 0) {
									uploadRemainCount--;
									uploadCallBack = uploadFileSegment(1, false, file.getAbsolutePath(), currentsocket);
								}
								// The card is unlocked before throwing, because the catch below
								// only reports status 0 and the finally only logs out.
								if (!uploadCallBack) {
									lmServerConn.LmServer_UnLockCard(idcode);
									throw new Exception("Upload failed");
								} else {
									uploadRemainCount = reUploadCount;
								}
							}
							// app 重启
							lmServerConn.lmServer_restartApp(idcode);
						}
						// 解锁
						lmServerConn.LmServer_UnLockCard(idcode);
					} else {
						if (uploadlistener != null) {
							uploadlistener.onStatus(0, "", currentsocket);
						}
					}
				} else {
					if (uploadlistener != null) {
						uploadlistener.onStatus(0, "", currentsocket);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (uploadlistener != null) {
					uploadlistener.onStatus(0, "", currentsocket);
				}
			} finally {
				// Clears the shared counters so the next queued run on the executor starts from
				// zero progress and a full retry budget.
				totalPack = 0;
				writedPack = 0;
				segmentPackDelayPlus = 0;
				sendIndex = -1;
				uploadRemainCount = reUploadCount;
				lmServerConn.LmServer_Logout();

			}
		}

		/**
		 * The reply to the upload request is read from its tail. Element length-18 must be 224 and
		 * length-17 holds the result code. Elements -16..-13 hold the 4-byte id, -12..-9 the
		 * little-endian segment size, -8..-7 the pack size and -6..-5 the delay.
		 */
		public boolean uploadFileSegment(int fileType, boolean isNeedTagSentto, String filePath, int currentsocket) {
			File file = new File(filePath);
			String filename = file.getName();
			if (!file.exists()) {
				// This throw happens before the try, so it escapes the retry loop in run and lands
				// in run's catch, which reports status 0.
				throw new IllegalArgumentException("file <" + filename + "> does not exist");
			}

			FileInputStream fileInputStream = null;
			try {
				fileInputStream = new FileInputStream(file);
				if (resultLogin != 0) {
					int fileLength = (int) file.length();
					int[] requestReturnData = lmServerConn.lmServer_requestFileUpload(idcode, fileType, file, isNeedTagSentto ? ("s:" + filename) : filename, fileLength);
					if (requestReturnData == null || requestReturnData[requestReturnData.length - 18] != 224) {
						if (uploadlistener != null) {
							uploadlistener.onStatus(-1, "请求上传文件--失败--null", currentsocket);
						}
						throw new Exception("requestReturnData is null");
					}
					Log.e("requestReturnDataLength", String.valueOf(requestReturnData.length));

					// 文件已存在于卡上
					if (requestReturnData[requestReturnData.length - 17] == 1) {
						// A file already on the card counts as its full 100 units, so the overall
						// total still reaches totalPack.
						uploadlistener.onStatus(1, "file has been loaded", currentsocket);
						writedPack += 100;
						uploadlistener.onProcess(writedPack, totalPack, currentsocket);
						return true;
					} else if (requestReturnData[requestReturnData.length - 17] != 0) {
						if (uploadlistener != null) {
							uploadlistener.onStatus(-1, "请求上传文件--失败--" + requestReturnData, currentsocket);
						}
						throw new Exception(
								"request result code is " + requestReturnData[requestReturnData.length - 17]);
					}

					// These four id bytes are echoed in every write pack and confirm for this
					// file.
					byte[] bs = { (byte) requestReturnData[requestReturnData.length - 16],
							(byte) requestReturnData[requestReturnData.length - 15],
							(byte) (requestReturnData[requestReturnData.length - 14]),
							(byte) (requestReturnData[requestReturnData.length - 13]) };
					// 分段大小
					int sementSzie_temp = ((requestReturnData[requestReturnData.length - 12] & 0xff))
							+ ((requestReturnData[requestReturnData.length - 11] & 0xff) << 8)
							+ ((requestReturnData[requestReturnData.length - 10] & 0xff) << 16)
							+ ((requestReturnData[requestReturnData.length - 9] & 0xff) << 24);
					// 分包大小
					int perPackSize_temp = requestReturnData[requestReturnData.length - 8]
							+ (requestReturnData[requestReturnData.length - 7] << 8);
					// 分段延迟
					int delayeTime_temp = requestReturnData[requestReturnData.length - 6]
							+ (requestReturnData[requestReturnData.length - 5] << 8);

					int segmentSize_temp = useCardParam ? sementSzie_temp : segmentSize;
					int segmentPackSize_temp = useCardParam ? perPackSize_temp : segmentPackSize;

					// The card's delay plus 5 ms is slept after each pack.
					int segmentPackDelay_temp = delayeTime_temp + 5;

					if (segmentSize_temp <= 0 || segmentPackSize_temp <= 0) {
						throw new Exception("invalid segment size " + segmentSize_temp + " / pack size " + segmentPackSize_temp);
					}
					// Ceiling division: for example, a 150000-byte file with 65536-byte segments
					// gives 3 segments of 65536, 65536 and 18928 bytes.
					int numOfSegment = fileLength % segmentSize_temp == 0 ? fileLength / segmentSize_temp
							: (fileLength / segmentSize_temp) + 1;
					int segmentIndex = 0;

					int percent = 0;

					for (int i = 0; i < numOfSegment; i++, segmentIndex++) {

						confirmRemainCount = reConfirmCount;

						// fileLength is reduced by each sent segment at the bottom of the loop, so
						// this yields the full segment size until the final, shorter one.
						int nextSize = Math.min(fileLength, segmentSize_temp);
						byte[] segment = new byte[nextSize];
						fileInputStream.read(segment, 0, nextSize);
						// Ceiling division again: an 18928-byte segment with 1024-byte packs gives
						// 19 packs, the last holding 496 bytes.
						int nextSegmentPackNum = nextSize % segmentPackSize_temp == 0 ? (nextSize / segmentPackSize_temp)
								: (nextSize / segmentPackSize_temp) + 1;
						int nextRemainCount = nextSize;
						// 发送分包
						for (int j = 0; j < nextSegmentPackNum; j++) {
							int perPackSize = Math.min(nextRemainCount, segmentPackSize_temp);
							byte[] perPackdata = new byte[perPackSize];
							System.arraycopy(segment, j * segmentPackSize_temp, perPackdata, 0, perPackSize);
							lmServerConn.lmServer_packageWriteData(idcode, bs, segmentIndex, j, perPackdata);
							nextRemainCount -= perPackSize;
							Thread.sleep(segmentPackDelay_temp);
						}
						// The CRC covers the whole segment and is sent with the confirm so the
						// card can check what it assembled.
						int magicNO = InteractiveProtocol.getCRC(segment);
						int confirmCallBack = confirmSegment(currentsocket, bs, segmentPackSize_temp, segmentIndex,
								nextSize, segment, nextSegmentPackNum, magicNO, segmentPackDelay_temp);
						// Every segment but the last adds floor(100/numOfSegment) and the last
						// adds the remainder, so a file always totals 100; with 3 segments that is
						// 33, 33 and 34.
						if (confirmCallBack != 2) {
							if (uploadlistener != null) {
								if (i == numOfSegment - 1) {
									writedPack += (100 - percent);
								} else {
									Log.e("numOfSegment",String.valueOf(numOfSegment));
									int cur = (int) (1.0f / numOfSegment * 100.0f);
									percent += cur;
									writedPack += cur;
								}
								uploadlistener.onProcess(writedPack, totalPack, currentsocket);
							}
						} else {
							/**
							 * 没有确认，没有进度可显示
							 */
							writedPack -= percent;
							uploadlistener.onProcess(writedPack, totalPack, currentsocket);
							return false;
						}
						fileLength -= nextSize;

					}

				} else {
					if (uploadlistener != null) {
						uploadlistener.onStatus(-1, "Open port failed", currentsocket);
					}
					throw new RuntimeException("Open port failed");
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				// Refills the confirm budget on every exit path, including early returns and
				// exceptions.
				confirmRemainCount = reConfirmCount;
				if (fileInputStream != null) {
					try {
						fileInputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return true;
		}

		/**
		 * 分段确认，成功返回1，失败返回2
		 */
		private int confirmSegment(int currentsocket, byte[] bs, int segmentPackSize_temp, int segmentIndex, int nextSize,
								   byte[] segment, int nextSegmentPackNum, int magicNO, int segmentPackDelay_temp) throws Exception {
			// The relay reply carries a prefix whose length depends on idcode, so the card data
			// starts at idcode length + 22. The element there must be 226, and the status code is
			// seven elements further on.
			int[] confirmReturn = lmServerConn.lmServer_packageConfirmData(idcode, bs, segmentIndex, magicNO);
			int offset=idcode.length()+17+5;
			if (confirmReturn == null || confirmReturn[offset]!=226) {
				if (confirmRemainCount > 0) {
					if (uploadlistener != null) {
						uploadlistener.onStatus(-1, "分段确认失败, 准备重试。第[ " + confirmRemainCount + " ]次", currentsocket);
					}
					confirmRemainCount--;
					return confirmSegment(currentsocket, bs, segmentPackSize_temp, segmentIndex, nextSize, segment,
							nextSegmentPackNum, magicNO, segmentPackDelay_temp);
				} else {
					if (uploadlistener != null) {
						uploadlistener.onStatus(-1, "分段确认失败", currentsocket);
					}
					return 2;
				}
			}
			// Status 0 means the segment is accepted. Status 4 lists packs to resend. Statuses 1–3
			// and 5–7 are retried while the budget lasts.
			switch (confirmReturn[offset+7]) {
				case 0: {
					return 1;
				}
				case 4: {
					// The number of pack indices to resend, as a little-endian 16-bit value,
					// followed by that many 2-byte indices.
					int packageCountRemain = (confirmReturn[offset + 8] & 0xff)
							+ ((confirmReturn[offset + 9] & 0xff) << 8);
					/**
					 * 分包重传Index 两个字节
					 */
					for (int i = 0; i < packageCountRemain; i++) {
						int retransmissionSegIndex = (confirmReturn[offset + 10 + i * 2] & 0xff)
								+ ((confirmReturn[offset + 11 + i * 2] & 0xff) << 8);
						// Without this check, an index from the card past the segment's last pack
						// would make the arraycopy below read outside the segment.
						if (retransmissionSegIndex >= nextSegmentPackNum) {
							throw new Exception("retransmission index out of range: " + retransmissionSegIndex);
						}
						// Only the last pack can be short: with 19 packs over 18928 bytes, index
						// 18 resends 18928 - 18*1024 = 496 bytes.
						int writeSize = retransmissionSegIndex == nextSegmentPackNum - 1
								? (nextSize - (nextSegmentPackNum - 1) * segmentPackSize_temp) : segmentPackSize_temp;
						byte[] writeData = new byte[writeSize];
						System.arraycopy(segment, retransmissionSegIndex * segmentPackSize_temp, writeData, 0, writeSize);
						lmServerConn.lmServer_packageWriteData(idcode, bs, segmentIndex, retransmissionSegIndex, writeData);
						Thread.sleep(segmentPackDelay_temp);
					}
					// After resending, the same segment is confirmed again with the same CRC; this
					// path does not consume confirmRemainCount.
					return confirmSegment(currentsocket, bs, segmentPackSize_temp, segmentIndex, nextSize, segment,
							nextSegmentPackNum, magicNO, segmentPackDelay_temp);
				}

				case 1:
				case 2:
				case 3:
				case 5:
				case 6:
				case 7: {
					if (confirmRemainCount > 0) {
						if (uploadlistener != null) {
							uploadlistener.onStatus(-1, "分段确认失败, 准备重试。第[ " + confirmRemainCount + " ]次", currentsocket);
						}
						confirmRemainCount--;

						return confirmSegment(currentsocket, bs, segmentPackSize_temp, segmentIndex, nextSize, segment,
								nextSegmentPackNum, magicNO, segmentPackDelay_temp);
					} else {
						if (uploadlistener != null) {
							uploadlistener.onStatus(-1, "分段确认失败--resultCode", currentsocket);
						}
						return 2;
					}
				}
			}
			// Reached for any status outside 0–7, which fails the segment without retry.
			return 2;
		}
	}

	/**
	 * socket
	 */
	class UploadTask implements Runnable, UdpProtocol.OnUdpListener {

		/**
		 * Directory that each name in filesnames is resolved against.
		 */
		String filePath;

		List<String> filesnames;

		String idcode;

		int currentsocket;

		/**
		 * When true, files are added to what the card already holds and a file that still fails
		 * does not stop the run; when false, the card is wiped first and any failed file aborts
		 * the run.
		 */
		boolean append = false;

		int delayPlus = 0;

		public UploadTask(String filePath, List<String> filesnames, String idcode, int currentsocket, boolean append,
				int delayPlus) {
			this.filePath = filePath;
			this.filesnames = filesnames;
			this.idcode = idcode;
			this.currentsocket = currentsocket;
			this.append = append;
			this.delayPlus = delayPlus;
		}

		@Override
		public void run() {
			try {
				// Connects once up front so a failed connection is reported before any card
				// command; uploadFileSegment calls initSocket again, which returns at once while
				// the socket is connected.
				boolean socketStatus = initSocket();
				if (!socketStatus) {
					if (uploadlistener != null) {
						uploadlistener.onStatus(0, "socket not connected", currentsocket);
					}
					uninstallSocket();
					return;
				} else {
					if (uploadlistener != null) {
						uploadlistener.onStatus(1, "socket connected", currentsocket);
					}
				}
				if (append) {
					totalPack = filesnames.size() * 100;
					for (int i = 0; i < filesnames.size(); i++) {
						String filename = filesnames.get(i);
						File file = new File(filePath, filename);
						boolean uploadCallBack = uploadFileSegment(1, false,
								file.getAbsolutePath(), currentsocket);
						// Unlike the replace branch, a file that still fails here does not stop
						// the loop; the retry budget is refilled for the next file.
						while (!uploadCallBack && uploadRemainCount > 0) {
							uploadRemainCount--;
							uploadCallBack = uploadFileSegment(1, false,
									file.getAbsolutePath(), currentsocket);
						}
						uploadRemainCount = reUploadCount;
					}
					restartApp();
				} else {
					/**
					 * 删除卡上所有文件
					 */
					byte[] deleteAllFile = ControlGetProtocol.deleteAllFile();
					// Command 0x2C with the delete-all payload; a reply with 1 at element 13 means
					// the card cleared its files, and otherwise the run aborts before any upload.
					byte[] sendPackage = packageDataType == TYPE_PACKAGE_DATA_OLD
							? ControlGetProtocol.package_control_old((byte) 0x2C, deleteAllFile, "255.255.255.255")
							: ControlGetProtocol.package_unified((byte) 0x2C, deleteAllFile, mac);
					int[] deleteAllFileReturn = sendData(sendPackage);
					if (deleteAllFileReturn != null && deleteAllFileReturn[13] == 1) {

						totalPack = filesnames.size() * 100;
						for (int i = 0; i < filesnames.size(); i++) {
							String filename = filesnames.get(i);
							File file = new File(filePath, filename);
							boolean uploadCallBack = uploadFileSegment(1, false,
									file.getAbsolutePath(), currentsocket);
							// uploadRemainCount is shared by all files and is refilled after a file
							// succeeds and at the end of each run, so each file gets one attempt
							// plus up to 3 retries.
							while (!uploadCallBack && uploadRemainCount > 0) {
								uploadRemainCount--;
								uploadCallBack = uploadFileSegment(1, false,
										file.getAbsolutePath(), currentsocket);
							}
							if (!uploadCallBack) {
								throw new Exception("Upload failed");
							} else {
								uploadRemainCount = reUploadCount;
							}
						}
						/**
						 * app 重启
						 */
						restartApp();
					} else {
						throw new Exception("delete all files failed");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (uploadlistener != null) {
					uploadlistener.onStatus(0, "", currentsocket);
				}
			} finally {
				// Resets shared progress and retry state and closes the socket on every exit, so
				// the next queued run reconnects and re-detects the packaging type.
				totalPack = 0;
				writedPack = 0;
				segmentPackDelayPlus = 0;
				sendIndex = -1;
				uploadRemainCount = reUploadCount;
				uninstallSocket();
			}
		}

		/**
		 * app 重启
		 *
		 * @return
		 * @throws Exception
		 */
		public boolean restartApp() throws Exception {
			// Command 0xFE carrying the start-app payload; success is judged by the command byte
			// echoed at element 11 of the normalised reply.
			byte[] reqData = InteractiveProtocol.startApp();
			byte[] sendPackage = packageDataType == TYPE_PACKAGE_DATA_OLD
					? ControlGetProtocol.package_control_old((byte) 0xFE, reqData, "255.255.255.255")
					: ControlGetProtocol.package_unified((byte) 0xFE, reqData, mac);

			int[] requestReturnData = sendData(sendPackage);
			if (requestReturnData != null && requestReturnData[11] == 0xFE) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * 分段上传文件
		 *
		 * @param fileType
		 * @param isNeedTagSentto
		 * @param filePath
		 */
		public boolean uploadFileSegment(int fileType, boolean isNeedTagSentto, String filePath, int currentsocket) {
			// Same scheme as the relay version, but at fixed indices: element 13 must be 224, 14
			// is the result code, 15–18 the id, 19–22 the little-endian segment size, 23–24 the
			// pack size and 25–26 the delay. Receive puts the payload at index 13 for both
			// packagings, so these indices serve both.
			File file = new File(filePath);
			String filename = file.getName();
			if (!file.exists()) {
				throw new IllegalArgumentException("file <" + filename + "> does not exist");
			}

			FileInputStream fileInputStream = null;
			try {
				fileInputStream = new FileInputStream(file);
				// Reconnects when an earlier failed attempt closed the socket in its catch block;
				// otherwise it reuses the open connection.
				boolean socketStatus = initSocket();
				if (socketStatus) {
					if (uploadlistener != null) {
						uploadlistener.onStatus(1, "serial port opened", currentsocket);
					}
					int fileLength = (int) file.length();
					byte[] sendPackage = getSendDatasWithBack(InteractiveProtocol.pkgRequestSegmentedUpload(fileType,
							file, isNeedTagSentto ? ("s:" + filename) : filename,
							fileLength));

					int[] requestReturnData = sendData(sendPackage);
					if (requestReturnData == null || requestReturnData[13] != 224) {
						if (uploadlistener != null) {
							uploadlistener.onStatus(-1, "请求上传文件--失败--null", currentsocket);
						}
						throw new Exception("requestReturnData is null");
					}
					Log.e("requestReturnDataLength",String.valueOf(requestReturnData.length));

					// 文件已存在于卡上
					if (requestReturnData[14] == 1) {
						uploadlistener.onStatus(1, "file has been loaded", currentsocket);
						writedPack += 100;
						uploadlistener.onProcess(writedPack, totalPack, currentsocket);
						return true;
					} else if (requestReturnData[14] != 0) {
						if (uploadlistener != null) {
							uploadlistener.onStatus(-1, "请求上传文件--失败--" + requestReturnData, currentsocket);
						}
						throw new Exception("request result code is " + requestReturnData[14]);
					}

					byte[] bs = { (byte) requestReturnData[15], (byte) requestReturnData[16],
							(byte) (requestReturnData[17]), (byte) (requestReturnData[18]) };
					// 分段大小
					int sementSzie_temp = ((requestReturnData[19] & 0xff) + ((requestReturnData[20] & 0xff) << 8)
							+ ((requestReturnData[21] & 0xff) << 16) + ((requestReturnData[22] & 0xff) << 24));
					// 分包大小
					int perPackSize_temp = requestReturnData[23] + (requestReturnData[24] << 8);
					// 分段延迟
					int delayeTime_temp = requestReturnData[25] + (requestReturnData[26] << 8);
					System.out.println("回读分段大小："+sementSzie_temp);
					System.out.println("回读分包大小："+ perPackSize_temp);
					System.out.println("回读段间延迟时间："+ delayeTime_temp);
					int segmentSize_temp = useCardParam ? sementSzie_temp : segmentSize;
					int segmentPackSize_temp = useCardParam ? perPackSize_temp : segmentPackSize;

					int segmentPackDelay_temp = delayeTime_temp + 5;
					if (segmentSize_temp <= 0 || segmentPackSize_temp <= 0) {
						throw new Exception("invalid segment size " + segmentSize_temp + " / pack size " + segmentPackSize_temp);
					}
					int numOfSegment = fileLength % segmentSize_temp == 0 ? fileLength / segmentSize_temp
							: (fileLength / segmentSize_temp) + 1;
					int segmentIndex = 0;

					int percent = 0;

					for (int i = 0; i < numOfSegment; i++, segmentIndex++) {

						confirmRemainCount = reConfirmCount;

						int nextSize = Math.min(fileLength, segmentSize_temp);
						byte[] segment = new byte[nextSize];
						fileInputStream.read(segment, 0, nextSize);
						int nextSegmentPackNum = nextSize % segmentPackSize_temp == 0 ? (nextSize / segmentPackSize_temp)
								: (nextSize / segmentPackSize_temp) + 1;
						int nextRemainCount = nextSize;
						// 发送分包
						for (int j = 0; j < nextSegmentPackNum; j++) {
							int perPackSize = Math.min(nextRemainCount, segmentPackSize_temp);
							byte[] perPackdata = new byte[perPackSize];
							System.arraycopy(segment, j * segmentPackSize_temp, perPackdata, 0, perPackSize);
							// Packs go out through send without reading a reply; only the confirm
							// below waits for the card.
							byte[] send_package = getSendDatasNoBack(
									InteractiveProtocol.packageWriteData(bs, segmentIndex, j, perPackdata));
							send(send_package);
							nextRemainCount -= perPackSize;
							Thread.sleep(segmentPackDelay_temp);
						}
						int magicNO = InteractiveProtocol.getCRC(segment);
						int confirmCallBack = confirmSegment(currentsocket, bs, segmentPackSize_temp, segmentIndex,
								nextSize, segment, nextSegmentPackNum, magicNO, segmentPackDelay_temp);
						if (confirmCallBack != 2) {
							if (uploadlistener != null) {
								if (i == numOfSegment - 1) {
									writedPack += (int) (100 - percent);
								} else {
									int cur = (int) (1.0f / numOfSegment * 100.0f);
									percent += cur;
									writedPack += cur;
								}
								uploadlistener.onProcess(writedPack, totalPack, currentsocket);
							}
						} else {
							/**
							 * 没有确认，没有进度可显示
							 */
							writedPack -= percent;
							uploadlistener.onProcess(writedPack, totalPack, currentsocket);
							return false;
						}
						fileLength -= nextSize;

					}

				} else {
					if (uploadlistener != null) {
						uploadlistener.onStatus(-1, "Open port failed", currentsocket);
					}
					throw new RuntimeException("Open port failed");
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Closing here also resets packageDataType, so the next attempt reconnects and
				// detects the protocol again through initSocket.
				uninstallSocket();
				return false;
			} finally {
				confirmRemainCount = reConfirmCount;
				if (fileInputStream != null) {
					try {
						fileInputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return true;
		}

		/**
		 * 分段确认，成功返回1，失败返回2
		 */
		private int confirmSegment(int currentsocket, byte[] bs, int segmentPackSize_temp, int segmentIndex, int nextSize,
								   byte[] segment, int nextSegmentPackNum, int magicNO, int segmentPackDelay_temp) throws Exception {
			// In the normalised reply, element 13 must be 226 and element 20 holds the status. For
			// status 4, the resend count is at 21–22 and the 2-byte indices start at 23.
			int[] confirmReturn = sendData(getSendDatasWithBack(InteractiveProtocol.packageConfirmData(bs, segmentIndex,
					magicNO)));
			if (confirmReturn == null || confirmReturn[13] != 226) {
				if (confirmRemainCount > 0) {
					if (uploadlistener != null) {
						uploadlistener.onStatus(-1, "分段确认失败, 准备重试。第[ " + confirmRemainCount + " ]次", currentsocket);
					}
					confirmRemainCount--;
					return confirmSegment(currentsocket, bs, segmentPackSize_temp, segmentIndex, nextSize, segment,
							nextSegmentPackNum, magicNO, segmentPackDelay_temp);
				} else {
					if (uploadlistener != null) {
						uploadlistener.onStatus(-1, "分段确认失败", currentsocket);
					}
					return 2;
				}
			}
			switch (confirmReturn[20]) {
				case 0: {
					return 1;
				}
				case 4: {
					int packageCountRemain = (confirmReturn[21] & 0xff) + ((confirmReturn[22] & 0xff) << 8);
					/**
					 * 分包重传Index 两个字节
					 */
					for (int i = 0; i < packageCountRemain; i++) {
						int retransmissionSegIndex = (confirmReturn[23 + i * 2] & 0xff)
								+ ((confirmReturn[24 + i * 2] & 0xff) << 8);
						if (retransmissionSegIndex >= nextSegmentPackNum) {
							throw new Exception("retransmission index out of range: " + retransmissionSegIndex);
						}
						int writeSize = retransmissionSegIndex == nextSegmentPackNum - 1
								? (nextSize - (nextSegmentPackNum - 1) * segmentPackSize_temp) : segmentPackSize_temp;
						byte[] writeData = new byte[writeSize];
						System.arraycopy(segment, retransmissionSegIndex * segmentPackSize_temp, writeData, 0, writeSize);
						send(getSendDatasNoBack(InteractiveProtocol.packageWriteData(bs, segmentIndex,
								retransmissionSegIndex, writeData)));
						Thread.sleep(segmentPackDelay_temp);
					}
					return confirmSegment(currentsocket, bs, segmentPackSize_temp, segmentIndex, nextSize, segment,
							nextSegmentPackNum, magicNO, segmentPackDelay_temp);
				}

				case 1:
				case 2:
				case 3:
				case 5:
				case 6:
				case 7: {
					if (confirmRemainCount > 0) {
						if (uploadlistener != null) {
							uploadlistener.onStatus(-1, "分段确认失败, 准备重试。第[ " + confirmRemainCount + " ]次", currentsocket);
						}
						confirmRemainCount--;

						return confirmSegment(currentsocket, bs, segmentPackSize_temp, segmentIndex, nextSize, segment,
								nextSegmentPackNum, magicNO, segmentPackDelay_temp);
					} else {
						if (uploadlistener != null) {
							uploadlistener.onStatus(-1, "分段确认失败--resultCode", currentsocket);
						}
						return 2;
					}
				}
			}
			return 2;
		}

		public int[] Receive() throws Exception {
			if (socket == null) {
				return null;
			}
			int available = 0;
			long receiveStartTime = System.currentTimeMillis();

			// Polls until some bytes are available, or returns null once receiveTimeout ms (10000
			// by default) have passed; then reads on until the reply's frame is whole, or null at
			// the same time limit.
			while (available == 0) {
				available = mInStream.available();
				if (System.currentTimeMillis() - receiveStartTime > receiveTimeout) {
					return null;
				}
			}

			// Reads what has arrived, then readWholeReply keeps reading until the frame is
			// complete or the shared deadline passes, returning null in that case.
			byte[] receiveData = new byte[available];
			mInStream.read(receiveData);
			receiveData = com.solnetia.ledcenter3.protocolAndroid.ControlGetProtocol.readWholeReply(mInStream, receiveData,
					packageDataType == TYPE_PACKAGE_DATA_OLD, receiveStartTime + receiveTimeout);
			if (receiveData == null) {
				return null;
			}
			available = receiveData.length;
			int[] err = new int[available];

			for (int i = 0; i < available; i++) {
				err[i] = (receiveData[i] & 0xff);
			}
			// The old packaging is returned as unsigned byte values with no reshaping.
			if (packageDataType == 1) {
				return err;
			} else {

				// 还原转义字节
				List<Byte> list = new ArrayList<Byte>();
				// Starts past the 14-byte frame head and stops before the last byte. An 0xAA marks
				// an escape, so 0xAA followed by 0x0B becomes 0xAB.
				for (int i = 14; i < available - 1; i++) {
					if (receiveData[i] == (byte) 0xAA) {
						i++;
						list.add((byte) (0XA0 | receiveData[i]));
					} else {
						list.add((byte) receiveData[i]);
					}
				}

				byte[] datas = new byte[list.size()];
				for (int i = 0; i < datas.length; i++) {
					datas[i] = list.get(i);
				}

				// The first 16 unescaped bytes form a header that, combined with the stored secret
				// key, yields the key that decrypts the remaining bytes.
				if (CypherManage.doCypher && CypherManage.getSecretKey() != null) {
					byte[] head = new byte[16];
					System.arraycopy(datas, 0, head, 0, 16);
					byte[] key = ControlGetProtocol.GenRealPw(head, CypherManage.getSecretKey().getBytes());
					byte[] data_ = new byte[datas.length - 16];
					System.arraycopy(datas, 16, data_, 0, data_.length);
					datas = ControlGetProtocol.DecryptData(data_, key);
				}

				// Rebuilds the reply in the old layout: payload bytes 3 and 4 go to indices 11 and
				// 12, and bytes from 5 on start at 13, with 0–10 left zero. For example, 20
				// payload bytes give a 28-element array.
				int returnNums = datas.length - 5 + 13;
				int[] resultTemp = new int[returnNums];
				resultTemp[11] = datas[3] & 0xff;
				resultTemp[12] = datas[4] & 0xff;
				for (int i = 0; i < datas.length - 5; i++) {
					resultTemp[13 + i] = datas[i + 5] & 0xff;
				}
				return resultTemp;
			}
		}

		public void send(byte[] data) throws Exception {
			mOutStream.write(data);
			mOutStream.flush();
		}

		/**
		 * 发送数据并读取返回
		 *
		 * @param data
		 * @return err[]
		 */
		public int[] sendData(byte[] data) throws Exception {
			// One request and one reply per call with no locking; correct pairing relies on the
			// single executor thread being the only user of the socket.
			send(data);
			return Receive();
		}

		/**
		 * 关闭 Socket 连接
		 */
		public void uninstallSocket() {
			// mac is kept, but packageDataType drops back to the old packaging until initSocket
			// reads the card's protocol again.
			if (socket == null) {
				return;
			}
			try {
				if (mInStream != null) {
					mInStream.close();
				}
				if (mOutStream != null) {
					mOutStream.close();
				}
				socket.close();
				socket = null;
				packageDataType = TYPE_PACKAGE_DATA_OLD;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void closeUdp() {
		}

		/**
		 * 初始化Socket
		 *
		 */
		public boolean initSocket() throws Exception {
			// An open, connected socket is reused, so the UDP protocol switch runs only when a new
			// connection is made.
			if (socket != null && socket.isConnected()) {
				return true;
			}

			UdpProtocol udpProtocol = new UdpProtocol();
			udpProtocol.setListener(this);
			try {
				// This task is the UDP listener, so an address report during the switch goes to
				// backIps and updates mac before the TCP connect.
				int resultCode = udpProtocol.switchProtocol(ip, mac);
				socket = new Socket();
				InetSocketAddress socAddress = new InetSocketAddress(ip, port);
				socket.connect(socAddress, timeout);

				mInStream = socket.getInputStream();
				mOutStream = socket.getOutputStream();
				// 根据卡返回的协议类型选择数据打包方式
				switch (resultCode) {
					case 2:
						packageDataType = TYPE_PACKAGE_DATA_NEW;
						CypherManage.doCypher = false;
						break;
					case 8002:
						packageDataType = TYPE_PACKAGE_DATA_ENCRYPT;
						CypherManage.doCypher = true;
						break;
					case 1:
					default:
						packageDataType = TYPE_PACKAGE_DATA_OLD;
						CypherManage.doCypher = false;
						break;
				}
				return true;
			} catch (IOException e1) {
				e1.printStackTrace();
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		/**
		 * UDP 请求返回
		 */
		@Override
		public void backIps(String[] ips) {
			if (ips != null && ips.length != 0) {
				mac = ips[0];
			}
		}

		/**
		 * 获取卡上所有节目(lpb)文件信息
		 *
		 * @return
		 */
		public List<LpbFileInfo> getProgramFileInfos(int currentsocket) {
			// Lists the .lpb programs on the card by paging command 0x28. Each request carries a
			// 16-bit start index plus a 1, and each reply has 1 at element 13, the record count at
			// 14 and 64-byte records from element 18. Returns null if the socket cannot be opened.
			List<LpbFileInfo> lpbFileInfos = new ArrayList<>();
			try {
				boolean socketStatus = initSocket();
				/**
				 * socket没有打开则退出
				 */
				if (!socketStatus) {
					if (uploadlistener != null) {
						uploadlistener.onStatus(0, "socket not connected", currentsocket);
					}
					uninstallSocket();
					return null;
				} else {
					if (uploadlistener != null) {
						uploadlistener.onStatus(1, "socket connected", currentsocket);
					}
				}

				// Starts with one spare slot so record i occupies finalData[1 + 64i] onward; slot
				// 0 is overwritten with the file count after paging.
				int[] finalData = new int[1];
				int startIndex = 0;
				int fileReturnCount = 0;
				// 每次最多读取4个文件信息，每个64字节
				do {
					byte[] fileReturn = new byte[4];
					fileReturn[0] = getLowByte(startIndex);
					fileReturn[1] = get8HighByte(startIndex);
					fileReturn[2] = 1;
					byte[] sendPackage = packageDataType == TYPE_PACKAGE_DATA_OLD
							? ControlGetProtocol.package_control_old((byte) 0x28, fileReturn, "255.255.255.255")
							: ControlGetProtocol.package_unified((byte) 0x28, fileReturn, mac);
					int[] sendData = sendData(sendPackage);
					// Zeroed before parsing so a missing or failed reply ends the loop instead of
					// repeating the last count.
					fileReturnCount = 0;

					if (sendData != null && sendData.length > 14) {
						if (sendData[13] == 1) {
							fileReturnCount = sendData[14];
							int[] asd = new int[fileReturnCount * 64];
							// Needs the reply to hold at least 18 + count*64 elements; otherwise
							// the arraycopy throws and the catch below turns it into a
							// RuntimeException.
							System.arraycopy(sendData, 18, asd, 0, asd.length);
							finalData = Utils.concatInts(finalData, asd);
						}
					}
					startIndex += fileReturnCount;
				} while (fileReturnCount == 4);
				finalData[0] = startIndex;
				int filesCount = startIndex;
				for (int i = 0; i < filesCount; i++) {
					// The suffix is read from record bytes 32–34 and the name from bytes 0–7.
					String postfix = String
							.valueOf(new char[] { (char) finalData[i * 64 + 1 * 32 + 1],
									(char) finalData[i * 64 + 1 * 32 + 2], (char) finalData[i * 64 + 1 * 32 + 3] });
					// 只取lpb文件
					if ("lpb".equals(postfix)) {
						LpbFileInfo fileInfo = new LpbFileInfo();
						fileInfo.setSuffix(postfix);
						// 前8个字节为文件名
						String name = String
								.valueOf(new char[] { (char) finalData[i * 64 + 1], (char) finalData[i * 64 + 2],
										(char) finalData[i * 64 + 3], (char) finalData[i * 64 + 4],
										(char) finalData[i * 64 + 5], (char) finalData[i * 64 + 6],
										(char) finalData[i * 64 + 7], (char) finalData[i * 64 + 8] });
						fileInfo.setFileName(name);
						// The file length is the record's last four bytes (60–63), read
						// little-endian.
						int fileLength = (finalData[i * 64 + 61]) + (finalData[i * 64 + 62] << 8)
								+ (finalData[i * 64 + 63] << 16) + (finalData[i * 64 + 64] << 24);
						fileInfo.setFileLength(fileLength);
						lpbFileInfos.add(fileInfo);
					}
				}
			} catch (Exception e) {
				// Any failure closes the socket and is rethrown unchecked; on success the socket
				// stays open for the next call.
				if (uploadlistener != null) {
					uploadlistener.onStatus(-1, "", currentsocket);
				}
				uninstallSocket();
				throw new RuntimeException("Get card program file error!");
			}
			return lpbFileInfos;
		}

	}
}
