/*
 * Turns a program into one byte image: a list of windows, each with its display items, plus an
 * optional background picture. createLpbData first counts items to size a 48-byte header and three
 * fixed-stride tables: 16-byte window (line) entries, 16-byte slot entries and 8-byte media
 * entries. It then fills those tables in separate passes over the same windows and items. The slot
 * pass and the media pass must visit items in the same order, because each slot stores a media
 * index while each media entry stores a length and an offset into the payload. Payload chunks (GIF
 * file bytes, planar RGB bitmaps, per-character formatted text and GBK text) are collected in a
 * list and appended after the tables in that order. Multi-byte fields are written low byte first
 * through the getLowByte family of helpers.
 */
package com.solnetia.ledcenter3.protocolAndroid;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Has only static members and no shared state; every call to createLpbData allocates its own
 * arrays and lists.
 */
public class CreateFileUtil {
	private static final int ENTRY_SIZE = 16; // 窗口/色彩字体/背景图元数据条目对应的字节数
	private static final int MEDIA_ENTRY_SIZE = 8; // 媒体类型元数据条目对应的字节数

	/**
	 * 制作lpb输出数据
	 */
	public static byte[] createLpbData(ProgramNode nProgramNode,
									   List<Pair<WindowNode, List<ItemNode>>> mWinNodes) {
		// bgPicCnt is 1 only for a background path ending in "gif". Such a background gets its own
		// window entry, slot and media entry. A still background gets only a media entry, which is
		// added through itemCntSum below.
		int winCnt = mWinNodes.size();
		int bgPicCnt = nProgramNode.getBackgroundPicPath()!=null && nProgramNode.getBackgroundPicPath().endsWith("gif")?1:0;
		// 计算图元个数（除背景图）
		int itemCnt = 0;
		// 计算色彩字体个数
		int colorTxtBgCnt = 0;
		// Each item whose colorFont or colorFullTxt flag is 1 is counted twice: once in cnt, and
		// once in colorTxtBgCnt for its extra window entry, picture slot and media entry.
		int cnt = 0;
		for (Pair<WindowNode, List<ItemNode>> pair : mWinNodes) {
			List<ItemNode> itemNodes = pair.second;
			cnt += itemNodes.size();
			for (ItemNode itemNode : itemNodes) {
				if (itemNode.getColorFont() == 1 || itemNode.getColorFullTxt()==1) {
					colorTxtBgCnt++;
				}
			}

		}
		itemCnt = cnt;

		//总共的图元类型个数
		int itemCntSum = noBgMat(nProgramNode)?itemCnt:(itemCnt + 1);
		// 0xFF marks that no still background occupies media 0. When there is one, it is media 0.
		// This value fills header bytes 8 and 9.
		byte bgMediaIndex = noBgMat(nProgramNode)?(byte)0xFF:0;

		// Worked sizes for a GIF background, 2 windows, 3 items and 1 colourful item: slotMetaAddr
		// = (1+2+1)*16+48 = 112, mediaMetaAddr = 112+(1+3+1)*16 = 192, totalCnt = 1+3+1 = 5, so
		// programData is 5*8+192 = 232 bytes.
		int slotMetaAddr = (bgPicCnt + winCnt + colorTxtBgCnt)*ENTRY_SIZE + 48;// 图元元数据起始地址
		int mediaMetaAddr = slotMetaAddr + (bgPicCnt + itemCnt + colorTxtBgCnt)*ENTRY_SIZE;// 媒体元数据起始地址
		int totalCnt = bgPicCnt + itemCntSum + colorTxtBgCnt;
		// Holds the header and all three tables but none of the payload. Its length equals the
		// data-start address that createLdpHeader writes to bytes 28-31.
		byte[] programData = new byte[totalCnt*MEDIA_ENTRY_SIZE + mediaMetaAddr]; // 节目数据

		// Payload chunks are added in media-entry order, so their concatenation lines up with the
		// offsets stored in the media table.
		List<byte[]> bitmapList = new ArrayList<byte[]>();
		// 头信息
		createLdpHeader(nProgramNode, bgPicCnt, winCnt, itemCnt, colorTxtBgCnt, itemCntSum, bgMediaIndex, programData);
		// Byte offset inside the slot table, relative to slotMetaAddr. Each window entry stores
		// the value current when it is written, which tells the reader where that entry's slots
		// begin.
		int lineMetaOffset = 0; // 行元数据偏移量

		// 背景图行元数据作为第一个
		if(nProgramNode.getBackgroundPicPath()!=null && nProgramNode.getBackgroundPicPath().endsWith("gif")){
			addProgramBackWindowInfo(programData, nProgramNode.getScreenWidth(), nProgramNode.getScreenHeight());
			lineMetaOffset = ENTRY_SIZE;
		}

		// 开始构建行元数据
		int colorFontBgIndex = 0;
		// For each window, every colourful item first gets a one-slot entry pointing at its
		// picture slot, then the window's own entry follows. Entry positions come from bgPicCnt +
		// i + colorFontBgIndex, which counts every entry written so far.
		for (int i = 0; i < winCnt; i++) {
			Pair<WindowNode, List<ItemNode>> pair = mWinNodes.get(i);
			List<ItemNode> itemNodes = pair.second;
			for (ItemNode itemNode : itemNodes) {
				if(itemNode.getColorFullTxt()==1 ||
						itemNode.getColorFont() == 1){
					addWindowInfo(programData, bgPicCnt, colorFontBgIndex,
							i, pair.first, 1, lineMetaOffset);
					colorFontBgIndex++;
					lineMetaOffset += ENTRY_SIZE;
				}
			}
			// By now lineMetaOffset has moved past this window's picture slots, so the window
			// entry points at the first of its pair.second.size() item slots. This matches the
			// slot layout built in the next pass.
			addWindowInfo(programData, bgPicCnt, colorFontBgIndex,
					i, pair.first, pair.second.size(), lineMetaOffset);
			lineMetaOffset += (pair.second.size() * ENTRY_SIZE);
		}

		// itemNo is the media index stored in each slot and must advance exactly as itemNO does in
		// the media pass. A still background already holds media 0, so numbering starts at 1.
		int itemNo = 0;
		if(!noBgMat(nProgramNode)){
			// 背景图占用一个媒体数据
			itemNo = 1;
		}
		// 第一个
		int slotNo = 0;

		// The GIF background takes slot 0 and media index 0; both counters then advance to 1.
		if(nProgramNode.getBackgroundPicPath()!=null && nProgramNode.getBackgroundPicPath().endsWith("gif")){
			addPictureWindowDataOfProgram(programData, slotMetaAddr, slotNo, nProgramNode, nProgramNode.getBackgroundPicPath());

			// 媒体索引
			programData[slotMetaAddr + 2 + ENTRY_SIZE * slotNo] = getLowByte(itemNo);
			programData[slotMetaAddr + 3 + ENTRY_SIZE * slotNo] = get8HighByte(itemNo);

			// 播放方式、背景透明
			programData[slotMetaAddr + 15 + ENTRY_SIZE * slotNo] = 0;
			slotNo++;
			itemNo++;
		}

		// 开始构建图元数据
		for (int i = 0; i < winCnt; i++) {
			Pair<WindowNode, List<ItemNode>> pair = mWinNodes.get(i);
			WindowNode winNode = pair.first;
			List<ItemNode> itemNOdes = pair.second;
			// Picture slots of the window's colorful items come first, then one slot per item.
			int picSlotNo = slotNo;
			for (ItemNode node : itemNOdes) {
				if (node.getColorFullTxt() == 1 || node.getColorFont() == 1) {
					slotNo++;
				}
			}
			for (int j = 0; j < itemNOdes.size(); j++) {
				ItemNode itemNode = itemNOdes.get(j);
				// Both colours come from packed RGB ints. The single-int Color constructor ignores
				// the alpha bits.
				Color winBg = new Color(itemNode.getWindowColor()); // 窗口背景色
				Color txtColor = new Color(itemNode.getTxtColor()); // 字体色彩

				// Types that take two slots (TextOnPicture, ColorfulTxt, DexColorfulTxt) finish
				// their picture slot inside the case, including its media index and play mode, and
				// then advance itemNo and picSlotNo. The code after the switch finishes the second
				// slot. Every slot written advances itemNo.
				switch (itemNode.getItemType()) {
				// A still picture or a GIF, chosen inside addPictureWindowData by the ".gif"
				// suffix of the image path.
				case Picture:{
					addPictureWindowData(programData, slotMetaAddr, slotNo,
							itemNode,itemNode.getImagePath());
				}

				break;

				case Text: {
					addTextWindowData(programData, slotMetaAddr, slotNo,
							itemNode);
				}
				break;
				// The picture goes into the reserved slot at picSlotNo, and the text goes into the
				// item's own slot at slotNo.
				case TextOnPicture: {
					//图片效果放在最底下，文本在最上面
					addPictureWindowData(programData, slotMetaAddr, picSlotNo,
							itemNode,itemNode.getImagePath());
					// 媒体索引
					int offset = ENTRY_SIZE * picSlotNo;
					programData[slotMetaAddr + 2 + offset] = getLowByte(itemNo);
					programData[slotMetaAddr + 3 + offset] = get8HighByte(itemNo);
					// 播放方式
					programData[slotMetaAddr + 15 + offset] = 0;
					picSlotNo++;
					itemNo++;
					// Effect option 128 is the same value addTextWindowData uses when transEnable
					// is 1.
					addTextData(programData, slotMetaAddr, slotNo, itemNode, 128);
				}
				break;

				case Clock: {
					addClockData(programData, slotMetaAddr, slotNo, winBg,
							txtColor, itemNode);
				}

				break;
				case Temp: {
					addTempData(programData, slotMetaAddr, slotNo, winBg,
							txtColor, itemNode);
				}

				break;

				case Video: {// 视频播放设置为单播放
					addVideoData(programData, slotMetaAddr, slotNo, itemNode);
				}

				break;

				// Same two-slot pattern as TextOnPicture, but the picture comes from
				// getColorTxtBg. Its media is the stretched window-sized background built in the
				// media pass.
				case ColorfulTxt: {
					//色彩循环或色彩渐变加背景图效果
					addPictureWindowData(programData, slotMetaAddr, picSlotNo,
							itemNode, itemNode.getColorTxtBg());
					// 媒体索引
					int offset = ENTRY_SIZE * picSlotNo;
					programData[slotMetaAddr + 2 + offset] = getLowByte(itemNo);
					programData[slotMetaAddr + 3 + offset] = get8HighByte(itemNo);
					// 播放方式
					programData[slotMetaAddr + 15 + offset] = 0;
					picSlotNo++;
					itemNo++;
					// Effect option 144 is the same value addTextWindowData uses when transEnable
					// is 2.
					addTextData(programData, slotMetaAddr, slotNo, itemNode, 144);
				}

				break;
				// When colorFontScr ends with ".gif", the item slot gets no fields from this case.
				// Only the media index and play mode below are written into it, so its type byte
				// stays 0.
				case DexColorfulTxt:{
					//背景图先占一个图元，GIF色彩字体不再单独设置文字图元
					addPictureWindowData(programData, slotMetaAddr, picSlotNo,
							itemNode, itemNode.getColorTxtBg());
					// 媒体索引
					int offset = ENTRY_SIZE * picSlotNo;
					programData[slotMetaAddr + 2 + offset] = getLowByte(itemNo);
					programData[slotMetaAddr + 3 + offset] = get8HighByte(itemNo);
					// 播放方式
					programData[slotMetaAddr + 15 + offset] = 0;
					picSlotNo++;
					itemNo++;

					if(!itemNode.getColorFontScr().endsWith(".gif")){
						offset = ENTRY_SIZE * slotNo;
						programData[slotMetaAddr + offset] = 1; // 图元类型
						// 预留
						programData[slotMetaAddr + 10 + offset] = 0;
						programData[slotMetaAddr + 14 + offset] = 0;
						// An empty colorFontScr selects option 144, any other value selects 128.
						addTextEffectData(programData, slotMetaAddr, slotNo, itemNode,
								itemNode.getColorFontScr().isEmpty() ? 144 : 128);
					}
				}
				break;
				// Types not listed leave the slot fields at zero. The media index and play mode
				// below are still written.
				default:
					break;
				}

				// 媒体索引
				int slotOffset = ENTRY_SIZE * slotNo;
				programData[slotMetaAddr + 2 + slotOffset] = getLowByte(itemNo);
				programData[slotMetaAddr + 3 + slotOffset] = get8HighByte(itemNo);
				// 播放方式：播放速度 + 窗口颜色 + 边框类型 + 播放方向
				int playMode = winNode.getPlaySpeed();
				short winColor = winNode.getWinColor();
				if (winColor == 1) {
					playMode += 8;
				} else if (winColor == 2) {
					playMode += 4;
				} else if (winColor == 3) {
					playMode += 12;
				}
				// The byte cast keeps the low 8 bits, so an orientation of 1 sets the top bit.
				programData[slotMetaAddr + 15 + slotOffset] = (byte) (playMode
						+ winNode.getBorderType() * 16 + winNode.getPlayOrientation() * 16 * 8);
				slotNo++;
				itemNo++;
			}
		}

		// Running offset of the next payload chunk, counted from the start of the appended
		// payload. Failed or empty media add nothing, so later offsets stay packed.
		long allLen = 0l;
		// 构建媒体数据
		int itemNO = 0;
		// Unlike the slot pass, any non-empty background path gets a media entry here, whether it
		// is a GIF or a still picture.
		if(nProgramNode.getBackgroundPicPath()!=null && !nProgramNode.getBackgroundPicPath().isEmpty()) {
			int itemLen = 0;
			// Bytes 4-7 of a media entry hold the payload offset, low byte first. For the first
			// entry this is 0.
			programData[mediaMetaAddr + 4 + MEDIA_ENTRY_SIZE * itemNO] = (byte) (allLen
					& 0x000000ff);
			programData[mediaMetaAddr + 5 + MEDIA_ENTRY_SIZE * itemNO] = (byte) ((allLen
					& 0x0000ff00) >> 8 & 0x000000ff);
			programData[mediaMetaAddr + 6 + MEDIA_ENTRY_SIZE * itemNO] = (byte) ((allLen
					& 0x00ff0000) >> 16 & 0x000000ff);
			programData[mediaMetaAddr + 7 + MEDIA_ENTRY_SIZE * itemNO] = (byte) ((allLen
					& 0xff000000) >> 32 & 0x000000ff);
			//背景图
			if(nProgramNode.getBackgroundPicPath().endsWith("gif")) {
				// Type 7 matches the GIF slot type written by addPictureWindowData.
				programData[mediaMetaAddr + 3 + MEDIA_ENTRY_SIZE * itemNO] = 7;
				// gif内容
				byte[] gifData = null;
				// Paths starting with "pics" are not read, so the length stays 0 and no chunk is
				// added.
				if(!nProgramNode.getBackgroundPicPath().startsWith("pics")) {
					gifData = createGifData(nProgramNode.getBackgroundPicPath());
				}
				if (gifData != null) {
					itemLen = gifData.length;
					bitmapList.add(gifData);
				}
			}else{
				//图
				itemLen = nProgramNode.getScreenHeight() * nProgramNode.getScreenWidth() * 3 + 10;
				programData[mediaMetaAddr + 3 + MEDIA_ENTRY_SIZE * itemNO] = 1;
				try {
					// The layout model is used as the createBitmapData pattern (0 centre, 1 zoom,
					// 2 stretch, 3 tile).
					bitmapList.add(createBitmapData(nProgramNode.getBackgroundPicPath(),
							nProgramNode.getLayoutModel(), nProgramNode.getScreenWidth(),
							nProgramNode.getScreenHeight(), itemLen));
				} catch (Exception e) {
					// On failure the length is reset to 0 and nothing is appended, keeping allLen
					// equal to the bytes really added.
					e.printStackTrace();
					itemLen = 0;
				}
			}

			allLen += itemLen;
			// Bytes 0-2 hold the payload length as a 24-bit little-endian value.
			programData[mediaMetaAddr + MEDIA_ENTRY_SIZE * itemNO] = (byte) (itemLen & 0x000000ff);
			programData[mediaMetaAddr + 1 + MEDIA_ENTRY_SIZE * itemNO] = (byte) ((itemLen & 0x0000ff00) >> 8 & 0x000000ff);
			programData[mediaMetaAddr + 2 + MEDIA_ENTRY_SIZE * itemNO] = (byte) ((itemLen & 0x00ff0000) >> 16 & 0x000000ff);
			itemNO++;

		}

		for (int i = 0; i < mWinNodes.size(); i++) {
			Pair<WindowNode, List<ItemNode>> winNodes = mWinNodes.get(i);
			WindowNode winNode = winNodes.first;
			List<ItemNode> itemNodes = winNodes.second;

			for (int j = 0; j < itemNodes.size(); j++) {
				ItemNode itemNode = itemNodes.get(j);
				int itemLen = 0;

				// A colourful item with a non-null colorTxtBg gets its picture media entry first.
				// This matches the slot pass, which gave the picture slot itemNo before the item
				// slot.
				if(itemNode.getColorFullTxt()==1 || itemNode.getColorFont() == 1){
					if(itemNode.getColorTxtBg()!=null) {
						programData[mediaMetaAddr + 4 + MEDIA_ENTRY_SIZE * itemNO] = (byte) (allLen
								& 0x000000ff);
						programData[mediaMetaAddr + 5 + MEDIA_ENTRY_SIZE * itemNO] = (byte) ((allLen
								& 0x0000ff00) >> 8 & 0x000000ff);
						programData[mediaMetaAddr + 6 + MEDIA_ENTRY_SIZE * itemNO] = (byte) ((allLen
								& 0x00ff0000) >> 16 & 0x000000ff);
						programData[mediaMetaAddr + 7 + MEDIA_ENTRY_SIZE * itemNO] = (byte) ((allLen
								& 0xff000000) >> 32 & 0x000000ff);

						if (itemNode.getColorTxtBg().endsWith(".gif")) {
							programData[mediaMetaAddr + 3 + MEDIA_ENTRY_SIZE * itemNO] = 7;
							// gif内容
							byte[] gifData = null;
							if(!itemNode.getColorTxtBg().startsWith("pics")) {
								gifData = createGifData(itemNode.getColorTxtBg());
							}
							if (gifData != null) {
								itemLen = gifData.length;
								bitmapList.add(gifData);
							} else {
								itemLen = 0;
							}
						} else {
							programData[mediaMetaAddr + 3 + MEDIA_ENTRY_SIZE * itemNO] = 1;
							// The background is always stretched (pattern 2) to the window size,
							// which agrees with scale code 2 written into its GIF slot.
							itemLen = winNode.getWinWidth()
									* winNode.getWinHeight() * 3 + 10;
							try {
								if(!itemNode.getColorTxtBg().startsWith("pics")) {
									byte[] bitmapData = createBitmapData(itemNode.getColorTxtBg(),
											2,
											winNode.getWinWidth(),
											winNode.getWinHeight(),
											itemLen);
									bitmapList.add(bitmapData);
								} else {
									itemLen = 0;
								}
							} catch (Exception e) {
								e.printStackTrace();
								itemLen = 0;
							}
						}

						allLen += itemLen;
						programData[mediaMetaAddr + MEDIA_ENTRY_SIZE * itemNO] = (byte) (itemLen
								& 0x000000ff);
						programData[mediaMetaAddr + 1 + MEDIA_ENTRY_SIZE * itemNO] = (byte) ((itemLen
								& 0x0000ff00) >> 8 & 0x000000ff);
						programData[mediaMetaAddr + 2 + MEDIA_ENTRY_SIZE * itemNO] = (byte) ((itemLen
								& 0x00ff0000) >> 16 & 0x000000ff);
						itemNO++;
					}
				}

				// The item's own media entry starts at the current allLen. Its type and length are
				// filled in after the switch.
				programData[mediaMetaAddr + 4 + MEDIA_ENTRY_SIZE * itemNO] = (byte) (allLen
						& 0x000000ff);
				programData[mediaMetaAddr + 5 + MEDIA_ENTRY_SIZE * itemNO] = (byte) ((allLen
						& 0x0000ff00) >> 8 & 0x000000ff);
				programData[mediaMetaAddr + 6 + MEDIA_ENTRY_SIZE * itemNO] = (byte) ((allLen
						& 0x00ff0000) >> 16 & 0x000000ff);
				programData[mediaMetaAddr + 7 + MEDIA_ENTRY_SIZE * itemNO] = (byte) ((allLen
						& 0xff000000) >> 32 & 0x000000ff);

				switch (itemNode.getItemType()) {
				case Picture: {
					// The media type and payload follow the same ".gif" test that
					// addPictureWindowData used for the slot.
					if(itemNode.getImagePath() != null && itemNode.getImagePath().endsWith(".gif")) {
						programData[mediaMetaAddr + 3 + MEDIA_ENTRY_SIZE * itemNO] = 7;

						// gif内容
						byte[] gifData = null;
						if(!itemNode.getImagePath().startsWith("pics")) {
							gifData = createGifData(itemNode.getImagePath());
						}

						if (gifData != null) {
							itemLen = gifData.length;
							bitmapList.add(gifData);
						}
					}else{
						programData[mediaMetaAddr + 3 + MEDIA_ENTRY_SIZE * itemNO] = 1;

						// Sized for the window, not the image; createBitmapData scales the image
						// into that area.
						itemLen = winNode.getWinWidth()
								* winNode.getWinHeight() * 3 + 10;
						try {
							byte[] bitmapData = createBitmapData(
									itemNode.getImagePath(),itemNode.getScaleType(), winNode.getWinWidth(),
									winNode.getWinHeight(), itemLen);
							bitmapList.add(bitmapData);
						} catch (Exception e) {
							e.printStackTrace();
							itemLen = 0;
						}
					}
				}
				break;
				case Text:{

					// Content patterns 0 and 2 are rendered to page images and sent as a bitmap
					// (type 1). Other patterns are sent as per-character formatted text (type 3).
					if(itemNode.getContentPattern()==0 || itemNode.getContentPattern()==2){
						programData[mediaMetaAddr + 3 + MEDIA_ENTRY_SIZE * itemNO] = 1;
						byte[] textBitmapData = createTextBitmapData(winNode, itemNode);
						if (textBitmapData != null) {
							itemLen = textBitmapData.length;
							bitmapList.add(textBitmapData);
						}

					}else{
						programData[mediaMetaAddr + 3 + MEDIA_ENTRY_SIZE * itemNO] = 3;
						List<ColorSelect> colorSelects = getCharText(
								itemNode.getTxtContent(), itemNode.getTxtColor(),
								itemNode.getTxtSize());
						// One leading byte plus six bytes per character. Example: "AB" gives 1+2*6
						// = 13.
						itemLen = 1 + colorSelects.size() * 6;
						byte[] textData = createFormatTextData(
								colorSelects, itemLen);
						bitmapList.add(textData);
					}
				}
				break;
				case TextOnPicture: {
					programData[mediaMetaAddr + 3 + MEDIA_ENTRY_SIZE * itemNO] = 3;

					List<ColorSelect> colorSelects = getCharText(
							itemNode.getTxtContent(), itemNode.getTxtColor(),
							itemNode.getTxtSize());
					if(1 == itemNode.getIsExt()){
						// The extended form writes two six-byte records per character. Example:
						// "AB" gives 1+2*12 = 25.
						itemLen = 1 + colorSelects.size() * 6 * 2;
						byte[] textData = createFormatTextDataExt(
								colorSelects, itemLen);
						bitmapList.add(textData);
					}else{
						itemLen = 1 + colorSelects.size() * 6;
						byte[] textData = createFormatTextData(
								colorSelects, itemLen);
						bitmapList.add(textData);
					}
				}

				break;
				case Clock: {

					// The clock payload is the optional text content in GBK; an empty text leaves
					// the length at 0.
					programData[mediaMetaAddr + 3 + MEDIA_ENTRY_SIZE * itemNO] = 5;
					if (itemNode.getTxtContent() != null
							&& !itemNode.getTxtContent().isEmpty()) {
						byte[] textBitmapData = createTextData(itemNode
								.getTxtContent());
						itemLen += textBitmapData.length;
						bitmapList.add(textBitmapData);
					}
				}

				break;
				case Temp: {
					programData[mediaMetaAddr + 3 + MEDIA_ENTRY_SIZE * itemNO] = 6;
					if (itemNode.getTxtContent() != null
							&& !itemNode.getTxtContent().isEmpty()) {
						byte[] textBitmapData = createTextData(itemNode
								.getTxtContent());
						itemLen += textBitmapData.length;
						bitmapList.add(textBitmapData);
					}

				}

				break;

				// Video media carries a type only, with no payload and length 0.
				case Video: {
					programData[mediaMetaAddr + 3 + MEDIA_ENTRY_SIZE * itemNO] = 16;
				}

				break;
				// The colourful text itself has no payload. Only the type is set, and only for
				// contentPattern 0.
				case ColorfulTxt: {
					if(itemNode.getContentPattern()==0){
						programData[mediaMetaAddr + 3 + MEDIA_ENTRY_SIZE * itemNO] = 1;
					}
				}
				break;
				case DexColorfulTxt: {
					// Type 1 is set unless the item is a colour-font item whose colorFontScr ends
					// with ".gif". No payload is added in either case.
					if(itemNode.getColorFont()!=1 ||
							!itemNode.getColorFontScr().endsWith(".gif")){
						programData[mediaMetaAddr + 3 + MEDIA_ENTRY_SIZE * itemNO] = 1;
					}
				}
				break;
				default:
					break;
				}

				// Every item advances itemNO by one here, so the media index in the slot table and
				// the media table position stay in step.
				allLen += itemLen;
				programData[mediaMetaAddr + MEDIA_ENTRY_SIZE * itemNO] = (byte) (itemLen & 0x000000ff);
				programData[mediaMetaAddr + 1 + MEDIA_ENTRY_SIZE * itemNO] = (byte) ((itemLen & 0x0000ff00) >> 8 & 0x000000ff);
				programData[mediaMetaAddr + 2 + MEDIA_ENTRY_SIZE * itemNO] = (byte) ((itemLen & 0x00ff0000) >> 16 & 0x000000ff);

				itemNO++;
			}
		}

		// 整合数据
		byte[] m_LbpData = new byte[(int) (programData.length + allLen)];

		// The output is the tables followed by every payload chunk in list order. The long allLen
		// is cast to int for the array size.
		System.arraycopy(programData, 0, m_LbpData, 0, programData.length);
		int offset = programData.length;
		for (byte[] bitmapData : bitmapList) {
			System.arraycopy(bitmapData, 0, m_LbpData, offset, bitmapData.length);
			offset += bitmapData.length;
		}

		return m_LbpData;
	}

