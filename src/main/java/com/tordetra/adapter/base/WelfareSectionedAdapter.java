/*
 * Lists welfare modules as sections, with one header per module showing its name and subtitle. The
 * section's element count gives the rows under it. Item views are inflated anew on every call and
 * chosen by getItemViewType. Type 2 fills a grid with a WelfareDoubleItemAdapter over all elements
 * of the module. The add overloads replace or prepend module data, and remove deletes a module;
 * each refreshes the view.
 */
package com.tordetra.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talbetra.qqs.R;
import com.tordetra.adapter.SectionedBaseAdapter;
import com.tordetra.adapter.WelfareDoubleItemAdapter;
import com.tordetra.bean.ContentModuleModel;
import com.tordetra.view.CustomGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 福利模块总适配器
 */
public class WelfareSectionedAdapter extends SectionedBaseAdapter {
    private Context mContext;
    public List<ContentModuleModel.ModulesEntity> mDataList = new ArrayList<>();

    public WelfareSectionedAdapter(Context context) {
        mContext = context;
    }

    @Override
    public Object getItem(int section, int position) {
        // Section indexes a module in mDataList and position indexes that module's element list.
        return mDataList.get(section).getElements().get(position);
    }

    @Override
    public long getItemId(int section, int position) {
        return position;
    }

    @Override
    public int getSectionCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public int getCountForSection(int section) {
        // The module must have a non-null element list, since size() is called on it directly.
        return mDataList.get(section).getElements().size();
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {

        ContentModuleModel.ModulesEntity item = mDataList.get(section);

        // convertView is never reused here. A matching type inflates a new layout, and any other
        // type returns convertView unchanged, which may be null.
        switch (getItemViewType(position)) {
            //单项式列表
            case 1:
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_welfare_list, null);
                ListView lv_inner_welfare = (ListView) convertView.findViewById(R.id.lv_inner_welfare);
                break;
            //双项展示列表
            case 2:
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_welfare_gvlist, null);
                CustomGridView gv_inner_welfare = (CustomGridView) convertView.findViewById(R.id.lv_inner_welfare);
                //双项式列表适配器
                WelfareDoubleItemAdapter doubleAdapter = new WelfareDoubleItemAdapter(mContext, item.getElements());
                gv_inner_welfare.setAdapter(doubleAdapter);
                break;
            default:
                break;
        }
        return convertView;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        ContentModuleModel.ModulesEntity item = mDataList.get(section);

        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // The header is inflated anew on each call, and the passed convertView is ignored.
        View view = inflater.inflate(R.layout.header_item, null);
        TextView tv_title1 = (TextView) view.findViewById(R.id.tv_title_1);
        TextView tv_title2 = (TextView) view.findViewById(R.id.tv_title_2);
        tv_title1.setText(item.getName());
        tv_title2.setText(item.getSubtitle());
        return view;
    }

    /**
     * 新增列表(刷新)
     */
    public void add(List<ContentModuleModel.ModulesEntity> list) {
        // A null or empty list leaves the current data in place. Any other list replaces mDataList
        // by reference instead of being appended.
        if (list == null || list.size() == 0) {
            return;
        }
        mDataList = list;
        notifyDataSetChanged();
    }

    /**
     * 新增列表项
     */
    public void add(ContentModuleModel.ModulesEntity t) {

        // Creates the list on demand so a module can be added after the data was cleared. The new
        // module goes in front as section 0.
        if (mDataList == null)
            mDataList = new ArrayList<ContentModuleModel.ModulesEntity>();

        mDataList.add(0, t);
        notifyDataSetChanged();
    }

    /**
     * 移除指定列表项
     */
    public void remove(ContentModuleModel.ModulesEntity t) {
        // Matches by equals; removing a module that is absent changes nothing but still notifies.
        mDataList.remove(t);
        notifyDataSetChanged();
    }
}
