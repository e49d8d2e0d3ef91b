/*
 * Binds each diary entry to a list row: an author header, an image pager with a page counter, text
 * that can collapse, up to three recommendation tiles, up to three comment previews, and counters
 * for comments, favorites and shares. Most row controls carry their list position as an Integer
 * tag. The adapter's own onClick turns each click into a call on the DiaryCallBack given at
 * construction. The favorite control and the recommendation tiles use their own listeners instead.
 * Whether the text is expanded is stored on each DiaryItem through isShow/setIsShow, so the state
 * survives view recycling, and every toggle calls notifyDataSetChanged so the rows are bound
 * again.
 */
package com.tordetra.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talbetra.adapter.BaseListAdapter;
import com.talbetra.qqs.R;
import com.talbetra.util.ImageLoader;
import com.talbetra.view.CircleImageView;
import com.talbetra.view.MyTextView;
import com.tordetra.activity.EvaInfoActivity;
import com.tordetra.activity.SnapGoodsInfoActivity;
import com.tordetra.bean.CommentItem;
import com.tordetra.bean.DiaryItem;
import com.tordetra.bean.DiaryRecommendItem;
import com.tordetra.contents.MySession;

import java.util.ArrayList;

/**
 * One instance serves as the click listener for every position-tagged control. Any view registered
 * with "this" must hold an Integer tag, because onClick casts the tag without checking it.
 */
