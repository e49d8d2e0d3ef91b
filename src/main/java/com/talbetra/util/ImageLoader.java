/*
 * Builds Glide bitmap requests for ImageViews. String URLs go through a custom URL loader that
 * rewrites a width marker in the URL to a width that suits the target view. The String loadImage
 * overloads end in the seven-argument one, which calls beginImageLoad for scaling, circle cropping
 * and the listener, then adds a placeholder and an optional thumbnail before binding to the view.
 * URI loads skip the custom loader and use Glide's stream URI loader instead.
 */
package com.talbetra.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;
import com.bumptech.glide.load.model.stream.StreamUriLoader;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestListener;
import com.talbetra.qqs.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageLoader {

    private final static String TAG = "ImageLoader";

    /**
     * Static, so every ImageLoader instance and its URL loader share one 150-entry cache of
     * model-to-GlideUrl lookups.
     */
    private static final ModelCache<String, GlideUrl> urlCache = new ModelCache<>(
            150);

    private Context context;

    /**
     * Glide request bound to the width-rewriting loader; it is created once per instance and
     * reused for every string-URL load.
     */
    private RequestManager.ImageModelRequest<String> mGlideModelRequest = null;
    /**
     * -1 means no default placeholder; the two-argument constructor replaces it with a drawable
     * resource id.
     */
    private int mPlaceHolderResId = -1;

    /**
     * Binds the custom loader to Glide through the given context, and keeps that context for
     * circle transforms and URI loads.
     */
    public ImageLoader(Context context) {
        VariableWidthImageLoader imageLoader = new VariableWidthImageLoader(context);
        mGlideModelRequest = Glide.with(context).using(imageLoader);
        this.context = context;
    }

    public ImageLoader(Context context, int placeHolderResId) {
        this(context);
        mPlaceHolderResId = placeHolderResId;
    }

    /**
     * Delegates with no placeholder override and fit-center scaling, since crop is passed as
     * false.
     */
    public void loadImage(String url, ImageView imageView,
                          RequestListener<String, Bitmap> requestListener, boolean circle, boolean thumbnail) {
        loadImage(url, imageView, requestListener, null, false, circle, thumbnail);
    }

    public void loadImage(String url, ImageView imageView,
                          RequestListener<String, Bitmap> requestListener,
                          Drawable placholderOverride, boolean circle, boolean thumbnail) {
        loadImage(url, imageView, requestListener, placholderOverride, false, circle, thumbnail);
    }

    /**
     * An explicit placeholder drawable takes priority over the constructor's resource id; with
     * neither, no placeholder is set. When thumbnail is true, Glide also loads a preview at 10% of
     * the target size before the full image.
     */
    public void loadImage(String url, ImageView imageView,
                          RequestListener<String, Bitmap> requestListener,
                          Drawable placeholderOverride, boolean crop, boolean circle, boolean thumbnail) {
        BitmapRequestBuilder request = beginImageLoad(url, requestListener, crop, circle);

        if (placeholderOverride != null) {
            request.placeholder(placeholderOverride);
        } else if (mPlaceHolderResId != -1) {
            request.placeholder(mPlaceHolderResId);
        }

        if (thumbnail) {
            request.thumbnail(0.1f);
        }

        request.into(imageView);
    }

    /**
     * Returns a builder that isn't yet bound to a view, so callers can add options before into().
     * Crop picks center-crop, otherwise fit-center; circle then applies the round transform
     * through transform().
     */
    public BitmapRequestBuilder beginImageLoad(String url, RequestListener<String, Bitmap> requestListener, boolean crop, boolean circle) {
        BitmapRequestBuilder request = mGlideModelRequest.load(url).asBitmap().listener(requestListener);
        if (crop) {
            request.centerCrop();
        } else {
            request.fitCenter();
        }
        if (circle) {
            request = request.transform(new GlideCircleTransform(context));
        }

        return request;
    }

    /**
     * Uses the application context, so the request follows the app's lifecycle rather than an
     * activity's. The image is center-cropped and fades in with the image_fade_in animation.
     */
    public void loadImageByUriStream(String uri, ImageView imageView,
                                     boolean circle, boolean thumbnail) {
        Glide.with(context.getApplicationContext())
            .using(new StreamUriLoader(context.getApplicationContext()))
            .load(Uri.parse(uri))
            .asBitmap()
            .animate(R.anim.image_fade_in)
            .centerCrop()
            .into(imageView);
    }
    /**
     * Same pipeline as the String overload, but takes a Uri that is already parsed.
     */
    public void loadImageByUriStream(Uri uri, ImageView imageView,
                                     boolean circle, boolean thumbnail) {
        Glide.with(context.getApplicationContext())
            .using(new StreamUriLoader(context.getApplicationContext()))
            .load(uri)
            .asBitmap()
            .animate(R.anim.image_fade_in)
            .centerCrop()
            .into(imageView);
    }

    /**
     * Overload with no listener and no placeholder override; the constructor's placeholder id
     * still applies through the seven-argument path.
     */
    public void loadImage(String url, ImageView imageView, boolean crop,
                          boolean circle, boolean thumbnail) {
        loadImage(url, imageView, null, null, crop, circle, thumbnail);
    }

    // 把图片变成圆形
    private static class GlideCircleTransform extends BitmapTransformation {
        public GlideCircleTransform(Context context) {
            super(context);
        }

        /**
         * Passes the incoming bitmap to ImageAndAnimateUtils.getCircularBitmapImage for the round
         * crop.
         */
        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            return ImageAndAnimateUtils.getCircularBitmapImage(toTransform);
        }

        /**
         * Glide builds its cache keys from this id, so a constant string lets results of this
         * transform be cached and reused across requests.
         */
        @Override
        public String getId() {
            return "Glide_Circle_Transformation";
        }
    }

    /**
     * Loader for string models that picks an image width from a marker embedded in the URL.
     */
    private static class VariableWidthImageLoader extends BaseGlideUrlLoader<String> {
        /**
         * Matches a marker such as __w-100-200-400__ and captures the dash-separated list of
         * widths.
         */
        private static final Pattern PATTERN = Pattern.compile("__w-(\\d+(?:-\\d+)*)__");

        public VariableWidthImageLoader(Context context) {
            super(context, urlCache);
        }

        public String getId(String model) {
            return model;
        }

        /**
         * Walks the listed widths in order and stops at the first one at least as large as the
         * view width; if none is large enough, the last one is kept, so the list should be
         * ascending. The whole marker is then replaced by "w" plus that number. For example,
         * "a__w-100-200-400__.jpg" with width 150 checks 100, then 200, and returns "aw200.jpg";
         * with width 500 it returns "aw400.jpg". A URL without a marker is returned unchanged, and
         * a number too large for int throws NumberFormatException.
         */
        @Override
        protected String getUrl(String model, int width, int height) {
            Matcher m = PATTERN.matcher(model);
            int bestBucket = 0;
            if (m.find()) {
                String[] buckets = m.group(1).split("-");
                for (String b : buckets) {
                    bestBucket = Integer.parseInt(b);
                    if (bestBucket >= width) {
                        break;
                    }
                }
                // Only a positive width is substituted, so a chosen width of 0 leaves the URL
                // untouched.
                if (bestBucket > 0) {
                    model = m.replaceFirst("w" + bestBucket);
                    Log.i(TAG, "width=" + width + ", URL successfully replaced by " + model);
                }
            }
            return model;
        }
    }
}
