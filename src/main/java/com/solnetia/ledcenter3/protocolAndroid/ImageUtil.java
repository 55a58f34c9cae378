/*
 * Builds RGB images of a requested size from an image file or an in-memory image, by
 * aspect-preserving scaling with black bands, stretching, centring or cropping, tiling, or cutting
 * into fixed-size tiles. The pixel-copying cropImage is shared by the centring and tile-cutting
 * methods. getCropImagesVert also encodes each tile as JPEG through getImageBytes and write, and
 * keeps only tiles whose encoded size exceeds that of an all-black tile. Each method returns the
 * image or list it builds and writes nothing to disk.
 */
package com.solnetia.ledcenter3.protocolAndroid;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.event.IIOWriteProgressListener;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageOutputStream;

/**
 * 图片切割、缩放类 zoomImage 压缩 stretchImage 拉伸
 */
class ImageUtil {

	/**
	 * 图片缩放;
	 * 
	 * @throws IOException
	 */
	static BufferedImage zoomImage(String sourcePath, String targetPath,
			int destWidth, int destHeight) throws IOException {

		// The side that limits the fit sets the scale; e.g. a 200x100 source into 100x100 gives
		// ratios 2.0 versus 1.0, so scale 0.5, y = (100 - 50) / 2 = 25, and the image fills rows
		// 25..75 with black above and below.
		double scale = 0;
		int x = 0;
		int y = 0;
		BufferedImage bi = ImageIO.read(new File(sourcePath)); // 读取待缩放的图像文件

		// The canvas is created before destWidth or destHeight is overwritten below, so it keeps
		// the requested size.
		BufferedImage tag = new BufferedImage(destWidth, destHeight,
				BufferedImage.TYPE_INT_RGB);

		// 计算比例
		if ((bi.getWidth() * 1.0) / destWidth > (bi.getHeight() * 1.0)
				/ destHeight) {
			scale = (destWidth * 1.0) / bi.getWidth();
			y = (int) ((destHeight - bi.getHeight() * scale) / 2);
			// y must be computed before destHeight is replaced with the scaled height, since it
			// uses the requested one.
			destHeight = (int) (bi.getHeight() * scale);
		} else {
			scale = (destHeight * 1.0) / bi.getHeight();
			x = (int) ((destWidth - bi.getWidth() * scale) / 2);
			destWidth = (int) (bi.getWidth() * scale);
		}

		// filter returns a new image already at the scaled size, so the later drawImage copies it
		// at about 1:1.
		AffineTransformOp transform = new AffineTransformOp(
				AffineTransform.getScaleInstance(scale, scale), null);
		bi = transform.filter(bi, null);

		Graphics2D g = tag.createGraphics();
		g.drawImage(bi, x, y, destWidth, destHeight, null); // 绘制缩小后的图

		return tag;
	}

	/**
	 * 图片拉伸;
	 * 
	 * @throws IOException
	 */
	static BufferedImage stretchImage(String sourcePath, String targetPath,
			int destWidth, int destHeight) throws IOException {

		// Width and height scale independently, so the aspect ratio is not kept; a 200x100 source
		// into 100x100 gives scaleW 0.5 and scaleH 1.0.
		double scaleW = 0; // 缩放比例
		double scaleH = 0; // 缩放比例
		int x = 0;
		int y = 0;

		BufferedImage bi = ImageIO.read(new File(sourcePath)); // 读取待缩放的图像文件

		BufferedImage tag = new BufferedImage(destWidth, destHeight,
				BufferedImage.TYPE_INT_RGB);

		// 计算比例
		scaleW = (destWidth * 1.0) / bi.getWidth();
		scaleH = (destHeight * 1.0) / bi.getHeight();

		AffineTransformOp transform = new AffineTransformOp(
				AffineTransform.getScaleInstance(scaleW, scaleH), null);
		bi = transform.filter(bi, null);

		Graphics2D g = tag.createGraphics();
		// x and y stay 0, so the stretched image covers the whole canvas.
		g.drawImage(bi, x, y, destWidth, destHeight, null); // 绘制缩小后的图

		return tag;
	}

