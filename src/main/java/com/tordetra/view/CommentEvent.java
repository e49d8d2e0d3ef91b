package com.tordetra.view;

/**
 * 评论/收藏的事件，通过 RxBusManager 发送，订阅者以 CommentEvent.class.getName() 注册。
 */
public class CommentEvent {

    public enum UpdataType {
        /** 新增评论，result 为新的 CommentItem */
        COMMENT,
        /** 收藏，result 为 PersonCollSpecial */
        COL,
        /** 取消收藏，result 为 null */
        CANCLECOL
    }

    private UpdataType updataType;
    /** 事件相关的专辑或条目 id */
    private int id;
    private Object result;

    public CommentEvent(UpdataType updataType, int id, Object result) {
        this.updataType = updataType;
        this.id = id;
        this.result = result;
    }

    public UpdataType getUpdataType() {
        return updataType;
    }

    public int getId() {
        return id;
    }

    public Object getResult() {
        return result;
    }
}
