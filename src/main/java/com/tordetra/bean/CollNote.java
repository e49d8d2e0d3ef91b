package com.tordetra.bean;

/**
 * 收藏的笔记
 */
public class CollNote extends CollContent {
}
