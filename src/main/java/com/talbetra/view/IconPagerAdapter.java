/*
 * Contract for a pager adapter that reports its page count and an icon resource id for each index.
 */
package com.talbetra.view;

public interface IconPagerAdapter {
        int getIconResId(int index);
        
        int getCount();
    }
