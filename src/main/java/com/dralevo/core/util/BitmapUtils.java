/*
 * Decodes and measures images. decodeSampledBitmap reads only the bounds of a file first, falls
 * back to EXIF dimensions, picks a whole-number downsampling factor from the larger of the width
 * and height ratios, then decodes the pixels. getImageSize derives display dimensions from the w
 * and h query parameters of an image URL. bitmapToPngBytes serialises a bitmap as PNG.
 */
package com.dralevo.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;

import com.dralevo.core.data.Size;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class BitmapUtils {

    public static Bitmap decodeSampledBitmap(File file, int reqWidth, int reqHeight) {
        try {
            String path = file.getAbsolutePath();
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);

            // Calculate inSampleSize
            int inSampleSize = -1;
            // Raw height and width of image
            int width = options.outWidth;
            int height = options.outHeight;

            // BitmapFactory leaves -1 when it cannot read the header; the EXIF tags are tried
            // then, with 1 as their default.
            if (width == -1 || height == -1) {
                try {
                    ExifInterface exifInterface = new ExifInterface(path);
                    height = exifInterface.getAttributeInt(
                            ExifInterface.TAG_IMAGE_LENGTH, 1);
                    width = exifInterface.getAttributeInt(
                            ExifInterface.TAG_IMAGE_WIDTH, 1);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // A 4000×3000 file requested at 1000×1000 gives ratios 4 and 3, so inSampleSize is 4
            // and the result is about 1000×750; the decoder may round other values down to a power
            // of two.
            double widthRatio = Math.ceil((float) width / reqWidth);
            double heightRatio = Math.ceil((float) height / reqHeight);

            if (widthRatio >= heightRatio && widthRatio > 1) {
                inSampleSize = (int) widthRatio;
            } else if (heightRatio >= widthRatio && heightRatio > 1) {
                inSampleSize = (int) heightRatio;
            }
            // Both ratios at or below 1 mean the image is no larger than requested, so it is
            // decoded at full size.
            if (inSampleSize == -1) {
                inSampleSize = 1;
            }

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            options.inSampleSize = inSampleSize;
            return BitmapFactory.decodeFile(path, options);
        } catch (Exception e) {
            // Any failure is logged and the method returns null.
            LogUtils.log("decodeFile:"+e);
        }
        return null;
    }

    public static Size getImageSize(String imageUrl,int maxSize){
        Size size = new Size();
        if(TextUtils.isEmpty(imageUrl)){
            size.width = maxSize;
            size.height = maxSize;
        }else {
            // Unescapes HTML-escaped ampersands so the w and h parameters parse.
            imageUrl = imageUrl.replaceAll("&amp;", "&");
            Uri uri = Uri.parse(imageUrl);
            String wStr = uri.getQueryParameter("w");
            String hStr = uri.getQueryParameter("h");
            if(TextUtils.isEmpty(wStr) || TextUtils.isEmpty(hStr)){
                // Without both parameters the size is a square of maxSize.
                size.width = maxSize;
                size.height = maxSize;
            }else {
                int w = 1;
                int h = 1;
                w = Integer.valueOf(wStr);
                h = Integer.valueOf(hStr);
                // Width is pinned to maxSize and height scaled by the same ratio: w 800, h 600,
                // maxSize 400 gives ratio 0.5 and height 300.
                double ratio = 1.0 * maxSize/w;
                int height = (int) (ratio * h);
                size.width = maxSize;
                size.height = height;
            }
        }
        return size;
    }


    public static byte[] bitmapToPngBytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

}
