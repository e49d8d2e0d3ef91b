// Stand-in for the Weibo SDK's WeiboMultiMessage (plain: no Weibo app here)
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

    public TextObject textObject;

    public ImageObject imageObject;
}
