/*
 * Pairs an UpdataType with an untyped result. getResult() returns Object, so senders and
 * subscribers must agree on the result's type for each UpdataType, and the receiver has to cast.
 */
package com.tordetra.view;

/**
 * 店主资料/提现的事件，通过 RxBusManager 发送，订阅者以 SaveEvent.class.getName() 注册。
 */
public class SaveEvent {

    public enum UpdataType {
        /** 店主申请状态改变，result 为 Integer */
        SAVEPROPRIETER,
        /** 提现，result 为金额字符串 */
        CASH
    }

    private UpdataType updataType;
    private Object result;

    public SaveEvent(UpdataType updataType, Object result) {
        this.updataType = updataType;
        this.result = result;
    }

    public UpdataType getUpdataType() {
        return updataType;
    }

    public Object getResult() {
        return result;
    }
}
