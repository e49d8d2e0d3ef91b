/*
 * Reads image size and orientation, decodes files downscaled and upright, and writes bitmaps to
 * JPEG files. decodeBitmapWithOrientationMax first reads only the bounds and picks a power-of-two
 * sample size with calculateInSampleSize. It then decodes the file and rotates the result by the
 * angle getImageDegrees reads from EXIF.
 */
package com.talbetra.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * 图片的读取、旋转和保存
 */
public class ImageUtil {

    /**
     * 图片宽高比（只读尺寸，不解码像素）
     */
    public static double getImageRadio(ContentResolver resolver, Uri uri) throws IOException {
        InputStream in = null;
        try {
            in = resolver.openInputStream(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            // inJustDecodeBounds decodes no pixels, only the sizes; the ratio uses double
            // division, so 1920x1080 gives about 1.78.
            return (double) options.outWidth / options.outHeight;
        } finally {
            IOUtil.closeStream(in);
        }
    }

    /**
     * 按最大宽高缩小解码，并按 EXIF 方向旋转
     */
    public static Bitmap decodeBitmapWithOrientationMax(String path, int maxWidth, int maxHeight) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The sample size is worked out from the full dimensions, e.g. fitting 4000x3000 into
        // 1000x1000 gives 4.
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, maxWidth, maxHeight);
        // This flag must be reset, or the second decode would again return only sizes and a null
        // bitmap.
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("无法解码图片: " + path);
        }
        float degrees = getImageDegrees(path);
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // filter true smooths the rotated pixels; the result can be the same object, hence the
            // identity check before recycling.
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            bitmap = rotated;
        }
        return bitmap;
    }

    /**
     * 图片的 EXIF 旋转角度（0/90/180/270）
     */
    public static float getImageDegrees(String path) throws IOException {
        ExifInterface exif = new ExifInterface(path);
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                // Any other value, including the flipped orientations and a missing tag, means no
                // rotation.
                return 0;
        }
    }

    /**
     * 把图片保存到目录下（文件名自动生成），返回文件的绝对路径
     */
    public static String saveToFile(String dir, Bitmap bitmap) throws IOException {
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        // A random UUID names the file so one save does not overwrite another.
        File file = new File(dirFile, UUID.randomUUID().toString() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // JPEG at quality 90, which drops any alpha channel.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } finally {
            IOUtil.closeStream(out);
        }
        return file.getAbsolutePath();
    }

    /**
     * 缩放倍数：2 的幂，使图片不超过给定的宽高
     */
    static int calculateInSampleSize(int width, int height, int maxWidth, int maxHeight) {
        int inSampleSize = 1;
        // A limit of zero or less means no downscaling.
        if (maxWidth <= 0 || maxHeight <= 0) {
            return inSampleSize;
        }
        // Doubles until both scaled sides fit; with integer division, 2000/2 = 1000 against a
        // limit of 1000 stops at 2.
        while (width / inSampleSize > maxWidth || height / inSampleSize > maxHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
