/*
 * Finds a custom action bar view inside the activity by id, binds its left button, right button
 * and title into the annotated fields, and sets its height to the theme's action bar size. All of
 * this happens in the constructor, and the getters and setters then expose the bound views.
 */
package com.melletec.newfirstreader.holder;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.melletec.newfirstreader.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 自定义ActionBar
 */
public class ActionBar4SubscribeHolder {
    @ViewInject(R.id.mActionBar_leftBtn)
    private TextView   mActionBar_leftBtn;
    @ViewInject(R.id.mActionBar_rightBtn)
    private TextView   mActionBar_rightBtn;
    @ViewInject(R.id.mActionBar_Title)
    private TextView   mActionBar_Title;
    private View               mActionBar;

    public ActionBar4SubscribeHolder(Activity context,int actionBarId) {
        // The activity's content must already hold a view with actionBarId, or mActionBar is null
        // and the injection that follows has no view to search.
        mActionBar = context.findViewById(actionBarId);
        // Injection searches only inside the bar view, so the three ids must be children of it.
        ViewUtils.inject(this,getmActionBar());

        TypedValue tv = new TypedValue();
        // When the theme does not define actionBarSize, the height set in the layout is left as it
        // is.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            // Converts the theme dimension to pixels for the current display, for example 56dp at
            // density 2.0 gives 112 px.
            int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
            System.out.println("Theme: actinBarHeight="+actionBarHeight);
            mActionBar.getLayoutParams().height = actionBarHeight;
        }
    }

    public TextView getmActionBar_leftBtn() {
        return mActionBar_leftBtn;
    }

    public void setmActionBar_leftBtn(TextView mActionBar_leftBtn) {
        this.mActionBar_leftBtn = mActionBar_leftBtn;
    }

    public TextView getmActionBar_rightBtn() {
        return mActionBar_rightBtn;
    }

    public void setmActionBar_rightBtn(TextView mActionBar_rightBtn) {
        this.mActionBar_rightBtn = mActionBar_rightBtn;
    }

    public TextView getmActionBar_Title() {
        return mActionBar_Title;
    }

    public void setmActionBar_Title(TextView mActionBar_Title) {
        this.mActionBar_Title = mActionBar_Title;
    }

    public View getmActionBar() {
        return mActionBar;
    }

    public void setmActionBar(View mActionBar) {
        this.mActionBar = mActionBar;
    }
}
