/*
 * Finds LED controller cards and works out which protocol one card speaks. In local mode a
 * zero-terminated query goes out by UDP broadcast, and replies are collected for up to ten
 * seconds. In server mode the code logs in to a relay connection and lists the IDs of online
 * devices. Both searches run on a single-thread executor, refill the shared backIps list and pass
 * it to the search listener with the index captured when the task was created. switchProtocol runs
 * on the caller's thread, sends the same query to one address and maps the reply's supported and
 * current fields to a protocol number.
 */
package com.solnetia.ledcenter3.protocol;

import android.util.Log;

import com.solnetia.ledcenter3.MyApplication;
import com.solnetia.ledcenter3.protocolAndroid.CardDevice;
import com.solnetia.ledcenter3.protocolAndroid.LMServerConn;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UdpProtocol {

    private OnUdpListener listener;
    private OnUdpSearchListener searchListener;
    /**
     * One worker thread, so searches queued by searchScreen run one after another rather than
     * filling backIps at the same time.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Local replies are stored as their tab-separated fields padded to ten slots; server results
     * are one-element arrays holding a device ID.
     */
    private List<String[]> backIps = new ArrayList<>();
    /**
     * Each task reads this in its field initializer, so it must be set before the task is
     * constructed, as both searchScreen overloads do.
     */
    private int socketIndex = 1;
    public static final int INDEX_DEFAULT = 1;//第一次搜索
    public static final int INDEX_SEARCH = 2;//辅助搜索




	static final int PROTOCOL_CURRENT_OLD = 1;//协议1
	static final int PROTOCOL_CURRENT_NEW = 2;//协议2
	static final int PROTOCOL_SURPPORT_OLD = 1;//协议1
	static final int PROTOCOL_SURPPORT_NEW = 2;//协议2
	static final int PROTOCOL_SURPPORT_NEW_OLD = 3;//兼容协议1，2
	static final int SINGAL_SWITCH = 3;
	private LMServerConn lmServerConn = new LMServerConn();
	private int result = 0;
	private String path = "";
	private String mac = "";
	private int screenWidth = 0;
	private int screenHeight = 0;
	private int colorType = 0;
	static final int PROTOCOL_CURRENT_ENCRYPT = 8002;
	static final int PROTOCOL_SURPPORT_ENCRYPT = 8003;
	List<String> uploadFilePath = new ArrayList<>();



    /**
     * Resets the index to INDEX_DEFAULT. NetworkMode 1 picks the broadcast search; any other value
     * picks the server search, the only one that uses the credentials.
     */
    public void searchScreen(String userName,String userPassword) {
        socketIndex = INDEX_DEFAULT;
        Log.e("searchScreen", "0");
		if (MyApplication.NetworkMode == 1){
			SearchTask runnable = new SearchTask();
			executor.execute(runnable);
		} else {
			SearchTask_Server runnable = new SearchTask_Server(userName,userPassword);
			executor.execute(runnable);
		}

    }

    /**
     * Same as the two-argument form, except that the listener receives the caller's index.
     */
    public void searchScreen(int socketIndex,String userName,String userPassword) {
        this.socketIndex = socketIndex;
        Log.e("searchScreen", "1");
		if (MyApplication.NetworkMode == 1){
			SearchTask runnable = new SearchTask();
			executor.execute(runnable);
		} else {
			SearchTask_Server runnable = new SearchTask_Server(userName,userPassword);
			executor.execute(runnable);
		}
    }

	/**
	 * Blocks for up to about one second for a single reply. The result starts at 1 and stays 1 on
	 * timeout, a short reply or any caught exception. Example: fields 3 and 4 of "3" and "2" give
	 * 2, while "3" and "1" give 3.
	 */
	public int switchProtocol(String ip, String LocalIp) {
		MulticastSocket socket = null;
		int protocol = 1;
		try {
			socket = new MulticastSocket();
			socket.setSoTimeout(1000);
			byte[] data = "CPower~?".getBytes("gbk");
			byte[] sendData = new byte[data.length+1];
			System.arraycopy(data, 0, sendData, 0, data.length);
			// The trailing zero byte terminates the query string.
			sendData[sendData.length-1] = 0;
			InetAddress loc = InetAddress.getByName(ip);
			DatagramPacket packet;
			packet = new DatagramPacket(sendData, sendData.length, loc, 57274);
			socket.send(packet);
			byte[] inBuff;
			inBuff = new byte[512];
			DatagramPacket inPacket = new DatagramPacket(inBuff, inBuff.length);
			socket.receive(inPacket);
			String mess = Utils.getString(inBuff, "GB2312");
			Log.e("UdpProtocol", "getBack -------------------->" + mess);
			// The first four characters are skipped before the rest is split on tabs.
			if (mess.length() < 4) {
				return 1;
			}
			String data1 = mess.substring(4);
			String[] array = data1.split("\t");
			// Field 1 is reported as an address only when it differs from LocalIp.
			if (array.length > 2 && !array[1].equals(LocalIp)) {
				if (listener != null) {
					listener.backIps(new String[]{array[1]});
				}
			}
			if(array.length >= 5){
				// A non-numeric field throws NumberFormatException, which is caught below, so the
				// method returns 1.
				int supported = Integer.parseInt(array[3]);
				int current = Integer.parseInt(array[4]);
				switch (supported){
					case PROTOCOL_SURPPORT_OLD:
					{
					}break;
					case PROTOCOL_SURPPORT_NEW:
					{
						protocol = PROTOCOL_SURPPORT_NEW;
					}break;
					case PROTOCOL_SURPPORT_NEW_OLD:{
						if(current == PROTOCOL_CURRENT_OLD){
							protocol = PROTOCOL_SURPPORT_NEW_OLD;
						}else if(current == PROTOCOL_CURRENT_NEW){
							protocol = PROTOCOL_SURPPORT_NEW;
						}
					}break;
					// Example: supported 8003 with current 8002 yields 8002.
					case PROTOCOL_SURPPORT_ENCRYPT:{
						if(current == PROTOCOL_CURRENT_OLD){
							protocol = PROTOCOL_SURPPORT_NEW_OLD;
						}else if(current == PROTOCOL_CURRENT_NEW){
							protocol = PROTOCOL_SURPPORT_NEW;
						}else if(current == PROTOCOL_CURRENT_ENCRYPT){
							protocol = PROTOCOL_CURRENT_ENCRYPT;
						}
					}break;
					default:{

					}break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// closeUdp is signalled only when a socket was actually created.
			if (socket != null) {
				socket.close();
				if (listener != null) {
					listener.closeUdp();
				}
			}
		}
		return protocol;
	}

	/**
	 * Sends the same query to one address and passes every reply to getBack for up to ten seconds.
	 */
	class CheckProtocolTask implements Runnable {
		String ip;
		CheckProtocolTask(String mip){
			this.ip = mip;
		}
		@Override
		public void run() {
			MulticastSocket socket = null;
			try {
				socket = new MulticastSocket();
				socket.setSoTimeout(1000);
				byte[] data = "CPower~?".getBytes("gbk");
				byte[] sendData = new byte[data.length+1];
				System.arraycopy(data, 0, sendData, 0, data.length);
				sendData[sendData.length-1] = 0;
				InetAddress loc = InetAddress.getByName(ip);
				DatagramPacket packet;
				packet = new DatagramPacket(sendData, sendData.length, loc, 57274);
				socket.send(packet);
				long endTime = System.currentTimeMillis();
				byte[] inBuff;
				// Each receive times out after one second and throws, which leaves the loop
				// through the catch. The loop therefore ends at the first silent second or after
				// ten seconds.
				while (System.currentTimeMillis() - endTime <= 1000 * 10) {
					inBuff = new byte[2048];
					DatagramPacket inPacket = new DatagramPacket(inBuff, inBuff.length);
					socket.receive(inPacket);
					getBack(inBuff);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (socket != null) {
					socket.close();
					if (listener != null) {
						listener.closeUdp();
					}
				}
			}
		}
	}

	class SearchTask implements Runnable {
        private final int index = socketIndex;

        @Override
        public void run() {
            // Clearing first means the listener sees only this search's replies.
            backIps.clear();
            MulticastSocket socket = null;
            try {
                socket = new MulticastSocket();
                socket.setSoTimeout(1000);
                byte[] data = "CPower~?".getBytes("gbk");
                byte[] sendData = new byte[data.length+1];
                System.arraycopy(data, 0, sendData, 0, data.length);
                sendData[sendData.length-1] = 0;
                // The target address comes from a system property and defaults to the limited
                // broadcast address.
                InetAddress loc = InetAddress.getByName(System.getProperty("led.search.broadcast", "255.255.255.255"));
                DatagramPacket packet;
                packet = new DatagramPacket(sendData, sendData.length, loc, 57274);
                socket.send(packet);
                long endTime = System.currentTimeMillis();
                byte[] inBuff;
                while (System.currentTimeMillis() - endTime <= 1000 * 10) {
                    inBuff = new byte[2048];
                    DatagramPacket inPacket = new DatagramPacket(inBuff, inBuff.length);
                    socket.receive(inPacket);
                    getBack(inBuff);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Results are reported only if the socket was opened. The index reported is the
                // one set when the task was queued.
                if (socket != null) {
                    socket.close();
                    if (searchListener != null) {
                        searchListener.backIPs(backIps, index);
                    }
                }
            }
        }
    }


	class SearchTask_Server implements Runnable {
		String userName;
		String userPassword;
		private final int index = socketIndex;
		public SearchTask_Server(String userName, String userPassword){
			this.userName = userName;
			this.userPassword = userPassword;

		}
		@Override
		public void run() {
			backIps.clear();
			try {
				// The login code goes into result; only 1 leads to listing devices.
				result =lmServerConn.LmServer_Login(System.getProperty("led.relay.host", "203.0.113.10"), 18202, userName, userPassword);
				Log.e("resultLogin",String.valueOf(result));
				List idlist = new ArrayList();
				if (result == 1) {
					List<CardDevice> list = lmServerConn.getCardDevices();
					for (int j = 0; j < list.size(); j++) {
						// Devices with online status 0 are left out.
						if (list.get(j).getOnlineStatus() != 0) {
							idlist.add(list.get(j).getDeviceID());
						}
					}
					for (int g = 0; g < idlist.size(); g++) {
						String[] strings = new String[1];
						strings[0] = String.valueOf(idlist.get(g));
						backIps.add(strings);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Logout and the listener call run even when login or listing fails, so the
				// listener then receives an empty list.
				lmServerConn.LmServer_Logout();
				if (searchListener != null) {
					searchListener.backIPs(backIps, index);
				}
			}
		}
	}

	public interface OnUdpListener {
		void backIps(String[] ips);
		void closeUdp();
	}
    public interface OnUdpSearchListener {
        void backIPs(List<String[]> list, int socketIndex);
    }

    /**
     * Decodes a reply up to its first zero byte, drops a four-character header and copies at most
     * ten tab-separated fields into a fresh array.
     */
    private void getBack(byte[] bytes) throws Exception {
        String mess = Utils.getString(bytes, "GB2312");
		Log.e("UdpProtocol", "getBack -------------------->" + mess);
        if (mess.length() < 4) {
            return;
        }
        String data = mess.substring(4);
        String[] array = data.split("\t");
        String[] back = new String[10];
        System.arraycopy(array, 0, back, 0, Math.min(array.length, back.length));
		// Only replies with two to five fields get slot 9 filled, with a card type fetched from
		// the address in field 0 on port 5200. The protocol is taken from field 4 when present,
		// otherwise 1. Other replies leave slot 9 null.
		if (array.length < 6 && array.length >= 2) {
            int protocol = 1;
            if(array.length >= 5){
                protocol = Integer.parseInt(array[4]);
            }
            String cardType = new NetWorkSendProtocol().getCardType(array[0], 5200, ControlGetProtocol.get_version(), array[1], protocol);
            if(cardType == null || "".equals(cardType)){
                // A null or empty card type becomes "Unknown".
                cardType = "Unknown";
            }
            back[9] = cardType;
        }
        // Every reply of at least four characters is stored and forwarded, whatever its field
        // count.
        backIps.add(back);
        if (listener != null) {
            listener.backIps(back);
        }
    }
	public OnUdpListener getListener() {
		return listener;
	}

	public void setListener(OnUdpListener listener) {
		this.listener = listener;
	}

	public void setSearchListener(OnUdpSearchListener listener) {
		this.searchListener = listener;
	}
}
