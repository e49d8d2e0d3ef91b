/*
 * Outer list of PersonCollNoteData groups; each row holds a grid whose NoteGridAdapter shows that
 * group's favorites. Each grid cell sizes its image to a third of the screen width minus 50dp,
 * loads it by URL or content Uri, and shows the delete button according to the item's showDel
 * flag. The delete button and the image both carry their PersonCollNote in the view tag. Their
 * click handlers read it back and pass it to the NoteCollCallBack given to the outer adapter; the
 * inner class reaches that callback and mContext through the outer instance.
 */
package com.tordetra.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talbetra.adapter.BaseListAdapter;
import com.talbetra.qqs.R;
import com.talbetra.util.ImageLoader;
import com.talbetra.util.SystemUtil;
import com.talbetra.view.MyGridView;
import com.tordetra.bean.CollNote;
import com.tordetra.bean.PersonCollNote;
import com.tordetra.bean.PersonCollNoteData;

import java.util.ArrayList;

/**
 * 个人信息-收藏-笔记列表，结构与 PersonNoteListAdapter 相同：每行是一组收藏笔记的图片网格。
 * 网格里点图片、点删除都经 NoteCollCallBack 交给页面。
 */
public class PersonCollNoteListAdapter extends BaseListAdapter<PersonCollNoteData> {

    /**
     * Kept for the grid adapters, image sizing and loading, which all need a Context.
     */
    private Context mContext;
    private NoteCollCallBack noteCollCallBack;

    public PersonCollNoteListAdapter(Context context, NoteCollCallBack callBack) {
        super(context);
        this.mContext = context;
        this.noteCollCallBack = callBack;
        // Row layout that holds the grid with id note_item_list.
        setItemViewResource(R.layout.person_note_list_item);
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

        PersonCollNoteData item = getItem(position);
        ArrayList<PersonCollNote> noteList = item.getFavorites();
        MyGridView noteGrid = (MyGridView) view.findViewById(R.id.note_item_list);
        // 每次绑定都新建网格适配器，复用的行只显示本项的笔记
        NoteGridAdapter adapter = new NoteGridAdapter(mContext);
        noteGrid.setAdapter(adapter);
        adapter.clear();
        adapter.addAll(noteList);
        adapter.notifyDataSetChanged();
        return view;
    }

    public interface NoteCollCallBack {
        void delCollNoteBtn(PersonCollNote item);

        void imageCollNoteBtn(PersonCollNote item);
    }

    /**
     * 网格的一格：笔记图片，编辑状态（showDel）下右上角显示删除按钮。与 PersonNoteListItemAdapter 同一格布局。
     */
    private class NoteGridAdapter extends BaseListAdapter<PersonCollNote> {

        /**
         * Cell layout with del_btn and image_view.
         */
        NoteGridAdapter(Context context) {
            super(context);
            setItemViewResource(R.layout.diary_pic_item);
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

            PersonCollNote item = getItem(position);
            CollNote note = item.getNote();

            ImageView delBtn = (ImageView) view.findViewById(R.id.del_btn);
            // The tag holds this bind's item, so the listener passes the current item even after
            // the cell is recycled.
            delBtn.setTag(item);
            // INVISIBLE keeps the button's space, so the cell layout does not shift when showDel
            // changes.
            delBtn.setVisibility(item.isShowDel() ? View.VISIBLE : View.INVISIBLE);
            delBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noteCollCallBack.delCollNoteBtn((PersonCollNote) v.getTag());
                }
            });

            ImageView icon = (ImageView) view.findViewById(R.id.image_view);
            // 三格平分屏宽减去 50dp
            int allwidth = SystemUtil.getScreenWidth(mContext) - SystemUtil.dip2px(mContext, 50);
            int width = allwidth / 3;
            ViewGroup.LayoutParams para = icon.getLayoutParams();
            para.height = width;
            para.width = width;
            icon.setLayoutParams(para);

            ImageLoader imgLoader = new ImageLoader(mContext, R.mipmap.load_diary_def);
            try {
                String url = note.getImage();
                // Strings with neither the http nor the content prefix load nothing here.
                if (url.startsWith("http")) {
                    imgLoader.loadImage(url, icon, true, false, true);
                } else if (url.startsWith("content")) {
                    imgLoader.loadImageByUriStream(url, icon, false, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Same tag scheme as the delete button, so the click reports the current item.
            icon.setTag(item);
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noteCollCallBack.imageCollNoteBtn((PersonCollNote) v.getTag());
                }
            });
            return view;
        }
    }
}
