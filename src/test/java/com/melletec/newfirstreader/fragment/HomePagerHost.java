/*
 * A bare activity that hosts one home pager page for tests. Both page listener interfaces are
 * implemented with empty callbacks, so either page type can attach to it.
 */
package com.melletec.newfirstreader.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.robolectric.Robolectric;

/**
 * Hosts one home pager page, as the native MainActivity does, implementing the pages' listeners.
 */
public class HomePagerHost extends FragmentActivity implements
        VPHomeContent4FirstReaderFragment.FirstReaderPagerListener,
        VPHomeContent4CommonHasTypeFragment.HasTypePagerListener {

    public static HomePagerHost show(Fragment page) {
        HomePagerHost host = Robolectric.buildActivity(HomePagerHost.class).setup().get();
        // commitNow adds the page synchronously, so its views can be looked up as soon as show
        // returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return host;
    }

    @Override
    public void onFirstReaderPagerCallback(int id) {
    }

    @Override
    public void onHasTypePagerCallback(int position) {
    }
}
