package com.tordetra.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbetra.adapter.BaseListAdapter;
import com.talbetra.qqs.R;
import com.talbetra.util.ImageLoader;
import com.tordetra.bean.EvaColl;
import com.tordetra.bean.PersonCollEva;

/**
 * 个人信息-收藏-测评列表。行与 EvasCollListAdapter 相同（图片、标题、收藏时间、失效标记），
 * 编辑状态（showDel）下显示删除按钮，点击交给 EvaCollCallBack 取消收藏；点整行由列表的点击监听处理。
 */
public class PersonCollEvaListAdapter extends BaseListAdapter<PersonCollEva> {

    private Context mContext;
    private EvaCollCallBack evaCollCallBack;

    public PersonCollEvaListAdapter(Context context, EvaCollCallBack callBack) {
        super(context);
        this.mContext = context;
        this.evaCollCallBack = callBack;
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

        PersonCollEva item = getItem(position);
        EvaColl evaluation = item.getEvaluation();
        ImageLoader imgLoader = new ImageLoader(mContext, R.mipmap.home_load_def);

        ImageView collIcon = (ImageView) view.findViewById(R.id.coll_item_image);
        TextView collTitle = (TextView) view.findViewById(R.id.coll_item_title);
        ImageView statusImg = (ImageView) view.findViewById(R.id.coll_item_overdue);
        TextView timeTv = (TextView) view.findViewById(R.id.coll_item_time);
        timeTv.setText(item.getTimestamp());

        if (evaluation != null) {
            collTitle.setText(evaluation.getTitle());
            // 状态 -1 为已失效
            if (evaluation.getStatus() == -1) {
                statusImg.setVisibility(View.VISIBLE);
            } else {
                statusImg.setVisibility(View.GONE);
            }
            String url = evaluation.getImage();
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
                evaCollCallBack.deEvalCollBtn((PersonCollEva) v.getTag());
            }
        });
        return view;
    }

    public interface EvaCollCallBack {
        void deEvalCollBtn(PersonCollEva item);
    }
}
