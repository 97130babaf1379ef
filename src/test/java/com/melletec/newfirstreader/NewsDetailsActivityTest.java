/*
 * Drives NewsDetailsActivity under Robolectric against the ReaderService server that
 * NewsTestSupport.server queries, checking the article page end to end. Each test opens the
 * activity through open, which seeds a NewsContent with the server's current hit count and an
 * origin tag in the "SRC" extra. Tests then reach the X5 WebView's inner Android view through page
 * to read loaded URLs, clients and the "AndroidObj" JavaScript bridge. Answers that arrive later
 * are awaited with waitUntil, and posted main-thread work is flushed by idling the main Looper
 * before intents or toasts are read. Praise raises a server counter, so assertions compare with
 * fresh reads from counts, not fixed numbers.
 */
package com.melletec.newfirstreader;

import static com.melletec.newfirstreader.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.melletec.newfirstreader.domain.ClassifyList;
import com.melletec.newfirstreader.domain.NewsContent;
import com.melletec.newfirstreader.utils.ReadModelUtil;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.HashMap;

import cn.sharesdk.framework.ShareSDK;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailsActivityTest {

    /**
     * Reads the article's counters as the server reports them under "dydzContent", such as hits
     * and comCount, so that tests compare with live values.
     */
    private static JSONObject counts(String contId) {
        return NewsTestSupport.server("content/queryHitsContent", "dydzContent.contId=" + contId).getJSONObject("dydzContent");
    }

    /**
     * Builds the activity and runs it through create, start and resume, with a NewsContent for the
     * given id in column "2". contId and contentId get the same id, and hits are copied from the
     * server so the shown count matches it before any praise. src is one of the PAGER_OPEN_FROM
     * constants, which decide where the column link and the back key lead.
     */
    private static NewsDetailsActivity open(String contId, String src) {
        NewsContent news = new NewsContent();
        news.setContId(contId);
        news.setContentId(contId);
        news.setColId("2");
        news.setClName("要闻");
        news.setContTitle("标题");
        news.setHits(counts(contId).getIntValue("hits"));
        Intent intent = new Intent().putExtra("NewsContent", news).putExtra("SRC", src);
        return Robolectric.buildActivity(NewsDetailsActivity.class, intent).setup().get();
    }

    private static ShadowWebView page(NewsDetailsActivity activity) {
        // The X5 WebView wraps a platform WebView that getView returns; only that inner view has a
        // Robolectric shadow, which records loaded URLs, clients and JavaScript interfaces.
        WebView x5 = activity.findViewById(R.id.webView_news);
        return shadowOf((android.webkit.WebView) x5.getView());
    }

    private static NewsDetailsActivity.DemoJavaScriptInterface androidObj(NewsDetailsActivity activity) {
        // Returns the object the activity registered under "AndroidObj", the name page scripts
        // call; tests call its methods directly instead of running JavaScript.
        return (NewsDetailsActivity.DemoJavaScriptInterface) page(activity).getJavascriptInterface("AndroidObj");
    }

    /** The article's own views: the comments menu behind it holds views with the same ids. */
    private static View view(NewsDetailsActivity activity, int id) {
        // Scoping the lookup to the subtree under layer_tools' parent makes the id resolve there
        // only; activity.findViewById would return whichever duplicate comes first in the whole
        // hierarchy.
        return ((View) activity.findViewById(R.id.layer_tools).getParent()).findViewById(id);
    }

    private static String text(NewsDetailsActivity activity, int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    @Test
    public void articleShowsCountsOpensImagesAndItsColumn() {
        final NewsDetailsActivity activity = open("101", NewsDetailsActivity.PAGER_OPEN_FROM_HOME);
        // userId=-1 in the loaded URL shows that no user is stored when the article opens.
        assertEquals("http://app.melletec.cn/DZBService/content/queryInfoContent.action?contId=101&userId=-1",
                page(activity).getLastLoadedUrl());
        final JSONObject counts = counts("101");
        // The comment count ends up on the action bar's right button only after an answer arrives,
        // hence waitUntil; hits are shown in tv_support from the start.
        waitUntil(() -> text(activity, R.id.mActionBar_rightBtn).equals("" + counts.getIntValue("comCount")));
        assertEquals("" + counts.getIntValue("hits"), text(activity, R.id.tv_support));

        ShadowActivity shadow = shadowOf(activity);
        // imageClick has to start ShowWebImageActivity with the clicked URL in the "image" extra
        // at once, because no Looper idle comes before the check.
        androidObj(activity).imageClick("http://app.reader.example/ReaderService/img/news101.png");
        Intent image = shadow.getNextStartedActivity();
        assertEquals(ShowWebImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("http://app.reader.example/ReaderService/img/news101.png", image.getStringExtra("image"));

        androidObj(activity).clickOnAndroid();
        // clickOnAndroid posts its work to the main thread, so the Looper is idled before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent column = shadow.getNextStartedActivity();
        assertEquals(ClassifySecendListActivity.class.getName(), column.getComponent().getClassName());
        // From the home origin the column link opens the column list, whose first ClassifyList
        // entry carries the column id "2" that open set.
        ClassifyList list = column.getParcelableExtra("classifyList");
        assertEquals("2", list.getClassifyList().get(0).getClId());
    }

    @Test
    public void linksToOtherSitesOpenInTheBrowserAndArticleLinksInThePage() {
        NewsDetailsActivity activity = open("101", NewsDetailsActivity.PAGER_OPEN_FROM_HOME);
        ShadowWebView page = page(activity);
        android.webkit.WebView view = (android.webkit.WebView) ((WebView) activity.findViewById(R.id.webView_news)).getView();
        String article = "http://app.melletec.cn/DZBService/content/queryInfoContent.action?contId=102&userId=-1";
        // Calling the WebViewClient directly stands in for a link tap; a link to another article
        // of the app's own service loads in the page, so it becomes the last loaded URL.
        page.getWebViewClient().shouldOverrideUrlLoading(view, article);
        assertEquals(article, page.getLastLoadedUrl());

        // A link to another host leaves the last loaded URL at the article and starts an
        // ACTION_VIEW intent for the browser instead.
        page.getWebViewClient().shouldOverrideUrlLoading(view, "http://www.example.com/news.html");
        assertEquals(article, page.getLastLoadedUrl());
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.example.com/news.html", browser.getDataString());
    }

    @Test
    public void textModeOnMobileHidesPicturesAndThePageTakesTheStoredFontSize() {
        // Text mode and font size 4 are stored before the activity opens, because both are used
        // while it loads the page.
        ReadModelUtil.storeReadModel(ReadModelUtil.TEXT_MODEL, RuntimeEnvironment.getApplication());
        RuntimeEnvironment.getApplication().getSharedPreferences("WebView_Font_Size", Context.MODE_PRIVATE)
                .edit().putInt("FontSize", 4).commit();
        NewsDetailsActivity activity = open("102", NewsDetailsActivity.PAGER_OPEN_FROM_HOME);
        ShadowWebView page = page(activity);
        String url = page.getLastLoadedUrl();
        assertTrue(url.contains("&showPic=0"));
        WebView x5 = activity.findViewById(R.id.webView_news);
        // onPageFinished is called by hand because the shadow never finishes a load; the activity
        // then pushes the stored size in through a javascript: URL, which the shadow records as
        // the last load.
        page.getWebViewClient().onPageFinished((android.webkit.WebView) x5.getView(), url);
        assertEquals("javascript:edit_font_size(4)", page.getLastLoadedUrl());
    }

    @Test
    public void columnLinkGoesBackWhenOpenedFromTheColumn() {
        // Opened from the column list, the column link finishes the activity to go back to that
        // list instead of starting a new one.
        NewsDetailsActivity activity = open("101", NewsDetailsActivity.PAGER_OPEN_FROM_CLASSIFY);
        androidObj(activity).clickOnAndroid();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backFromANotificationOpensTheNativeHome() {
        NewsDetailsActivity activity = open("101", NewsDetailsActivity.PAGER_OPEN_FROM_NOTIFICATION);
        // From a notification origin the back key starts MainActivity and then finishes, rather
        // than only closing.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void praiseCountsOncePerArticle() {
        final NewsDetailsActivity activity = open("104", NewsDetailsActivity.PAGER_OPEN_FROM_HOME);
        // The baseline is read after open and before any tap; with 7 hits, one tap should show 8
        // on screen and store 8 on the server.
        final int hits = counts("104").getIntValue("hits");
        activity.findViewById(R.id.tv_support).performClick();
        waitUntil(() -> text(activity, R.id.tv_support).equals("" + (hits + 1)));
        assertEquals(hits + 1, counts("104").getIntValue("hits"));

        // A second tap only shows the already-praised toast; idling the Looper runs any posted
        // request, so an unchanged server count shows no second increment went out.
        activity.findViewById(R.id.tv_support).performClick();
        assertEquals("已经点赞过", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(hits + 1, counts("104").getIntValue("hits"));
    }

    @Test
    public void favouriteNeedsLoginAddsThenOpensTheList() {
        NewsDetailsActivity guest = open("103", NewsDetailsActivity.PAGER_OPEN_FROM_HOME);
        // With no user stored, tapping favourite only shows the log-in-first toast.
        guest.findViewById(R.id.tv_favorite).performClick();
        assertEquals("请先登录后，再收藏", ShadowToast.getTextOfLatestToast());

        // Writes the seed user, id 1, into the local user database; any earlier favourite of
        // article 103 for that user is then deleted on the server, so the first tap adds it rather
        // than finding it present.
        NewsTestSupport.logIn();
        for (Object f : NewsTestSupport.server("col/queryAllCol", "dzbUserCol.userId=1").getJSONArray("dzbUserColList")) {
            if ("103".equals(((JSONObject) f).getString("contId"))) {
                NewsTestSupport.server("col/delCol", "dzbUserCol.id=" + ((JSONObject) f).getString("id"));
            }
        }
        NewsDetailsActivity activity = open("103", NewsDetailsActivity.PAGER_OPEN_FROM_HOME);
        activity.findViewById(R.id.tv_favorite).performClick();
        waitUntil(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        // Once the article is a favourite, a second tap opens the favourites list instead of
        // adding it again; this happens after an answer, so the start is awaited with peek before
        // it is consumed.
        activity.findViewById(R.id.tv_favorite).performClick();
        final ShadowActivity shadow = shadowOf(activity);
        waitUntil(() -> shadow.peekNextStartedActivity() != null);
        assertEquals(NewsFavoriteListActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareFailsUnlessCompletedAndACompletedShareScoresForAUser() {
        NewsDetailsActivity guest = open("101", NewsDetailsActivity.PAGER_OPEN_FROM_HOME);
        // Unless a result is queued with ShareSDK.completeNextRequest, the share ends in the
        // share-failed toast.
        guest.findViewById(R.id.tv_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());

        // One queued completion makes the next share succeed; as a guest it only shows a toast
        // saying that logging in earns points.
        ShareSDK.completeNextRequest(new HashMap<String, Object>());
        guest.findViewById(R.id.tv_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("登陆后分享可获得积分哦", ShadowToast.getTextOfLatestToast());

        // The activity opened as a guest still scores after logging in, so the user is read when
        // the share completes; the points toast arrives later and its amount is not fixed, hence
        // the prefix check.
        NewsTestSupport.logIn();
        ShareSDK.completeNextRequest(new HashMap<String, Object>());
        guest.findViewById(R.id.tv_share).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("分享成功，积分+"));
    }

    @Test
    public void commentFromTheBottomBarPostsThenOpensTheComments() {
        NewsDetailsActivity activity = open("102", NewsDetailsActivity.PAGER_OPEN_FROM_HOME);
        EditText input = (EditText) view(activity, R.id.et_add_comment);
        // tv_speak brings up the comment input; text of only spaces counts as empty and is refused
        // before any login check.
        activity.findViewById(R.id.tv_speak).performClick();
        input.setText("  ");
        view(activity, R.id.tv_save_comment).performClick();
        assertEquals("请输入消息", ShadowToast.getTextOfLatestToast());
        input.setText("好消息");
        view(activity, R.id.tv_save_comment).performClick();
        // Non-blank text from a guest is refused with the log-in-first toast.
        assertEquals("请先登录后，再评论", ShadowToast.getTextOfLatestToast());

        NewsTestSupport.logIn();
        // After login the same text is posted, and once the server answers NewsAddCommentsActivity
        // opens with this article's NewsContent.
        view(activity, R.id.tv_save_comment).performClick();
        final ShadowActivity shadow = shadowOf(activity);
        waitUntil(() -> shadow.peekNextStartedActivity() != null);
        Intent comments = shadow.getNextStartedActivity();
        assertEquals(NewsAddCommentsActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("102", comments.<NewsContent>getParcelableExtra("NewsContent").getContId());
    }
}
