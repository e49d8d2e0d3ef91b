/*
 * Fills each user row of a follow list with an avatar, a name, an optional tag label, a fan count
 * whose number is coloured, and a follow button whose text and styling follow the item's followed
 * state. Clicks are not handled here: the row position is stored as a view tag and passed to the
 * NexusCallBack, with the avatar and the row body both reporting headBtn and the follow button
 * reporting followBtn. The avatar is loaded through Universal Image Loader's singleton.
 */
package com.tordetra.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talbetra.adapter.BaseListAdapter;
import com.talbetra.qqs.R;
import com.talbetra.view.CircleImageView;
import com.talbetra.view.MyTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tordetra.bean.PersonNexus;

public class PersonNexusListAdapter extends BaseListAdapter<PersonNexus> {

	/**
	 * Receives every click from the rows; it must be non-null, because the listeners call it
	 * without a check.
	 */
	private NexusCallBack nexusCallBack;
	private Context mContext;

	public PersonNexusListAdapter(Context context, NexusCallBack nexusCall) {
		super(context);
		this.mContext = context;
		this.nexusCallBack = nexusCall;
		setItemViewResource(R.layout.person_nexus_list_item);
	}

	@Override
	protected View createViewWithResource(int position, View convertView,
			ViewGroup parent, int resource) {

		View view = null;

		if (convertView == null) {
			view = getInflater().inflate(resource, parent, false);
		} else {
			view = convertView;
		}

		final PersonNexus item = getItem(position);

		DisplayImageOptions options;
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Universal Image Loader's singleton must be initialised before displayImage is called at
		// the end of this method, so init runs on each bind before any image is requested.
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.mipmap.home_load_def) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.mipmap.home_load_def) // 设置图片加载或解码过程中发生错误显示的图片
				.showImageOnLoading(R.mipmap.home_load_def) // 设置图片在下载期间显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

		CircleImageView headIcon = (CircleImageView) view
				.findViewById(R.id.nexus_item_user_head);

		// Listeners are recreated on every bind and read the position from the tag, so a recycled
		// row reports its current position rather than the one it was first built for.
		headIcon.setTag(position);
		headIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				nexusCallBack.headBtn((Integer) v.getTag());
			}
		});

		RelativeLayout itemBtn = (RelativeLayout) view
				.findViewById(R.id.nexus_item_user_view);
		itemBtn.setTag(position);
		itemBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				nexusCallBack.headBtn((Integer) v.getTag());
			}
		});

		MyTextView nameTv = (MyTextView) view.findViewById(R.id.diary_item_name);
		nameTv.setText(item.getUserName());
		
		MyTextView labTv = (MyTextView) view.findViewById(R.id.diary_item_label);

		// Null and empty tag values both hide the label with GONE, so it takes no space.
		if (item.getUserTagValue()!=null&&!"".equals(item.getUserTagValue())){
			labTv.setVisibility(View.VISIBLE);
			labTv.setText(item.getUserTagValue());
		}else{
			labTv.setVisibility(View.GONE);
		}
		
		MyTextView fansTv = (MyTextView) view.findViewById(R.id.item_fans_num);
		String con = item.getFanNum() +"  粉丝";
		SpannableStringBuilder builderText = new SpannableStringBuilder(con);
		ForegroundColorSpan countSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.black_333333));
        // The colour covers everything before the first fan character, which is the number and the
        // two spaces. For a fan count of 12 the text is "12  粉丝", indexOf returns 4, and
        // characters 0 to 3 get the colour.
        builderText.setSpan(countSpan, 0, con.indexOf("粉"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
        fansTv.setText(builderText);

		
		MyTextView followTv = (MyTextView) view.findViewById(R.id.item_follow);
		followTv.setTag(position);
		
		// INVISIBLE rather than GONE keeps the button's space on the user's own row.
		if(item.isMyself()){
			followTv.setVisibility(View.INVISIBLE);
		}else{
			followTv.setVisibility(View.VISIBLE);
		}
		
		if(item.isHasFollowed()){
			followTv.setText("取消关注");
			followTv.setBackground(mContext.getResources().getDrawable(R.drawable.yellow_line_white_content_corner_bg));
			followTv.setTextColor(mContext.getResources().getColor(R.color.yell_c37c1c));
		}else{
			followTv.setText("+关注");  
			followTv.setBackground(mContext.getResources().getDrawable(R.drawable.black_line_white_center_corner));
			followTv.setTextColor(mContext.getResources().getColor(R.color.black_333333));
		}
		
		followTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nexusCallBack.followBtn((Integer) v.getTag());
			}
		});

		imageLoader.displayImage(item.getUserAvatar(), headIcon, options);

		return view;

	}

	public interface NexusCallBack {
		public void headBtn(int position);
		public void followBtn(int position);
	}

}
