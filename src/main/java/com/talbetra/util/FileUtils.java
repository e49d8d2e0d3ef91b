/*
 * Static helpers that check external storage, create and clear directories and files, locate the
 * app's cache directory, and load the province list from a JSON asset into AddsProvince objects
 * with fastjson.
 */
package com.talbetra.util;

import android.content.Context;
import android.os.Environment;

import com.alibaba.fastjson.JSON;
import com.tordetra.application.MyApplication;
import com.tordetra.bean.AddsProvince;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 文件和目录的小工具，以及本地省市区数据的读取。
 */
public class FileUtils {

    /**
     * 省市区数据文件（assets）
     */
    private static final String ADDRESS_FILE = "addressDetail.json";

    /**
     * SD 卡是否可用
     */
    public static boolean isSdcardExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 创建目录（包括上级目录）
     */
    public static void createDirFile(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            // mkdirs also creates any missing parent directories.
            dir.mkdirs();
        }
    }

    /**
     * 创建新文件，失败时返回 null
     */
    public static File createNewFile(String path) {
        File file = new File(path);
        // An existing file is returned as it is, without being truncated.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                // Null signals that creation failed, e.g. because the parent directory does not
                // exist.
                return null;
            }
        }
        return file;
    }

    /**
     * 应用缓存目录
     */
    public static String getCacheDir() {
        return MyApplication.getInstace().getCacheDir().getAbsolutePath();
    }

    /**
     * 删除目录下的所有文件
     */
    public static void delAllFile(String path) {
        File dir = new File(path);
        File[] files = dir.listFiles();
        // listFiles returns null when the path is not a directory or cannot be read, in which case
        // nothing is deleted.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Subdirectories are emptied first because File.delete removes only empty
                // directories; the directory at path itself is kept.
                delAllFile(file.getAbsolutePath());
            }
            file.delete();
        }
    }

    /**
     * 读取 assets 里的省市区数据，失败时返回 null
     */
    public static List<AddsProvince> getAddress(Context context) {
        InputStream in = null;
        try {
            in = context.getAssets().open(ADDRESS_FILE);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            String json = out.toString("UTF-8");
            // The asset must hold a JSON array of provinces; any read or parse failure returns
            // null.
            return JSON.parseArray(json, AddsProvince.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            IOUtil.closeStream(in);
        }
    }
}
