/*
 * Passes upload requests on to one InteractiveUploadEx and relays its progress and status
 * callbacks to the OnUploadListener that was set last. The listener field is read on each
 * callback, so it can be set before or after an upload starts, and it is called from the
 * uploader's worker thread.
 */
package com.solnetia.ledcenter3.protocol;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileUploadProtocol {

	
	private OnMutilUploadListener mutiluploadlistener;
	private OnUploadListener uploadlistener;

	public FileUploadProtocol(){
		upload.initListener(new InteractiveUploadEx.OnTcpListener() {
			
			@Override
			public void onTcpProcess(int currentpage, int totalpages,int socketcurrent) {
				if(uploadlistener != null){
					uploadlistener.onTcpProcess(currentpage, totalpages,socketcurrent);
				}
			}
			
			@Override
			public void onStatus(int status,int socketcurrent) {
				if(uploadlistener != null){
					uploadlistener.onStatus(status,socketcurrent);
				}
			}
		});
	}
	
	/**
	 * Field initializers run before the constructor body, so upload already exists when the
	 * constructor registers its relay listener.
	 */
	private InteractiveUploadEx upload = new InteractiveUploadEx();
	
	/** 取消上传 */
	public void cancelUpload() {
		// After this the uploader's executor rejects new tasks, so this object cannot start
		// another upload.
		upload.cancel();
	}
	
    public void upFile_Server(String userName, String userPassword, String nodeId, int width, int height, long picNode, int currentsocket){
		upload.uploadMutilFile_Server(userName, userPassword, nodeId, width, height, picNode, currentsocket);
	}
	
	/**
	 * 上传文件
	 * 
	 * @param filePath
	 *            文件的路径
	 * @param ip
	 *            要连接的ip地址
	 * @param port
	 *            端口号
	 * @throws Exception
	 */
	public void upFile(String filePath, String ip,String macids, int port,int currentsocket) throws Exception {

		// Only bare file names are collected, and the task resolves them against filePath. A path
		// that is not a directory makes listFiles return null, and the loop then throws
		// NullPointerException to the caller.
		List<String> list = new ArrayList<String>();
		File file = new File(filePath);
		File[] tempList = file.listFiles();
		for (int i = 0; i < tempList.length; i++) {
			String filename = tempList[i].getName();
			list.add(filename);
		}
		upload.uploadMutilFile(filePath, list, "255.255.255.255",ip, macids, port,currentsocket);
	}

	public void initListener(OnUploadListener listener) {
		this.uploadlistener = listener;
	}
	
	public void initMutilListener(OnMutilUploadListener mutiluploadlistener){
		this.mutiluploadlistener = mutiluploadlistener;
	}
	
	public interface OnMutilUploadListener{
		void onTcpProcess(int currentpage, int totalpages,int socketcurrent);
		void onStatus(int status,int socketcurrent);
	}
	
	public interface OnUploadListener{
		void onTcpProcess(int currentpage, int totalpages,int socketcurrent);
		void onStatus(int status,int socketcurrent);
	}

	
}