	/**
	 * gif色彩字体数据组装
	 */
	private static void addGifColorFontData(byte[] programData, int slotMetaAddr, int slotNo,
							   WindowNode windowNode, ItemNode itemNode){


	}

	/**
	 * 构建LDP文件头
	 */
	private static void createLdpHeader(ProgramNode nProgramNode,
										int bgPicCnt, int winCnt, int itemCnt, int colorTxtBgCnt, int itemCntSum, byte bgMediaIndex,
										byte[] programData){
		// 1.头标识
		programData[0] = (byte) 0x4c;
		// Writes the fixed 48-byte header: a two-byte tag, version, entry counts, playback
		// settings, four table addresses, screen size and colour type.
		programData[1] = (byte) 0x50;

		// 2.ldp版本
		programData[2] = 0;
		programData[3] = 1;

		//行元数据数量==行元数据条目总数
		int lineMetaCnt = winCnt + bgPicCnt + colorTxtBgCnt;
		// Equals the number of window entries createLpbData writes: one per window, one per
		// colourful item and one for a GIF background.
		programData[4] = getLowByte(lineMetaCnt);
		programData[5] = get8HighByte(lineMetaCnt);

		//媒体元数据数量
		int slotMetaCnt = itemCntSum + bgPicCnt + colorTxtBgCnt;
		// Equals totalCnt in createLpbData, so it counts media entries. With a still background,
		// itemCntSum already includes it.
		programData[6] = getLowByte(slotMetaCnt);
		programData[7] = get8HighByte(slotMetaCnt);

		//当前使用的行元数据号、媒体元数据号
		programData[8] = bgMediaIndex;
		// Written as 0xFF when no still background exists, else 0.
		programData[9] = bgMediaIndex;
		programData[10] = 0;
		programData[11] = 0;

		//节目重复播放次数
		programData[12] = getLowByte(nProgramNode.getRecycleCount());
		programData[13] = get8HighByte(nProgramNode.getRecycleCount());

		//节目持续的时间
		programData[14] = getLowByte(nProgramNode.getPlayDuration());
		programData[15] = get8HighByte(nProgramNode.getPlayDuration());

		// The tables start right after this 48-byte header, the same constant used in
		// createLpbData and addWindowInfo.
		int lineMeteStartOffset = 48;
		// 5.行元数据起始地址
		programData[16] = getLowByte(lineMeteStartOffset);
		programData[17] = get8HighByte(lineMeteStartOffset);
		programData[18] = get16HighByte(lineMeteStartOffset);
		programData[19] = get24HighByte(lineMeteStartOffset);

		// 6.图元元数据起始地址
		int meteStartOffset = lineMeteStartOffset ;
		// Comes out equal to slotMetaAddr in createLpbData.
		meteStartOffset += lineMetaCnt*ENTRY_SIZE;
		programData[20] = getLowByte(meteStartOffset);
		programData[21] = get8HighByte(meteStartOffset);
		programData[22] = get16HighByte(meteStartOffset);
		programData[23] = get24HighByte(meteStartOffset);

		// 7.媒体元数据起始地址
		int mediaMeteStartOffset = meteStartOffset ;
		// Comes out equal to mediaMetaAddr in createLpbData.
		mediaMeteStartOffset += (bgPicCnt + itemCnt + colorTxtBgCnt)*ENTRY_SIZE;
		programData[24] = getLowByte(mediaMeteStartOffset);
		programData[25] = get8HighByte(mediaMeteStartOffset);
		programData[26] = get16HighByte(mediaMeteStartOffset);
		programData[27] = get24HighByte(mediaMeteStartOffset);

		// 8.媒体数据起始地址
		int dataStartOffset = mediaMeteStartOffset ;
		// Comes out equal to programData.length, the point where the payload is appended.
		dataStartOffset += (slotMetaCnt)*MEDIA_ENTRY_SIZE;
		programData[28] = getLowByte(dataStartOffset);
		programData[29] = get8HighByte(dataStartOffset);
		programData[30] = get16HighByte(dataStartOffset);
		programData[31] = get24HighByte(dataStartOffset);

		// 9.预留
		programData[32] = 0;
		programData[33] = 0;
		programData[34] = 0;
		programData[35] = 0;
		programData[36] = 0;
		programData[37] = 0;
		programData[38] = 0;
		programData[39] = 0;
		// 10.节目宽
		programData[40] = getLowByte(nProgramNode.getScreenWidth());
		programData[41] = get8HighByte(nProgramNode.getScreenWidth());
		// 11.节目高
		programData[42] = getLowByte(nProgramNode
				.getScreenHeight());
		programData[43] = get8HighByte(nProgramNode
				.getScreenHeight());

		// 12.色彩类型
		programData[44] = (byte) nProgramNode.getColorType();

		// 13.预留
		programData[45] = 0;
		programData[46] = 0;
		programData[47] = 0;
	}

