/*
 * Loads a picture from a Uri into a square clipping view, rotates it on request, and saves the
 * clipped square to a cache folder, adding the file's Uri to the host CropPhotoActivity's list.
 * initViews decodes the bitmap from the "imagUri" argument. rotateImage1 and cropImage both
 * replace the single oriBitmap field, and cropImage, onDestroy and a repeated initViews recycle
 * it.
 */
package com.tordetra.fragment;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.talbetra.qqs.R;
import com.talbetra.util.FileUtils;
import com.talbetra.util.IOUtil;
import com.talbetra.util.ImageUtil;
import com.talbetra.util.UiUtil;
import com.tordetra.activity.CropPhotoActivity;
import com.tordetra.view.ClipSquareImageView;

import java.io.File;
import java.io.InputStream;

public class CropPhotoFragment extends BaseFragment {

    private Bitmap oriBitmap = null;
    private ClipSquareImageView cropImage;

    private static final boolean IN_MEMORY_CROP = Build.VERSION.SDK_INT < 10;
    private float origDegree;
    private Uri mImageUri;
    private float mCurrentDegree;
    /**
     * Size of the bitmap as first decoded. rotateImage1 always pivots on its centre, for example
     * 1081x1920 gives a pivot of (540, 960) by integer division, even after rotation changes the
     * bitmap's own size.
     */
    private int initWidth;
    private int initHeight;

    public static Fragment newInstance(Bundle args) {
        Fragment mFragment = new CropPhotoFragment();
        mFragment.setArguments(args);
        return mFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fra_crop_photo;
    }

    @Override
    public void bindData() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void initViews() {
        // Without arguments mImageUri stays null, so a later call on it throws and the catch shows
        // the load-error toast.
        Bundle b = getArguments();
        if (b != null) {
            mImageUri = (Uri) b.get("imagUri");
        }
        InputStream i = null;
        cropImage = (ClipSquareImageView) bindView(R.id.crop_image);
        try {
            double scale = ImageUtil.getImageRadio(getActivity().getContentResolver(), mImageUri);//拿到图片宽高比例值
            // Frees a bitmap left by an earlier initViews before a new one is decoded into the
            // same field.
            if (oriBitmap != null && !oriBitmap.isRecycled()) {
                oriBitmap.recycle();
                oriBitmap = null;
            }
            oriBitmap = ImageUtil.decodeBitmapWithOrientationMax(mImageUri.getPath(), UiUtil.getScreenWidth(), UiUtil.getScreenHeight());
            origDegree = ImageUtil.getImageDegrees(mImageUri.getPath());
            initWidth = oriBitmap.getWidth();
            initHeight = oriBitmap.getHeight();
            cropImage.setImageBitmap(oriBitmap);
            Log.v("CropPhotoFragment",oriBitmap.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "加载图片异常，请稍后重试", Toast.LENGTH_SHORT).show();
        } finally {
            IOUtil.closeStream(i);
        }
    }

    /**
     * 旋转图片
     *
     * @param degress 旋转角度
     */
    public void rotateImage1(float degress) {
        if (oriBitmap != null) {
            Matrix matrix = cropImage.getDisplayMatrix();
            // Adds the rotation to the view's display matrix, then draws the bitmap through that
            // matrix, with filtering, into a new bitmap.
            matrix.postRotate(degress, initWidth / 2, initHeight / 2);
            oriBitmap = Bitmap.createBitmap(oriBitmap, 0, 0, oriBitmap.getWidth(), oriBitmap.getHeight(), matrix, true);
            cropImage.setImageBitmap(oriBitmap);
        }
    }

    public void cropImage() {
        // The clipped bitmap is saved and then recycled at once, so oriBitmap is null afterwards
        // and rotateImage1 does nothing until initViews runs again.
        oriBitmap = cropImage.clip();
        saveImageToCache(oriBitmap);
        if (oriBitmap != null && !oriBitmap.isRecycled()) {
            oriBitmap.recycle();
            oriBitmap = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (oriBitmap != null && !oriBitmap.isRecycled()) {
            oriBitmap.recycle();
            oriBitmap = null;
        }
    }

    /**
     * 保存裁剪图片到文件
     *
     * @param bitmap
     */
    private void saveImageToCache(Bitmap bitmap) {
        try {
            String path = ImageUtil.saveToFile(FileUtils.getCacheDir() + "/croppedcache/", bitmap);
            File file = new File(path);
            Uri uri = Uri.fromFile(file);
            ((CropPhotoActivity)getActivity()).cropImagers.add(uri);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "裁剪图片异常，请稍后重试", Toast.LENGTH_SHORT).show();
        }


    }


}
