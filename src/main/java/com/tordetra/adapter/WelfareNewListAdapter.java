/*
 * Top-level list of content modules, each shown either as an inner list (showMode 1) or as an
 * inner two-column grid (showMode 2), with a header and footer built from the module. getView
 * picks the layout from getItemViewType, fills a child adapter with the module's elements and
 * wires clicks that log a MobclickAgent event and open detail or channel pages. add(list,
 * systemTime) replaces the data, and that system time is passed to each inner list adapter.
 */
package com.tordetra.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.talbetra.qqs.R;
import com.talbetra.util.UiUtil;
import com.tordetra.activity.AlbumDetailActivity;
import com.tordetra.activity.SnapGoodsInfoActivity;
import com.tordetra.activity.SnapPageActivity;
import com.tordetra.activity.WelfareHotActivity;
import com.tordetra.bean.ContentModuleModel;
import com.tordetra.view.CustomFootView;
import com.tordetra.view.CustomHeadView;
import com.tordetra.view.CustomListView;
import com.tordetra.view.LineGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WelfareNewListAdapter extends BaseAdapter{
	protected List<ContentModuleModel.ModulesEntity> mDataList = new ArrayList<ContentModuleModel.ModulesEntity>();
	private Context mContext;
	/**
	 * Server time from the last accepted add(list, systemTime); it is handed to
	 * WelfareSingleItemAdapter at bind time.
	 */
	private  String msystemTime;
	public WelfareNewListAdapter(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return mDataList != null ? mDataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Maps showMode 1 to type 0 (list) and showMode 2 to type 1 (grid); with getViewTypeCount
		// returning 2, Android expects this result to lie in 0..1.
		return mDataList.get(position).getShowMode()-1;
	}

	@Override
	public int getViewTypeCount() {
		//type1：表示样式1，对应listView
		//type2：表示样式2，对应gridView
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ContentModuleModel.ModulesEntity modulesEntity = mDataList.get(position);
		final int channelId=modulesEntity.getChannelId();
		final String showStyle=modulesEntity.getShowStyle();
		// A new row layout is inflated on every call, whatever convertView holds, so each row's
		// child adapter and listeners are built fresh.
		switch (getItemViewType(position)) {
			case 0:
				//样式1，对应listView
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_welfare_list, null);
				CustomListView listView = (CustomListView) convertView.findViewById(R.id.lv_inner_welfare);
				CustomHeadView headview1 = (CustomHeadView) convertView.findViewById(R.id.head_view);
				CustomFootView footView = (CustomFootView) convertView.findViewById(R.id.foot_view);
				headview1.build(modulesEntity);
				footView.build(modulesEntity);
				UiUtil.setAbsListViewHeightBasedOnChildren(listView,mContext);
				WelfareSingleItemAdapter welfareSingleIteAdapte =new WelfareSingleItemAdapter(mContext, modulesEntity.getElements(),msystemTime);
				listView.setAdapter(welfareSingleIteAdapte);
				if (modulesEntity.isShowMore()) {
					footView.setVisibility(View.VISIBLE);
				} else {
					footView.setVisibility(View.GONE);
				}
				// A style of default gives a white background and black gives black; any other
				// style keeps the inflated layout's background.
				if("default".equals(showStyle)){
					convertView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
				}else if("black".equals(showStyle)){
					convertView.setBackgroundColor(mContext.getResources().getColor(R.color.black));
				}
				
				// Channel 2 opens the snapshot page; any other channel opens WelfareHotActivity
				// for that channel, the same routing the grid footer uses.
				footView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if(channelId==2){
							Intent intent = new Intent(mContext, SnapPageActivity.class);
							mContext.startActivity(intent);
						}else{
							WelfareHotActivity.start(mContext, channelId);
						}
					}
				});
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						ContentModuleModel.ModulesEntity.ElementsEntity elementsEntity = modulesEntity.getElements().get(position);
						int type = elementsEntity.getType();
						int dataId = elementsEntity.getDataId();
						HashMap<String, String> map = new HashMap<>();
						map.put("channelId", String.valueOf(dataId));
						// Every tap logs a channelId event whose value is the element's dataId,
						// before any navigation.
						MobclickAgent.onEvent(mContext, "channelId", map);
						// Type 8 opens the album page and type 1 opens the snapshot goods page
						// with goodsId; other types only log the event.
						if(type==8){
							//专辑跳转到专辑详情页面
							AlbumDetailActivity.start(mContext,dataId);
						}else if(type==1){
							//快照跳转到快照商品详情页面
							Intent intent=new Intent(mContext, SnapGoodsInfoActivity.class);
							intent.putExtra("goodsId", dataId);
							mContext.startActivity(intent);
						}
					}
				});
				break;
			case 1:
				//样式2，对应gridView
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_welfare_gvlist, null);
				CustomHeadView headview2 = (CustomHeadView) convertView.findViewById(R.id.head_view);
				headview2.build(modulesEntity);

				LineGridView	gridView = (LineGridView) convertView.findViewById(R.id.lv_inner_welfare);
				CustomFootView footView2 = (CustomFootView) convertView.findViewById(R.id.foot_view);
				WelfareDoubleItemAdapter adapter = new WelfareDoubleItemAdapter(mContext, modulesEntity.getElements());
				footView2.build(modulesEntity);
				if (modulesEntity.isShowMore()) {
					footView2.setVisibility(View.VISIBLE);
				} else {
					footView2.setVisibility(View.GONE);
				}
				footView2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
					if(channelId==2){
						Intent intent = new Intent(mContext, SnapPageActivity.class);
						mContext.startActivity(intent);
					}	else{
					WelfareHotActivity.start(mContext, channelId);
					}
					}
				});
				if("default".equals(showStyle)){
					convertView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
				}else if("black".equals(showStyle)){
					convertView.setBackgroundColor(mContext.getResources().getColor(R.color.black));
				}
				gridView.setAdapter(adapter);
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						ContentModuleModel.ModulesEntity.ElementsEntity elementsEntity = modulesEntity.getElements().get(position);
						int dataId=elementsEntity.getDataId();
						HashMap<String,String > map=new HashMap<>();
						map.put("channelId",String.valueOf(dataId));
						MobclickAgent.onEvent(mContext,"channelId",map);
						// Grid taps always open the snapshot goods page, whatever the element
						// type.
						Intent intent = new Intent(mContext, SnapGoodsInfoActivity.class);
						intent.putExtra("goodsId", dataId);
						mContext.startActivity(intent);
					}
				});
				break;

		}
		return convertView;
	}

	public void add(List<ContentModuleModel.ModulesEntity> list,String systemTime) {
		// Null or empty input is ignored and the current data kept; otherwise the whole list is
		// replaced rather than appended, and the caller's list object itself is held.
		if (list == null||list.size()==0) {
			return;
		}
		mDataList = list;
		notifyDataSetChanged();
		// The time is kept only when the list was accepted, so an empty refresh leaves the earlier
		// time in place.
		msystemTime=systemTime;
	}
	public void add(ContentModuleModel.ModulesEntity t) {

		if (this.mDataList == null)
			this.mDataList = new ArrayList<ContentModuleModel.ModulesEntity>();
		// Inserts at the front, so the new module appears as the first row.
		this.mDataList.add(0, t);
		notifyDataSetChanged();
	}
	public void remove(ContentModuleModel.ModulesEntity o){
		// Removes the first module equal to o; if none matches nothing is removed, though the view
		// is still told to refresh.
		mDataList.remove(o);
		notifyDataSetChanged();
	}
}