	/**
	 * 设置图片窗口项
	 */
	private static void addPictureWindowData(byte[] programData,
											 int slotMetaAddr, int slotNo,
											 ItemNode itemNode,String path) {

		// The slot layout depends on the ".gif" suffix. GIF slots carry frame data, while other
		// pictures carry effect, speed and stay time.
		if(null!=path && path.endsWith(".gif")){
			int offset = ENTRY_SIZE * slotNo;
			programData[slotMetaAddr + offset] = 7; // 图元类型
			programData[slotMetaAddr + 1 + offset] = 0; // 特效选项

			programData[slotMetaAddr + 14 + offset] = 0; // 预留

			// Returns frame count, width and height, or all zeros when the GIF cannot be read.
			int[] gifInfos = getGifInfo(path);
			programData[slotMetaAddr + 4 + offset] = getLowByte(gifInfos[0]);
			programData[slotMetaAddr + 5 + offset] = get8HighByte(gifInfos[0]);

			// 循环播放次数
			programData[slotMetaAddr + 6 + offset] = getLowByte(itemNode.getRepeat());
			programData[slotMetaAddr + 7 + offset] = get8HighByte(itemNode.getRepeat());
			// 帧宽
			programData[slotMetaAddr + 8 + offset] = getLowByte(gifInfos[1]);
			programData[slotMetaAddr + 9 + offset] = get8HighByte(gifInfos[1]);
			// 帧高
			programData[slotMetaAddr + 10 + offset] = getLowByte(gifInfos[2]);
			programData[slotMetaAddr + 11 + offset] = get8HighByte(gifInfos[2]);
			// 图片适应方式
			if((itemNode.getColorFullTxt()==1 ||
					itemNode.getColorFont() == 1) && !itemNode.getColorTxtBg().isEmpty()){
				// Colourful backgrounds use scale code 2, matching the stretched bitmap built for
				// them in the media pass.
				programData[slotMetaAddr + 12 + offset] = 2;
			}else{
				programData[slotMetaAddr + 12 + offset] = getScaleData(itemNode
						.getScaleType());
			}

			programData[slotMetaAddr + 13 + offset] = 0;
		}else {
			// Any non-GIF path, including null, is written as a still-picture slot (type 1).
			int offset = ENTRY_SIZE * slotNo;
			programData[slotMetaAddr + offset] = 1; // 图元类型
			programData[slotMetaAddr + 1 + offset] = (byte) itemNode
					.getTransEnable(); // 特效选项
			// 特效类型
			if((itemNode.getColorFullTxt()==1 ||
					itemNode.getColorFont() == 1) && itemNode.getColorTxtBg() != null && !itemNode.getColorTxtBg().isEmpty()){
				// getCorrectEffectValue(1) returns 0, so colourful backgrounds always get effect 0
				// regardless of showPattern.
				programData[slotMetaAddr + 4 + offset] = getLowByte(getCorrectEffectValue(1));
				programData[slotMetaAddr + 5 + offset] = get8HighByte(getCorrectEffectValue(1));
			}else{
				programData[slotMetaAddr + 4 + offset] = getLowByte(getCorrectEffectValue(itemNode.getShowPattern()));
				programData[slotMetaAddr + 5 + offset] = get8HighByte(getCorrectEffectValue(itemNode.getShowPattern()));
			}
			// 特效速度
			programData[slotMetaAddr + 6 + offset] = getLowByte(100 - itemNode.getSpeed());
			programData[slotMetaAddr + 7 + offset] = get8HighByte(100 - itemNode.getSpeed());

			programData[slotMetaAddr + 8 + offset] = getLowByte(itemNode.getStayTime());
			programData[slotMetaAddr + 9 + offset] = get8HighByte(itemNode.getStayTime());

			programData[slotMetaAddr + 10 + offset] = 0;
			programData[slotMetaAddr + 11 + offset] = 0;
			programData[slotMetaAddr + 12 + offset] = 0;
			programData[slotMetaAddr + 13 + offset] = 0;
		}

		// Byte 14 is cleared in both branches.
		programData[slotMetaAddr + 14 + slotNo * ENTRY_SIZE] = 0; // 预留
	}

