package com.talbetra.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.tordetra.application.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * 上传前的图片文件：生成存放路径、压缩图片
 */
public class MediaStorageUtils {

    /**
     * 压缩后图片的最大边长（px）
     */
    private static final int MAX_SIZE = 1280;

    /**
     * 图片存放目录
     */
    private static String getImageDir() {
        String dir = Environment.getExternalStorageDirectory().toString()
                + File.separator + "tordetra" + File.separator + "images" + File.separator;
        FileUtils.createDirFile(dir);
        return dir;
    }

    /**
     * 为一张图片生成一个新的文件路径
     */
    public static String generateBasePNGFilePath(Uri uri) {
        return getImageDir() + UUID.randomUUID().toString() + ".png";
    }

    /**
     * 把 src 的图片缩小、压缩后写到 destPath
     */
    public static void revitionImageSize(Uri src, String destPath) {
        InputStream in = null;
        FileOutputStream out = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            in = MyApplication.getInstace().getContentResolver().openInputStream(src);
            BitmapFactory.decodeStream(in, null, options);
            IOUtil.closeStream(in);

            options.inSampleSize = ImageUtil.calculateInSampleSize(options.outWidth, options.outHeight, MAX_SIZE, MAX_SIZE);
            options.inJustDecodeBounds = false;
            in = MyApplication.getInstace().getContentResolver().openInputStream(src);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (bitmap == null) {
                return;
            }
            out = new FileOutputStream(destPath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
            bitmap.recycle();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtil.closeStream(in);
            IOUtil.closeStream(out);
        }
    }
}
