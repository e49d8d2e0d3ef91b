package com.tordetra.bean;

/**
 * 收藏的话题
 */
public class CollTheme extends CollContent {
}
