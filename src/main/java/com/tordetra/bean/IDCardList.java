/*
 * Wraps a list of ID cards; the getter returns the stored list itself, which is null until set.
 */
package com.tordetra.bean;

import java.util.List;

/**
 * 用户身份证列表
 */
public class IDCardList {
    private List<IDCard> idCards;

    public List<IDCard> getIdCards() {
        return idCards;
    }

    public void setIdCards(List<IDCard> idCards) {
        this.idCards = idCards;
    }
}
