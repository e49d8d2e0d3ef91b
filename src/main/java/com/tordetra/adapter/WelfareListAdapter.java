/*
 * Each PreferenceModel row holds a MyGridView that a WelfareGoodsAdapter fills with that row's
 * goods. This adapter acts as the grid's GridCallBack and passes every image tap on to the
 * WelfCallBack given to its constructor.
 */
package com.tordetra.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.talbetra.adapter.BaseListAdapter;
import com.talbetra.qqs.R;
import com.talbetra.view.MyGridView;
import com.tordetra.bean.PreferGood;
import com.tordetra.bean.PreferenceModel;

import java.util.ArrayList;

public class WelfareListAdapter extends BaseListAdapter<PreferenceModel> implements WelfareGoodsAdapter.GridCallBack {
	private Context mContext;
	private WelfCallBack welfCallBack;

	public WelfareListAdapter(Context context,WelfCallBack callBack) {
		super(context);
		mContext = context;
		welfCallBack=callBack;
		setItemViewResource(R.layout.prefer_model_list_item);

	}

	@Override
	protected View createViewWithResource(int position, View convertView,
			ViewGroup parent, int resource) {
		View view;
		if (convertView == null) {
			view = getInflater().inflate(resource, parent, false);
		} else {
			view = convertView;
		}

		PreferenceModel item = getItem(position);
		ArrayList<PreferGood> goodsList=item.getItems();

		
		// 二级Grid列表
		MyGridView noteGrid = (MyGridView) view.findViewById(R.id.welf_item_list);
		// 添加子节点
		WelfareGoodsAdapter  adapter=new WelfareGoodsAdapter(mContext,this);
		noteGrid.setAdapter(adapter);
		adapter.clear();
		adapter.addAll(goodsList);
		adapter.notifyDataSetChanged();
		return view;

	}

	@Override
	public void ImageBtn(PreferGood item) {
		// Forwards the tapped good unchanged to the outer callback.
		welfCallBack.ImageClick(item);
		
	}
	public interface  WelfCallBack{
		public void  ImageClick(PreferGood item) ;
		
	}

}
