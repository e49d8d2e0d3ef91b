/*
 * Builds one theme list entry: it inflates theme_list_item_images_layout into this layout, loads
 * the item's image, shows its read count with the number tinted yellow, and hides or shows a title
 * image by whether the item is marked as first. All of this happens once in the constructor
 * through initView, which runs after the image loader and options are set up and the layout is
 * inflated.
 */
package com.tordetra.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbetra.qqs.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tordetra.bean.ThemeImageDate;

public class ThemeImageDateView extends RelativeLayout
{

	Context mContext;
	private ThemeImageDate mItem;

	private ImageView icon;
	private TextView redNum;
	private ImageView spImage;
	protected ImageLoader imageLoader;
	private DisplayImageOptions options;

	public ThemeImageDateView(Context context, ThemeImageDate mItem)
	{
		super(context);
		mContext = context;
		this.mItem = mItem;
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		// The load_image_def placeholder appears while loading, when the URI is empty and when
		// loading fails, so the image view is never left blank.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.mipmap.load_image_def)
				.showImageOnFail(R.mipmap.load_image_def)
				.showImageOnLoading(R.mipmap.load_image_def).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.theme_list_item_images_layout, this);
		initView();
	}

	private void initView()
	{

		icon = (ImageView) findViewById(R.id.theme_item_image);
		imageLoader.displayImage(mItem.getImage(), icon, options);
		redNum = (TextView) findViewById(R.id.theme_list_item_read_num);
		// The count is placed before the label, so a view count of 120 gives "120人已读".
		String string = mItem.getViewNum() + "人已读";
		SpannableStringBuilder builderText = new SpannableStringBuilder(
				string);
		// color only the read count in front of the label
		ForegroundColorSpan countSpan = new ForegroundColorSpan(mContext
				.getResources().getColor(R.color.yellow_fedb43));
		// The span ends at the first "人", which follows the number; for "120人已读" that index is 3,
		// so characters 0 to 2, "120", are coloured.
		builderText.setSpan(countSpan, 0, string.indexOf("人"),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		redNum.setText(builderText);
		spImage = (ImageView) findViewById(R.id.theme_sp_title);
		// Only the first item hides the title image; every other item shows it.
		if (mItem.isFirstView())
		{
			spImage.setVisibility(View.GONE);
		}
		else
		{
			spImage.setVisibility(View.VISIBLE);
		}
	}
}
