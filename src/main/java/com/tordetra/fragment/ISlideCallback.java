/*
 * Two-method callback for a panel owner; each call says whether to animate.
 */
package com.tordetra.fragment;

/**
 * 详情面板滑动回调
 */
public interface ISlideCallback {

	void openDetails(boolean animate);
	void closeDetails(boolean animate);
}
