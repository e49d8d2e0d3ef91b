package com.tordetra.bean;

import java.io.Serializable;

/**
 * 商品分类
 */

public class GoodsTypeInfo implements Serializable {
}
