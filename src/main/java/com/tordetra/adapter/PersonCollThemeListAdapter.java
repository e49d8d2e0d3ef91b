/*
 * Adapts favourite topics to the shared favourites row. The timestamp and delete flag come from
 * the item, the row content is its topic, and a tap on delete is forwarded to the callback given
 * at construction.
 */
package com.tordetra.adapter;

import android.content.Context;

import com.tordetra.bean.CollContent;
import com.tordetra.bean.PersonCollTheme;

/**
 * 个人信息-收藏-主题列表。行与 CollListAdapter 相同（PersonCollRowAdapter），删除交给 ThemeCollCallBack 取消收藏。
 */
public class PersonCollThemeListAdapter extends PersonCollRowAdapter<PersonCollTheme> {

    /**
     * Called without a null check whenever a row's delete button is tapped.
     */
    private ThemeCollCallBack themeCollCallBack;

    public PersonCollThemeListAdapter(Context context, ThemeCollCallBack callBack) {
        super(context);
        this.themeCollCallBack = callBack;
    }

    @Override
    protected String getTimestamp(PersonCollTheme item) {
        return item.getTimestamp();
    }

    @Override
    protected boolean isShowDel(PersonCollTheme item) {
        return item.isShowDel();
    }

    @Override
    protected CollContent getContent(PersonCollTheme item) {
        return item.getTopic();
    }

    @Override
    protected void delete(PersonCollTheme item) {
        themeCollCallBack.deThemeCollBtn(item);
    }

    /**
     * Implemented by the owner of the list; it receives the item whose delete button was tapped.
     */
    public interface ThemeCollCallBack {
        void deThemeCollBtn(PersonCollTheme item);
    }
}