	/**
	 * 设置节目背景图片窗口项
	 */
	private static void addPictureWindowDataOfProgram(byte[] programData,
											 int slotMetaAddr, int slotNo,
													  ProgramNode nProgramNode,String path) {

		// Only a path ending in ".gif" gets slot fields; otherwise only byte 14 is written. Its
		// caller checks only for a "gif" suffix.
		if(null!=path && path.endsWith(".gif")){
			int offset = ENTRY_SIZE * slotNo;
			programData[slotMetaAddr + offset] = 7; // 图元类型
			programData[slotMetaAddr + 1 + offset] = 0; // 特效选项

			programData[slotMetaAddr + 14 + offset] = 0; // 预留

			int[] gifInfos = getGifInfo(path);
			programData[slotMetaAddr + 4 + offset] = getLowByte(gifInfos[0]);
			programData[slotMetaAddr + 5 + offset] = get8HighByte(gifInfos[0]);

			// 循环播放次数
			programData[slotMetaAddr + 6 + offset] = getLowByte(1);
			programData[slotMetaAddr + 7 + offset] = get8HighByte(1);
			// 帧宽
			programData[slotMetaAddr + 8 + offset] = getLowByte(gifInfos[1]);
			programData[slotMetaAddr + 9 + offset] = get8HighByte(gifInfos[1]);
			// 帧高
			programData[slotMetaAddr + 10 + offset] = getLowByte(gifInfos[2]);
			programData[slotMetaAddr + 11 + offset] = get8HighByte(gifInfos[2]);
			// 图片适应方式
			programData[slotMetaAddr + 12 + offset] = getScaleData(nProgramNode.getLayoutModel());

			programData[slotMetaAddr + 13 + offset] = 0;
		}

		programData[slotMetaAddr + 14 + slotNo * ENTRY_SIZE] = 0; // 预留
	}

