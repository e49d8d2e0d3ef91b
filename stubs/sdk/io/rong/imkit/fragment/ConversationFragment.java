// Stand-in for the RongCloud IM kit's ConversationFragment (plain support Fragment: no chat here)
package io.rong.imkit.fragment;

import android.support.v4.app.Fragment;

public class ConversationFragment extends Fragment {

    /** 没有会话界面，返回键不在此处理 */
    public boolean onBackPressed() {
        return false;
    }
}
