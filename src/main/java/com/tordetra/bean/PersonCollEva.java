/*
 * Wraps one saved evaluation entry with a timestamp string and an EvaColl.
 */
package com.tordetra.bean;

import java.io.Serializable;

/**
 * 个人信息-收藏-评论
 */

public class PersonCollEva implements Serializable {
    private String timestamp;
    private EvaColl evaluation;
    /**
     * showDel is a view flag, false by default, that callers toggle through setShowDel; it is held
     * beside the entry data and does not affect it.
     */
    private boolean showDel;//是否编辑状态

    public String getTimestamp() {
        return timestamp;
    }

    public EvaColl getEvaluation() {
        return evaluation;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setEvaluation(EvaColl evaluation) {
        this.evaluation = evaluation;
    }

    public boolean isShowDel() {
        return showDel;
    }

    public void setShowDel(boolean showDel) {
        this.showDel = showDel;
    }
}
