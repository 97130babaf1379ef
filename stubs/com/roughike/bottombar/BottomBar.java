// Stand-in for the BottomBar library (com.roughike.bottombar), which no registry serves here: a
// small working tab bar. The child views declared inside it in the layout are the tabs, and their
// ids are the tab ids. The first tab starts selected; a tap on another tab selects it (the
// selected tab's view is setSelected) and calls the listener; setOnTabSelectListener calls back at
// once with the selected tab.
package com.roughike.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class BottomBar extends LinearLayout {
    private OnTabSelectListener listener;
    private int selectedId = View.NO_ID;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View tab) {
        super.onViewAdded(tab);
        if (selectedId == View.NO_ID) {
            select(tab);
        }
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the selected tab are ignored; the library reports them to an
                // OnTabReselectListener.
                if (v.getId() != selectedId) {
                    select(v);
                }
            }
        });
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
        if (selectedId != View.NO_ID) {
            listener.onTabSelected(selectedId);
        }
    }

    private void select(View tab) {
        selectedId = tab.getId();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(getChildAt(i) == tab);
        }
        if (listener != null) {
            listener.onTabSelected(selectedId);
        }
    }
}
