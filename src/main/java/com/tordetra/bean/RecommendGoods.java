package com.tordetra.bean;

import java.io.Serializable;

/**
 * 商品推荐项(客户端不读取)
 */
public class RecommendGoods implements Serializable {
}
