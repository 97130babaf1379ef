/*
 * Tests three home pager pages against the stub server's data for column 2. The local page lists
 * articles tagged with the city read from a system property. The first-reader and has-type pages
 * each load a first page and fetch the next when their loader row is clicked. The city property is
 * cleared after each test.
 */
package com.melletec.newfirstreader.fragment;

import static com.melletec.newfirstreader.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.melletec.newfirstreader.R;
import com.melletec.newfirstreader.domain.Classify;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class HomePagerListsTest {

    /** Column 2 (要闻) and its sub-columns hold 12 articles in the stub server's data. */
    private static ArrayList<Classify> columns() {
        // Only the id and name are set; the id selects the stub server's data.
        Classify c = new Classify();
        c.setClId("2");
        c.setClName("要闻");
        ArrayList<Classify> list = new ArrayList<Classify>();
        list.add(c);
        return list;
    }

    @After
    public void clearCity() {
        // Clearing the property keeps a city set here from reaching later tests.
        System.clearProperty("baidu.location.city");
    }

    @Test
    public void localPageListsTheNewsOfTheLocatedCity() {
        // Sets the city that the local page is expected to filter by.
        System.setProperty("baidu.location.city", "北京市");
        HomePagerHost host = HomePagerHost.show(VPHomeContent4LocalFragment.getInstance(columns(), 0));
        final RecyclerView list = host.findViewById(R.id.mRecyclerView);
        // 北京 (市 stripped) is the tag of 6 articles; one more row is the loader
        waitUntil(() -> list.getAdapter().getItemCount() == 7);
        // The adapter count can be right before the RecyclerView has any children, so this waits
        // for layout as well.
        waitUntil(() -> list.getChildCount() > 0);
        assertEquals("全国春耕进度过半",
                ((TextView) list.getChildAt(0).findViewById(R.id.home_pager_msgDesc)).getText().toString());
    }

    @Test
    public void firstReaderPageLoadsAndPagesItsColumn() {
        HomePagerHost host = HomePagerHost.show(VPHomeContent4FirstReaderFragment.getInstance(columns(), 0));
        final RecyclerView list = host.findViewById(R.id.mRecyclerView);
        // With 12 articles, 11 items means a first page of 10 plus the loader row; after the next
        // page, 12 articles plus the loader make 13.
        waitUntil(() -> list.getAdapter().getItemCount() == 11);
        list.scrollToPosition(10);
        // Scrolling alone does not bind the row at once, so this waits for position 10, the
        // loader, to get a holder.
        waitUntil(() -> list.findViewHolderForAdapterPosition(10) != null);
        list.findViewHolderForAdapterPosition(10).itemView.performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 13);
    }

    @Test
    public void hasTypePageLoadsAndPagesItsColumn() {
        Fragment page = VPHomeContent4CommonHasTypeFragment.getInstance(columns(), 0);
        HomePagerHost host = HomePagerHost.show(page);
        final ListView list = host.findViewById(R.id.home_pager_msgList);
        // The count includes the footer, so 11 is again 10 articles plus the loader row.
        waitUntil(() -> list.getAdapter().getCount() == 11);
        // the footer (loader row) asks for the next page
        list.getAdapter().getView(10, null, list).performClick();
        waitUntil(() -> list.getAdapter().getCount() == 13);
    }
}
