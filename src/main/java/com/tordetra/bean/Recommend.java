package com.tordetra.bean;

import java.io.Serializable;

/**
 * 笔记推荐项(客户端不读取)
 */
public class Recommend implements Serializable {
}