	/**
	 * 图片裁剪;
	 * 
	 * @throws IOException
	 */
	static BufferedImage centerImage(String sourcePath, String targetPath,
			int destWidth, int destHeight) throws IOException {
		// Only strictly smaller or larger sizes pick the first three branches; any equal dimension
		// falls to the last one.
		BufferedImage bi = ImageIO.read(new File(sourcePath));
		int srcWidth = bi.getWidth(); // 源图宽度
		int srcHeight = bi.getHeight(); // 源图高度

		BufferedImage tag = new BufferedImage(destWidth, destHeight,
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g = tag.createGraphics();

		if (destWidth > srcWidth && destHeight < srcHeight) {
			// Wider target but shorter: keeps the centre rows; e.g. source 100x300 into 200x100
			// copies rows 100..200 and draws them at x = 50.
			g.drawImage(cropImage(bi, -1, (srcHeight - destHeight) / 2, -1,
					(srcHeight + destHeight) / 2), (destWidth - srcWidth) / 2,
					0, srcWidth, destHeight, null);
		} else if (destWidth < srcWidth && destHeight > srcHeight) {
			g.drawImage(cropImage(bi, (srcWidth - destWidth) / 2, -1,
					(srcWidth + destWidth) / 2, -1), 0, (destHeight - srcHeight)
					/ 2, destWidth, srcHeight, null);

		} else if (destWidth < srcWidth && destHeight < srcHeight) {
			// Both smaller: centre crop, e.g. 400x300 into 200x100 keeps x 100..300 and y
			// 100..200.
			int passX1 = (srcWidth - destWidth) / 2;
			int passX2 = (srcWidth + destWidth) / 2;
			int passY1 = (srcHeight - destHeight) / 2;
			int passY2 = (srcHeight + destHeight) / 2;
			g.drawImage(cropImage(bi, passX1, passY1, passX2, passY2), 0, 0,
					destWidth, destHeight, null);
		} else {
			// All -1 copies the whole source; offsets are negative when the source is larger, so
			// the centre stays in place and the overflow is clipped.
			g.drawImage(cropImage(bi, -1, -1, -1, -1),
					(destWidth - srcWidth) / 2, (destHeight - srcHeight) / 2,
					srcWidth, srcHeight, null);
		}
		return tag;
	}

	/**
	 * Uses the same case tests as centerImage but never crops; drawImage's width and height
	 * arguments scale the source into the box instead.
	 */
	static BufferedImage centerImageAlignLeft(BufferedImage bi, int destWidth,
			int destHeight) throws Exception {
		int srcWidth = bi.getWidth(); // 源图宽度
		int srcHeight = bi.getHeight(); // 源图高度

		BufferedImage tag = new BufferedImage(destWidth, destHeight,
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g = tag.createGraphics();

		if (destWidth > srcWidth && destHeight < srcHeight) {
			g.drawImage(bi, (destWidth - srcWidth) / 2, 0, srcWidth,
					destHeight, null);
		} else if (destWidth < srcWidth && destHeight > srcHeight) {
			g.drawImage(bi, 0, (destHeight - srcHeight) / 2, destWidth,
					srcHeight, null);
		} else if (destWidth < srcWidth && destHeight < srcHeight) {
			// Both target sides smaller: the whole source is squeezed onto the canvas, and its
			// aspect ratio may change.
			g.drawImage(bi, 0, 0, destWidth, destHeight, null);
		} else {
			g.drawImage(bi, (destWidth - srcWidth) / 2, (destHeight - srcHeight) / 2,
					srcWidth, srcHeight, null);
		}
		return tag;
	}

	/**
	 * 根据坐标返回图片;
	 */
	private static BufferedImage cropImage(BufferedImage bufferedImage,
			int startX, int startY, int endX, int endY) {
		// -1 means the matching edge of the source; end coordinates are exclusive, and all
		// coordinates must lie inside the source.
		int width = bufferedImage.getWidth();
		int height = bufferedImage.getHeight();
		if (startX == -1) {
			startX = 0;
		}
		if (startY == -1) {
			startY = 0;
		}
		if (endX == -1) {
			endX = width;
		}
		if (endY == -1) {
			endY = height;
		}
		BufferedImage result = new BufferedImage(endX - startX, endY - startY,
				BufferedImage.TYPE_INT_RGB);
		for (int x = startX; x < endX; ++x) {
			for (int y = startY; y < endY; ++y) {
				// Pixels are copied one by one into a new image, so the result does not share data
				// with the source.
				int rgb = bufferedImage.getRGB(x, y);
				result.setRGB(x - startX, y - startY, rgb);
			}
		}
		return result;
	}

	/**
	 * Cuts the image into columns cropWidth wide, each on a cropWidth x destHeight canvas; a
	 * cropWidth of 0 makes the division throw ArithmeticException.
	 */
	static List<BufferedImage> getCropImagesHori(BufferedImage bufferedImage, int cropWidth, int destHeight) {
		int width = bufferedImage.getWidth();
		int height = bufferedImage.getHeight();
		int amount = width / cropWidth;
		boolean hasRemain = (width % cropWidth != 0);
		List<BufferedImage> result = new ArrayList<BufferedImage>();
		int cropStart = 0, cropEnd = 0;
		for (int i = 0; i < amount; i++) {
			cropEnd = cropStart + cropWidth;
			BufferedImage crop = cropImage(bufferedImage, cropStart, 0, cropEnd, height);
			BufferedImage tag = new BufferedImage(cropWidth, destHeight, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = tag.createGraphics();
			// A taller canvas centres the strip vertically; otherwise the full strip height is
			// squeezed into destHeight.
			if (destHeight > height) {
				g.drawImage(crop, 0, (destHeight - height) / 2, crop.getWidth(), crop.getHeight(), null);
			} else {
				g.drawImage(crop, 0, 0, crop.getWidth(), destHeight, null);
			}
			result.add(tag);
			cropStart = cropEnd;
		}
		// Leftover columns, e.g. 50 from width 250 with cropWidth 100, go on a full-width canvas,
		// black on the right.
		if (hasRemain) {
			BufferedImage crop = cropImage(bufferedImage, cropStart, 0, width, height);
			BufferedImage tag = new BufferedImage(cropWidth, destHeight, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = tag.createGraphics();
			if (destHeight > height) {
				g.drawImage(crop, 0, (destHeight - height) / 2, crop.getWidth(), crop.getHeight(), null);
			} else {
				g.drawImage(crop, 0, 0, crop.getWidth(), destHeight, null);
			}
			result.add(tag);
		}
		return result;
	}

	/**
	 * Cuts rows cropHeight tall, taking only the leftmost cropWidth pixels, so cropWidth must not
	 * exceed the source width.
	 */
	static List<BufferedImage> getCropImagesVert(BufferedImage bufferedImage, int cropWidth, int cropHeight) {
		bufferedImage.getWidth();
		int height = bufferedImage.getHeight();
		int amount = height / cropHeight;
		boolean hasRemain = (height % cropHeight != 0);
		List<BufferedImage> result = new ArrayList<BufferedImage>();
		int cropStart = 0, cropEnd = 0;
		// JPEG size of an all-black tile; tiles not larger than this are skipped as empty
		int emptyImageLen = getImageBytes(new BufferedImage(cropWidth, cropHeight, BufferedImage.TYPE_INT_RGB)).length;
		for (int i = 0; i < amount; i++) {
			cropEnd = cropStart + cropHeight;
			BufferedImage crop = cropImage(bufferedImage, 0, cropStart, cropWidth, cropEnd);
			int num = getImageBytes(crop).length;
			// Compares encoded JPEG sizes instead of pixels, so the test depends on how the
			// encoder compresses each tile.
			if(num > emptyImageLen) {
				result.add(crop);
			}
			cropStart = cropEnd;
		}
		if (hasRemain) {
			// The remainder rows are drawn at the top of a full-size tile so its encoded size
			// compares with the same-sized blank tile.
			BufferedImage crop = cropImage(bufferedImage, 0, cropStart, cropWidth, height);
			BufferedImage tag = new BufferedImage(cropWidth, cropHeight, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = tag.createGraphics();
			g.drawImage(crop, 0, 0, cropWidth, crop.getHeight(), null);
			if(getImageBytes(tag).length > emptyImageLen) {
				result.add(tag);
			}
		}
		return result;
	}
	
	/**
	 * Encodes at JPEG quality 0.75 into memory; on IOException the trace is printed and whatever
	 * bytes were written are returned.
	 */
	static byte[] getImageBytes(BufferedImage image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();     
	    try (ImageOutputStream outputStream = ImageIO.createImageOutputStream(baos)) {
			write(outputStream,null, "jpg", image, null ,0.75f);
		} catch (IOException e) {
			e.printStackTrace();
		}
	    // The try block closes the stream first, which flushes its buffered output into baos
	    // before the bytes are read.
	    return baos.toByteArray(); 
	}

	/**
	 * Uses the first writer found for the format; the compression quality is applied only because
	 * the mode is set to explicit first.
	 */
	private static void write(ImageOutputStream destinationStream, IIOWriteProgressListener listener,
			String formatName, BufferedImage image, List<? extends BufferedImage> thumbnails, float quality)
			throws IOException {

		if (destinationStream == null) {
			throw new IllegalArgumentException("OutputStream must be non null");
		}
		if (formatName == null) {
			throw new IllegalArgumentException("FormatName must be non null");
		}
		if (image == null) {
			throw new IllegalArgumentException("Image must be non null");
		}

		Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName(formatName);

		if ((writers == null) || (!writers.hasNext())) {
			throw new IllegalStateException("No " + formatName + " writers!");
		}

		ImageWriter writer = writers.next();
		ImageTypeSpecifier imageTypeSpec = ImageTypeSpecifier.createFromRenderedImage(image);
		IIOMetadata metadata = writer.getDefaultImageMetadata(imageTypeSpec, null);
		IIOImage iioImages = new IIOImage(image, thumbnails, metadata);
		ImageWriteParam param = writer.getDefaultWriteParam();
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		param.setCompressionQuality(quality);
		writer.setOutput(destinationStream);
		writer.addIIOWriteProgressListener(listener);
		writer.write(null, iioImages, param);
		// The writer is disposed after one write and is not reused.
		writer.dispose();
	}

	/**
	 * Repeats the unscaled source from the top-left corner until the canvas is covered.
	 */
	static BufferedImage tiledImage(String sourcePath, String targetPath,
			int destWidth, int destHeight) throws IOException {

		// 读取原图像信息
		BufferedImage bi = ImageIO.read(new File(sourcePath));
		int srcWidth = bi.getWidth(); // 原图宽度
		int srcHeight = bi.getHeight(); // 原图高度

		BufferedImage tag = new BufferedImage(destWidth, destHeight,
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g = tag.createGraphics();

		int maxX = destWidth / srcWidth; // 复制到X方向最多的个数
		int maxY = destHeight / srcHeight; // 复制到Y方向最多的个数

		// The extra +1 column and row cover partial tiles; e.g. a 250-wide canvas and a 100-wide
		// source give maxX 2, drawn at 0, 100 and 200, with the last clipped to 50.
		for (int x = 0; x < maxX + 1; x++) {
			for (int y = 0; y < maxY + 1; y++) {
				g.drawImage(bi, x * srcWidth, y * srcHeight, srcWidth, srcHeight,
						null);
			}
		}

		return tag;

	}

}
