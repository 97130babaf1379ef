/*
 * Robolectric tests that drive MainActivity's home screen: the tab strip and its ViewPager, the
 * popup menu, the side drawer, the live WebView, the font-size slider, leaving with back, and
 * behaviour on slow or stalled networks. The helpers build on each other: startHome waits for the
 * tabs, page switches the pager and finds a fragment, drawerSubscriptions and openMenu open the
 * drawer or the menu, and cell reads one grid entry. Tests that need a logged-in user with
 * subscriptions first call TestSupport.stub("reset"), NewsTestSupport.logIn and a server call
 * before starting the activity, so that the first loads already see that state. The @After hook
 * undoes any request stalling, so the next test reaches the server directly.
 */
package com.melletec.newfirstreader;

import static com.melletec.newfirstreader.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melletec.newfirstreader.domain.NewsContent;
import com.melletec.newfirstreader.fragment.HomePagerHost;
import com.melletec.newfirstreader.fragment.HomeSlidingFragment;
import com.melletec.newfirstreader.fragment.LiveFragment;
import com.melletec.newfirstreader.fragment.VPHomeContent4LocalFragment;
import com.melletec.newfirstreader.fragment.VPHomeContent4SubscribeFragment;
import com.melletec.newfirstreader.holder.PopMenuHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class NativeMainActivityTest {

    /**
     * setup() runs the activity through create, start and resume, but the tab strip fills in
     * later, so this blocks until it has at least one child; reading tabs straight after setup()
     * could find an empty strip.
     */
    static MainActivity startHome() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> ((LinearLayout) activity.findViewById(R.id.mRadioGroup_content)).getChildCount() > 0);
        return activity;
    }

    /**
     * Assumes child i of the strip is a TextView; an index past the last tab gives null and the
     * chained call throws.
     */
    static String tabText(MainActivity activity, int i) {
        return ((TextView) ((LinearLayout) activity.findViewById(R.id.mRadioGroup_content)).getChildAt(i)).getText().toString();
    }

    @Test
    public void homeBuildsTabsAndPagerFromCategoriesAndLiveState() {
        MainActivity activity = startHome();
        // Expected tab order; the adapter count must equal these six, and index 1, the live tab,
        // must be a LiveFragment.
        String[] tabs = {"要闻", "第一直播", "读书", "本地", "文化", "订阅"};
        for (int i = 0; i < tabs.length; i++) {
            assertEquals(tabs[i], tabText(activity, i));
        }
        ViewPager pager = activity.findViewById(R.id.vp_content);
        assertEquals(tabs.length, pager.getAdapter().getCount());
        assertTrue(((MainActivity.ViewPagerAdapter) pager.getAdapter()).getItem(1) instanceof LiveFragment);
    }

    @Test
    public void tappingATabMovesThePagerAndSelectsTheTab() {
        MainActivity activity = startHome();
        LinearLayout strip = activity.findViewById(R.id.mRadioGroup_content);
        strip.getChildAt(3).performClick();
        // Idles the main looper so that posted page-change and selection callbacks have run before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.vp_content)).getCurrentItem());
        assertTrue(strip.getChildAt(3).isSelected());
        assertFalse(strip.getChildAt(0).isSelected());
    }

    @Test
    public void swipingOrChoosingInThePopupMenuMovesThePagerAndSelectsTheTab() {
        MainActivity activity = startHome();
        ViewPager pager = activity.findViewById(R.id.vp_content);
        LinearLayout strip = activity.findViewById(R.id.mRadioGroup_content);
        pager.beginFakeDrag();
        // Dragging left by 60% of the pager width goes past halfway, so the pager settles on the
        // next page: from 0 to 1.
        pager.fakeDragBy(-pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(strip.getChildAt(1).isSelected());
        assertFalse(strip.getChildAt(0).isSelected());

        activity.findViewById(R.id.mActionBar_rightBtn).performClick();
        // The right action-bar button shows the popup menu; the application shadow keeps the
        // latest popup shown.
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        ViewPager pages = popup.getContentView().findViewById(R.id.menu_ViewPager);
        shadowOf(Looper.getMainLooper()).idle();
        View page = null;
        // Looks through every page of the menu's pager for the one named "文化"; if none matches,
        // page stays null and the click below throws.
        for (int i = 0; i < pages.getChildCount(); i++) {
            TextView name = pages.getChildAt(i).findViewById(R.id.tv_name_zh);
            if ("文化".equals(name.getText().toString())) {
                page = pages.getChildAt(i);
            }
        }
        page.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // "文化" is tab 4 in the list above, so choosing it in the menu moves the pager to 4,
        // selects that tab, unselects the old one and dismisses the popup.
        assertEquals(4, pager.getCurrentItem());
        assertTrue(strip.getChildAt(4).isSelected());
        assertFalse(strip.getChildAt(1).isSelected());
        assertFalse(popup.isShowing());
    }

    @Test
    public void categoryPageListsItsNewsAndARowOpensTheArticle() {
        MainActivity activity = startHome();
        RecyclerView list = activity.findViewById(R.id.mRecyclerView);
        // The first page's news arrives later; more than one adapter item means rows have been
        // loaded.
        waitUntil(() -> list.getAdapter().getItemCount() > 1);
        // Measuring and laying out at a fixed 1080x1920 makes the list bind its visible rows now,
        // so getChildAt returns real rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.getChildAt(0);
        assertEquals("今日头条", ((TextView) row.findViewById(R.id.tv_type_name)).getText().toString());
        // Tapping a row's content area starts NewsDetailsActivity with SRC "HOME" and the row's
        // NewsContent as a parcelable.
        row.findViewById(R.id.LL_content).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("HOME", started.getStringExtra("SRC"));
        assertEquals("全国春耕进度过半", ((NewsContent) started.getParcelableExtra("NewsContent")).getContTitle());
    }

    /**
     * Switches the pager to position, idles so the page's fragment exists, then returns the first
     * fragment of the given class found in the support fragment manager, which need not be the one
     * at position; with none it fails the test.
     */
    static <T extends Fragment> T page(MainActivity activity, int position, Class<T> type) {
        ((ViewPager) activity.findViewById(R.id.vp_content)).setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void subscriptionPageListsTheUsersSubscribedNews() {
        // Server state is reset, then user 1 is logged in and subscribed to column 22 before the
        // activity starts, so the subscription page loads that column.
        TestSupport.stub("reset");
        NewsTestSupport.logIn();
        NewsTestSupport.server("rss/addUserRss", "dzbUserRss.userId=1&dzbUserRss.rssColumnId=22");
        MainActivity activity = startHome();
        RecyclerView list = page(activity, 5, VPHomeContent4SubscribeFragment.class).getView().findViewById(R.id.mRecyclerView);
        // Column 22 holds 4 articles, plus one loader row, giving 5 items.
        waitUntil(() -> list.getAdapter().getItemCount() == 5);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals("国际书展开幕", ((TextView) list.getChildAt(0).findViewById(R.id.home_pager_msgDesc)).getText().toString());
    }

    @Test
    public void livePageShowsTheLiveUrlAndBackStepsBackInsideItFirst() {
        MainActivity activity = startHome();
        // Position 1 is the live tab; its WebView must have loaded the live URL on creation.
        WebView web = page(activity, 1, LiveFragment.class).getView().findViewById(R.id.live_webView);
        String url = "http://www.reader.example:81/score/live/549?stop=0";
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // the page was followed to a second one (the shadow keeps no history of loadUrl itself)
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).pushEntryToHistory(url + "&page=2");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With two history entries the first back goes back inside the WebView once and shows no
        // exit prompt.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse("再按一次退出".equals(ShadowToast.getTextOfLatestToast()));
        // The next back press no longer goes back in the page and shows the "再按一次退出" toast
        // instead.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawerSearchesAndOpensAColumn() {
        MainActivity activity = startHome();
        activity.findViewById(R.id.mActionBar_leftBtn).performClick();
        // An empty search field only shows a toast; once text is entered, the click starts
        // NewsSearchActivity with the text in the "content" extra.
        activity.findViewById(R.id.tv_searchNews).performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.et_searchNews)).setText("春耕");
        activity.findViewById(R.id.tv_searchNews).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("春耕", search.getStringExtra("content"));

        GridView grid = activity.findViewById(R.id.mGridView);
        // The drawer's grid gets its adapter only after its data loads, so null is checked before
        // the count of 2.
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        // performItemClick(view, position, id) at position 1 starts ClassifySecendListActivity,
        // which is given that position.
        grid.performItemClick(null, 1, 1);
        Intent column = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClassifySecendListActivity.class.getName(), column.getComponent().getClassName());
        assertEquals(1, column.getIntExtra("position", -1));
    }

    /** Opens the drawer and checks its last group, the subscriptions; returns its grid. */
    static GridView drawerSubscriptions(MainActivity activity) {
        activity.findViewById(R.id.mActionBar_leftBtn).performClick();
        RadioGroup groups = activity.findViewById(R.id.mRadiogroup);
        // The groups arrive after the drawer opens; clicking child 4 before all five exist would
        // throw.
        waitUntil(() -> groups.getChildCount() == 5);
        groups.getChildAt(4).performClick();
        // Idles so the check listener has swapped the grid to the subscriptions before it is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.mGridView);
    }

    static String cell(GridView grid, int i) {
        // Builds a fresh cell through the adapter with no view to reuse, so the text can be read
        // without laying out the grid.
        return ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.item_text)).getText().toString();
    }

    @Test
    public void drawerSubscriptionsListTheUsersColumnsAddOneAndReloadOnTheBroadcast() {
        TestSupport.stub("reset");
        NewsTestSupport.logIn();
        NewsTestSupport.server("rss/addUserRss", "dzbUserRss.userId=1&dzbUserRss.rssColumnId=22");
        MainActivity activity = startHome();
        GridView grid = drawerSubscriptions(activity);
        // Two cells: the "添加订阅" entry first, then the subscribed column 22.
        waitUntil(() -> grid.getAdapter().getCount() == 2);
        assertEquals("添加订阅", cell(grid, 0));
        assertEquals("国际", cell(grid, 1));
        // Position 0, the add entry, starts NewsAddSubscribeActivity for a logged-in user.
        grid.performItemClick(null, 0, 0);
        assertEquals(NewsAddSubscribeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        NewsTestSupport.server("rss/addUserRss", "dzbUserRss.userId=1&dzbUserRss.rssColumnId=41");
        // After column 41 is added on the server, the HomeSlidingFragment.ACTION broadcast makes
        // the drawer reload, and the new column shows as a third cell.
        activity.sendBroadcast(new Intent(HomeSlidingFragment.ACTION));
        waitUntil(() -> grid.getAdapter().getCount() == 3);
        assertEquals("文学", cell(grid, 2));
    }

    @Test
    public void drawerAddSubscriptionAsksToLogInFirst() {
        // No login here, so the subscriptions grid holds only the add entry, and tapping it asks
        // the user to log in.
        GridView grid = drawerSubscriptions(startHome());
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        assertEquals("请先登录后，再订阅", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void popupMenuOpensBookcaseAndAsksLoginForFavourites() {
        MainActivity activity = startHome();
        activity.findViewById(R.id.mActionBar_rightBtn).performClick();
        View menu = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.popmenu_bookcase).performClick();
        Intent bookcase = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserCenterWapperActivity.class.getName(), bookcase.getComponent().getClassName());
        // The bookcase entry opens UserCenterWapperActivity with fragmentId 10007; settings and
        // login below use 10005 and 10000.
        assertEquals(10007, bookcase.getIntExtra("fragmentId", 0));
        menu.findViewById(R.id.popmenu_favorite).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }

    static View openMenu(MainActivity activity) {
        activity.findViewById(R.id.mActionBar_rightBtn).performClick();
        // Idles after the click so the popup and its content are ready before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void popupMenuOpensSettingsAndLoginAndShowsTheLoggedInAreaOnTheLoginBroadcast() {
        MainActivity activity = startHome();
        View menu = openMenu(activity);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.popmenu_login).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.popmenu_logined).getVisibility());
        menu.findViewById(R.id.popmenu_setting).performClick();
        assertEquals(10005, shadowOf(activity).getNextStartedActivity().getIntExtra("fragmentId", 0));
        menu.findViewById(R.id.popmenu_login).performClick();
        assertEquals(10000, shadowOf(activity).getNextStartedActivity().getIntExtra("fragmentId", 0));

        // The menu switches from the login area to the logged-in area once the
        // PopMenuHolder.ACTION broadcast is delivered and the looper idles.
        NewsTestSupport.logIn();
        activity.sendBroadcast(new Intent(PopMenuHolder.ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, menu.findViewById(R.id.popmenu_login).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.popmenu_logined).getVisibility());
        // Once logged in, the login entry only shows "已经登录", and the logged-in area opens
        // AvatarActivity.
        menu.findViewById(R.id.popmenu_login).performClick();
        assertEquals("已经登录", ShadowToast.getTextOfLatestToast());
        menu.findViewById(R.id.popmenu_logined).performClick();
        assertEquals(AvatarActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fontSizeSliderSavesOneTwoOrThree() {
        MainActivity activity = startHome();
        SeekBar slider = openMenu(activity).findViewById(R.id.sb_fontSize);
        SharedPreferences prefs = activity.getSharedPreferences("WebView_Font_Size", Context.MODE_PRIVATE);
        // released at the right end, the left end, then left of the middle
        float[] at = {1f, 0f, 0.4f};
        // Expected saved size for each release point: right end 3, left end 1, and 0.4 of the
        // width, left of the middle, 2.
        int[] size = {3, 1, 2};
        for (int i = 0; i < at.length; i++) {
            float x = at[i] * slider.getWidth();
            // MotionEvent.obtain(downTime, eventTime, action, x, y, metaState): a press and
            // release at the same x, one pixel down, moves the thumb there and ends the drag.
            slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
            slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
            shadowOf(Looper.getMainLooper()).idle();
            // The default of 0 is outside 1 to 3, so a missing key fails the assert.
            assertEquals(size[i], prefs.getInt("FontSize", 0));
        }
    }

    @Test
    public void backTwiceLeavesTheScreen() {
        MainActivity activity = startHome();
        // The first back only prompts and leaves the activity running; the second one finishes it.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onASlowNetworkTheLocalAndSubscribedNewsShowTheirFirstPageOnce() throws Exception {
        TestSupport.stub("reset");
        NewsTestSupport.logIn();
        NewsTestSupport.server("rss/addUserRss", "dzbUserRss.userId=1&dzbUserRss.rssColumnId=22");
        // The city system property is set before the home starts, so the local page filters by it.
        System.setProperty("baidu.location.city", "北京市");
        MainActivity activity = startHome();
        // requests go through a proxy that passes each on to the server a second late
        ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try {
                while (true) {
                    // Each accepted connection is paired with a new socket to the server on
                    // loopback port 80; requests are delayed 1000 ms on the way in, replies pass
                    // at once, and when proxy.close() makes accept throw, the loop ends quietly.
                    Socket app = proxy.accept(), server = new Socket(InetAddress.getLoopbackAddress(), 80);
                    new Thread(() -> relay(app, server, 1000)).start();
                    new Thread(() -> relay(server, app, 0)).start();
                }
            } catch (Exception closed) {
            }
        }).start();
        // The standard http.proxyHost and http.proxyPort properties send the app's HTTP requests
        // through the proxy.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + proxy.getLocalPort());
        try {
            // The local-news fragment is hosted on its own, outside the pager, with an empty list
            // and 0, and its list is taken from the returned view.
            RecyclerView local = HomePagerHost.show(VPHomeContent4LocalFragment.getInstance(new ArrayList<>(), 0)).findViewById(R.id.mRecyclerView);
            RecyclerView subscribed = page(activity, 5, VPHomeContent4SubscribeFragment.class).getView().findViewById(R.id.mRecyclerView);
            waitUntil(() -> local.getAdapter().getItemCount() > 1 && subscribed.getAdapter().getItemCount() > 1);
            // After both first pages have shown, sleeping 1.5 s, past the 1 s delay, lets any
            // second load of the same page arrive, and idling applies it before the counts.
            Thread.sleep(1500);
            shadowOf(Looper.getMainLooper()).idle();
            // 北京 (市 stripped) tags 6 articles and column 22 holds 4; one more row is the loader
            assertEquals(7, local.getAdapter().getItemCount());
            // Column 22's 4 articles plus the loader row; a first page shown twice would give more
            // items.
            assertEquals(5, subscribed.getAdapter().getItemCount());
        } finally {
            System.clearProperty("baidu.location.city");
            proxy.close();
        }
    }

    /** Copies one socket's input to the other after a wait, then closes both. */
    static void relay(Socket from, Socket to, long wait) {
        // The wait is applied once, before any bytes are copied, so a whole request arrives late.
        try {
            Thread.sleep(wait);
            byte[] buf = new byte[8192];
            // read returns -1 at end of stream, which ends the loop; the buffer is never empty, so
            // 0 is not returned.
            for (int n; (n = from.getInputStream().read(buf)) > 0; ) {
                to.getOutputStream().write(buf, 0, n);
            }
            // Closing both sockets also ends the relay running the other way, whose read or write
            // then throws and is ignored.
            from.close();
            to.close();
        } catch (Exception closed) {
        }
    }

    @Test
    public void drawerShowsItsGroupsAgainWhenItsViewIsRebuilt() {
        MainActivity activity = startHome();
        activity.findViewById(R.id.mActionBar_leftBtn).performClick();
        waitUntil(() -> activity.<RadioGroup>findViewById(R.id.mRadiogroup).getChildCount() == 5);
        Fragment drawer = activity.getSupportFragmentManager().findFragmentById(R.id.slidingMenu_container);
        // Detaching and attaching the drawer destroys and rebuilds its view; right after that and
        // one idle, the five groups and the grid's two cells must show again without a new wait.
        activity.getSupportFragmentManager().beginTransaction().detach(drawer).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(drawer).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, activity.<RadioGroup>findViewById(R.id.mRadiogroup).getChildCount());
        assertEquals(2, activity.<GridView>findViewById(R.id.mGridView).getAdapter().getCount());
    }

    @Test
    public void aSubscriptionChangeLeavesTheGridOfTheCheckedGroup() {
        MainActivity activity = startHome();
        activity.findViewById(R.id.mActionBar_leftBtn).performClick();
        GridView grid = activity.findViewById(R.id.mGridView);
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        String first = cell(grid, 0);
        // Without login the broadcast makes the drawer reload, but the grid of the checked group
        // keeps its count and its first cell.
        activity.sendBroadcast(new Intent(HomeSlidingFragment.ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(first, cell(grid, 0));
    }

    /** The user leaves the home with back twice; then the proxy goes away and the stalled requests fail. */
    static void leaveAndFailRequests(ActivityController<MainActivity> home, ServerSocket silent) throws Exception {
        home.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The activity goes through teardown first; only then does closing the silent proxy make
        // the stalled requests fail, and the one-second sleep and idle run their callbacks on the
        // destroyed screen; the test passes if nothing throws.
        home.destroy();
        silent.close();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void requestsGoStraightToTheServerAgain() {
        // Runs after every test, even one that fails midway, so that a stall set up by one test
        // does not reach the next.
        TestSupport.unstallRequests();
    }

    @Test
    public void aSubscriptionChangeOrLeavingBeforeTheDrawerHasItsGroupsIsQuiet() throws Exception {
        // Stalling before setup means the drawer's group request never gets an answer, so the
        // broadcast arrives while the radio group is still empty.
        ServerSocket silent = TestSupport.stallRequests();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        home.get().sendBroadcast(new Intent(HomeSlidingFragment.ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, home.get().<RadioGroup>findViewById(R.id.mRadiogroup).getChildCount());
        leaveAndFailRequests(home, silent);
    }

    @Test
    public void leavingWhileTheDrawerLoadsTheSubscriptionsIsQuiet() throws Exception {
        NewsTestSupport.logIn();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        home.get().findViewById(R.id.mActionBar_leftBtn).performClick();
        RadioGroup groups = home.get().findViewById(R.id.mRadiogroup);
        waitUntil(() -> groups.getChildCount() == 5);
        // The stall starts only after the five groups have loaded, so only the subscription load
        // started by group 4 is left waiting.
        ServerSocket silent = TestSupport.stallRequests();
        groups.getChildAt(4).performClick();
        leaveAndFailRequests(home, silent);
    }

    @Test
    public void aNewsGroupEndsAtTheFirstRowOutsideAnyGroup() {
        RecyclerView list = startHome().findViewById(R.id.mRecyclerView);
        waitUntil(() -> list.getAdapter().getItemCount() > 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // 今日头条 holds the first two entries; the third has no group title
        assertEquals("推荐", ((TextView) list.getChildAt(1).findViewById(R.id.home_pager_msgSign)).getText().toString());
        assertEquals("图书馆延长开放时间", ((TextView) list.getChildAt(2).findViewById(R.id.home_pager_msgDesc)).getText().toString());
    }
}
