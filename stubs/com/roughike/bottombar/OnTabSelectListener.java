// Stand-in for BottomBar's tab listener (see BottomBar.java).
package com.roughike.bottombar;

public interface OnTabSelectListener {
    void onTabSelected(int tabId);
}
