package com.tordetra.bean;

/**
 * 收藏的测评
 */
public class EvaColl extends CollContent {
}
