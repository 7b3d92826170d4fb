/*
 * Encodes a string as a barcode image. ZXing's MultiFormatWriter builds a bit matrix in the
 * requested format with UTF-8 character encoding, and the matrix is then copied pixel by pixel
 * into an ARGB bitmap.
 */
package com.dralevo.core.util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

public final class QrCodeUtils {

	/**
	 * 生成二维码图片，支持缩放
	 */
	public static Bitmap encodeQrCode(String contents, BarcodeFormat format, int desiredSize) throws WriterException {

		// A null string, or a format the writer rejects, returns null; other encoding errors are
		// thrown as WriterException.
		if (contents == null) {
			return null;
		}

		Map<EncodeHintType, Object> hints = null;
		String encoding = "UTF-8";

		hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, encoding);

		MultiFormatWriter writer = new MultiFormatWriter();
		BitMatrix result;
		try {
			result = writer.encode(contents, format, desiredSize, desiredSize, hints);
		} catch (IllegalArgumentException iae) {
			// Unsupported format
			return null;
		}
		// The bitmap takes the matrix's own width and height, which may differ from desiredSize.
		int width = result.getWidth();
		int height = result.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				// Set modules become opaque black, and all others become fully transparent.
				pixels[offset + x] = result.get(x, y) ? 0xff000000 : 0;
			}
		}

		Bitmap bitmap = null;

		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

		return bitmap;
	}

}
