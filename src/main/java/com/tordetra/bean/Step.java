package com.tordetra.bean;

import java.io.Serializable;

/**
 * 测评步骤(客户端不读取)
 */
public class Step implements Serializable {
}
