/*
 * Declares an activity that adds no layout or behaviour to BaseActivity.
 */
package com.tordetra.activity;

import com.talbetra.activity.BaseActivity;

public class FollowMsgListActivity extends BaseActivity {

}
