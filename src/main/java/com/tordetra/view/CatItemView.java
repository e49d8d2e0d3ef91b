/*
 * Shows one category as a row: inflates categories_view_item into this layout, puts the category
 * name in a text view, and loads its icon through the shared Universal Image Loader singleton. The
 * constructor prepares the loader and display options before inflating and calling initView, which
 * needs both to start loading the unselected image. isSelect and unSelect swap the icon between
 * the selected and unselected image URLs.
 */
package com.tordetra.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbetra.qqs.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tordetra.bean.Categories;

public class CatItemView extends RelativeLayout
{
	Context mContext;
	private Categories mCat;
	
	private TextView nameTv;
	private ImageView icon;
	protected ImageLoader imageLoader;
	private DisplayImageOptions options;
	private boolean isSelect=false;

	public CatItemView(Context context, Categories cat)
	{
		super(context);
		mContext = context;
		mCat = cat;
		imageLoader=ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the inflated children to this view, so the
		// findViewById calls in initView can find them; it must run before initView.
		inflater.inflate(R.layout.categories_view_item, this);
		initView();
	}

	private void initView()
	{
		nameTv = (TextView) findViewById(R.id.cat_item_name);

		nameTv.setText(mCat.getName());

		icon = (ImageView) findViewById(R.id.cat_item_icon);
		imageLoader.displayImage(mCat.getUnselectedImage(), icon, options);
	}
	public void isSelect()
	{
		// A null or empty selected URL is skipped, so the icon keeps whatever image it already
		// shows.
		if( mCat.getSelectedImage()!=null && !"".equals( mCat.getSelectedImage()))
		{
			imageLoader.displayImage(mCat.getSelectedImage(), icon, options);
		}
	}
	public void unSelect()
	{
		if( mCat.getUnselectedImage()!=null && !"".equals( mCat.getUnselectedImage()))
		{
			imageLoader.displayImage(mCat.getUnselectedImage(), icon, options);
		}
		
	}
	
}
