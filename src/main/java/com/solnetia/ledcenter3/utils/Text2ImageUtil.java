/*
 * Turns lists of styled text items into bitmaps sized to a display window. Some renderers lay the
 * text out in an offscreen SpannedTextView and capture its drawing cache; others measure and draw
 * the text themselves on a Canvas, or through FontLib's device fonts. Most work in two stages: a
 * measuring step works out how many items, lines or window-sized pages fit, and then the text is
 * drawn and captured, sliced or saved page by page. The measuring helpers build a TextPaint for
 * each item from its size, bold, italic and underline flags, so that measured widths follow the
 * styled text. The resulting frame lists can be written as PNG files by saveFile, encoded as a
 * looping GIF by createGifOfInstance, or laid over GIF frames by getGIFBitmaps.
 */
package com.solnetia.ledcenter3.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.bumptech.glide.gifencoder.AnimatedGifEncoder;
import com.solnetia.cpower8200.FontLib;
import com.solnetia.ledcenter3.MyApplication;
import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.protocol.domain.CharAtrr;
import com.solnetia.ledcenter3.treeview.node.ItemNode;
import com.solnetia.ledcenter3.treeview.node.WindowNode;
import com.solnetia.ledcenter3.view.HtmlTagHandler;
import com.solnetia.ledcenter3.view.SpannedTextView;
import com.solnetia.ledcenter3.view.TypefaceSpanCustom;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Text2ImageUtil {
	/**
	 * Directory under the app root where saveFile writes its PNG files. The field is public,
	 * static and not final, so reassigning it changes where every later save goes.
	 */
	public static String CACHE_PATH = MyApplication.APP_ROOT_DIR + File.separator + "imageTemp";

	/**
	 * Writes bm as "<fileName>.png" inside CACHE_PATH and replaces any file of that name. PNG is
	 * lossless, so Bitmap.compress ignores the quality value 20. Stream errors reach the caller as
	 * IOException.
	 */
	public static void saveFile(Bitmap bm, String fileName) throws IOException {
		File folder = new File(CACHE_PATH);
		if (!folder.exists()) {
			// mkdir creates only the last directory level. If APP_ROOT_DIR itself is missing, the
			// folder is not created and opening the output stream below throws
			// FileNotFoundException.
			folder.mkdir();
		}
		File myCaptureFile = new File(CACHE_PATH + File.separator + fileName + ".png");
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
		try {
			bm.compress(Bitmap.CompressFormat.PNG, 20, bos);
			bos.flush();
		} finally {
			// Closing in finally releases the file even when compress or flush throws, and the
			// exception still reaches the caller.
			bos.close();
		}
	}

	/**
	 * Encodes the frames in list order into memory first, then copies the finished GIF to gifPath.
	 * Returns false at once for an empty list, and false when opening or writing the file throws.
	 * stay is passed to the encoder as the delay applied to every frame.
	 */
	public static boolean createGifOfInstance(List<Bitmap> bitmapList, String gifPath, int stay) {
		int count = bitmapList.size();
		if (count == 0) {
			return false;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		AnimatedGifEncoder gifEncoder = new AnimatedGifEncoder();
		gifEncoder.start(baos);
		// A repeat count of 0 makes the GIF loop indefinitely.
		gifEncoder.setRepeat(0);
		gifEncoder.setDelay(stay);
		// The quality value is the encoder's colour-quantisation sample step; smaller values give
		// better colours but encode more slowly.
		gifEncoder.setQuality(10);
		// Opaque black is made the transparent colour, so black areas of the frames, including the
		// black background used for colourful text, show through in the GIF.
		gifEncoder.setTransparent(0xFF000000);
		for (int i = 0; i < count; i++) {
			gifEncoder.addFrame(bitmapList.get(i));
		}
		// finish writes the GIF trailer, so every frame must be added before this call.
		gifEncoder.finish();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(gifPath);
			baos.writeTo(fos);
			baos.flush();
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			try {
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached only when the copy to the file did not throw; errors while closing either stream
		// are only logged.
		return true;
	}

	/**
	 * Inflates the layout with no parent, forces an exact w by h measure and layout on its root,
	 * and returns the SpannedTextView inside it. The view is never attached to a window, so this
	 * manual measure and layout is what gives it a real size and a drawing cache that can be
	 * captured.
	 */
	public static SpannedTextView createTextView(Context context, int w, int h) {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View rootView = layoutInflater.inflate(R.layout.model_text_2_image, null, false);
		int specWidth = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY);
		int specHeight = View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY);
		rootView.measure(specWidth, specHeight);
		rootView.layout(0, 0, rootView.getMeasuredWidth(), rootView.getMeasuredHeight());
		return rootView.findViewById(R.id.stv_model_text2Image);
	}

	public static int getGifPath(Context context, LmText lmText, int w, int h, String fString, boolean adjust) {
		List<Bitmap> bitmapList = new ArrayList<>();
		LmTextContent lmTextContent = lmText.getLmTextContent();
		// No content means no frames, and 0 is returned before any view is created.
		if (lmTextContent == null) return 0;
		List<LmTextContentParams> tempList = lmTextContent.getLmTextContentParamsList();

		SpannedTextView textView = createTextView(context, w, h);
		// setPaintFlags replaces the paint's whole flag set, so with the gray option only bitmap
		// filtering stays on and flags such as anti-aliasing are cleared.
		if (lmText.getHasGray() == 1) { textView.setPaintFlags(Paint.FILTER_BITMAP_FLAG); }
		// The size comes from the layout done in createTextView; measuring and laying out again at
		// exactly that size keeps the view at w by h after its gravity and line settings change.
		int specWidth = textView.getWidth();
		int specHeight = textView.getHeight();
		textView.setDrawingCacheEnabled(true);
		textView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(specWidth, View.MeasureSpec.EXACTLY);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(specHeight, View.MeasureSpec.EXACTLY);
		textView.measure(widthMeasureSpec, heightMeasureSpec);
		textView.layout(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());

		int colorFull = lmTextContent.getColorfulTxt();
		int colorGray = lmTextContent.getColorFont();
		// Colourful or colour-font text is drawn on opaque black; every other mode uses the
		// content's own background colour.
		if (colorFull == 1 || colorGray == 1) {
			textView.setBackgroundColor(0xff000000);
		} else {
			textView.setBackgroundColor(lmTextContent.getBkColor());
		}

		// Scrolling effects 0x0C-0x0F render the text on a single line
		switch (lmText.getEffect()) {
			case 0x0C:
			case 0x0D:
				textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
				textView.setSingleLine(true);
				break;
			case 0x0E:
			case 0x0F:
				textView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
				textView.setSingleLine(true);
				break;
			default:
				textView.setSingleLine(false);
				// In mode 1 only the horizontal alignment is applied; otherwise the horizontal and
				// vertical values are ORed together and passed to setGravity.
				if (lmText.getMode() == 1) {
					textView.setGravity(lmTextContent.gethAlign());
				} else {
					textView.setGravity(lmTextContent.gethAlign() | lmTextContent.getvAlign());
				}
				break;
		}
		int length = tempList.size();
		int width = textView.getWidth();
		int height = textView.getHeight();
		for (int nStart = 0; nStart < length; ) {
			textView.clearAllSpan();
			// Asks how many items, starting at nStart, fit on one page of the view's size.
			int nNumber = getPageLength(tempList, nStart, width, height);
			// 0 means not even one item fits the page. Taking all remaining items makes this the
			// last pass.
			if (nNumber == 0) {
				nNumber = length - nStart;
			}
			String pageStr = getPageStrings(tempList, nStart, nNumber);
			textView.setText(pageStr);
			setPageStringParams(textView, tempList, nStart, nNumber);
			nStart += nNumber;
			// The page is captured only after its text and spans are set, so each bitmap shows one
			// page.
			Bitmap bitmap = Bitmap.createBitmap(textView.getDrawingCache());
			if (bitmap != null) {
				bitmapList.add(bitmap);
			}
		}
		textView.destroyDrawingCache();
		// Colorful text with a GIF source is merged into an animated GIF
		if (lmTextContent.getColorfulTxt() == 1 && lmTextContent.getColorFontScr().endsWith(".gif")) {
			try {
				List<Bitmap> resultList = BitmapUtil.getColorGif(context, bitmapList, w, h, lmTextContent.getColorFontScr(), adjust);
				if (resultList.isEmpty()) return 0;
				// No separator is inserted between ImageDir and fString, so the output path is
				// exactly ImageDir + fString + ".gif". lmText.getStay() becomes the per-frame
				// delay.
				if (createGifOfInstance(resultList, String.format("%s%s.gif", MyApplication.ImageDir, fString), lmText.getStay())) {
					// The return value is the number of merged frames written to the GIF, and 0
					// signals that no GIF was written.
					return resultList.size();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * Lays the whole text out once in a view as tall as several windows, captures it, and slices
	 * it into window-high strips from the top. For example, with h = 32 and an estimate of 3
	 * pages, the view is 96 high and the strips start at y 0, 32 and 64. Returns an empty list
	 * when there is no content or no items.
	 */
	public static List<Bitmap> getBitmapListInSeriaVertical(Context context, LmText lmText, int w, int h) {
		List<Bitmap> bitmapList = new ArrayList<>();
		LmTextContent lmTextContent = lmText.getLmTextContent();
		if (lmTextContent != null) {
			List<LmTextContentParams> tempList = lmTextContent.getLmTextContentParamsList();
			if (tempList.isEmpty()) {
				return bitmapList;
			}
			// The helper takes its arguments as (max_H, max_W), which is why h comes before w
			// here.
			int pageHeightCount = getTextPageAsPossibleHeight(tempList, h, w);
			SpannedTextView textView = createTextView(context, w, pageHeightCount * h);
			if (lmText.getHasGray() == 1) { textView.setPaintFlags(Paint.FILTER_BITMAP_FLAG); }
			textView.setDrawingCacheEnabled(true);
			textView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

			int colorFull = lmTextContent.getColorfulTxt();
			int colorGray = lmTextContent.getColorFont();
			if (colorFull == 1 || colorGray == 1) {
				textView.setBackgroundColor(0xff000000);
			} else {
				// Transparent mode 1 removes the background, so pixels not covered by text stay
				// transparent in the capture and in the slices.
				if (lmTextContent.getTransparent() == 1) {
					textView.setBackground(null);
				} else {
					textView.setBackgroundColor(lmTextContent.getBkColor());
				}
			}
			textView.setGravity(lmText.getMode() == 1 ? (lmTextContent.gethAlign() | lmTextContent.getvAlign()) : (lmTextContent.gethAlign() | lmTextContent.getvAlign()));


			String pageStr = getPageStrings(tempList, 0, tempList.size());
			textView.setText(pageStr);
			setPageStringParams(textView, tempList, 0, pageStr.length());
			Bitmap fullBitmap;
			if (colorFull == 1 || colorGray == 1) {
				// Colourful and colour-font captures go through BitmapUtil.getColorFulBmg, with
				// its boolean argument fixed to true here.
				fullBitmap = BitmapUtil.getColorFulBmg(textView.getDrawingCache(), true);
			} else {
				fullBitmap = Bitmap.createBitmap(textView.getDrawingCache());
			}
			// Cut the tall bitmap into pages of the window height
			int[] colors = new int[fullBitmap.getWidth() * fullBitmap.getHeight()];
			for (int i = 0; i < pageHeightCount; i++) {
				// Reads the strip starting at row h*i. For the plain capture the view is exactly
				// pageHeightCount*h rows tall, so the last strip ends at the last row.
				fullBitmap.getPixels(colors, 0, w, 0, h * i, w, h);
				bitmapList.add(Bitmap.createBitmap(colors, w, h, Bitmap.Config.ARGB_8888));
			}
			textView.destroyDrawingCache();
		}
		return bitmapList;
	}

	/**
	 * The horizontal counterpart of the vertical slicer. All items are joined on one line in a
	 * view pageLengthCount windows wide, captured, and cut into window-wide slices. For example, w
	 * = 64 and a text 150 pixels wide give a count of 3, a view 192 wide, and slices starting at x
	 * 0, 64 and 128.
	 */
	public static List<Bitmap> getBitmapListInSeria(Context context, LmText lmText, int w, int h) {
		List<Bitmap> bitmapList = new ArrayList<>();
		LmTextContent lmTextContent = lmText.getLmTextContent();
		if (lmTextContent != null) {
			List<LmTextContentParams> tempList = lmTextContent.getLmTextContentParamsList();
			if (tempList.isEmpty()) {
				return bitmapList;
			}
			int pageLengthCount = getTextWidthAsPossible(tempList, w);
			SpannedTextView textView = createTextView(context, w * pageLengthCount, h);
			if (lmText.getHasGray() == 1) { textView.setPaintFlags(Paint.FILTER_BITMAP_FLAG); }
			textView.setDrawingCacheEnabled(true);
			textView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

			int colorFull = lmTextContent.getColorfulTxt();
			int colorGray = lmTextContent.getColorFont();
			if (colorFull == 1 || colorGray == 1) {
				textView.setBackgroundColor(0xff000000);
			} else {
				if (lmTextContent.getTransparent() == 1) {
					textView.setBackground(null);
				} else {
					textView.setBackgroundColor(lmTextContent.getBkColor());
				}
			}
			// The text is left-aligned and vertically centred, and getPageStringsSingleLine turns
			// line breaks into spaces so the text stays on one row.
			textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
			String pageStr = getPageStringsSingleLine(tempList, 0, tempList.size());
			textView.setText(pageStr);
			setPageStringParams(textView, tempList, 0, pageStr.length());
			Bitmap fullBitmap;
			if (colorFull == 1 || colorGray == 1) {
				fullBitmap = BitmapUtil.getColorFulBmg(textView.getDrawingCache(), true);
			} else {
				fullBitmap = Bitmap.createBitmap(textView.getDrawingCache());
			}
			// Cut the wide bitmap into pages of the window width
			int[] colors = new int[fullBitmap.getWidth() * fullBitmap.getHeight()];
			for (int i = 0; i < pageLengthCount; i++) {
				// Reads the slice starting at column w*i; the stride w packs each slice into the
				// start of the array.
				fullBitmap.getPixels(colors, 0, w, w * i, 0, w, h);
				bitmapList.add(Bitmap.createBitmap(colors, w, h, Bitmap.Config.ARGB_8888));
			}
			textView.destroyDrawingCache();
		}
		return bitmapList;
	}

	/**
	 * Pages the items into view-sized frames. Each pass asks how many items fit, using one line
	 * for the scrolling effects and a wrapped page otherwise, then sets that text and its spans,
	 * captures the view and advances. Returns an empty list when there is no content.
	 */
	public static List<Bitmap> GetBitmapList(Context context, LmText lmText, int w, int h, boolean adjust) {
		List<Bitmap> bitmapList = new ArrayList<>();
		LmTextContent lmTextContent = lmText.getLmTextContent();

		if (lmTextContent != null) {
			List<LmTextContentParams> tempList = lmTextContent.getLmTextContentParamsList();
			SpannedTextView textView = createTextView(context, w, h);
			if (lmText.getHasGray() == 1) { textView.setPaintFlags(Paint.FILTER_BITMAP_FLAG); }
			textView.setDrawingCacheEnabled(true);
			textView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

			int colorFull = lmTextContent.getColorfulTxt();
			int colorGray = lmTextContent.getColorFont();
			if (colorFull == 1 || colorGray == 1) {
				textView.setBackgroundColor(0xff000000);
			} else {
				if (lmTextContent.getTransparent() == 1) {
					textView.setBackground(null);
				} else {
					textView.setBackgroundColor(lmTextContent.getBkColor());
				}
			}

			// Scrolling effects 0x0C-0x0F render the text on a single line
			boolean isSingleLine = false;
			switch (lmText.getEffect()) {
				case 0x0C:
				case 0x0D:
				case 0x0E:
				case 0x0F:
					isSingleLine = true;
					// For the scrolling effects, the single-line flag controls how items are
					// counted and how the page string is built; the gravity is left-aligned and
					// vertically centred.
					textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
					break;
				default:
					textView.setGravity(lmText.getMode() == 1 ? (lmTextContent.gethAlign() | lmTextContent.getvAlign()) : (lmTextContent.gethAlign() | lmTextContent.getvAlign()));
					break;
			}

			int length = tempList.size();
			int width = textView.getWidth();
			int height = textView.getHeight();
			for (int nStart = 0; nStart < length; ) {
				textView.clearAllSpan();
				int nNumber;
				if (isSingleLine) {
					nNumber = getSingleLineLength(tempList, nStart, width);
				} else {
					nNumber = getPageLength(tempList, nStart, width, height);
				}
				// Every pass takes at least one item, so the loop always advances. An item too
				// wide or too tall for the view gets a frame of its own.
				if (nNumber == 0) {
					nNumber = 1;
				}
				String pageStr = isSingleLine ? getPageStringsSingleLine(tempList, nStart, nNumber) : getPageStrings(tempList, nStart, nNumber);
				textView.setText(pageStr);
				setPageStringParams(textView, tempList, nStart, pageStr.length());
				nStart += nNumber;
				Bitmap bitmap;
				// Colour-font or colourful text, and transparent mode 2, go through
				// BitmapUtil.getColorFulBmg with the caller's adjust flag; other modes keep a
				// plain bitmap of the capture.
				if (colorGray == 1 || colorFull == 1) {
					bitmap = BitmapUtil.getColorFulBmg(textView.getDrawingCache(), adjust);
				} else if (lmTextContent.getTransparent() == 2) {
					bitmap = BitmapUtil.getColorFulBmg(textView.getDrawingCache(), adjust);
				} else {
					bitmap = Bitmap.createBitmap(textView.getDrawingCache());
				}
				if (bitmap != null) {
					bitmapList.add(bitmap);
				}
			}
			textView.destroyDrawingCache();
		}
		return bitmapList;
	}

	/** Number of items from nStart that fit on one page of the given size. */
	private static int getPageLength(List<LmTextContentParams> tempList, int nStart, int max_W, int max_H) {
		// Walks the items from nStart, adding each measured width to the current line and keeping
		// the tallest item as the line height. A line closes when its width passes max_W, in which
		// case the overflowing item starts the next line, or at a "\n" item. Items are committed
		// line by line, and the count stops before the first line that would push the total height
		// past max_H.
		int nCount = tempList.size();
		int nLineNumber = 0;  // items on the current line
		int nLineW = 0;
		int nLineH = 0;
		int nTotal_H = 0;  // height of the finished lines
		int nNumber = 0;  // items that fit on the page
		LmTextContentParams clsContentParam;
		for(int nTemp = nStart; nTemp < nCount; nTemp++) {
			nLineNumber++;
			clsContentParam = tempList.get(nTemp);
			int nIsBold = clsContentParam.getBold();
			int nIsItalic = clsContentParam.getItalic();
			int nIsUnderline = clsContentParam.getUnderline();
			// Each item gets a fresh TextPaint with the default typeface. A skew of -0.25 and fake
			// bold stand in for italic and bold, so the measured widths follow the style.
			TextPaint textPaint = new TextPaint();
			String str = clsContentParam.getStrings();
			textPaint.setTextSize(clsContentParam.getFontSize());
			textPaint.setTypeface(Typeface.DEFAULT);
			if(nIsBold == 1 && nIsItalic == 1) {
				textPaint.setTextSkewX(-0.25f);
				textPaint.setFakeBoldText(true);
			} else if(nIsBold == 1) {
				textPaint.setFakeBoldText(true);
			} else if(nIsItalic == 1) {
				textPaint.setTextSkewX(-0.25f);
			}
			int flags = textPaint.getFlags();
			if(nIsUnderline == 1) {
				textPaint.setFlags(flags | Paint.UNDERLINE_TEXT_FLAG);
			}
			Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();

			float fWidth = textPaint.measureText(str);
			// nLineW is an int, so the compound assignment truncates the running sum at every
			// step; for example, 10 + 7.6 gives 17.
			nLineW += fWidth;
			// Items whose first character is an ASCII letter use the font's ascent-to-descent
			// height; any other item uses its font size as its height.
			int nCurTxtHeight = isLetter(str) ? (fontMetrics.descent - fontMetrics.ascent) : clsContentParam.getFontSize();
			nLineH = Math.max(nCurTxtHeight, nLineH);

			// This branch handles a line that is taller than the page by itself. The page ends on
			// this line: without the current item when it also overflows the width, with it at a
			// "\n", and otherwise items keep joining until the last one, which commits the whole
			// line.
			if(nLineH > max_H) {
				if(nLineW > max_W) {
					nLineNumber--;
					return nNumber + nLineNumber;
				}
				if(str.equals("\n")) {
					return nNumber + nLineNumber;
				}
				if(nCount - 1 != nTemp) {
					continue;
				}
			} else {
				// nNextTotal_H is the page height if the current line closed now. If that already
				// passes max_H, none of this line's items are counted.
				int nNextTotal_H = nTotal_H + nLineH;
				if(nNextTotal_H > max_H) {
					return nNumber;
				}
				// Width overflow: the items before this one are committed, and the line restarts
				// with only this item. For example, with max_W 64 and widths 30, 30 and 10, the
				// third item brings the width to 70, so 2 items are committed and the new line has
				// width 10 and 1 item.
				if(nLineW > max_W) {
					// On the last item the whole line, this item included, is committed, unless
					// another line of this item's height would not fit, in which case this item is
					// left out.
					if(nCount - 1 == nTemp) {
						if(nNextTotal_H + nCurTxtHeight > max_H) { nLineNumber--; }
						nNumber += nLineNumber;
						nTotal_H = nNextTotal_H;
						continue;
					}
					nLineNumber--;
					nNumber += nLineNumber;
					nLineW = (int)fWidth;
					nLineH = nCurTxtHeight;
					nTotal_H = nNextTotal_H;
					nLineNumber = 1;
					continue;
				}
				// A "\n" item is counted on the line it ends. The new line starts with height 0,
				// so the next item sets the height.
				if(str.equals("\n")) {
					nNumber += nLineNumber;
					nLineW = (int)fWidth;
					nTotal_H = nNextTotal_H;
					nLineH = 0;
					nLineNumber = 0;
					continue;
				}
				// Only the last item falls through to the commit below, so a final partial line is
				// counted once the list runs out.
				if(nCount - 1 != nTemp) {
					continue;
				}
			}
			nNumber += nLineNumber;
		}
		// Returns 0 when the first line already fails. GetBitmapList raises that to 1, and
		// getGifPath takes all remaining items.
		return nNumber;
	}

	/**
	 * Only the first character is checked, and only for the ASCII ranges A to Z and a to z.
	 */
	private static boolean isLetter(String str) {
		char c = str.charAt(0);
		return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
	}

	/** Number of items from nStart that fit on one line of the given width. */
	private static int getSingleLineLength(List<LmTextContentParams> tempList, int nStart, int max_W) {
		// Adds item widths from nStart until the sum passes max_W, and returns the number of items
		// before the overflowing one, or every remaining item if none overflows. For example,
		// widths 20, 20 and 30 with max_W 64 overflow at the third item (70), giving 2. If the
		// first item is already too wide, the result is 0.
		int nCount = tempList.size();
		int nLineNumber = 0;
		int nLineW = 0;
		int nNumber = 0;
		LmTextContentParams clsContentParam;
		for(int nTemp = nStart; nTemp < nCount; nTemp++) {
			nLineNumber++;
			clsContentParam = tempList.get(nTemp);
			int nIsBold = clsContentParam.getBold();
			int nIsItalic = clsContentParam.getItalic();
			int nIsUnderline = clsContentParam.getUnderline();
			TextPaint textPaint = new TextPaint();
			String str = clsContentParam.getStrings();
			textPaint.setTextSize(clsContentParam.getFontSize());
			textPaint.setTypeface(Typeface.DEFAULT);
			if(nIsBold == 1 && nIsItalic == 1) {
				textPaint.setTextSkewX(-0.25f);
				textPaint.setFakeBoldText(true);
			} else if(nIsBold == 1) {
				textPaint.setFakeBoldText(true);
			} else if(nIsItalic == 1) {
				textPaint.setTextSkewX(-0.25f);
			}
			int flags = textPaint.getFlags();
			if(nIsUnderline == 1) {
				textPaint.setFlags(flags | Paint.UNDERLINE_TEXT_FLAG);
			}

			float fWidth = textPaint.measureText(str);
			// The int sum truncates each added width, just as in getPageLength.
			nLineW += fWidth;
			if(nLineW > max_W) {
				nLineNumber--;
				nNumber += nLineNumber;
				break;
			}
			if(nCount - 1 == nTemp) { nNumber += nLineNumber; }
		}
		return nNumber;
	}

	/** Number of window widths the whole text needs on a single line. */
	private static int getTextWidthAsPossible(List<LmTextContentParams> tempList, int max_W) {
		// Starts at one window and adds one whenever the running width passes count times max_W.
		// The check runs once per item, so each item raises the count by at most one. For example,
		// with widths 50, 50 and 50 and max_W 64: 50 stays at 1, 100 > 64 gives 2, and 150 > 128
		// gives 3.
		int nLength = 1;
		int nCount = tempList.size();
		int nTotal_W = 0;
		LmTextContentParams clsContentParam;
		for(int nTemp = 0; nTemp < nCount; nTemp++) {
			clsContentParam = tempList.get(nTemp);
			int nIsBold = clsContentParam.getBold();
			int nIsItalic = clsContentParam.getItalic();
			int nIsUnderline = clsContentParam.getUnderline();
			TextPaint textPaint = new TextPaint();
			String str = clsContentParam.getStrings();
			textPaint.setTextSize(clsContentParam.getFontSize());
			textPaint.setTypeface(Typeface.DEFAULT);
			if(nIsBold == 1 && nIsItalic == 1) {
				textPaint.setTextSkewX(-0.25f);
				textPaint.setFakeBoldText(true);
			} else if(nIsBold == 1) {
				textPaint.setFakeBoldText(true);
			} else if(nIsItalic == 1) {
				textPaint.setTextSkewX(-0.25f);
			}
			int flags = textPaint.getFlags();
			if(nIsUnderline == 1) {
				textPaint.setFlags(flags | Paint.UNDERLINE_TEXT_FLAG);
			}

			float fWidth = textPaint.measureText(str);
			nTotal_W += fWidth;
			if(nTotal_W > max_W * nLength) {
				nLength++;
			}

		}
		return nLength;
	}

	/** Number of window heights the wrapped text needs. */
	private static int getTextPageAsPossibleHeight(List<LmTextContentParams> tempList, int max_H, int max_W) {
		// Simulates line wrapping: when the running line width passes max_W, the current line
		// height is added to the finished height and the overflowing item starts a new line. The
		// page count goes up by one whenever the finished height plus the current line passes
		// count times max_H. Every item's height here is its ascent-to-descent height, and "\n"
		// items are measured like text rather than treated as breaks.
		int nPageHeightCount = 1;
		int nCount = tempList.size();
		int nLineH = 0;
		int nTotal_W = 0;  // width of the current line
		int nTotal_H = 0;  // height of the finished lines
		LmTextContentParams clsContentParam;
		for(int nTemp = 0; nTemp < nCount; nTemp++) {
			clsContentParam = tempList.get(nTemp);
			int nIsBold = clsContentParam.getBold();
			int nIsItalic = clsContentParam.getItalic();
			int nIsUnderline = clsContentParam.getUnderline();
			TextPaint textPaint = new TextPaint();
			String str = clsContentParam.getStrings();
			textPaint.setTextSize(clsContentParam.getFontSize());
			textPaint.setTypeface(Typeface.DEFAULT);
			if(nIsBold == 1 && nIsItalic == 1) {
				textPaint.setTextSkewX(-0.25f);
				textPaint.setFakeBoldText(true);
			} else if(nIsBold == 1) {
				textPaint.setFakeBoldText(true);
			} else if(nIsItalic == 1) {
				textPaint.setTextSkewX(-0.25f);
			}
			int flags = textPaint.getFlags();
			if(nIsUnderline == 1) {
				textPaint.setFlags(flags | Paint.UNDERLINE_TEXT_FLAG);
			}
			Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();

			float fWidth = textPaint.measureText(str);
			int nCurTxtHeight = fontMetrics.descent - fontMetrics.ascent;
			nLineH = Math.max(nCurTxtHeight, nLineH);

			nTotal_W += fWidth;
			if(nTotal_W > max_W) {
				// The line height added here already includes the overflowing item, because the
				// maximum was taken just above.
				nTotal_H += nLineH;
				nTotal_W = (int)fWidth;
				nLineH = nCurTxtHeight;
			}
			if(nTotal_H + nLineH > max_H * nPageHeightCount) {
				nPageHeightCount++;
			}

		}
		return nPageHeightCount;
	}

	/**
	 * Joins the texts of nNumber items starting at nStart without any separator. nStart + nNumber
	 * must not exceed the list size, or get throws.
	 */
	private static String getPageStrings(List<LmTextContentParams> tempList, int nStart, int nNumber) {
		StringBuilder pageString = new StringBuilder();
		for(int nIndex = 0; nIndex < nNumber; nIndex++) {
			pageString.append(tempList.get(nStart + nIndex).getStrings());
		}
		return pageString.toString();
	}

	/**
	 * Same as getPageStrings, except that each "\n" item becomes a single space so the result
	 * stays on one line.
	 */
	private static String getPageStringsSingleLine(List<LmTextContentParams> tempList, int nStart, int nNumber) {
		StringBuilder pageString = new StringBuilder();
		for(int i = 0; i < nNumber; i++) {
			int index = nStart + i;
			String str = tempList.get(index).getStrings();
			if ("\n".equals(str)) {  // line breaks become spaces on a single line
				pageString.append(" ");
			} else {
				pageString.append(str);
			}
		}
		return pageString.toString();
	}

	/** Applies the style of each item as spans on the text view. */
	private static void setPageStringParams(SpannedTextView textView, List<LmTextContentParams> tempList, int nStart, int nNumber) {
		// For each of nNumber items from nStart, passes its size, colours, font name, underline
		// flag and a packed style code to setSpans, together with the item's index counted from
		// nStart. Callers set the page text before calling this.
		int nCount = tempList.size();
		for(int nIndex = 0; nIndex < nNumber; nIndex++) {
			LmTextContentParams clsContentParam = tempList.get(nIndex + nStart);
			int nFontSize = clsContentParam.getFontSize();
			int nForecolor = clsContentParam.getForecolor();
			int nBackcolor = clsContentParam.getBackcolor();
			int nIsBold = clsContentParam.getBold();
			int nIsItalic = clsContentParam.getItalic();
			int nIsUnderline = clsContentParam.getUnderline();
			String strFonttype = clsContentParam.getFontName();
			// The style code is 3 for bold italic, 1 for bold only, 2 for italic only, and 0 for
			// neither.
			int isBoldItalic = (nIsBold == 1 && nIsItalic == 1) ? 0x03 : (nIsBold == 1 ? 0x01 : (nIsItalic == 1 ? 0x02 : 0x00));
			textView.setSpans(nFontSize, nForecolor, nBackcolor, isBoldItalic, strFonttype, nIsUnderline, nIndex);
		}
	}

	/** Draws every text frame onto each GIF frame, one frame list per text frame. */
	public static List<List<Bitmap>> getGIFBitmaps(GifDecoder.GifFrame[] gifArray, LmText lmText, int screenWidth, int screenHeight, int receive, boolean adjust, Context context) {
		// Renders the text frames first, then, for each text frame, scales every GIF frame to the
		// screen size times receive and draws the text frame over it at the origin. The outer list
		// has one entry per text frame and each inner list one entry per GIF frame. The result is
		// an empty list when rendering gives null or nothing.
		List<Bitmap> ffAllBitmap = getFrameBitmaps(lmText, screenWidth, screenHeight, receive, adjust, context);
		List<List<Bitmap>> netList = new ArrayList<>();
		if (ffAllBitmap == null || ffAllBitmap.isEmpty()) { return netList; }
		for (Bitmap bitmap : ffAllBitmap) {
			List<Bitmap> ffList = new ArrayList<>();
			for (GifDecoder.GifFrame gifFrame : gifArray) {
				// Canvas requires a mutable bitmap, so the bitmap returned by zoomImage must be
				// mutable; the text is drawn straight into it.
				Bitmap target = BitmapUtil.zoomImage(gifFrame.image, screenWidth * receive, screenHeight * receive);
				Canvas canvas = new Canvas(target);
				canvas.drawBitmap(bitmap, 0, 0, null);
				ffList.add(target);
			}
			netList.add(ffList);
		}
		return netList;
	}

	/** Renders the HTML text of the node page by page with the device's dot-matrix fonts. */
	public static List<Bitmap> getFrameBitmapsMatrix(ItemNode itemNode, WindowNode clsWin, Context context,int receive, int characterSet) {
		// Parses the HTML into one attribute record per character, measures line widths, line
		// heights and page heights with FontLib glyph widths, and then draws each character
		// through FontLib into frames of the window size. Each finished frame is scaled by
		// receive. Returns an empty list for a missing node or window, or for empty content.
		List<Bitmap> bitmapArray = new ArrayList<>();
		if(itemNode == null || clsWin == null || itemNode.getTxtContent() == null || itemNode.getTxtContent().isEmpty()) { return bitmapArray; }

		boolean isSingleLine = false;
		// The same show-pattern codes that mean a single line in the LmText renderers switch this
		// one to single-line layout.
		switch (itemNode.getShowPattern()) {
			case 0x0C:
			case 0x0D:
			case 0x0E:
			case 0x0F:
				isSingleLine = true;
				break;
		}

		List<Integer> lineWidthArray = new ArrayList<>();
		List<Integer> lineHeightArray = new ArrayList<>();
		List<Integer> pageHeightArray = new ArrayList<>();
		List<CharAtrr> children = new ArrayList<>();

		int nWidth_Total = clsWin.getWinWidth();
		int nHeight_Total = clsWin.getWinHeight();

		// Single-line layout forces left alignment, vertical centring and no line spacing.
		final short hAlign = isSingleLine ? 0 : itemNode.getHAlign();
		final short vAlign = isSingleLine ? 1 : itemNode.getVAlign();
		final int nLineSpace = isSingleLine ? 0 : itemNode.getLineTween();

		Spanned spanned = Html.fromHtml(itemNode.getTxtContent(), null, new HtmlTagHandler("mySpan", context));
		// Trailing whitespace is removed before the characters are collected, so it produces no
		// lines or pages.
		SpannableStringBuilder ssb = new SpannableStringBuilder(StringUtil.trimTrailingWhitespace(spanned));
		// Collect the attributes of every character from its spans
		for(int nPos = 0; nPos < ssb.length(); nPos++) {
			CharAtrr child = new CharAtrr();
			ForegroundColorSpan[] colorSpans = ssb.getSpans(nPos, nPos + 1, ForegroundColorSpan.class);
			if(colorSpans != null && colorSpans.length != 0) { child.setFontColor(colorSpans[0].getForegroundColor()); }
			AbsoluteSizeSpan[] fontSizeSpans = ssb.getSpans(nPos, nPos + 1, AbsoluteSizeSpan.class);
			if(fontSizeSpans != null && fontSizeSpans.length != 0) { child.setFontSize(fontSizeSpans[0].getSize()); }
			BackgroundColorSpan[] backgroundColorSpans = ssb.getSpans(nPos, nPos + 1, BackgroundColorSpan.class);
			if(backgroundColorSpans != null && backgroundColorSpans.length > 0){ child.setBackColor(backgroundColorSpans[0].getBackgroundColor());  }
			TypefaceSpanCustom[] typefaceSpans = ssb.getSpans(nPos, nPos + 1, TypefaceSpanCustom.class);
			if(typefaceSpans != null && typefaceSpans.length > 0){
				String family = typefaceSpans[0].getFamily();
				if(family != null && StringUtil.isNumeric(family)){
					child.setFontType(Integer.parseInt(family));
				}
				else{ child.setFontType(0); }
			}
			child.setS(ssb.subSequence(nPos, nPos + 1).toString());
			children.add(child);
		}

		int nLineW_Current = 0;
		// The first line starts with the first character's font size as its height.
		int nLineH_Current = children.isEmpty() ? 0 : children.get(0).getFontSize();

		// First pass: measure line widths, line heights and page heights
		int nW_Current = 0;
		// First pass: each line's width and height go into the line lists, and each page's used
		// height goes into pageHeightArray. The second pass reads these lists back in the same
		// order.
		for(CharAtrr element : children) {
			String str = element.getS();
			// A line break closes the line, recording its width and height and adding the height
			// without line spacing. The page closes at full window height when a following line of
			// the break's font size would not fit.
			if(str.equals("\n")) {
				if(isSingleLine) {
					// On a single line, a break is laid out as four spaces.
					str = "    ";
				} else {
					lineWidthArray.add(nLineW_Current);
					lineHeightArray.add(nLineH_Current);
					nW_Current += nLineH_Current;
					nLineH_Current = element.getFontSize();
					nLineW_Current = 0;

					if(nW_Current + nLineH_Current + nLineSpace > nHeight_Total) {
						pageHeightArray.add(nHeight_Total);
						nW_Current = 0;
						continue;
					}
					continue;
				}
			}

			// The font byte packs the size index in the low nibble and the font type in the high
			// nibble; for example, size 24 with type 1 gives 3 + 16 = 19. getNextPosX returns the
			// line width after this character.
			int nWidth = getNextPosX(str, nLineW_Current, (byte) (conversFontSize(element.getFontSize()) + element.getFontType()*16), characterSet);
			// The character overflows the window width. On an empty line the line is recorded as
			// the full window width; otherwise the line closes and the character's width starts
			// the next line.
			if(nWidth_Total - nWidth < 0) {
				if(nLineW_Current == 0) {
					lineWidthArray.add(nWidth_Total);
				} else {
					lineWidthArray.add(nLineW_Current);
					nLineW_Current = nWidth - nLineW_Current;
				}

				// On a single line, every overflow closes a page as well, with its height capped
				// at the window height.
				if(isSingleLine) {
					if(nHeight_Total < nLineH_Current) {
						lineHeightArray.add(nHeight_Total);
						pageHeightArray.add(nHeight_Total);
					} else {
						lineHeightArray.add(nLineH_Current);
						pageHeightArray.add(nLineH_Current);
					}
					if(element.getFontSize() > nLineH_Current) {
						nLineH_Current = element.getFontSize();
					}
					continue;
				}

				// The first line of a page that is taller than the window fills a page by itself;
				// otherwise it starts the page's height total, including line spacing.
				if(nW_Current == 0) {
					if(nHeight_Total < nLineH_Current) {
						lineHeightArray.add(nHeight_Total);
						pageHeightArray.add(nHeight_Total);
					} else {
						lineHeightArray.add(nLineH_Current);
						nW_Current += nLineH_Current + nLineSpace;
					}
				} else {
					lineHeightArray.add(nLineH_Current);
					nW_Current += nLineH_Current + nLineSpace;
					// If the new line pushes the total past the window, the page height recorded
					// is the total before this line, and the count starts again from 0.
					if(nW_Current > nHeight_Total) {
						pageHeightArray.add(nW_Current - nLineH_Current - nLineSpace);
						nW_Current = 0;
					}
				}

			} else {
				nLineW_Current = nWidth;
			}

			// After each character, the page closes early if one more line of the current height
			// and spacing would not fit.
			if(nW_Current != 0 && nW_Current + nLineH_Current + nLineSpace > nHeight_Total) {
				pageHeightArray.add(nW_Current);
				nW_Current = 0;
			}

			if(element.getFontSize() > nLineH_Current) {
				nLineH_Current = element.getFontSize();
			}
		}

		// Close the last line
		if(nLineW_Current != 0) {
			// The last line never meets a closing break, so it is recorded here and closes the
			// final page. A line that starts a page gets a page of its own height, capped at the
			// window height.
			lineWidthArray.add(nLineW_Current);
			if(nW_Current == 0) {
				if(nHeight_Total < nLineH_Current) {
					lineHeightArray.add(nHeight_Total);
					pageHeightArray.add(nHeight_Total);
				} else {
					lineHeightArray.add(nLineH_Current);
					pageHeightArray.add(nLineH_Current);
				}
			} else {
				lineHeightArray.add(nLineH_Current);
				nW_Current += nLineH_Current + nLineSpace;
				if(nW_Current > nHeight_Total) {
					pageHeightArray.add(nHeight_Total);
				} else {
					pageHeightArray.add(nW_Current);
				}
			}
		}

		// If nothing was measured, an empty list is returned, because the drawing pass reads the
		// first entry of each list.
		if(pageHeightArray.isEmpty() || lineWidthArray.isEmpty() || lineHeightArray.isEmpty()) { return bitmapArray; }

		long color = itemNode.getWindowColor();
		Bitmap bitmap = null;

		// Second pass: draw the characters page by page
		int iLine = 0;
		boolean singleLineFirst = true;
		int nLeftY = 0;
		int nData = 0;
		int nLeftY_Child = 0;
		int nLeftX = 0;
		for(CharAtrr element : children) {
			if(singleLineFirst) {
				FontLib.InitFrame(nWidth_Total, nHeight_Total, color);
				bitmap = Bitmap.createBitmap(nWidth_Total, nHeight_Total, Bitmap.Config.ARGB_8888);
				nLeftX = calculateX(hAlign, nWidth_Total, lineWidthArray.get(iLine)) ;
				nLeftY_Child = calculateY(vAlign, nHeight_Total, pageHeightArray.get(nData));
				nLeftY = nLeftY_Child;
				singleLineFirst = false;
			}
			String str = element.getS();
			if(str.equals("\n")) {
				if(isSingleLine) {
					str = "    ";
				} else {
					// A break moves to the next line: x is aligned for that line's width, and y
					// moves down by the previous line's height plus spacing. nLeftY_Child holds
					// the top of the current page, so the test compares the next line's bottom
					// edge with the page height.
					int nPreLineHeight = lineHeightArray.get(iLine);
					iLine++;
					nLeftX = calculateX(hAlign, nWidth_Total, lineWidthArray.get(iLine));
					nLeftY += nPreLineHeight + nLineSpace;
					// The next line does not fit: finish this page
					if(pageHeightArray.get(nData) - (lineHeightArray.get(iLine) + nLeftY + nLineSpace - nLeftY_Child) < 0) {
						// Page break: the next page's height sets its vertical offset, the current
						// bitmap is passed to SaveFrame, its scaled result is stored, and a fresh
						// frame is started.
						nData++;
						nLeftY_Child = calculateY(vAlign, nHeight_Total, pageHeightArray.get(nData));
						FontLib.SaveFrame(bitmap,0xFF000000);
						bitmapArray.add(BitmapUtil.getScaledBitmapMatrix(bitmap, receive));

						FontLib.InitFrame(nWidth_Total, nHeight_Total, color);
						bitmap = Bitmap.createBitmap(nWidth_Total, nHeight_Total, Bitmap.Config.ARGB_8888);
						nLeftY = nLeftY_Child;
					}
					continue;
				}
			}

			// Low nibble: size index, high nibble: font type
			byte fontSize = (byte) (conversFontSize(element.getFontSize()) + element.getFontType()*16);
			// getStrCode returns the character code in slot 0 and the x position after the glyph
			// in slot 1.
			int[] adata = getStrCode(str, nLeftX, characterSet,fontSize);
			int nCode = adata[0];
			int nWidth = adata[1];
			// The glyph would cross the right edge, so it moves to the next line. If no measured
			// line is left, it is drawn at x 0 on the current row and drawing stops, which leaves
			// any later characters undrawn.
			if (nWidth_Total - nWidth < 0) {
				int nWidth_Pre = lineHeightArray.get(iLine);
				iLine++;
				if (iLine >= lineWidthArray.size()) {
					FontLib.SetDispPos(0, nLeftY);
					FontLib.DispCharEx(nCode, fontSize, element.getFontColor(), 0);
					break;
				}
				int nLeftX_Next = calculateX(hAlign, nWidth_Total, lineWidthArray.get(iLine));
				nLeftY += nWidth_Pre + nLineSpace;

				// If the next line still fits on this page, the glyph is drawn at that line's
				// start; otherwise the page is saved and the glyph opens the new page at its
				// aligned top.
				if (!isSingleLine && pageHeightArray.get(nData) - (lineHeightArray.get(iLine) + nLeftY + nLineSpace - nLeftY_Child) >= 0) {
					FontLib.SetDispPos(nLeftX_Next, nLeftY);
					FontLib.DispCharEx(nCode, fontSize, element.getFontColor(), 0);
				} else {
					nData++;
					nLeftY_Child = calculateY(vAlign, nHeight_Total, pageHeightArray.get(nData));
					FontLib.SaveFrame(bitmap,0xFF000000);
					bitmapArray.add(BitmapUtil.getScaledBitmapMatrix(bitmap, receive));

					FontLib.InitFrame(nWidth_Total, nHeight_Total, color);
					bitmap = Bitmap.createBitmap(nWidth_Total, nHeight_Total, Bitmap.Config.ARGB_8888);
					FontLib.SetDispPos(nLeftX_Next, nLeftY_Child);
					FontLib.DispCharEx(nCode, fontSize, element.getFontColor(), 0);
					nLeftY = nLeftY_Child;
				}
				// The new x is the next line's start plus this glyph's width, which is adata[1]
				// minus the old x.
				nLeftX = nLeftX_Next + (adata[1]-nLeftX);
			} else {
				FontLib.SetDispPos(nLeftX, nLeftY);
				FontLib.DispCharEx(nCode, fontSize, element.getFontColor(), 0);
				nLeftX = adata[1];
			}
		}
		// The last frame is always saved, even when drawing stopped early through the break above.
		FontLib.SaveFrame(bitmap,0xFF000000);
		bitmapArray.add(BitmapUtil.getScaledBitmapMatrix(bitmap, receive));
		return bitmapArray;
	}

	/** Renders the text page by page with the app's fonts. */
	public static List<Bitmap> getFrameBitmaps(LmText lmText, int width, int height, float receive, boolean adjust, Context context) {
		// zoom is 1, so w, h and receives equal the arguments. The layout follows the same two
		// passes as getFrameBitmapsMatrix, but places whole items measured with TextPaint and the
		// app's fonts, and draws them on a Canvas filled with the background colour. Returns null
		// for missing text, content or item list.
		int zoom = 1;

		int w = width * zoom;
		int h = height * zoom;
		float receives = receive / zoom;
		List<Bitmap> bitmapArray = new ArrayList<>();

		if(lmText == null) { return null; }

		boolean isSingleLine = false;
		switch (lmText.getEffect()) {
			case 0x0C:
			case 0x0D:
			case 0x0E:
			case 0x0F:
				isSingleLine = true;
				break;
		}

		LmTextContent lmTextContent = lmText.getLmTextContent();
		if(lmTextContent == null) { return null; }
		List<LmTextContentParams> lmTextContentParamsList = lmTextContent.getLmTextContentParamsList();
		if(lmTextContentParamsList == null) { return null; }

		List<Integer> lineWidthArray = new ArrayList<>();
		List<Integer> lineHeightArray = new ArrayList<>();
		List<Integer> pageHeightArray = new ArrayList<>();

		// Colour-font or colourful text sends every finished frame through
		// BitmapUtil.getColorFulBmgScaled; other text uses plain scaling.
		boolean colorful = lmTextContent.getColorFont() == 1 || lmTextContent.getColorfulTxt() == 1;
		final int hAlign = isSingleLine ? 0 : lmTextContent.gethAlign();
		final int vAlign = isSingleLine ? 1 :lmTextContent.getvAlign();
		final int nLineSpace = isSingleLine ? 0 : lmTextContent.getLineSpace();

		int nWidth_Total = w;
		int nHeight_Total = h;

		int nW_Current=0;
		int nLineW_Current = 0;
		int nLineH_Current = lmTextContentParamsList.isEmpty() ? 0 : lmTextContentParamsList.get(0).getFontSize() * zoom;

		// First pass: measure line widths, line heights and page heights
		for(LmTextContentParams element : lmTextContentParamsList) {
			int nfontSize = element.getFontSize() * zoom;
			TextPaint textPaint = getTextPaint(element, context, zoom);
			String str = element.getStrings();
			if(str.equals("\n")) {
				if(isSingleLine) {
					str = "    ";
				} else {
					lineWidthArray.add(nLineW_Current);
					lineHeightArray.add(nLineH_Current);
					nW_Current += nLineH_Current;
					nLineH_Current = nfontSize;
					nLineW_Current = 0;

					if(nW_Current + nfontSize + nLineSpace > nHeight_Total) {
						pageHeightArray.add(nHeight_Total);
						nW_Current = 0;
						continue;
					}
					continue;
				}
			}

			// The line width if this whole item is added to the current line.
			int nWidth = (int) (nLineW_Current + textPaint.measureText(str));
			if(nWidth_Total - nWidth < 0) {
				// An item wider than the window on an empty line records the line as the full
				// window width, and nWidth becomes 0, so that item's width is not carried to the
				// next line.
				if(nLineW_Current == 0) {
					lineWidthArray.add(nWidth_Total);
					nWidth = nLineW_Current;
				} else {
					lineWidthArray.add(nLineW_Current);
					// Otherwise the line closes at its old width and nWidth becomes this item's
					// width. For example, a line of 50 plus an item of 20 in a 64 window gives 70:
					// the line is recorded as 50 and the next line starts at 20.
					nWidth -= nLineW_Current;
				}

				if(isSingleLine) {
					if(nHeight_Total < nLineH_Current) {
						lineHeightArray.add(nHeight_Total);
						pageHeightArray.add(nHeight_Total);
					} else {
						lineHeightArray.add(nLineH_Current);
						pageHeightArray.add(nLineH_Current);
					}
					if(nfontSize > nLineH_Current) {
						nLineH_Current = nfontSize;
					}
					// On a single line, the item's width becomes the start of the next line.
					nLineW_Current = nWidth;
					continue;
				}

				if(nW_Current == 0) {
					if(nHeight_Total < nLineH_Current) {
						lineHeightArray.add(nHeight_Total);
						pageHeightArray.add(nHeight_Total);
					} else {
						lineHeightArray.add(nLineH_Current);
						nW_Current += nLineH_Current + nLineSpace;
					}
				} else {
					lineHeightArray.add(nLineH_Current);
					nW_Current += nLineH_Current + nLineSpace;
					if(nW_Current > nHeight_Total) {
						pageHeightArray.add(nW_Current - nLineH_Current - nLineSpace);
						nW_Current = 0;
					}
				}

			}
			// After each item, the page closes early if one more line of the current height and
			// spacing would not fit.
			if(nW_Current != 0 && nW_Current + nLineH_Current + nLineSpace > nHeight_Total) {
				pageHeightArray.add(nW_Current);
				nW_Current = 0;
			}

			if(nfontSize > nLineH_Current) {
				nLineH_Current = nfontSize;
			}
			nLineW_Current = nWidth;
		}

		// Close the last line
		if(nLineW_Current != 0) {
			// The last line is closed just as in getFrameBitmapsMatrix, recording its width and
			// height and the final page height.
			lineWidthArray.add(nLineW_Current);
			if(nW_Current == 0) {
				if(nHeight_Total < nLineH_Current) {
					lineHeightArray.add(nHeight_Total);
					pageHeightArray.add(nHeight_Total);
				} else {
					lineHeightArray.add(nLineH_Current);
					pageHeightArray.add(nLineH_Current);
				}
			} else {
				lineHeightArray.add(nLineH_Current);
				nW_Current += nLineH_Current + nLineSpace;
				if(nW_Current > nHeight_Total) {
					pageHeightArray.add(nHeight_Total);
				} else {
					pageHeightArray.add(nW_Current);
				}
			}
		} else if(nHeight_Total > nW_Current + nLineH_Current + nLineSpace) {
			// When the text ended on a line break, the partial page still gets a height entry if
			// another line would fit below it.
			pageHeightArray.add(nW_Current);
		}

		if(pageHeightArray.isEmpty() || lineWidthArray.isEmpty() || lineHeightArray.isEmpty()) { return bitmapArray; }

		int color = lmTextContent.getBkColor();
		Bitmap bitmap = null;
		Canvas canvas = null;

		// Second pass: draw the text page by page
		int iLine = 0;
		boolean singleLineFirst = true;
		int nLeftY = 0;
		int nData = 0;
		int nLeftY_Child = 0;
		int nLeftX = 0;
		for(LmTextContentParams element : lmTextContentParamsList) {
			if(singleLineFirst) {
				bitmap = Bitmap.createBitmap(nWidth_Total, nHeight_Total, Bitmap.Config.ARGB_8888);
				canvas = new Canvas(bitmap);
				// Every new frame is filled with the content background colour before any text is
				// drawn on it.
				canvas.drawColor(color);
				nLeftX = calculateX(hAlign, nWidth_Total, lineWidthArray.get(iLine)) ;
				nLeftY_Child = calculateY(vAlign, nHeight_Total, pageHeightArray.get(nData));
				nLeftY = nLeftY_Child;
				singleLineFirst = false;
			}

			String str = element.getStrings();
			TextPaint textPaint = getTextPaint(element, context, zoom);
			textPaint.setTextLocale(Locale.ENGLISH);
			textPaint.setColor(element.getForecolor());
			Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
			// offY is the baseline offset from the top of the line. For example, with top -30,
			// bottom 8, ascent -28 and descent 7, the total height is 38, and offY = 19 + (28 - 7)
			// / 2 = 29.5.
			float fontTotalHeight = fontMetrics.bottom - fontMetrics.top;
			// Baseline offset from the top of the line
			float offY = fontTotalHeight / 2 + (Math.abs(fontMetrics.ascent) - fontMetrics.descent) / 2;

			if(str.equals("\n")) {
				if(isSingleLine){
					str = "    ";
				} else {
					// A break moves x to the next line's aligned start and y down by the previous
					// line's height plus spacing; a new page starts when the next line would pass
					// the current page height.
					int nPreLineHeight = lineHeightArray.get(iLine);
					iLine++;
					nLeftX = calculateX(hAlign, nWidth_Total, lineWidthArray.get(iLine));
					nLeftY += nPreLineHeight + nLineSpace;
					// The next line does not fit: finish this page
					if(pageHeightArray.get(nData) - (lineHeightArray.get(iLine) + nLeftY + nLineSpace - nLeftY_Child) < 0) {
						nData++;
						nLeftY = calculateY(vAlign, nHeight_Total, pageHeightArray.get(nData));
						nLeftY_Child = nLeftY;
						// The finished frame is scaled by receives before a fresh one is filled
						// with the background colour.
						bitmapArray.add(colorful ? BitmapUtil.getColorFulBmgScaled(bitmap, receives, adjust) : BitmapUtil.getScaledBitmap(bitmap, receives));
						bitmap = Bitmap.createBitmap(nWidth_Total, nHeight_Total, Bitmap.Config.ARGB_8888);
						canvas = new Canvas(bitmap);
						canvas.drawColor(color);
					}
					continue;
				}
			}
			// The x position after this item, measured from the current x.
			int nWidth = (int) (nLeftX + textPaint.measureText(str));
			if(nWidth_Total - nWidth < 0) {
				// nWidth_Pre holds the previous line's height, not a width; it moves y down to the
				// next line.
				int nWidth_Pre = lineHeightArray.get(iLine);
				iLine++;
				// No measured line is left, so the item is drawn at x 0 on the current row and the
				// loop stops.
				if(iLine >= lineWidthArray.size()) {
					canvas.drawText(str, 0, nLeftY + offY, textPaint);
					break;
				}
				int nLeftX_Next = calculateX(hAlign, nWidth_Total, lineWidthArray.get(iLine));
				nLeftY += nWidth_Pre + nLineSpace;

				if(!isSingleLine && pageHeightArray.get(nData) - (lineHeightArray.get(iLine) + nLeftY + nLineSpace - nLeftY_Child) >= 0) {
					// When the item started at x 0 it is drawn on the line it started on, with y
					// moved back by the height just added; otherwise it is drawn at the next
					// line's start.
					if(nLeftX == 0) {
						canvas.drawText(str, nLeftX, nLeftY - nWidth_Pre - nLineSpace + offY, textPaint);
					}else {
						canvas.drawText(str, nLeftX_Next, nLeftY + offY, textPaint);
					}
				} else {
					if(nLeftX == 0) {
						canvas.drawText(str, nLeftX, nLeftY - nWidth_Pre - nLineSpace + offY, textPaint);
						// Here the item is drawn on the old page before that page is stored; in
						// the other branch it is drawn on the new page after it is created.
						bitmapArray.add(colorful ? BitmapUtil.getColorFulBmgScaled(bitmap, receives, adjust) : BitmapUtil.getScaledBitmap(bitmap, receives));
						nData++;
						nLeftY = calculateY(vAlign, nHeight_Total, pageHeightArray.get(nData));
						nLeftY_Child = nLeftY;
						bitmap = Bitmap.createBitmap(nWidth_Total, nHeight_Total, Bitmap.Config.ARGB_8888);
						canvas = new Canvas(bitmap);
						canvas.drawColor(color);
					} else {
						bitmapArray.add(colorful ? BitmapUtil.getColorFulBmgScaled(bitmap, receives, adjust) : BitmapUtil.getScaledBitmap(bitmap, receives));
						nData++;
						nLeftY = calculateY(vAlign, nHeight_Total, pageHeightArray.get(nData));
						nLeftY_Child = nLeftY;
						bitmap = Bitmap.createBitmap(nWidth_Total, nHeight_Total, Bitmap.Config.ARGB_8888);
						canvas = new Canvas(bitmap);
						canvas.drawColor(color);
						canvas.drawText(str, nLeftX_Next, nLeftY + offY, textPaint);
					}
				}
				// The new x is the next line's start plus the item's width, which is nWidth minus
				// the old x.
				nLeftX = nLeftX_Next + (nWidth-nLeftX);
			} else {
				canvas.drawText(str, nLeftX, nLeftY + offY, textPaint);
				nLeftX = nWidth;
			}
		}
		// bitmap is null only when the list had no items, because the first item always creates a
		// frame.
		if(bitmap != null) {
			bitmapArray.add(colorful ? BitmapUtil.getColorFulBmgScaled(bitmap, receives, adjust) : BitmapUtil.getScaledBitmap(bitmap, receives));
		}
		return bitmapArray;
	}

	/**
	 * Builds a paint sized to font size times receive. A null font name, "default" or "0" selects
	 * the font resource named by the default_str_font_image string. Any other name is looked up as
	 * a font resource; an unknown name gives a null typeface, which setTypeface treats as the
	 * platform default. A NotFoundException while loading falls back to the default font resource.
	 */
	private static TextPaint getTextPaint(LmTextContentParams element, Context context, int receive) {
		int nIsBold = element.getBold();
		int nIsItalic = element.getItalic();
		int nIsUnderline = element.getUnderline();
		TextPaint textPaint = new TextPaint();
		textPaint.setTextSize(element.getFontSize() * receive);
		Typeface typeface;
		String typefaceName = element.getFontName();
		String fontName = context.getResources().getString(R.string.default_str_font_image);
		int resId = context.getResources().getIdentifier(fontName, "font", context.getPackageName());

		if(typefaceName == null){
			typeface = ResourcesCompat.getFont(context, resId);
		}else{
			if(typefaceName.equals("default") || typefaceName.equals("0")) {
				typeface = ResourcesCompat.getFont(context, resId);
			} else {
				resId = context.getResources().getIdentifier(typefaceName, "font", context.getPackageName());
				if(resId == 0) {
					typeface = null;
				} else {
					try {
						typeface = ResourcesCompat.getFont(context, resId);
					} catch (Resources.NotFoundException ignored) {
						resId = context.getResources().getIdentifier(fontName, "font", context.getPackageName());
						typeface = ResourcesCompat.getFont(context, resId);
					}
				}
			}
		}
		textPaint.setTypeface(typeface);
		// Italic is simulated with a skew of -0.25 and bold with fake bold, the same as in the
		// measuring helpers.
		if(nIsBold == 1 && nIsItalic == 1) {
			textPaint.setTextSkewX(-0.25f);
			textPaint.setFakeBoldText(true);
		} else if(nIsBold == 1) {
			textPaint.setFakeBoldText(true);
		} else if(nIsItalic == 1) {
			textPaint.setTextSkewX(-0.25f);
		}
		int flags = textPaint.getFlags();
		if(nIsUnderline == 1) {
			textPaint.setFlags(flags | Paint.UNDERLINE_TEXT_FLAG);
		}
		return textPaint;
	}

	// X of a line: 0 left, 1 centered, 2 right
	private static int calculateX(int align, int nWidth_Total, int width_X) {
		// Left is 0, centre is half the spare width, and right is all of it; for example, a window
		// of 64 and a line of 40 give 12 or 24. Any other value gives 0, and a line wider than the
		// window gives a negative x.
		int x= 0;
		switch (align){
			case 0: break;
			case 1:{ x = (nWidth_Total - width_X) / 2; break;}
			case 2:{ x = nWidth_Total - width_X; }
		}
		return x;
	}

	// Y of a page: 0 top, 1 middle, 2 bottom
	private static int calculateY(int align, int nHeight_Total, int height_Y){
		// Top is 0, middle is half the spare height, and bottom is all of it; for example, 32 and
		// 20 give 6 or 12. Any other value gives 0.
		int y= 0;
		switch (align){
			case 0: break;
			case 1:{ y = (nHeight_Total - height_Y) / 2; break;}
			case 2:{ y = nHeight_Total - height_Y; }
		}
		return y;
	}

	// X after the character in the device font
	private static int getNextPosX(String str, int nX_Last, byte fontSize, int characterSet) {
		// Encodes the character in the charset that FontLib.FONT_SETS maps characterSet to. A
		// single byte is used as its signed value, and for two bytes the first is shifted into the
		// high byte, with its sign extended when negative. If encoding or the width lookup throws,
		// the method returns 0, not nX_Last.
		int nX_Next = 0;
		try {
			String strUTF8  = String.valueOf(str);
			byte[] bytes = strUTF8.getBytes(FontLib.FONT_SETS.get(characterSet));
			int c_code;
			if(bytes.length == 1){
				c_code = bytes[0];
			} else {
				c_code = (bytes[0] << 8) | (bytes[1] & 0xFF);
			}
			nX_Next = nX_Last + FontLib.GetFontWidth(c_code, fontSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nX_Next;
	}

	// Character code and the X after the character
	private static int[] getStrCode(String str, int nX_Last, int characterSet, byte fontSize){
		// The same encoding as getNextPosX, also returning the code. If anything throws, the slots
		// not yet filled stay 0.
		int[] adata = new int[2];
		try {
			String strUTF8 = String.valueOf(str);
			byte[] bytes = strUTF8.getBytes(FontLib.FONT_SETS.get(characterSet));
			if(bytes.length == 1){
				adata[0] = bytes[0];
			} else {
				adata[0] = (bytes[0] << 8) | (bytes[1] & 0xFF);
			}
			adata[1] = nX_Last + FontLib.GetFontWidth(adata[0], fontSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return adata;
	}

	// Maps a pixel size to the device font size index
	private static int conversFontSize(int nSourceSize) {
		// Maps the sizes 8, 12, 16, 24, 32, 40, 48 and 56 to indexes 0 through 7; any other size,
		// such as 20, falls back to index 2.
		int nOut = 2;// default: 16
		switch(nSourceSize) {
			case 8:
				nOut = 0;
				break;
			case 12:
				nOut = 1;
				break;
			case 16:
				nOut = 2;
				break;
			case 24:
				nOut = 3;
				break;
			case 32:
				nOut = 4;
				break;
			case 40:
				nOut = 5;
				break;
			case 48:
				nOut = 6;
				break;
			case 56:
				nOut = 7;
				break;
		}
		return nOut;
	}

	private static float getBaseLineY(float height) {
		// Returns seven eighths of the height; for example, 32 gives 28.
		return height - height/8;
	}
}
