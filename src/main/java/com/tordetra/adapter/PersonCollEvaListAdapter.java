/*
 * Gives PersonCollRowAdapter the four things it needs for each PersonCollEva: the timestamp,
 * whether the delete control shows, the evaluation content and what deleting does. Delete goes
 * straight to the callback given at construction.
 */
package com.tordetra.adapter;

import android.content.Context;

import com.tordetra.bean.CollContent;
import com.tordetra.bean.PersonCollEva;

/**
 * 个人信息-收藏-测评列表。行与 EvasCollListAdapter 相同（PersonCollRowAdapter），删除交给 EvaCollCallBack 取消收藏。
 */
public class PersonCollEvaListAdapter extends PersonCollRowAdapter<PersonCollEva> {

    private EvaCollCallBack evaCollCallBack;

    public PersonCollEvaListAdapter(Context context, EvaCollCallBack callBack) {
        super(context);
        this.evaCollCallBack = callBack;
    }

    @Override
    protected String getTimestamp(PersonCollEva item) {
        return item.getTimestamp();
    }

    @Override
    protected boolean isShowDel(PersonCollEva item) {
        return item.isShowDel();
    }

    @Override
    protected CollContent getContent(PersonCollEva item) {
        return item.getEvaluation();
    }

    @Override
    protected void delete(PersonCollEva item) {
        // Passes the whole item, not a position.
        evaCollCallBack.deEvalCollBtn(item);
    }

    public interface EvaCollCallBack {
        void deEvalCollBtn(PersonCollEva item);
    }
}
