/*
 * Binds one row of a favourites list shared by several item types. Subclasses say where an item's
 * timestamp, delete flag and content come from and what deleting does, and this class fills the
 * row from them. Each bind sets the time first. It then sets the title, expired marker and image
 * from the content, or blanks them when there is no content. Last, it shows or hides the delete
 * button and points it at the current item.
 */
package com.tordetra.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbetra.adapter.BaseListAdapter;
import com.talbetra.qqs.R;
import com.talbetra.util.ImageLoader;
import com.tordetra.bean.CollContent;

/**
 * 个人信息-收藏列表的行（测评、主题、专辑共用）：图片、标题、收藏时间、失效标记，
 * 编辑状态（showDel）下显示删除按钮，点击交给 delete 取消收藏；点整行由列表的点击监听处理。
 */
abstract class PersonCollRowAdapter<T> extends BaseListAdapter<T> {

    /**
     * Kept so an image loader can be built on each bind.
     */
    private Context mContext;

    PersonCollRowAdapter(Context context) {
        super(context);
        this.mContext = context;
        setItemViewResource(R.layout.coll_item_layout);
    }

    protected abstract String getTimestamp(T item);

    protected abstract boolean isShowDel(T item);

    /** 收藏的内容；为 null 时行里只有收藏时间 */
    protected abstract CollContent getContent(T item);

    protected abstract void delete(T item);

    @Override
    protected View createViewWithResource(int position, View convertView,
                                          ViewGroup parent, int resource) {
        View view;
        // A recycled row is reused with no holder, so every child view is looked up again and set
        // on each bind.
        if (convertView == null) {
            view = getInflater().inflate(resource, parent, false);
        } else {
            view = convertView;
        }

        T item = getItem(position);
        ImageLoader imgLoader = new ImageLoader(mContext, R.mipmap.home_load_def);

        ImageView collIcon = (ImageView) view.findViewById(R.id.coll_item_image);
        TextView collTitle = (TextView) view.findViewById(R.id.coll_item_title);
        ImageView statusImg = (ImageView) view.findViewById(R.id.coll_item_overdue);
        TextView timeTv = (TextView) view.findViewById(R.id.coll_item_time);
        timeTv.setText(getTimestamp(item));

        CollContent content = getContent(item);
        if (content != null) {
            collTitle.setText(content.getTitle());
            // 状态 -1 为已失效
            if (content.getStatus() == -1) {
                statusImg.setVisibility(View.VISIBLE);
            } else {
                statusImg.setVisibility(View.GONE);
            }
            String url = content.getImage();
            // A null image url makes startsWith throw inside this try, where the exception is only
            // printed. A url starting with neither prefix leaves the icon as it is.
            try {
                if (url.startsWith("http")) {
                    imgLoader.loadImage(url, collIcon, true, false, true);
                } else if (url.startsWith("content")) {
                    imgLoader.loadImageByUriStream(url, collIcon, false, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Blanked explicitly because a recycled row may still show another item's title,
            // marker and icon.
            collTitle.setText("");
            statusImg.setVisibility(View.GONE);
            collIcon.setImageDrawable(null);
        }

        ImageView delBtn = (ImageView) view.findViewById(R.id.del_btn);
        delBtn.setVisibility(isShowDel(item) ? View.VISIBLE : View.GONE);
        // 每次绑定都重设 tag，复用的行删除的是当前这一项
        delBtn.setTag(item);
        // A new listener is attached on each bind. It reads the item back from the tag, so the
        // cast sees the T stored just above.
        delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onClick(View v) {
                delete((T) v.getTag());
            }
        });
        return view;
    }
}
