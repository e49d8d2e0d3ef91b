// Stand-in for the Weibo SDK's TextObject (plain: no Weibo app here)
package com.sina.weibo.sdk.api;

public class TextObject {

    public String text;
}
