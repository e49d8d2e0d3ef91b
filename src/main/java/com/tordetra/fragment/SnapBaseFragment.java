package com.tordetra.fragment;

import android.support.v4.app.Fragment;

/**
 * 商品详情页上下两个面板的基类。
 */
public class SnapBaseFragment extends Fragment {

}
