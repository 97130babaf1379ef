/*
 * Checks NewsSearchActivity: a "content" extra runs a search as soon as the activity starts, the
 * search button runs one again with the edit text's term, and tapping a result row opens the
 * article. Rows are awaited with waitUntil because results arrive from the server after setup.
 */
package com.melletec.newfirstreader;

import static com.melletec.newfirstreader.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.melletec.newfirstreader.domain.NewsContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsSearchActivityTest {

    private static String title(RecyclerView rows, int i) {
        return ((TextView) rows.getChildAt(i).findViewById(R.id.home_pager_msgDesc)).getText().toString();
    }

    @Test
    public void searchesByTitleAndOpensAResult() {
        // The term comes in the "content" extra, so results load without a tap on search.
        Intent intent = new Intent().putExtra("content", "国际");
        NewsSearchActivity activity = Robolectric.buildActivity(NewsSearchActivity.class, intent).setup().get();
        final RecyclerView rows = activity.findViewById(R.id.mRecyclerView);
        waitUntil(() -> rows.getChildCount() == 3);
        assertEquals("国际书展开幕", title(rows, 0));
        assertEquals("国际马拉松赛举行", title(rows, 1));

        ((EditText) activity.findViewById(R.id.et_searchNews)).setText("高铁");
        activity.findViewById(R.id.tv_searchNews).performClick();
        // Waiting on the count and the first title together keeps the check from passing on rows
        // left over from the first search.
        waitUntil(() -> rows.getChildCount() == 2 && "高铁新线开通运营".equals(title(rows, 0)));

        rows.getChildAt(0).performClick();
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailsActivity.class.getName(), article.getComponent().getClassName());
        // The first result for the new term is article 102, sent on in the NewsContent extra.
        assertEquals("102", article.<NewsContent>getParcelableExtra("NewsContent").getContId());
    }

    @Test
    public void anEmptySearchIsRefused() {
        NewsSearchActivity activity = Robolectric.buildActivity(NewsSearchActivity.class).setup().get();
        // Without an extra and with empty input, tapping search only asks for text in a toast.
        activity.findViewById(R.id.tv_searchNews).performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
    }
}
