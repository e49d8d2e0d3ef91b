package com.tordetra.activity;

/**
 * 类说明 更多
 */
public class PersonMoreActivity {
}
