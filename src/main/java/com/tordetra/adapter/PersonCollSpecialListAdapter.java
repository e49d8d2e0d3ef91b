package com.tordetra.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbetra.adapter.BaseListAdapter;
import com.talbetra.qqs.R;
import com.talbetra.util.ImageLoader;
import com.tordetra.bean.CollSpecial;
import com.tordetra.bean.PersonCollSpecial;

/**
 * 个人信息-收藏-专辑列表。行与 CollListAdapter 相同（图片、标题、收藏时间、失效标记），
 * 编辑状态（showDel）下显示删除按钮，点击交给 SpecialCollCallBack 取消收藏；点整行由列表的点击监听处理。
 */
public class PersonCollSpecialListAdapter extends BaseListAdapter<PersonCollSpecial> {

    private Context mContext;
    private SpecialCollCallBack specialCollCallBack;

    public PersonCollSpecialListAdapter(Context context, SpecialCollCallBack callBack) {
        super(context);
        this.mContext = context;
        this.specialCollCallBack = callBack;
        setItemViewResource(R.layout.coll_item_layout);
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

        PersonCollSpecial item = getItem(position);
        CollSpecial album = item.getAlbum();
        ImageLoader imgLoader = new ImageLoader(mContext, R.mipmap.home_load_def);

        ImageView collIcon = (ImageView) view.findViewById(R.id.coll_item_image);
        TextView collTitle = (TextView) view.findViewById(R.id.coll_item_title);
        ImageView statusImg = (ImageView) view.findViewById(R.id.coll_item_overdue);
        TextView timeTv = (TextView) view.findViewById(R.id.coll_item_time);
        timeTv.setText(item.getTimestamp());

        if (album != null) {
            collTitle.setText(album.getTitle());
            // 状态 -1 为已失效
            if (album.getStatus() == -1) {
                statusImg.setVisibility(View.VISIBLE);
            } else {
                statusImg.setVisibility(View.GONE);
            }
            String url = album.getImage();
            try {
                if (url.startsWith("http")) {
                    imgLoader.loadImage(url, collIcon, true, false, true);
                } else if (url.startsWith("content")) {
                    imgLoader.loadImageByUriStream(url, collIcon, false, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ImageView delBtn = (ImageView) view.findViewById(R.id.del_btn);
        delBtn.setVisibility(item.isShowDel() ? View.VISIBLE : View.GONE);
        // 每次绑定都重设 tag，复用的行删除的是当前这一项
        delBtn.setTag(item);
        delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                specialCollCallBack.delSpecialCollBtn((PersonCollSpecial) v.getTag());
            }
        });
        return view;
    }

    public interface SpecialCollCallBack {
        void delSpecialCollBtn(PersonCollSpecial item);
    }
}
