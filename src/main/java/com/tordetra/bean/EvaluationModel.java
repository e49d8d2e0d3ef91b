package com.tordetra.bean;

import java.io.Serializable;

/**
 * 首页测评模块(客户端不读取)
 */
public class EvaluationModel implements Serializable {
}
