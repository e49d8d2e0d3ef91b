/*
 * Adapts favourite albums to the shared favourites row. The timestamp and delete flag come from
 * the item, the row content is its album, and a tap on delete is forwarded to the callback given
 * at construction.
 */
package com.tordetra.adapter;

import android.content.Context;

import com.tordetra.bean.CollContent;
import com.tordetra.bean.PersonCollSpecial;

/**
 * 个人信息-收藏-专辑列表。行与 CollListAdapter 相同（PersonCollRowAdapter），删除交给 SpecialCollCallBack 取消收藏。
 */
public class PersonCollSpecialListAdapter extends PersonCollRowAdapter<PersonCollSpecial> {

    /**
     * Called without a null check whenever a row's delete button is tapped.
     */
    private SpecialCollCallBack specialCollCallBack;

    public PersonCollSpecialListAdapter(Context context, SpecialCollCallBack callBack) {
        super(context);
        this.specialCollCallBack = callBack;
    }

    @Override
    protected String getTimestamp(PersonCollSpecial item) {
        return item.getTimestamp();
    }

    @Override
    protected boolean isShowDel(PersonCollSpecial item) {
        return item.isShowDel();
    }

    @Override
    protected CollContent getContent(PersonCollSpecial item) {
        return item.getAlbum();
    }

    @Override
    protected void delete(PersonCollSpecial item) {
        specialCollCallBack.delSpecialCollBtn(item);
    }

    /**
     * Implemented by the owner of the list; it receives the item whose delete button was tapped.
     */
    public interface SpecialCollCallBack {
        void delSpecialCollBtn(PersonCollSpecial item);
    }
}
