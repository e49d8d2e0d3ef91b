/*
 * Binds each PersonNote to a square grid cell. The picture loads from the web when the image path
 * starts with "http" and otherwise from the note's URI. Clicks on the picture and on the delete
 * button carry the note itself as the view tag and are passed to the GridCallBack. The delete
 * button shows only for web images whose note asks for it.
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
import com.tordetra.bean.PersonNote;

public class PersonNoteListItemAdapter extends BaseListAdapter<PersonNote>
{
    private Context mContext;
    private GridCallBack gridCallBack;

    public PersonNoteListItemAdapter(Context context, GridCallBack gridCall)
    {
        super(context);
        this.mContext = context;
        this.gridCallBack = gridCall;
        this.setItemViewResource(R.layout.diary_pic_item);
    }

    @Override
    protected View createViewWithResource(int position, View convertView, ViewGroup parent, int resource)
    {

        View view = null;
        if (convertView == null)
        {
            view = getInflater().inflate(resource, parent, false);
        } else
        {
            view = convertView;
        }

        final PersonNote item = getItem(position);

        ImageView delBtn = (ImageView) view.findViewById(R.id.del_btn);
        // The tag holds the note rather than its position, so the callback receives the object
        // directly.
        delBtn.setTag(item);
        delBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                gridCallBack.delBtn((PersonNote) v.getTag());
            }
        });
        String imagespath = item.getImage();
        // A note without an http image path never shows the delete button, whatever isShowDel
        // returns; INVISIBLE keeps the button's space.
        if (imagespath != null && imagespath.startsWith("http"))
        {
            if (item.isShowDel())
            {
                delBtn.setVisibility(View.VISIBLE);
            } else
            {
                delBtn.setVisibility(View.INVISIBLE);
            }
        } else
        {
            delBtn.setVisibility(View.INVISIBLE);
        }

        ImageView icon = (ImageView) view.findViewById(R.id.image_view);

        // Three cells share the screen width less 50 dp. If getScreenWidth returns 1080 and dip2px
        // returns 150, allwidth is 930 and each cell is 310 pixels on both sides; integer division
        // drops any remainder.
        int allwidth = SystemUtil.getScreenWidth(mContext) - SystemUtil.dip2px(mContext, 50);
        int width = allwidth / 3;
        ViewGroup.LayoutParams para = icon.getLayoutParams();
        para.height = width;// 设置图片的高
        para.width = width;// 设置图片的宽
        icon.setLayoutParams(para);

        ImageLoader imgLoader = new ImageLoader(mContext, R.mipmap.load_diary_def);
        try
        {
            if (imagespath != null && imagespath.startsWith("http"))
            {
                imgLoader.loadImage(imagespath, icon, true, false, true);
            } else
            {
                // This branch also handles notes whose image path is null, and the picture then
                // comes from getUri.
                imgLoader.loadImageByUriStream(item.getUri(), icon, false, true);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        icon.setTag(item);
        icon.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                gridCallBack.ImageBtn((PersonNote) v.getTag());
            }
        });

        return view;

    }

    public interface GridCallBack
    {
        void delBtn(PersonNote item);

        void ImageBtn(PersonNote item);
    }

}