public class DiaryListAdapter extends BaseListAdapter<DiaryItem> implements
		OnClickListener {

	/**
	 * Kept for three jobs: building image loaders, reading color resources, and starting the
	 * detail activities from the recommendation tiles.
	 */
	private Context mContext;

	/**
	 * diaryCall receives the position-based events that onClick and the favorite listener forward.
	 * The registered layout is the row whose view ids are looked up in createViewWithResource.
	 */
	public DiaryListAdapter(Context context, DiaryCallBack diaryCall) {
		super(context);
		this.mContext = context;
		this.diaryCallBack = diaryCall;
		setItemViewResource(R.layout.diary_list_item);
	}

	private DiaryCallBack diaryCallBack;

	/**
	 * Builds or reuses a row and rewrites every view from the item at position. Recycled rows
	 * still hold the last item's state, so each branch below sets visibility explicitly for both
	 * cases. The row keeps no view holder, so findViewById runs again on every bind.
	 */
	@Override
	protected View createViewWithResource(final int position,
			View convertView, ViewGroup parent, int resource) {
		if (null == convertView) {
			convertView = getInflater().inflate(resource, parent, false);
		}

		final DiaryItem item = getItem(position);
		// Two loaders with different placeholders: headLoader is for the avatar and pushLoader is
		// for the recommendation tiles. Both are created anew on every bind.
		ImageLoader headLoader = new ImageLoader(mContext,
				R.mipmap.user_def_head);
		ImageLoader pushLoader = new ImageLoader(mContext,
				R.mipmap.home_load_def);
		final ImageView line=(ImageView)convertView.findViewById(R.id.diary_item_gery_line);
		// The separator line is hidden only on the first row, so the list does not start with a
		// divider.
		if (position == 0) {
			line.setVisibility(View.GONE);
		} else {
			line.setVisibility(View.VISIBLE);
		}
		CircleImageView headIcon = (CircleImageView) convertView
				.findViewById(R.id.diary_item_user_head);
		RelativeLayout headView = (RelativeLayout) convertView
				.findViewById(R.id.diary_item_user_head_view);
		// The position tag is what onClick reads to report headBtn for this row.
		headView.setTag(position);
		headView.setOnClickListener(this);

		MyTextView userName = (MyTextView) convertView
				.findViewById(R.id.diary_item_name);

		if (null != item.getUserInfo()) {
			userName.setText(item.getUserInfo().getUserName());
		}

		MyTextView userLab = (MyTextView) convertView
				.findViewById(R.id.diary_item_label);

		// 设置用户标签
		if (item.getUserInfo() != null
				&& !"".equals(item.getUserInfo().getUserTagValue())) {
			// The label stays visible only when user info exists and the tag value is not the
			// empty string. Otherwise it is set to GONE so that it takes no space.
			userLab.setVisibility(View.VISIBLE);
			userLab.setText(item.getUserInfo().getUserTagValue());
		} else {
			userLab.setVisibility(View.GONE);
		}

		// 获取照片数量
		final String numString = String.valueOf(item.getImages().length);

		// banner的值
		final MyTextView bannerNumTv = (MyTextView) convertView
				.findViewById(R.id.paper_num);

		// The counter always starts at page one on bind. For example, an item with 4 images shows
		// "1/4", and selecting the page at index 2 shows "3/4".
		bannerNumTv.setText("1/" + numString);

		// 绑定banner
		ViewPager viewPager = (ViewPager) convertView
				.findViewById(R.id.diary_image_pager);

		// A new pager adapter is attached on every bind, which also resets a recycled pager to its
		// first page and matches the "1/" counter above.
		DiaryPaperAdapter paperAdapter = new DiaryPaperAdapter(
				item.getImages(), mContext);
		viewPager.setAdapter(paperAdapter);

		// onPageSelected gets a zero-based index, so one is added before showing it. The scroll
		// callbacks are required by the interface but need nothing here.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				bannerNumTv.setText(String.valueOf(arg0 + 1) + "/" + numString);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// The same detail text goes into two views. contentAll shows it in full, and contntFive is
		// the short form shown while the item is collapsed and the full text runs past five lines.
		final MyTextView contentAll = (MyTextView) convertView
				.findViewById(R.id.all_content_tv);
		contentAll.setText(item.getDetail());
		final MyTextView contntFive = (MyTextView) convertView
				.findViewById(R.id.all_five_tv);
		contntFive.setText(item.getDetail());

		final RelativeLayout layout = (RelativeLayout) convertView
				.findViewById(R.id.content_view_feet);
		final ImageView showImage = (ImageView) convertView
				.findViewById(R.id.look_all_icon);
		final ImageView showSmallImage = (ImageView) convertView
				.findViewById(R.id.look_small_icon);
		final MyTextView showTv = (MyTextView) convertView
				.findViewById(R.id.show_content_tv);
		final MyTextView timeTv = (MyTextView) convertView
				.findViewById(R.id.show_time_tv);

		String time = item.getPublishDate();
		// A null or empty date clears the view. Otherwise characters 0–3, 5–6 and everything from
		// index 8 are joined with "- ", so a value shaped like "YYYY-MM-DD" becomes "YYYY- MM-
		// DD". The value must be at least 8 characters long for these substrings.
		if (null == time || "".equals(time)) {
			timeTv.setText("");
		} else {
			// 格式化时间
			String publishDate = time.substring(0, 4) + "- " + time.substring(5, 7)
					+ "- " + time.substring(8, time.length());
			timeTv.setText(publishDate);
		}

		// The line count is known only once the text has been laid out, so the decision waits for
		// the next pre-draw pass.
		ViewTreeObserver viewTreeObserver = contentAll.getViewTreeObserver();
		viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				// The listener removes itself first, so it decides once per bind and does not run
				// on every frame.
				contentAll.getViewTreeObserver().removeOnPreDrawListener(this);
				contentAll.getLineCount();
				// There are three outcomes. If the item is collapsed and has more than five lines,
				// the short text, expand icon and expand label show while the time is hidden. If
				// it is collapsed and has five lines or fewer, the full text and time show with no
				// toggle. If it is expanded, the full text, collapse icon, collapse label and time
				// show.
				if (!item.isShow()) {
					if (contentAll.getLineCount() > 5) {
						contntFive.setVisibility(View.VISIBLE);
						contentAll.setVisibility(View.GONE);
						showTv.setVisibility(View.VISIBLE);
						showImage.setVisibility(View.VISIBLE);
						showTv.setText("查看全文");
						showSmallImage.setVisibility(View.INVISIBLE);
						timeTv.setVisibility(View.INVISIBLE);
					} else {
						contntFive.setVisibility(View.GONE);
						contentAll.setVisibility(View.VISIBLE);
						showTv.setVisibility(View.INVISIBLE);
						showImage.setVisibility(View.INVISIBLE);
						showSmallImage.setVisibility(View.INVISIBLE);
						timeTv.setVisibility(View.VISIBLE);

					}
				} else {
					contntFive.setVisibility(View.GONE);
					contentAll.setVisibility(View.VISIBLE);
					showTv.setVisibility(View.VISIBLE);
					showImage.setVisibility(View.INVISIBLE);
					showSmallImage.setVisibility(View.VISIBLE);
					showTv.setText("收起全文");
					timeTv.setVisibility(View.VISIBLE);
				}
				// Returning true lets this frame draw with the visibilities just set.
				return true;
			}
		});

		// A click flips isShow and updates the views at once. notifyDataSetChanged then binds the
		// row again, and that bind's pre-draw pass sets the final visibilities and label from the
		// new isShow value.
		showTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!item.isShow()) {
					contntFive.setVisibility(View.GONE);
					contentAll.setVisibility(View.VISIBLE);
					showTv.setVisibility(View.INVISIBLE);
					showImage.setVisibility(View.INVISIBLE);
					showSmallImage.setVisibility(View.VISIBLE);
					showTv.setText("收起");
					timeTv.setVisibility(View.VISIBLE);

					item.setIsShow(true);
					notifyDataSetChanged();
				} else {
					contntFive.setVisibility(View.VISIBLE);
					contentAll.setVisibility(View.GONE);
					showTv.setVisibility(View.VISIBLE);
					showImage.setVisibility(View.VISIBLE);
					showSmallImage.setVisibility(View.INVISIBLE);
					showTv.setText("查看全文");
					timeTv.setVisibility(View.INVISIBLE);

					item.setIsShow(false);
					notifyDataSetChanged();
				}
			}
		});

		RelativeLayout pushView = (RelativeLayout) convertView
				.findViewById(R.id.push_view);

		RelativeLayout leftPushVIew = (RelativeLayout) convertView
				.findViewById(R.id.diary_left_push_item_view);
		ImageView leftPushIcon = (ImageView) convertView
				.findViewById(R.id.diary_left_push_item_icon);
		MyTextView leftPushName = (MyTextView) convertView
				.findViewById(R.id.diary_left_push_item_name);
		MyTextView view1 = (MyTextView) convertView
				.findViewById(R.id.diary_left_push_item_look);

		RelativeLayout centerPushVIew = (RelativeLayout) convertView
				.findViewById(R.id.diary_center_push_item_view);
		ImageView centerPushIcon = (ImageView) convertView
				.findViewById(R.id.diary_center_push_item_icon);
		MyTextView centerPushName = (MyTextView) convertView
				.findViewById(R.id.diary_center_push_item_name);
		MyTextView view2 = (MyTextView) convertView
				.findViewById(R.id.diary_center_push_item_look);

		RelativeLayout rightPushVIew = (RelativeLayout) convertView
				.findViewById(R.id.diary_right_push_item_view);
		ImageView rightPushIcon = (ImageView) convertView
				.findViewById(R.id.diary_right_push_item_icon);
		MyTextView rightPushName = (MyTextView) convertView
				.findViewById(R.id.diary_right_push_item_name);
		MyTextView view3 = (MyTextView) convertView
				.findViewById(R.id.diary_right_push_item_look);

		// The block shows only when the recommend model exists and its list is non-empty, and only
		// lists of one, two or three entries fill tiles. Unused tiles are set INVISIBLE rather
		// than GONE, so they keep their layout space and the used tiles stay in their slots.
		if (null != item.getRecommendModel()) {
			ArrayList<DiaryRecommendItem> remList = item.getRecommendModel()
					.getItems();
			if (null != remList && remList.size() > 0) {
				int listSize = remList.size();
				pushView.setVisibility(View.VISIBLE);
				if (listSize == 1) {
					leftPushVIew.setVisibility(View.VISIBLE);
					centerPushVIew.setVisibility(View.INVISIBLE);
					rightPushVIew.setVisibility(View.INVISIBLE);

					// The image source is chosen by prefix. An "http" URL goes through loadImage,
					// a "content" URI is read as a stream, and any other value loads nothing. Any
					// exception, including one from a null URL, is caught and printed so the row
					// still binds.
					String leftUrl = remList.get(0).getImage();
					try {
						if (leftUrl.startsWith("http")) {
							pushLoader.loadImage(leftUrl, leftPushIcon, true,
									false, true);
						} else if (leftUrl.startsWith("content")) {
							pushLoader.loadImageByUriStream(leftUrl,
									leftPushIcon, false, true);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					leftPushName.setText(remList.get(0).getTitle());

					// The tile's tag holds its DiaryRecommendItem, which the tile click listener
					// reads for the id and type.
					leftPushVIew.setTag(remList.get(0));

				} else if (listSize == 2) {
					leftPushVIew.setVisibility(View.VISIBLE);
					centerPushVIew.setVisibility(View.VISIBLE);
					rightPushVIew.setVisibility(View.INVISIBLE);

					String leftUrl = remList.get(0).getImage();
					try {
						if (leftUrl.startsWith("http")) {
							pushLoader.loadImage(leftUrl, leftPushIcon, true,
									false, true);
						} else if (leftUrl.startsWith("content")) {
							pushLoader.loadImageByUriStream(leftUrl,
									leftPushIcon, false, true);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					leftPushName.setText(remList.get(0).getTitle());

					// The second entry goes to the centre tile by the same prefix rule as the left
					// tile.
					String centerUrl = remList.get(1).getImage();
					try {
						if (centerUrl.startsWith("http")) {
							pushLoader.loadImage(centerUrl, centerPushIcon,
									true, false, true);
						} else if (centerUrl.startsWith("content")) {
							pushLoader.loadImageByUriStream(centerUrl,
									centerPushIcon, false, true);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					centerPushName.setText(remList.get(1).getTitle());

					leftPushVIew.setTag(remList.get(0));

					centerPushVIew.setTag(remList.get(1));

				} else if (listSize == 3) {
					leftPushVIew.setVisibility(View.VISIBLE);
					centerPushVIew.setVisibility(View.VISIBLE);
					rightPushVIew.setVisibility(View.VISIBLE);

					String leftUrl = remList.get(0).getImage();
					try {
						if (leftUrl.startsWith("http")) {
							pushLoader.loadImage(leftUrl, leftPushIcon, true,
									false, true);
						} else if (leftUrl.startsWith("content")) {
							pushLoader.loadImageByUriStream(leftUrl,
									leftPushIcon, false, true);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					leftPushName.setText(remList.get(0).getTitle());

					String centerUrl = remList.get(1).getImage();
					try {
						if (centerUrl.startsWith("http")) {
							pushLoader.loadImage(centerUrl, centerPushIcon,
									true, false, true);
						} else if (centerUrl.startsWith("content")) {
							pushLoader.loadImageByUriStream(centerUrl,
									centerPushIcon, false, true);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					centerPushName.setText(remList.get(1).getTitle());

					// The third entry fills the right tile. This is the only branch where all
					// three tags are set.
					String rightUrl = remList.get(2).getImage();
					try {
						if (rightUrl.startsWith("http")) {
							pushLoader.loadImage(rightUrl, rightPushIcon,
									true, false, true);
						} else if (rightUrl.startsWith("content")) {
							pushLoader.loadImageByUriStream(rightUrl,
									rightPushIcon, false, true);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					rightPushName.setText(remList.get(2).getTitle());

					leftPushVIew.setTag(remList.get(0));

					centerPushVIew.setTag(remList.get(1));

					rightPushVIew.setTag(remList.get(2));

				}
			} else {
				// An empty or null item list hides the whole block.
				pushView.setVisibility(View.GONE);
			}
		} else {
			// A missing recommend model hides the block the same way as an empty list.
			pushView.setVisibility(View.GONE);
		}

		// The tag holds the DiaryRecommendItem set for this slot above. Type 1 opens the goods
		// page with "goodsId", type 3 opens the eva page with "evaId", and any other type does
		// nothing.
		leftPushVIew.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = ((DiaryRecommendItem) v.getTag()).getId();
				int type = ((DiaryRecommendItem) v.getTag()).getType();

				if (type == 1) {
					Intent intent = new Intent(mContext,
							SnapGoodsInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("goodsId", id);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				} else if (type == 3) {
					Intent intent = new Intent(mContext,
							EvaInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("evaId", id);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			}
		});
		// The routing is the same as the left tile's, reading the DiaryRecommendItem tag of the
		// centre tile.
		centerPushVIew.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = ((DiaryRecommendItem) v.getTag()).getId();
				int type = ((DiaryRecommendItem) v.getTag()).getType();

				if (type == 1) {
					Intent intent = new Intent(mContext,
							SnapGoodsInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("goodsId", id);
					intent.putExtras(bundle);
					mContext.startActivity(intent);

				} else if (type == 3) {
					Intent intent = new Intent(mContext,
							EvaInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("evaId", id);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			}
		});
		// The routing is the same again, for the right tile's tag.
		rightPushVIew.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = ((DiaryRecommendItem) v.getTag()).getId();
				int type = ((DiaryRecommendItem) v.getTag()).getType();

				if (type == 1) {
					Intent intent = new Intent(mContext,
							SnapGoodsInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("goodsId", id);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				} else if (type == 3) {
					Intent intent = new Intent(mContext,
							EvaInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("evaId", id);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			}
		});

		// The count text and the no-comment text both report moreComment for this position.
		final MyTextView commentCountTv = (MyTextView) convertView
				.findViewById(R.id.comment_count_tv);
		commentCountTv.setTag(position);
		commentCountTv.setOnClickListener(this);

		MyTextView commentNoTv = (MyTextView) convertView
				.findViewById(R.id.no_comment_tv);
		commentNoTv.setTag(position);
		commentNoTv.setOnClickListener(this);

		LinearLayout commentLayout = (LinearLayout) convertView
				.findViewById(R.id.comment_layout);
		MyTextView firstCommentTv = (MyTextView) convertView
				.findViewById(R.id.first_comment);
		MyTextView secondCommentTv = (MyTextView) convertView
				.findViewById(R.id.second_comment);
		MyTextView thirdCommentTv = (MyTextView) convertView
				.findViewById(R.id.third_comment);

		// This is shared by the one- and two-comment branches. Each holds the builder for a single
		// preview line.
		SpannableStringBuilder builderText;

		// 评论数
		final int commentCount = item.getCommentNum();
		// With zero comments, the count text becomes INVISIBLE and keeps its space, the no-comment
		// text shows, and the preview block is removed. With any other count, the count text
		// shows, so 12 comments read "所有12条评论".
		if (commentCount == 0) {
			commentCountTv.setVisibility(View.INVISIBLE);
			commentNoTv.setVisibility(View.VISIBLE);
			commentLayout.setVisibility(View.GONE);
		} else {
			commentNoTv.setVisibility(View.GONE);
			commentCountTv.setVisibility(View.VISIBLE);

			commentCountTv.setText("所有" + commentCount + "条评论");

			commentLayout.setVisibility(View.VISIBLE);
			// 动态评论的列表
			ArrayList<CommentItem> commList = item.getCommentModel()
					.getComments();
			// The preview branches handle lists of zero to three entries. Each line is "name:
			// content". The grey span runs from index 0 through the first colon inclusive. For
			// example, "ab: hi" has its colon at index 2, so the span covers [0, 3), which is
			// "ab:". If the name itself contains a colon, the span stops at that earlier colon.
			int commListSize = commList.size();

			if (commListSize == 0) {
				firstCommentTv.setVisibility(View.GONE);
				secondCommentTv.setVisibility(View.GONE);
				thirdCommentTv.setVisibility(View.GONE);
			} else if (commListSize == 1) {
				firstCommentTv.setVisibility(View.VISIBLE);
				secondCommentTv.setVisibility(View.GONE);
				thirdCommentTv.setVisibility(View.GONE);
				String con = commList.get(0).getUserName() + ": "
						+ commList.get(0).getContent();
				builderText = new SpannableStringBuilder(con);
				ForegroundColorSpan nameSpan = new ForegroundColorSpan(mContext
						.getResources().getColor(R.color.grey_999999));
				builderText.setSpan(nameSpan, 0,
						con.indexOf(":") + 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				firstCommentTv.setText(builderText);
			} else if (commListSize == 2) {
				firstCommentTv.setVisibility(View.VISIBLE);
				secondCommentTv.setVisibility(View.VISIBLE);
				thirdCommentTv.setVisibility(View.GONE);

				ForegroundColorSpan nameSpan = new ForegroundColorSpan(mContext
						.getResources().getColor(R.color.grey_999999));
				// Entry 1 is built first but goes to the second view. Entry 0 goes to the first
				// view, so the list order is kept on screen.
				String con1 = commList.get(1).getUserName() + ": "
						+ commList.get(1).getContent();
				builderText = new SpannableStringBuilder(con1);
				builderText.setSpan(nameSpan, 0,
						con1.indexOf(":") + 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				String con0 = commList.get(0).getUserName() + ": "
						+ commList.get(0).getContent();
				SpannableStringBuilder builderText0 = new SpannableStringBuilder(
						con0);
				builderText0.setSpan(nameSpan, 0,
						con0.indexOf(":") + 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				firstCommentTv.setText(builderText0);
				secondCommentTv.setText(builderText);
			} else if (commListSize == 3) {
				firstCommentTv.setVisibility(View.VISIBLE);
				secondCommentTv.setVisibility(View.VISIBLE);
				thirdCommentTv.setVisibility(View.VISIBLE);

				ForegroundColorSpan nameSpan = new ForegroundColorSpan(mContext
						.getResources().getColor(R.color.grey_999999));

				// Three entries fill the three views in list order, each with its own builder and
				// the same grey span object.
				String con0 = commList.get(0).getUserName() + ": "
						+ commList.get(0).getContent();
				SpannableStringBuilder builderText0 = new SpannableStringBuilder(
						con0);
				builderText0.setSpan(nameSpan, 0,
						con0.indexOf(":") + 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				String con1 = commList.get(1).getUserName() + ": "
						+ commList.get(1).getContent();
				SpannableStringBuilder builderText1 = new SpannableStringBuilder(
						con1);
				builderText1.setSpan(nameSpan, 0,
						con1.indexOf(":") + 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				String con2 = commList.get(2).getUserName() + ": "
						+ commList.get(2).getContent();
				SpannableStringBuilder builderText2 = new SpannableStringBuilder(
						con2);
				builderText2.setSpan(nameSpan, 0,
						con2.indexOf(":") + 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				firstCommentTv.setText(builderText0);
				secondCommentTv.setText(builderText1);
				thirdCommentTv.setText(builderText2);
			}
		}

		// Share and comment both route through onClick by view id, and their position tags are set
		// on every bind.
		RelativeLayout shareLayout = (RelativeLayout) convertView
				.findViewById(R.id.living_item_share);
		shareLayout.setOnClickListener(this);
		shareLayout.setTag(position);

		RelativeLayout commLayout = (RelativeLayout) convertView
				.findViewById(R.id.living_item_comm);
		commLayout.setOnClickListener(this);
		commLayout.setTag(position);

		MyTextView commNum = (MyTextView) convertView
				.findViewById(R.id.living_item_comm_num);
		// This shows the same count that decides the comment-preview branch above.
		commNum.setText(String.valueOf(item.getCommentNum()));

		MyTextView collNum = (MyTextView) convertView
				.findViewById(R.id.living_item_coll_num);
		collNum.setText(String.valueOf(item.getFavoriteNum()));

		MyTextView shareNum = (MyTextView) convertView
				.findViewById(R.id.living_item_share_num);
		shareNum.setText(String.valueOf(item.getShareNum()));

		// Two stacked icons show the favorite state by visibility. A favorited item shows the
		// pressed icon and colors its count with black_754c24, while any other item shows the
		// plain icon and a grey count.
		final ImageView collImage = (ImageView) convertView
				.findViewById(R.id.living_item_coll_icon);
		final ImageView collPressImage = (ImageView) convertView
				.findViewById(R.id.living_item_coll_press_icon);

		// 是否收藏
		if (item.isHasFavorite()) {
			collPressImage.setVisibility(View.VISIBLE);
			collImage.setVisibility(View.INVISIBLE);
			collNum.setTextColor(mContext
					.getResources().getColor(R.color.black_754c24));
		} else {
			collPressImage.setVisibility(View.INVISIBLE);
			collImage.setVisibility(View.VISIBLE);
			collNum.setTextColor(mContext
					.getResources().getColor(R.color.grey_999999));
		}

		RelativeLayout collLayout = (RelativeLayout) convertView
				.findViewById(R.id.living_item_coll);
		collLayout.setTag(position);
		// collBtn is told the position first. The state check then runs after collBtn returns, so
		// it sees any change that collBtn makes to the item synchronously. The animation plays on
		// the pressed icon only when the item reads as not yet favorited.
		collLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				diaryCallBack.collBtn((Integer) v.getTag());

				if (!item.isHasFavorite()) {
					Animation mAnimation = AnimationUtils.loadAnimation(
							mContext, R.anim.coll_anim);
					collPressImage.setAnimation(mAnimation);
					mAnimation.start();
				}
			}
		});

		RelativeLayout followBtn = (RelativeLayout) convertView
				.findViewById(R.id.follow_btn);
		MyTextView followTv = (MyTextView) convertView
				.findViewById(R.id.item_follow);
		MyTextView noFollowTv = (MyTextView) convertView
				.findViewById(R.id.item_no_follow);
		followBtn.setTag(position);
		followBtn.setOnClickListener(this);

		// 是否关注
		if (item.getUserInfo() != null) {
			// A followed author shows noFollowTv, and an author who is not followed shows
			// followTv. Without user info, neither view is changed here.
			if (item.getUserInfo().isHasFollowed()) {
				noFollowTv.setVisibility(View.VISIBLE);
				followTv.setVisibility(View.INVISIBLE);
			} else {
				noFollowTv.setVisibility(View.INVISIBLE);
				followTv.setVisibility(View.VISIBLE);
			}
		}

		// After the follow state is set, the follow text is hidden when the author is the session
		// user. When there is no user info, the follow text is shown.
		if (item.getUserInfo() != null
				&& item.getUserInfo().getUserId() == MySession.getInstance()
				.getUserId()) {
			followTv.setVisibility(View.INVISIBLE);
		} else if (item.getUserInfo() == null) {
			followTv.setVisibility(View.VISIBLE);
		}

		// 设置头像
		if (item.getUserInfo() != null) {
			// The avatar uses the same prefix rule and exception handling as the tiles, with the
			// default-head placeholder loader.
			String headUrl = item.getUserInfo().getUserAvatar();
			try {
				if (headUrl.startsWith("http")) {
					headLoader.loadImage(headUrl, headIcon, true, false, true);
				} else if (headUrl.startsWith("content")) {
					headLoader.loadImageByUriStream(headUrl, headIcon, false,
							true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The same view that came in, or the newly inflated one, goes back to the list.
		return convertView;
	}

	// 接口回调
	public interface DiaryCallBack {
		/**
		 * Called from onClick when the comment layout is tapped.
		 */
		public void commentBtn(int position);

		/**
		 * Called from onClick when the share layout is tapped.
		 */
		public void shareBtn(int position);

		/**
		 * Called directly by the favorite layout's own listener, before the animation check.
		 */
		public void collBtn(int position);

		/**
		 * Called from onClick by both the comment-count text and the no-comment text.
		 */
		public void moreComment(int position);

		/**
		 * Called from onClick when the avatar container is tapped.
		 */
		public void headBtn(int position);

		/**
		 * Called from onClick for the follow button, whichever follow text is showing.
		 */
		public void followBtn(int position);
	}

	/**
	 * This reads the position tag before switching on the id. The position is always the one from
	 * the latest bind, since every bind sets the tags again. Ids with no case do nothing.
	 */
	@Override
	public void onClick(View v) {
		int pos = (Integer) v.getTag();
		switch (v.getId()) {
		case R.id.diary_item_user_head_view:
			diaryCallBack.headBtn(pos);
			break;
		case R.id.follow_btn:
			diaryCallBack.followBtn(pos);
			break;
		case R.id.comment_count_tv:
			diaryCallBack.moreComment(pos);
			break;
		case R.id.no_comment_tv:
			diaryCallBack.moreComment(pos);
			break;
		case R.id.living_item_comm:
			diaryCallBack.commentBtn(pos);
			break;
		case R.id.living_item_share:
			diaryCallBack.shareBtn(pos);
			break;
		}
	}
}
