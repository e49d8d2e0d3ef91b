package com.tordetra.testsupport;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.io.File;

/** The device's media store ("media" provider): the photos the picker lists. */
public class DevicePhotos extends ContentProvider {
    static File[] files;

    public static void show(File... photos) {
        files = photos;
        Robolectric.setupContentProvider(DevicePhotos.class, "media");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor rows = new MatrixCursor(new String[]{"_id", "_data", "bucket_display_name"});
        for (int i = 0; i < files.length; i++) {
            rows.addRow(new Object[]{i + 1, files[i].getAbsolutePath(), "Camera"});
        }
        return rows;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
