package com.tordetra.bean;

/**
 * 收藏的专辑
 */
public class CollSpecial extends CollContent {
}
