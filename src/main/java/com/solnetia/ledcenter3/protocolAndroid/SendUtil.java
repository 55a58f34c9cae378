package com.solnetia.ledcenter3.protocolAndroid;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 发送简化协议
 */
@Deprecated
public class SendUtil {
	/**
	 * Collects every window and item added through this instance; sendPrograms writes them all
	 * into one lpb file.
	 */
	private ProgramCreator createProgramUtil;
	private FileUploadProtocol.OnUploadListener listener;

	private String tempDir;
	private int screenWidth;
	private int screenHeight;
	private int color;

	/**
	 * Screen size and color go to the builder and are also kept in fields, so the later upload
	 * describes the same screen as the program.
	 */
	public SendUtil(String tempDir, int screenWidth, int screenHeight, int color) {
		super();
		this.tempDir = tempDir;
		this.createProgramUtil = new ProgramCreator(screenWidth, screenHeight,
				color);
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.color = color;
	}

	/**
	 * Private, so every usable instance has a builder, a temp directory and screen settings.
	 */
	private SendUtil() {

	}

	/**
	 * 添加文字程序
	 * 
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 * @param text
	 * @param fontsize
	 * @param color
	 * @param display_effect
	 * @param speed
	 * @param stay_time
	 */
	public SendUtil addTextProgram(int x, int y, int w, int h, String text,
			int fontsize, int color, int display_effect, int speed, int stay_time) {
		// Each call makes its own window at x, y sized w by h, so chained calls place several
		// areas in one program.
		int window = createProgramUtil.addWindow(x, y, w, h);
		createProgramUtil.addTextItem(window, text, fontsize, color,
				display_effect, speed, stay_time, 0);
		return this;
	}

	/**
	 * 添加图片程序
	 * 
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 * @param file_path
	 * @param effect
	 * @param display_time
	 * @param speed
	 * @param stay_time
	 * @return
	 */
	public SendUtil addPictureProgram(int x, int y, int w, int h,
			String file_path, int effect, int display_time, int speed,
			int stay_time) {
		int window = createProgramUtil.addWindow(x, y, w, h);
		// stay_time comes before display_time here. This is the argument order addPicture takes,
		// not the order of this method's parameters.
		createProgramUtil.addPicture(window, file_path, effect, stay_time,
				display_time, speed);
		return this;
	}

	/**
	 * Set this before sendPrograms. The listener is handed to the upload object created at send
	 * time.
	 */
	public void setOnUploadListener(FileUploadProtocol.OnUploadListener listener) {
		this.listener = listener;
	}

	/**
	 * 发送文件到显示屏
	 * 
	 * @param path
	 * @param port
	 * @param timeout
	 */
	@Deprecated
	public void sendPrograms(String path, int port, int timeout) {
		// The path joins tempDir, the platform separator, the returned name and ".lpb". For
		// example "/tmp", "/", "p1" and ".lpb" give "/tmp/p1.lpb".
		String filename = createProgramUtil.createLpbFile2(tempDir);
		String fullFilename = tempDir + File.separator + filename + ".lpb";
		FileUploadProtocol fileUploadProtocol = new FileUploadProtocol(listener);

		List<String> filenames = new ArrayList<>();
		filenames.add(fullFilename);
		fileUploadProtocol
				.uploadFile(tempDir, filenames,
						screenWidth, screenHeight, color, path, port, timeout);
	}

	/**
	 * 发送文字
	 * 
	 * @param disk_cKey
	 * @param width
	 * @param height
	 * @param color
	 * @param text
	 * @param fontSize
	 * @param txtColor
	 * @param display_effect
	 * @param speed
	 * @param stay_time
	 * @param server_ip
	 * @param server_port
	 * @param timeout
	 */
	@Deprecated
	public static void sendText(String disk_cKey, int width, int height,
			int color, String text, int fontSize, int txtColor,
			int display_effect, int speed, int stay_time,
			String server_ip, int server_port, int timeout) {
		// One-shot form: builds a full-screen window, writes the lpb file into disk_cKey and
		// uploads it to server_ip:server_port with no listener.
		ProgramCreator createProgramUtil = new ProgramCreator(width, height,
				color);
		int window = createProgramUtil.addWindow(0, 0, width, height);
		createProgramUtil.addTextItem(window, text, fontSize, txtColor,
				display_effect, speed, stay_time, 0);
		String filename = createProgramUtil.createLpbFile2(disk_cKey);
		FileUploadProtocol fileUploadProtocol = new FileUploadProtocol();
		List<String> filenames = new ArrayList<>();
		String fullFilename = disk_cKey + File.separator + filename + ".lpb";
		filenames.add(fullFilename);
		fileUploadProtocol.uploadFile(disk_cKey, filenames, width, height,
				color, server_ip, server_port, timeout);
	}

	/**
	 * 发送图片
	 * 
	 * @param disk_cKey
	 * @param width
	 * @param height
	 * @param color
	 * @param image_path
	 * @param display_effect
	 * @param stop_effect
	 * @param speed
	 * @param stay_time
	 * @param server_ip
	 * @param server_port
	 * @param timeout
	 */
	@Deprecated
	public static void sendPicture(String disk_cKey, int width, int height,
			int color, String image_path, int display_effect, int stop_effect,
			int speed, int stay_time, String server_ip, int server_port,
			int timeout) {
		ProgramCreator createProgramUtil = new ProgramCreator(width, height,
				color);
		int window = createProgramUtil.addWindow(0, 0, width, height);
		// stop_effect goes in the position that addPictureProgram fills with display_time.
		createProgramUtil.addPicture(window, image_path, display_effect,
				stay_time, stop_effect, speed);
		String filename = createProgramUtil.createLpbFile2(disk_cKey);

		FileUploadProtocol fileUploadProtocol = new FileUploadProtocol();
		List<String> filenames = new ArrayList<>();
		String fullFilename = disk_cKey + File.separator + filename + ".lpb";
		filenames.add(fullFilename);
		fileUploadProtocol.uploadFile(disk_cKey, filenames, width, height,
				color, server_ip, server_port, timeout);
	}

	/**
	 * 制作富文本文告
	 * 
	 * @param fileDiskDir
	 * @param width
	 * @param height
	 * @param color
	 * @param formatText
	 * @param fontSize
	 * @param color1
	 * @param displayEffect
	 * @param server_ip
	 * @param server_port
	 * @param timeout
	 */
	@Deprecated
	static void sendFormatText(String fileDiskDir, int width, int height,
			int color, String formatText, int fontSize, int color1,
			int displayEffect, String server_ip, int server_port, int timeout) {
		// color sets the screen passed to the builder and the upload; color1 is passed with the
		// formatted text.
		ProgramCreator createProgramUtil = new ProgramCreator(width, height,
				color);
		int window = createProgramUtil.addWindow(0, 0, width, height);
		createProgramUtil.addFormatTextItem(window, formatText,
				fontSize, color1, displayEffect);
		String filename = createProgramUtil.createLpbFile2(fileDiskDir);
		FileUploadProtocol fileUploadProtocol = new FileUploadProtocol();
		List<String> filenames = new ArrayList<>();
		String fullFilename = fileDiskDir + File.separator + filename + ".lpb";
		filenames.add(fullFilename);
		fileUploadProtocol.uploadFile(fileDiskDir, filenames, width, height, color,
				server_ip, server_port, timeout);
	}
}
