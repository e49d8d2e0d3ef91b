/*
 * Decodes the image file named by the first execute argument off the main thread, then sets it on
 * the ImageView only if that view still exists and decoding produced a bitmap.
 */
package com.talbetra.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * 后台解码本地图片，完成后显示到 ImageView
 */
public class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {

    /**
     * Held weakly so a pending task does not keep the view reachable.
     */
    private final WeakReference<ImageView> imageViewReference;

    public BitmapWorkerTask(ImageView imageView) {
        imageViewReference = new WeakReference<ImageView>(imageView);
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        return BitmapFactory.decodeFile(params[0]);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        ImageView imageView = imageViewReference.get();
        if (imageView != null && bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
