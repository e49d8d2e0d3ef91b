/*
 * A popup window shows two buttons from the title_popup layout and is placed just below an anchor
 * view. The constructor inflates the layout and wires both buttons. Each button dismisses the
 * popup first and then calls the matching PoppCallBack method, if a callback has been set. With no
 * callback, a click only closes the popup. The callback can be set or replaced at any time before
 * a click.
 */
package com.talbetra.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.talbetra.qqs.R;
import com.talbetra.util.SystemUtil;

public class TitlePopup extends PopupWindow {
	private Context mContext;
	protected final int LIST_PADDING = 10;
	private Rect mRect = new Rect();
	private final int[] mLocation = new int[2];
	private int mScreenWidth;
	private int mScreenHeight;
	private boolean mIsDirty;
	private int popupGravity = Gravity.NO_GRAVITY;
	private ListView mListView;
	private MyTextView showBtn;
	private MyTextView collBtn;
	
	private PoppCallBack poppCallBack;

	
	public TitlePopup(Context context) {
		this(context, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Focusable plus outside-touchable lets a tap outside the popup dismiss it. The content view
	 * must be set before initUI, because initUI looks up both buttons inside it.
	 */
	public TitlePopup(Context context, int width, int height) {
		mContext = context;
		setFocusable(true);   //设置PopupWindow可获得焦点  
		
		setTouchable(true);   //设置PopupWindow可触摸  
		
		setOutsideTouchable(true); //设置非PopupWindow区域可触摸 
		mScreenWidth = SystemUtil.getScreenWidth(mContext);
		mScreenHeight = SystemUtil.getScreenHeight(mContext);
		// 设置宽与高
		setWidth(width);
		setHeight(height);

		setContentView(LayoutInflater.from(mContext).inflate(
				R.layout.title_popup, null));
		initUI();
	}

	/**
	 * The popup is dismissed before the callback runs, so a callback that opens a new window or
	 * screen does not find this popup still showing.
	 */
	private void initUI() {
		showBtn = (MyTextView) getContentView().findViewById(R.id.show_btn);
		showBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				if (poppCallBack!= null) {
					poppCallBack.showBtnCall();
				}
			}
		});
		collBtn = (MyTextView) getContentView().findViewById(R.id.coll_btn);
		collBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				if (poppCallBack!= null) {
					poppCallBack.collBtnCall();
				}
			}
		});
	}
	
	/**
	 * getLocationOnScreen fills mLocation with the anchor's top-left corner. mRect is then built
	 * from that corner and the anchor's size. Only its bottom edge is used below.
	 */
	public void show(View view) {
		view.getLocationOnScreen(mLocation);
		mRect.set(mLocation[0], mLocation[1], mLocation[0] + view.getWidth(),
				mLocation[1] + view.getHeight());
		// With no gravity, offsets count from the window's top-left. x is a fixed 15 dp and y is
		// the anchor's bottom, so a top of 200 plus a height of 48 gives 248.
		showAtLocation(view, popupGravity, SystemUtil.dip2px(mContext, 15), mRect.bottom);
	}

	public void setPoppCallBack(PoppCallBack pop) {
		poppCallBack = pop;
	}
	
	public interface PoppCallBack {
		void showBtnCall();
		void collBtnCall();
	}
}
