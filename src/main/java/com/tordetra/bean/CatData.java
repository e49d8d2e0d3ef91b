/*
 * Serializable cart contents split into two lists of CatItem: the current cart items and the
 * invalid ones, as the field comments name them. Each list has a plain getter and setter and is
 * null until set.
 */
package com.tordetra.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CatData implements Serializable {
    //购物车商品
     private ArrayList<CatItem>cartItems;
    //失效商品
     private ArrayList<CatItem>invalidCartItems;

    public ArrayList<CatItem> getCartItems() {
        return cartItems;
    }

    public ArrayList<CatItem> getInvalidCartItems() {
        return invalidCartItems;
    }

    public void setCartItems(ArrayList<CatItem> cartItems) {
        this.cartItems = cartItems;
    }

    public void setInvalidCartItems(ArrayList<CatItem> invalidCartItems) {
        this.invalidCartItems = invalidCartItems;
    }
}