	/**
	 * 设置窗口项
	 */
	private static void addWindowInfo(byte[] programData, int bgPicCnt,
									  int colorTxtBgCnt, int winIndex, WindowNode winNode,
									  int itemCnt, int lineMetaOffset) {

		int slotOffset = 48;

		// Entry position counts every entry before it. Example: bgPicCnt 1, winIndex 0 and one
		// earlier colourful entry gives (1+0+1)*16+48 = 80.
		int offset = (bgPicCnt + winIndex + colorTxtBgCnt) * ENTRY_SIZE + slotOffset;

		// The entry number is that same position index cast to a byte, so it wraps above 255.
		programData[offset] = (byte) (bgPicCnt + winIndex + colorTxtBgCnt); // 窗口编号
		programData[offset + 1] = 1; // 层
		// 窗口左上角X坐标SWinX（Short型）
		programData[offset + 2] = getLowByte(winNode.getStartX());
		programData[offset + 3] = get8HighByte(winNode.getStartX());
		// 窗口左上角Y坐标SWinY（Short型）
		programData[offset + 4] = getLowByte(winNode.getStartY());
		programData[offset + 5] = get8HighByte(winNode.getStartY());
		// 窗口宽SWinWidth（Short型）
		programData[offset + 6] = getLowByte(winNode.getWinWidth());
		programData[offset + 7] = get8HighByte(winNode
				.getWinWidth());
		// 窗口高SWinHeight（Short型）
		programData[offset + 8] = getLowByte(winNode
				.getWinHeight());
		programData[offset + 9] = get8HighByte(winNode
				.getWinHeight());
		// 图元数量SslotCnt（Short型）
		programData[offset + 10] = getLowByte(itemCnt);
		programData[offset + 11] = get8HighByte(itemCnt);
		// 图元地址
		programData[offset + 12] = getLowByte(lineMetaOffset);
		programData[offset + 13] = get8HighByte(lineMetaOffset);

		// Bytes 12-15 hold the full 32-bit slot offset relative to the slot table.
		programData[offset + 14] = get16HighByte(lineMetaOffset);
		programData[offset + 15] = get24HighByte(lineMetaOffset);
	}

	/**
	 * 设置节目背景窗口项
	 */
	private static void addProgramBackWindowInfo(byte[] programData,
									  int nWidth, int nHeight) {

		// Always writes entry 0 right after the header: a full-screen window at the origin owning
		// one slot at slot offset 0.
		int slotOffset = 48;

		programData[slotOffset] = 0; // 窗口编号
		programData[slotOffset + 1] = 1; // 层
		// 窗口左上角X坐标SWinX（Short型）
		programData[slotOffset + 2] = getLowByte(0);
		programData[slotOffset + 3] = get8HighByte(0);
		// 窗口左上角Y坐标SWinY（Short型）
		programData[slotOffset + 4] = getLowByte(0);
		programData[slotOffset + 5] = get8HighByte(0);
		// 窗口宽SWinWidth（Short型）
		programData[slotOffset + 6] = getLowByte(nWidth);
		programData[slotOffset + 7] = get8HighByte(nWidth);
		// 窗口高SWinHeight（Short型）
		programData[slotOffset + 8] = getLowByte(nHeight);
		programData[slotOffset + 9] = get8HighByte(nHeight);
		// 图元数量SslotCnt（Short型）
		programData[slotOffset + 10] = 1; //默认背景图一个
		programData[slotOffset + 11] = 0;
		// 图元地址
		programData[slotOffset + 12] = 0;
		programData[slotOffset + 13] = 0;

		programData[slotOffset + 14] = 0;
		programData[slotOffset + 15] = 0;
	}


	/**
	 * gif数据组装
	 */
	private static byte[] createGifData(String filePath) {
		// Reads the whole file into an array sized by available(). Returns null when the file
		// cannot be opened.
		File file = new File(filePath);

		byte[] BitmapData = null;

		try (FileInputStream inputStream = new FileInputStream(file)) {
			int len = inputStream.available();
			BitmapData = new byte[len];
			int offset = 0;
			int leftLen = len;
			int readLen = 0;
			// Reads in chunks of at most 1024 bytes. It stops early at end of stream, leaving the
			// rest of the array zero.
			while ((leftLen > 0) && (offset < len)) {
				if (leftLen < 1024) {
					readLen = leftLen;
				} else {
					readLen = 1024;
				}

				int count = inputStream.read(BitmapData, offset, readLen);
				if (count == -1) {

					break;
				}

				offset += count;
				leftLen -= count;
			}

		} catch (Exception e) {
			e.printStackTrace();

		}

		return BitmapData;
	}

	/**
	 * assets gif数据组装
	 */
	private static byte[] createAssetsGifData(String assetName) {
		return null;

	}

