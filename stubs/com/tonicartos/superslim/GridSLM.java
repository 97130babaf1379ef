// Stand-in for SuperSLiM's grid section (see LayoutManager.java): its id and the layout params the
// rows carry. The plain layout manager lays every row out under the one before, so sections,
// columns and header settings do not change the layout.
package com.tonicartos.superslim;

import android.view.ViewGroup;

public class GridSLM {
    public static final int ID = 2;

    public static class LayoutParams extends LayoutManager.LayoutParams {
        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public void setNumColumns(int numColumns) {
        }
    }
}
