// Stand-in for SuperSLiM's linear section (see LayoutManager.java): only its id.
package com.tonicartos.superslim;

public class LinearSLM {
    public static final int ID = 1;
}