	/*
	 * Gif信息(帧数, 图片宽度, 图片高度)
	 */
	private static int[] getGifInfo(String filePath) {
		int[] gifInfos = new int[3];
		GifDecoder gifDecoder = new GifDecoder();
		try {
			// A decoder status of 0 is the only case where the result is filled; otherwise the
			// three values stay 0.
			int statu = gifDecoder.read(new FileInputStream(filePath));

			if (statu == 0) {
				gifInfos[0] = gifDecoder.getFrameCount();
				gifInfos[1] = gifDecoder.getFrameSize().width;
				gifInfos[2] = gifDecoder.getFrameSize().height;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		return gifInfos;

	}

	/**
	 * 文字数据组装
	 */
	private static byte[] createTextData(String txtContent) {
		// Sized at two bytes per character. Single-byte characters leave unused zero bytes at the
		// end, and callers take the whole array as the length (e.g. "12:30" gives 10 bytes).
		byte[] textData = new byte[txtContent.length() * 2];
		int offset = 0;

		for (int i = 0; i < txtContent.length(); i++) {
			String showString = txtContent.substring(i, i + 1);
			try {
				String encoding = StringUtil.getEncoding(showString);
				byte[] datas;
				if (encoding.equals("GBK")) {
					datas = String.valueOf(showString).getBytes("gbk");
				} else if (encoding.equals("UTF-8")) {
					// For this encoding the character is encoded together with an appended
					// character, and the last byte of the result is dropped.
					byte[] datas1 = String.valueOf(showString + "好")
							.getBytes("gbk");
					datas = new byte[datas1.length - 1];
					for (int j = 0; j < datas1.length - 1; j++) {
						datas[j] = datas1[j];
					}
				} else {
					datas = String.valueOf(showString).getBytes("gbk");
				}

				// Only the first one or two bytes of each encoded character are kept.
				if (datas.length != 1) {
					textData[offset++] = datas[0];
					textData[offset++] = datas[1];
				} else {
					textData[offset++] = datas[0];
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return textData;
	}


	/**
	 * 图片数据组装
	 */
	private static byte[] createBitmapData(String filePath, int pattrn,
										   int winWidth, int winHeight, int itemLen) throws Exception {

		// The caller must pass itemLen of at least 10 + 3*width*height, or the plane loops below
		// go out of bounds.
		byte[] BitmapData = new byte[itemLen];

		// Header: width and height as 16-bit little-endian values, then three 16-bit fields each
		// set to 1.
		BitmapData[0] = (byte) (1 * winWidth & 0x000000ff);
		BitmapData[1] = (byte) ((1 * winWidth & 0x0000ff00) >> 8 & 0x000000ff);
		BitmapData[2] = (byte) (1 * winHeight & 0x000000ff);
		BitmapData[3] = (byte) ((1 * winHeight & 0x0000ff00) >> 8 & 0x000000ff);
		BitmapData[4] = 1;
		BitmapData[5] = 0;
		BitmapData[6] = 1;
		BitmapData[7] = 0;
		BitmapData[8] = 1;
		BitmapData[9] = 0;

		int length = winWidth * winHeight;
		int[] redString = new int[length];
		int[] greenString = new int[length];
		int[] blueString = new int[length];

		BufferedImage bufferedImage = null;
		// Patterns 0-3 select centre, zoom, stretch or tile through ImageUtil. Any other pattern
		// leaves the image null and the pixel planes all zero.
		switch (pattrn) {
		case 0:
			bufferedImage = ImageUtil.centerImage(filePath, null, winWidth,
					winHeight);
			break;
		case 1:
			bufferedImage = ImageUtil.zoomImage(filePath, null, winWidth,
					winHeight);
			break;
		case 2:
			bufferedImage = ImageUtil.stretchImage(filePath, null, winWidth,
					winHeight);
			break;
		case 3:
			bufferedImage = ImageUtil.tiledImage(filePath, null, winWidth,
					winHeight);
			break;

		default:
			break;
		}

		if (bufferedImage != null) {
			Raster raster = bufferedImage.getRaster();
			ColorModel color = bufferedImage.getColorModel();
			int[] pixels = new int[raster.getNumBands()];
			int temp = 0;
			// Pixels are read row by row, top-left first, into three parallel colour arrays.
			for (int y = 0; y < winHeight; y++) {
				for (int x = 0; x < winWidth; x++) {
					int temp2 = color.getRGB(raster.getDataElements(x, y, pixels));

					Color color2 = new Color(temp2);
					redString[temp] = color2.getRed();
					greenString[temp] = color2.getGreen();
					blueString[temp] = color2.getBlue();
					temp++;

				}

			}

		}

		// The output is planar: all red bytes, then all green, then all blue, each plane
		// width*height long, after the 10-byte header.
		for (int i = 0; i < length; i++) {
			BitmapData[i + 10] = (byte) (redString[i] & 0x000000ff);

		}

		for (int j = 0; j < length; j++) {
			BitmapData[j + length + 10] = (byte) (greenString[j] & 0x000000ff);
		}

		for (int k = 0; k < length; k++) {
			BitmapData[k + length * 2 + 10] = (byte) (blueString[k] & 0x000000ff);
		}

		return BitmapData;
	}

	/**
	 * 带字体图片数据组装
	 */
	private static byte[] createTextBitmapData(WindowNode nWinNode,
											   ItemNode itemNode) {
		// Returns a 10-byte header plus three colour planes per page image, or null when no image
		// is produced or any step throws.
		try {
			int winWidth = nWinNode.getWinWidth();
			int winHeight = nWinNode.getWinHeight();
			List<BufferedImage> bufferedImages;
			if(itemNode.getContentPattern()==0) {
				int showpattern = itemNode.getShowPattern();
				HtmlImageGenerator imageGenerator = new HtmlImageGenerator();
				imageGenerator.setBackgroudColor(itemNode.getWindowColor());
				// Show patterns 12 to 15 use the single-line renderer; other patterns split the
				// HTML text into window-sized pages.
				if(showpattern == 12
						|| showpattern == 13
						|| showpattern == 14
						|| showpattern == 15
				) {
					bufferedImages = imageGenerator.getImagesInline(itemNode.getTxtContent(), winWidth, winHeight);
				}else{
					bufferedImages = imageGenerator.getImages(itemNode.getTxtContent(), winWidth, winHeight);
				}
			}else{
				// Non-HTML content is rendered with the item's colour, size, style, alignment and
				// line spacing.
				bufferedImages = StringUtil.getTextToImage(itemNode.getTxtContent(), winWidth, winHeight,
						itemNode.getShowPattern(), itemNode.getTxtColor(), itemNode.getTxtSize(),
						itemNode.getTxtStyle(), itemNode.getVAlign(), itemNode.getHAlign(), itemNode.getLineTween());
			}
			if(bufferedImages!=null && !bufferedImages.isEmpty()) {
				// Header: window width, window height, then the page count repeated three times,
				// all 16-bit little-endian.
				byte[] pictureAddr = new byte[]{
						(byte) (winWidth & 255),
						(byte)((winWidth&65280) >> 8 & 255),
						(byte)(winHeight&255),
						(byte)((winHeight&65280) >> 8 & 255),
						(byte)(bufferedImages.size() & 255),
						(byte)((bufferedImages.size() & '\uff00') >> 8 & 255),
						(byte)(bufferedImages.size() & 255),
						(byte)((bufferedImages.size() & '\uff00') >> 8 & 255),
						(byte)(bufferedImages.size() & 255),
						(byte)((bufferedImages.size() & '\uff00') >> 8 & 255)};


				List<byte[]> itemList = new ArrayList<byte[]>();

				int count = 0;

				// 开始处理每一张字符图片
				for (int p = 0; p < bufferedImages.size(); p++) {
					BufferedImage bufferedImage = bufferedImages.get(p);

					// Plane sizes come from each image's own size, but the read loop below walks
					// the window size. Images must match the window, or the arrays and raster go
					// out of range.
					int len = bufferedImage.getWidth() * bufferedImage.getHeight();

					byte[] pictureItem = new byte[len * 3];

					int[] redString = new int[len];
					int[] greenString = new int[len];
					int[] blueString = new int[len];

					if (bufferedImage != null) {
						Raster raster = bufferedImage.getRaster();
						ColorModel color = bufferedImage.getColorModel();
						int[] pixels = new int[raster.getNumBands()];
						int m = 0;
						for (int j = 0; j < winHeight; j++) {
							for (int i = 0; i < winWidth; i++) {
								int dataInt = color.getRGB(raster.getDataElements(i, j,
										pixels));

								Color color2 = new Color(dataInt);
								redString[m] = color2.getRed();
								greenString[m] = color2.getGreen();
								blueString[m] = color2.getBlue();
								m++;
							}
						}

					}

					for (int i = 0; i < len; i++) {
						pictureItem[i] = (byte) (redString[i] & 0x000000ff);
					}

					for (int j = 0; j < len; j++) {
						pictureItem[j + len] = (byte) (greenString[j] & 0x000000ff);
					}

					for (int k = 0; k < len; k++) {
						pictureItem[k + len * 2] = (byte) (blueString[k] & 0x000000ff);
					}

					itemList.add(pictureItem);

					count += pictureItem.length;
				}

				// Result layout is the header followed by each page's red, green and blue planes
				// in page order.
				byte[] extraData = new byte[pictureAddr.length + count];
				int offset = pictureAddr.length;
				System.arraycopy(pictureAddr, 0, extraData, 0,
						pictureAddr.length);

				for (byte[] pictureItem : itemList) {
					System.arraycopy(pictureItem, 0, extraData, offset,
							pictureItem.length);
					offset += pictureItem.length;
				}
				return extraData;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Always returns null; createLpbData calls the overload that takes colour and size.
	 */
	private static List<ColorSelect> getCharText(String string, boolean multiEffSelect) {
		return null;
	}

	/**
	 * 带字体数据组装
	 */
	private static byte[] createFormatTextData(
			List<ColorSelect> colorSelects, int itemLen) {
		// The caller sizes the array at 1 + 6 per character. Byte 0 is fixed at 4, and each
		// character then takes a six-byte record: red, green, blue, size code and two character
		// bytes.
		byte[] formatTextData = new byte[itemLen];
		formatTextData[0] = 4;
		int offset = 1;

		for (int i = 0; i < colorSelects.size(); i++) {
			ColorSelect colorSelect = colorSelects.get(i);
			int selectcolor = colorSelect.getSelectcolor();
			Color selectColor = new Color(selectcolor);
			int selectSize = colorSelect.getSelectsize();
			String showString = colorSelect.getString();

			int red = selectColor.getRed();
			int green = selectColor.getGreen();
			int blue = selectColor.getBlue();

			formatTextData[offset++] = (byte) red;
			formatTextData[offset++] = (byte) green;
			formatTextData[offset++] = (byte) blue;
			try {
				String encoding = StringUtil.getEncoding(showString);
				byte[] datas;
				// The encoding reported by StringUtil picks how the single character is turned
				// into GBK bytes.
				switch (encoding) {
					case "UTF-8":
						byte[] datas1 = String.valueOf(showString + "好")
								.getBytes("gbk");
						datas = new byte[datas1.length - 1];
						for (int j = 0; j < datas1.length - 1; j++) {
							datas[j] = datas1[j];
						}
						break;
					case "GBK":
						datas = String.valueOf(showString).getBytes("gbk");
						break;
					default:
						// The ¥ sign is given a fixed two-byte code instead of being encoded.
						if (showString.equals("¥")) {
							datas = new byte[] { -93, -92 };
						} else {
							datas = String.valueOf(showString).getBytes("gbk");
						}
						break;
				}

				// Size code is selectSize/8. A one-byte character with size 1 gets 0 then a pad
				// byte; a two-byte character with size 1 gets 2. Example: size 16 gives code 2 in
				// both cases.
				int size = selectSize / 8;
				if (datas.length == 1) {
					if (size == 1) {
						formatTextData[offset++] = 0;
					} else {
						formatTextData[offset++] = (byte) size;
					}
					formatTextData[offset++] = 0;
					formatTextData[offset++] = datas[0];
				} else {
					if (size == 1) {
						formatTextData[offset++] = 2;
					} else {
						formatTextData[offset++] = (byte) size;
					}
					formatTextData[offset++] = datas[0];
					formatTextData[offset++] = datas[1];

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return formatTextData;

	}

	/**
	 * 带字体数据组装，ext
	 */
	private static byte[] createFormatTextDataExt(
			List<ColorSelect> colorSelects, int itemLen) {
		// Same layout as createFormatTextData, but each character yields two six-byte records, so
		// the caller sizes the array at 1 + 12 per character.
		byte[] formatTextData = new byte[itemLen];
		formatTextData[0] = 4;
		int offset = 1;

		for (int i = 0; i < colorSelects.size(); i++) {
			// Both passes repeat the colour and size code. For a two-byte character, pass 0
			// carries its first byte and pass 1 its second, each after a 0 byte.
			for(int h=0;h<2;h++) {
				ColorSelect colorSelect = colorSelects.get(i);
				int selectcolor = colorSelect.getSelectcolor();
				Color selectColor = new Color(selectcolor);
				int selectSize = colorSelect.getSelectsize();
				String showString = colorSelect.getString();

				int red = selectColor.getRed();
				int green = selectColor.getGreen();
				int blue = selectColor.getBlue();

				formatTextData[offset++] = (byte) red;
				formatTextData[offset++] = (byte) green;
				formatTextData[offset++] = (byte) blue;
				try {
					String encoding = StringUtil.getEncoding(showString);
					byte[] datas;
					switch (encoding) {
						case "UTF-8":
							byte[] datas1 = String.valueOf(showString + "好")
									.getBytes("gbk");
							datas = new byte[datas1.length - 1];
							for (int j = 0; j < datas1.length - 1; j++) {
								datas[j] = datas1[j];
							}
							break;
						case "GBK":
							datas = String.valueOf(showString).getBytes("gbk");
							break;
						default:
							if (showString.equals("¥")) {
								datas = new byte[]{-93, -92};
							} else {
								datas = String.valueOf(showString).getBytes("gbk");
							}
							break;
					}

					int size = selectSize / 8;
					if (datas.length == 1) {
						if (size == 1) {
							formatTextData[offset++] = 0;
						} else {
							formatTextData[offset++] = (byte) size;
						}
						formatTextData[offset++] = 0;
						formatTextData[offset++] = datas[0];
					} else {
						if (size == 1) {
							formatTextData[offset++] = 2;
						} else {
							formatTextData[offset++] = (byte) size;
						}
						formatTextData[offset++] = 0;
						formatTextData[offset++] = datas[h];

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

		return formatTextData;

	}

	/**
	 * 时钟设置
	 */
	private static void addClockData(byte[] programData, int slotMetaAddr,
			int slotNo, Color winBg, Color txtColor, ItemNode itemNode) {
		// Fills a clock slot (type 5): a format byte, a display-field byte, font multiple, text
		// colour, stay time and the time-zone offset.
		int offset = ENTRY_SIZE * slotNo;

		programData[slotMetaAddr + offset] = 5; // 图元类型
		programData[slotMetaAddr + 1 + offset] = 0; // 特效选项
		programData[slotMetaAddr + 14 + offset] = 0; // 预留

		// Option bits: 24-hour 1, two-digit year 2, branch 4, time degree 64 and transEnable 128.
		// transType adds timePattern*8 on top.
		int effEnBoolean = itemNode.getTweentyFour()
				+ (itemNode.getTwoDigitYear() * 2) + (itemNode.getBranch() * 4)
				+ (itemNode.getTimeDegree() * 64)
				+ (itemNode.getTransEnable() * 128);
		programData[slotMetaAddr + 4 + offset] = transType(
				itemNode.getTimePattern(), effEnBoolean);

		// One bit per shown field: year 1, month 2, day 4, hour 8, minute 16, second 32, week 64,
		// clock hands 128.
		byte dispBoolean = (byte) (itemNode.getYear() + (itemNode.getMonth() * 2)
				+ (itemNode.getDay() * 4) + (itemNode.getHour() * 8)
				+ (itemNode.getMin() * 16) + (itemNode.getSec() * 32)
				+ (itemNode.getWeek() * 64) + (itemNode.getTimeHand() * 128));
		programData[slotMetaAddr + 5 + offset] = dispBoolean;

		int txtSize = itemNode.getTxtSize();
		// A size of 8 is written as 0; other sizes as size/8, e.g. 16 gives 2.
		if (txtSize == 8) {
			programData[slotMetaAddr + 6 + offset] = 0;
		} else {
			programData[slotMetaAddr + 6 + offset] = (byte) (txtSize / 8); // 字体倍数
		}

		programData[slotMetaAddr + 7 + offset] = (byte) txtColor.getRed();
		programData[slotMetaAddr + 8 + offset] = (byte) txtColor.getGreen();
		programData[slotMetaAddr + 9 + offset] = (byte) txtColor.getBlue();

		programData[slotMetaAddr + 10 + offset] = getLowByte(itemNode.getStayTime()); // 显示时间
		programData[slotMetaAddr + 11 + offset] = get8HighByte(itemNode.getStayTime()); // 显示时间

		// For a value such as "+08:30", substring(4) gives 30 for byte 12, and a leading '-' adds
		// 128. substring(1, 3) gives 8 for byte 13. A null or non-numeric value throws.
		String timeZone = itemNode.getTimeZone();
		int timeNum = Integer.valueOf(timeZone.substring(4));
		int timeNum1 = 0;
		timeNum1 += timeNum;
		if (timeZone.charAt(0) == '-') {
			timeNum1 += 128;
			programData[slotMetaAddr + 12 + offset] = (byte) timeNum1;
		} else {
			programData[slotMetaAddr + 12 + offset] = (byte) timeNum1;
		}

		timeNum1 = 0;
		timeNum = Integer.valueOf(timeZone.substring(1, 3));
		timeNum1 += timeNum;
		programData[slotMetaAddr + 13 + offset] = (byte) timeNum1;

	}

	/**
	 * 温湿度设置
	 */
	private static void addTempData(byte[] programData, int slotMetaAddr,
			int slotNo, Color winBg, Color txtColor, ItemNode itemNode) {
		// Fills a temperature/humidity slot (type 6) with mode, font multiple, text colour and
		// stay time.
		int offset = ENTRY_SIZE * slotNo;

		programData[slotMetaAddr + offset] = 6; // 图元类型
		// 特效选项
		programData[slotMetaAddr + 1 + offset] = (byte) (itemNode
				.getTransEnable() * 128);

		// The mode byte is 2 for humidity, 1 for temperature with tempType 1, and 0 otherwise.
		if (itemNode.getTempOrHumi() == 1) {
			programData[slotMetaAddr + 4 + offset] = 2;
		} else {
			if (itemNode.getTempType() == 1) {
				programData[slotMetaAddr + 4 + offset] = 1;
			} else {
				programData[slotMetaAddr + 4 + offset] = 0;
			}
		}

		// 预留
		programData[slotMetaAddr + 5 + offset] = 0;
		// 字体倍数
		int txtSize = itemNode.getTxtSize();
		if (txtSize == 8) {
			programData[slotMetaAddr + 6 + offset] = 0;
		} else {
			programData[slotMetaAddr + 6 + offset] = (byte) (txtSize / 8);
		}

		programData[slotMetaAddr + 7 + offset] = (byte) txtColor.getRed();
		programData[slotMetaAddr + 8 + offset] = (byte) txtColor.getGreen();
		programData[slotMetaAddr + 9 + offset] = (byte) txtColor.getBlue();

		programData[slotMetaAddr + 10 + offset] = getLowByte(itemNode.getStayTime());
		programData[slotMetaAddr + 11 + offset] = get8HighByte(itemNode.getStayTime());
		// 预留
		programData[slotMetaAddr + 12 + offset] = 0;
		programData[slotMetaAddr + 13 + offset] = 0;
		programData[slotMetaAddr + 14 + offset] = 0;
	}

	/**
	 * 视频设置
	 */
	private static void addVideoData(byte[] programData, int slotMetaAddr,
			int slotNo, ItemNode itemNode) {
		// Fills a video slot (type 16). The scale type is written as-is and the repeat count as a
		// 16-bit value.
		int offset = ENTRY_SIZE * slotNo;

		programData[slotMetaAddr + offset] = 16; // 图元类型
		// 特效选项
		programData[slotMetaAddr + 1 + offset] = 0;
		// 预留
		programData[slotMetaAddr + 4 + offset] = 0;
		// 窗口适应模式
		programData[slotMetaAddr + 5 + offset] = (byte) itemNode
				.getScaleType();

		programData[slotMetaAddr + 6 + offset] = getLowByte(itemNode.getRepeat());
		programData[slotMetaAddr + 7 + offset] = get8HighByte(itemNode.getRepeat());
		// 预留
		programData[slotMetaAddr + 8 + offset] = 0;
		programData[slotMetaAddr + 9 + offset] = 0;
		programData[slotMetaAddr + 10 + offset] = 0;
		programData[slotMetaAddr + 11 + offset] = 0;
		programData[slotMetaAddr + 12 + offset] = 0;
		programData[slotMetaAddr + 13 + offset] = 0;
		programData[slotMetaAddr + 14 + offset] = 0;
	}

	/**
	 * 文字窗口设置
	 */
	private static void addTextWindowData(byte[] programData,
			int slotMetaAddr, int slotNo, ItemNode itemNode) {
		// Content pattern 1 becomes a formatted-text slot (type 3) with alignment bits; any other
		// pattern becomes a picture slot (type 1), matching the bitmap media built for it.
		int offset = ENTRY_SIZE * slotNo;

		if (itemNode.getContentPattern() == 1) {
			programData[slotMetaAddr + offset] = 3; // 图元类型

			int effEnBoolean = 0;

			// 对齐模式（水平*1+垂直*4）+ 行间过渡*16
			effEnBoolean = (itemNode.getHAlign() + (itemNode.getVAlign() * 4) + (itemNode
					.getLineTween() * 16));

			// Type 3 slots carry 0x80 in byte 10. The alignment byte packs hAlign + vAlign*4 +
			// lineTween*16.
			programData[slotMetaAddr + 10 + offset] = (byte) 0x80;
			programData[slotMetaAddr + 14 + offset] = (byte) effEnBoolean;
		} else {
			programData[slotMetaAddr + offset] = 1; // 图元类型
			// 预留
			programData[slotMetaAddr + 10 + offset] = 0;
			programData[slotMetaAddr + 14 + offset] = 0;
		}


		// 特效选项
		int effOpt = 0;
		// transEnable 2 becomes option 144 and 1 becomes 128; any other value gives 0.
		if (itemNode.getTransEnable() == 2) {
			// 透底
			effOpt = 144;
		} else if (itemNode.getTransEnable() == 1) {
			// 透字
			effOpt = 128;
		}

		programData[slotMetaAddr + 1 + offset] = (byte) effOpt;

		// 特效类型
		programData[slotMetaAddr + 4 + offset] = getLowByte(getCorrectEffectValue(itemNode.getShowPattern()));
		programData[slotMetaAddr + 5 + offset] = get8HighByte(getCorrectEffectValue(itemNode.getShowPattern()));

		// 特效速度
		programData[slotMetaAddr + 6 + offset] = getLowByte(100 - itemNode.getSpeed());
		programData[slotMetaAddr + 7 + offset] = get8HighByte(100 - itemNode.getSpeed());

		programData[slotMetaAddr + 8 + offset] = getLowByte(itemNode.getStayTime());
		programData[slotMetaAddr + 9 + offset] = get8HighByte(itemNode.getStayTime());

		// Bytes 11-13 take the window background colour as red, green and blue.
		programData[slotMetaAddr + 11 + offset] = (byte) new Color(itemNode
				.getWindowColor()).getRed();
		programData[slotMetaAddr + 12 + offset] = (byte) new Color(itemNode
				.getWindowColor()).getGreen();
		programData[slotMetaAddr + 13 + offset] = (byte) new Color(itemNode
				.getWindowColor()).getBlue();
	}

	/**
	 * 背景图上的文字窗口设置
	 */
	private static void addTextData(byte[] programData,
			int slotMetaAddr, int slotNo, ItemNode itemNode, int effOpt) {
		// Fills the text half of a two-slot item. Content pattern 0 gives type 1; anything else
		// gives type 3 with alignment but no line-spacing bits, unlike addTextWindowData.
		int offset = ENTRY_SIZE * slotNo;

		if (itemNode.getContentPattern() == 0) {
			programData[slotMetaAddr + offset] = 1; // 图元类型
			// 预留
			programData[slotMetaAddr + 10 + offset] = 0;
			programData[slotMetaAddr + 14 + offset] = 0;
		} else {
			programData[slotMetaAddr + offset] = 3; // 图元类型
			programData[slotMetaAddr + 10 + offset] = (byte) 0x80;
			// 对齐模式（水平*1+垂直*4）
			programData[slotMetaAddr + 14 + offset] = (byte) (itemNode.getHAlign()
					+ (itemNode.getVAlign() * 4));
		}

		// The effect option comes from the caller (128 or 144), not from transEnable.
		addTextEffectData(programData, slotMetaAddr, slotNo, itemNode, effOpt);
	}

	/**
	 * 文字特效选项、特效、停留时间及窗口背景色设置
	 */
	private static void addTextEffectData(byte[] programData,
			int slotMetaAddr, int slotNo, ItemNode itemNode, int effOpt) {
		// Writes bytes 1 and 4-9 and 11-13 of a text slot; the type, byte 10 and byte 14 are left
		// to the caller.
		int offset = ENTRY_SIZE * slotNo;

		// 特效选项
		programData[slotMetaAddr + 1 + offset] = (byte) effOpt;

		// 特效类型
		programData[slotMetaAddr + 4 + offset] = getLowByte(getCorrectEffectValue(itemNode.getShowPattern()));
		programData[slotMetaAddr + 5 + offset] = get8HighByte(getCorrectEffectValue(itemNode.getShowPattern()));

		// 特效速度
		programData[slotMetaAddr + 6 + offset] = getLowByte(100 - itemNode.getSpeed());
		programData[slotMetaAddr + 7 + offset] = get8HighByte(100 - itemNode.getSpeed());

		programData[slotMetaAddr + 8 + offset] = getLowByte(itemNode.getStayTime());
		programData[slotMetaAddr + 9 + offset] = get8HighByte(itemNode.getStayTime());

		Color winBg = new Color(itemNode.getWindowColor());
		programData[slotMetaAddr + 11 + offset] = (byte) winBg.getRed();
		programData[slotMetaAddr + 12 + offset] = (byte) winBg.getGreen();
		programData[slotMetaAddr + 13 + offset] = (byte) winBg.getBlue();
	}

	/**
	 * 转换特效模式
	 */
	private static byte transType(int nTransfer, int effEnBoolean) {
		// Maps timePattern 0-7 to multiples of 8. Example: transType(2, 1) = 17. A pattern outside
		// 0-7 throws ArrayIndexOutOfBoundsException.
		byte[] effStyles = new byte[] { 0, 8, 16, 24, 32, 40, 48, 56 };

		return (byte) (effStyles[nTransfer] + effEnBoolean);

	}

	private static List<ColorSelect> getCharText(String string, int color,
			int size) {
		// One ColorSelect per UTF-16 char, each with the same colour and size. A null string
		// throws.
		List<ColorSelect> colorSelects = new ArrayList<ColorSelect>();
		for (int i = 0; i < string.length(); i++) {
			ColorSelect colorSelect = new ColorSelect();
			colorSelect.selectcolor = color;
			colorSelect.selectsize = size;
			colorSelect.string = String.valueOf(string.charAt(i));
			colorSelects.add(colorSelect);

		}

		return colorSelects;
	}

	/*
	 * 调整特效值
	 */
	private static int getCorrectEffectValue(int nTransfer) {
		// Pattern 0 maps to 32768, which sets bit 15 of the 16-bit effect field.
		if (nTransfer == 0) {
			return 32768;
		}

		// Other patterns drop by one and are then remapped. Inputs 13,14,15,16 give 14,12,15,13.
		// Inputs 56-57 give 57-58; 58-65 give 60-67; 66 and above get +3. Example: 5 gives 4, and
		// 1 gives 0.
		nTransfer--;
		if (nTransfer == 12) {
			nTransfer = 14;
		} else if (nTransfer == 13) {
			nTransfer = 12;
		} else if (nTransfer == 14) {
			nTransfer = 15;
		} else if (nTransfer == 15) {
			nTransfer = 13;
		} else if (nTransfer == 55 || nTransfer == 56) {
			nTransfer += 2;
		} else if (nTransfer >= 57 && nTransfer <= 64) {
			nTransfer += 3;
		} else if (nTransfer >= 65) {
			nTransfer += 4;
		}

		return nTransfer;
	}

	/**
	 * 图片播放方式
	 */
	private static byte getScaleData(int nScaleType) {
		// Codes 0 to 3 pass through unchanged; any other value becomes 0.
		int nScale = 0;
		switch (nScaleType) {
		case 0:
			nScale = 0;
			break;
		case 1:
			nScale = 1;
			break;
		case 2:
			nScale = 2;
			break;
		case 3:
			nScale = 3;
			break;

		default:
			break;
		}

		return (byte) nScale;
	}
	private static boolean noBgMat(ProgramNode nProgramNode) {
		// True when there is no background or a GIF one, i.e. when no still picture takes media
		// index 0.
		if(nProgramNode.getBackgroundPicPath()==null ||
				nProgramNode.getBackgroundPicPath().isEmpty() ||
				nProgramNode.getBackgroundPicPath().endsWith("gif")){
			return true;
		}
		return false;
	}

	/**
	 * assets图片数据组装
	 */
	private static byte[] createAssetsBitmapData(String path, int nScaleType, int nWidth, int nHeight) {
		return null;
	}

	/**
	 * 第0~7位
	 */
	private static byte getLowByte(int value) {
		// Fields are little-endian: this gives bits 0-7. Example: 0x1234 gives 0x34.
		return (byte) (value & 0xff);
	}

	/**
	 * 第8~15位
	 */
	private static byte get8HighByte(int value) {
		// Bits 8-15; for 0x1234 this gives 0x12.
		return (byte) ((value & 0xff00) >> 8 & 0xff);
	}

	/**
	 * 第16~23位
	 */
	private static byte get16HighByte(int value) {
		// Bits 16-23, used for the upper half of 32-bit addresses.
		return (byte) ((value & 0xff0000) >> 16 & 0xff);
	}

	/**
	 * 第24~31位
	 */
	private static byte get24HighByte(int value) {
		// ~0xffffff keeps bits 24-31, and the trailing mask removes sign extension from the shift.
		// Example: 0x12345678 gives 0x12.
		return (byte) ((value & ~0xffffff) >> 24 & 0xff);
	}
}
