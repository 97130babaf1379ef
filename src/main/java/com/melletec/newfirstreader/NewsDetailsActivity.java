/*
 * Shows one news article in a WebView, with a comment-list fragment in a right-side sliding menu
 * and a bottom toolbar for commenting, liking, favoriting and sharing. onCreate reads the
 * NewsContent and SRC extras and builds the article URL from the article id, an optional
 * no-pictures flag and the user id. It loads that URL and asks the server for fresh comment and
 * like counts. The page talks back through the AndroidObj JavaScript bridge, and after each page
 * finishes the client sets the font size, wires image clicks and syncs newsContent with the
 * article now shown. src decides where back and the left button go and whether share text is
 * trimmed.
 */
package com.melletec.newfirstreader;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melletec.newfirstreader.custom.slidingmenu.SlidingMenu;
import com.melletec.newfirstreader.custom.slidingmenu.app.SlidingFragmentActivity;
import com.melletec.newfirstreader.domain.Classify;
import com.melletec.newfirstreader.domain.ClassifyList;
import com.melletec.newfirstreader.domain.Comment;
import com.melletec.newfirstreader.domain.DzbUser;
import com.melletec.newfirstreader.domain.Favorite;
import com.melletec.newfirstreader.domain.NewsContent;
import com.melletec.newfirstreader.fragment.NewsCommentsFragment;
import com.melletec.newfirstreader.holder.ActionBar4CommentHolder;
import com.melletec.newfirstreader.listener.HttpResponseListener;
import com.melletec.newfirstreader.tasks.PraiseAndCommentCountEngine;
import com.melletec.newfirstreader.tasks.PraiseEngine;
import com.melletec.newfirstreader.tasks.comment.AddNewsCommentEngine;
import com.melletec.newfirstreader.tasks.favorite.FavoriteEngine;
import com.melletec.newfirstreader.utils.DzbDbHelper;
import com.melletec.newfirstreader.utils.NetUtils;
import com.melletec.newfirstreader.utils.ReadModelUtil;
import com.melletec.newfirstreader.utils.ShareSDKUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.List;

/**
 * 新闻详情
 *
 */
public class NewsDetailsActivity extends SlidingFragmentActivity {
    /**
     * Log tag used by the WebView client callbacks below.
     */
    private final String TAG = "NewsDetailsActivity";

    /**
     * Comment-list fragment placed in the sliding menu; built fresh on first creation or recovered
     * from the fragment manager after a restore, in initSlidingDraver.
     */
    private NewsCommentsFragment mMenuF;

    /**
     * Thresholds checked in onFling: horizontal travel in pixels here, and on the next line
     * horizontal speed in pixels per second as GestureDetector reports it.
     */
    private static final int FLING_MIN_DISTANCE = 120;// 移动最小距离
    private static final int FLING_MIN_VELOCITY = 400;// 移动最小速度

    /**
     * Fed every touch by dispatchTouchEvent, so a fling is seen even when it starts over the
     * WebView, which would otherwise consume it.
     */
    private GestureDetector mGestureDetector;

    /**
     * Article passed in the "NewsContent" extra and shared by all toolbar actions. onPageFinished
     * rewrites its id and title, queryCommentAndHitsCount rewrites its hits, and sharing
     * overwrites its content. When it is null, onCreate loads nothing and sets up no sliding menu.
     */
    private NewsContent newsContent;

    /**
     * Replaced in onCreate by the "SRC" extra, which may be null; every check calls equals on a
     * constant, so null or an unknown value simply matches none of the three sources.
     */
    private String src = "";
    public static final String PAGER_OPEN_FROM_HOME = "HOME";// 首页打开方式
    public static final String PAGER_OPEN_FROM_CLASSIFY = "CLASSIFY";// 二级列表
    public static final String PAGER_OPEN_FROM_NOTIFICATION = "NOTIFICATION";// 账户消息.帖子详情+回复消息

    @ViewInject(R.id.layer_tools)
    private View layer_tools;

    @ViewInject(R.id.webView_news)
    private WebView webView_news;

    @ViewInject(R.id.pb_loading)
    private ProgressBar pbLoading;

    @ViewInject(R.id.et_add_comment)
    private EditText et_add_comment;

    @ViewInject(R.id.tv_support)
    private TextView tv_support;

    @ViewInject(R.id.tv_save_comment)
    private TextView tv_save_comment;

    /**
     * Comment input panel; the speak button toggles it, and it is hidden when the input loses
     * focus or a comment is sent.
     */
    @ViewInject(R.id.layer_send_comment)
    private View layer_send_comment;

    /**
     * Created in initActionBar; its right button shows the comment count and opens or closes the
     * sliding menu.
     */
    private ActionBar4CommentHolder actionBar4CommentHolder;

    /**
     * Path appended to the service base URL when onCreate builds the article address.
     */
    private String actionUrl = "content/queryInfoContent.action";

    // 打开评论列表页面的请求码
    public final int Go_Comment_List = 1000;

    @SuppressLint("AddJavascriptInterface")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_news_details);

        newsContent = getIntent().getParcelableExtra("NewsContent");
        src = getIntent().getStringExtra("SRC");
        // Gesture detector must exist before the first touch, since dispatchTouchEvent calls it
        // unconditionally.
        mGestureDetector = new GestureDetector(NewsDetailsActivity.this, new GestureDetector.SimpleOnGestureListener() {

            /**
             * 手指离开屏幕往前滑动
             */
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // x is signed, so only left-to-right swipes can pass; y is absolute. Example:
                // x=200, y=80, velocityX=600 passes 200>120 and 600>400 and 200>160, so the
                // activity closes; with y=120 the test 200>240 fails and nothing happens.
                double x = e2.getX() - e1.getX();
                double y = Math.abs((e2.getY() - e1.getY()));
                if (x > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
                    // The swipe only closes the page while the comment menu is hidden, and it must
                    // be clearly horizontal (more than twice the vertical travel).
                    if (!getSlidingMenu().isMenuShowing() && x > y * 2) {// 如果菜单不显示，则收回应用程序
                        View decorView = getWindow().getDecorView();
                        Animation mAnimation = AnimationUtils.loadAnimation(NewsDetailsActivity.this, R.anim.sliding_right_out);
                        decorView.startAnimation(mAnimation);
                        finish();
                        System.out.println("x方向的运动距离：" + x);
                        System.out.println("y方向的运动距离：" + y);
                    }
                }
                // dispatchTouchEvent ignores this return value, so the touch still reaches the
                // views whatever is returned.
                return false;
            }
        });

        // Injection has to happen before initActionBar and any use of the toolbar fields, and it
        // also binds the @OnClick handler onClickEnvent.
        ViewUtils.inject(this);

        initActionBar();

        if (newsContent != null) {
            // Shows the hit count carried in the intent until queryCommentAndHitsCount returns the
            // server's value.
            tv_support.setText("" + newsContent.getHits());

            // 输入框的焦点监听
            et_add_comment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Losing focus hides the comment panel only if it is showing.
                    if (!hasFocus) {
                        if (layer_send_comment.getVisibility() == View.VISIBLE) {
                            layer_send_comment.setVisibility(View.GONE);
                        }
                    }
                }
            });

            // 初始化WebView
            initWebView();

            // 获取用户信息
            DzbUser dzbUser = DzbDbHelper.isLogin(this);
            // "-1" is sent as userId when no user is logged in.
            String useId = "-1";
            if (dzbUser != null) {
                useId = dzbUser.getId();
            }

            // 根据链接查看这个新闻详情的网址
            StringBuilder sb = new StringBuilder();
            sb.append("http://app.melletec.cn/DZBService/").append(actionUrl).append("?contId=").append(newsContent.getContId());

            // Pictures are dropped only in text mode on a non-wifi network; onPageFinished uses
            // the inverse test to decide whether to wire image clicks.
            if (ReadModelUtil.isTextModel(this) && !NetUtils.isWifi(this)) {// 文字模式的时候，当前手机网络环境不是wifi网络时不显示图片
                sb.append("&showPic=0");
            }

            sb.append("&userId=").append(useId);

            // Registered before loadUrl so scripts on the first page can already reach
            // clickOnAndroid and imageClick through window.AndroidObj.
            webView_news.addJavascriptInterface(new DemoJavaScriptInterface(), "AndroidObj");

            webView_news.loadUrl(sb.toString());

            // 加载评论数和点赞数
            queryCommentAndHitsCount();

            // Set up last and only for a present article, because the fragment is created from
            // newsContent.
            initSlidingDraver(savedInstanceState);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event first; the result of the normal dispatch is returned
        // unchanged.
        mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Runs a script that sets an onclick on each img present in the document at that moment,
     * forwarding its src to the bridge's imageClick; images added later by the page get no
     * handler.
     */
    private void addImageClickListner() {
        System.out.println("添加了图片点击时间");
        webView_news.loadUrl("javascript:(function(){"
                + "var objs = document.getElementsByTagName(\"img\"); "
                + "for(var i=0;i<objs.length;i++)  " + "{"
                + "    objs[i].onclick=function()  " + "    {  "
                + "        window.AndroidObj.imageClick(this.src);  " + "    }  "
                + "}" + "})()");
    }

    /**
     * setBehindContentView supplies the slidingMenu_container the fragment is placed in. After a
     * restore the fragment manager already holds the fragment, so it is looked up instead of
     * rebuilt, and replace re-attaches it.
     */
    private void initSlidingDraver(Bundle savedInstanceState) {
        setBehindContentView(R.layout.slidingmenu_books);
        // 侧滑页面开始
        if (savedInstanceState == null && mMenuF == null) {
            // 从第二步那我们传入一篇新闻的数据
            mMenuF = NewsCommentsFragment.newInstance(newsContent);
        } else {
            mMenuF = (NewsCommentsFragment) getSupportFragmentManager().findFragmentById(R.id.slidingMenu_container);
        }
        FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
        t.replace(R.id.slidingMenu_container, mMenuF);
        t.commit();

        // Menu width is the display width minus 20 pixels, e.g. 1080 gives 1060.
        int width = getWindowManager().getDefaultDisplay().getWidth() - 20;
        SlidingMenu sm = getSlidingMenu();
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.slidingmenu_shadow_left);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);// 设置打开的距离
        sm.setBehindWidth(width);
        // RIGHT mode opens the comments from the right edge, and full-screen touch modes let a
        // swipe anywhere open or close them; a left-to-right fling with the menu shut is left to
        // onFling, which closes the page.
        sm.setMode(SlidingMenu.RIGHT);// 设置打开的菜单位置
        sm.setFadeDegree(.35f);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        sm.setTouchModeBehind(SlidingMenu.TOUCHMODE_FULLSCREEN);
    }

    /**
     * Reached from page script through clickOnAndroid. From a classify list it goes back to it.
     * From home or a notification, no list exists behind it, so it opens
     * ClassifySecendListActivity with a one-item list built from the article's column. Any other
     * src does nothing.
     */
    public void openTypeListPager() {
        if (PAGER_OPEN_FROM_CLASSIFY.equals(src)) {
            NewsDetailsActivity.this.onBackPressed();
        } else if (PAGER_OPEN_FROM_HOME.equals(src) || PAGER_OPEN_FROM_NOTIFICATION.equals(src)) {// 首页发过来的都不会有分类列表
            Classify classify = new Classify();
            classify.setClId(newsContent.getColId());
            classify.setClName(newsContent.getClName());

            ClassifyList classifyList = new ClassifyList();
            classifyList.getClassifyList().add(classify);

            Intent intent = new Intent(NewsDetailsActivity.this, ClassifySecendListActivity.class);
            intent.putExtra("position", 0);
            intent.putExtra("classifyList", classifyList);
            startActivity(intent);
        }
    }

    public void updateFontSize() {
        System.out.println("修改字体：开始");
        SharedPreferences sp = getSharedPreferences("WebView_Font_Size", MODE_PRIVATE);
        // Size index is read from the "WebView_Font_Size" preferences, defaulting to 2 when never
        // stored.
        int fontSize = sp.getInt("FontSize", 2);

        System.out.println("当前字体大小：fontSize=" + fontSize);

        // Calls edit_font_size in the loaded page, so it only has an effect once the page defines
        // that function; it is called from onPageFinished for that reason.
        webView_news.loadUrl("javascript:edit_font_size(" + fontSize + ")");

        System.out.println("修改字体：结束");
    }

    /**
     * Back from a notification starts MainActivity and finishes, returning true to consume the
     * key. Every other key, and back from any other source, goes to the default handling, which
     * for back ends in onBackPressed and its WebView history step.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        // 新闻资讯
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (PAGER_OPEN_FROM_NOTIFICATION.equals(src)) {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
            } else {
                flag = super.onKeyDown(keyCode, event);
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;
    }

    private void initActionBar() {
        actionBar4CommentHolder = new ActionBar4CommentHolder(this, R.id.mActionBar);

        actionBar4CommentHolder.getmActionBar_leftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left action-bar button repeats the back-key rules, with onBackPressed first
                // stepping back through WebView history.
                if (PAGER_OPEN_FROM_NOTIFICATION.equals(src)) {
                    Intent intent = new Intent(NewsDetailsActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    NewsDetailsActivity.this.onBackPressed();
                }

            }
        });
        // Without an article the count is never shown and the right button gets no listener.
        if (newsContent != null) {
            // 评论数
            showCommentCount(newsContent.getComCount());

            // 显示评论
            actionBar4CommentHolder.getmActionBar_rightBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewsDetailsActivity.this.toggle();
                }
            });
        }
    }

    /**
     * 显示评论数
     *
     * @param commentCount
     */
    public void showCommentCount(int commentCount) {
        // Count is written as plain text on the action bar's right button.
        actionBar4CommentHolder.getmActionBar_rightBtn().setText("" + commentCount);
    }

    /**
     * 所有按钮的点击事件
     *
     * @param v
     */
    @OnClick(value = {R.id.tv_save_comment, R.id.tv_speak, R.id.tv_share, R.id.tv_favorite, R.id.tv_support})
    public void onClickEnvent(View v) {
        switch (v.getId()) {
            case R.id.tv_save_comment:// 保存评论
                // The toolbar always posts a top-level comment, hence the empty upId.
                addComment("");
                break;
            case R.id.tv_speak:// 说点什么
                if (layer_send_comment.getVisibility() == View.GONE) {
                    layer_send_comment.setVisibility(View.VISIBLE);
                } else {
                    layer_send_comment.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_favorite:// 收藏
                addFavorite();
                break;
            case R.id.tv_share:// 分享
                // Shared text is built from the article body with HTML tags removed. Example:
                // "<p>Hello</p>" becomes "Hello", and text longer than 39 characters is cut to its
                // first 39. If nothing or only ">>>" remains, the title is used instead. Content
                // from a notification is shared unchanged.
                if (!PAGER_OPEN_FROM_NOTIFICATION.equals(src)) {// 通知
                    String str = newsContent.getContContent();
                    if (!TextUtils.isEmpty(str)) {
                        String regExp = "<[^>]*>";
                        str = str.replaceAll(regExp, "");
                        if (TextUtils.isEmpty(str) || str.equals(">>>") || str.length() < 1) {
                            str = newsContent.getContTitle();
                        } else if (str.length() > 39) {
                            str = str.substring(0, 39);
                        }
                        // The trimmed text replaces the article's content in newsContent, so a
                        // second share starts from already stripped text.
                        newsContent.setContContent(str);
                    } else {
                        newsContent.setContContent(newsContent.getContTitle());
                    }
                }

                ShareSDKUtils.showShare(this, newsContent);
                break;
            case R.id.tv_support:// 支持
                doSupport();
                break;
        }
    }

    /**
     * 点赞
     */
    private void doSupport() {

        // Likes are remembered per article in the "News_Praise_Count" preferences under "NewsID_"
        // plus the content id.
        final SharedPreferences spf = getSharedPreferences("News_Praise_Count", MODE_PRIVATE);

        // The flag is written only after a successful response, so taps made before the reply
        // arrives each send a request.
        boolean isSupport = spf.getBoolean("NewsID_" + newsContent.getContId(), false);

        if (isSupport) {
            Toast.makeText(this, "已经点赞过", Toast.LENGTH_SHORT).show();
            return;
        }

        final PraiseEngine praiseEngine = new PraiseEngine();
        praiseEngine.doTask(newsContent, new HttpResponseListener() {
            @Override
            public void onFailure(HttpException err, String info) {
                super.onFailure(err, info);
                Toast.makeText(NewsDetailsActivity.this, "连接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                super.onSuccess(info);
                // doJson parses the reply into the engine's resultCode and resultMsg, which the
                // checks below read; resultCode 0 means success.
                praiseEngine.doJson(info.result);

                if (praiseEngine.resultCode == 0) {
                    spf.edit().putBoolean("NewsID_" + newsContent.getContId(), true).commit();
                    // New count is the stored hits plus one; queryCommentAndHitsCount keeps those
                    // hits current. Example: hits 41 shows 42.
                    tv_support.setText("" + (newsContent.getHits() + 1));
                } else {
                    Toast.makeText(NewsDetailsActivity.this, praiseEngine.resultMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 添加收藏
     */
    private void addFavorite() {
        // Favoriting takes two requests on one engine: isAddTask asks whether the article is
        // already saved, and only when it is not does doAddTask save it. Each doJson call
        // overwrites the engine's fields from the latest reply.
        DzbUser dzbUser = DzbDbHelper.isLogin(this);
        if (dzbUser == null) {
            Toast.makeText(this, "请先登录后，再收藏", Toast.LENGTH_SHORT).show();
            return;
        }

        final Favorite favorite = new Favorite();
        favorite.setUserId(dzbUser.getId());
        favorite.setContId(newsContent.getContId());

        final FavoriteEngine favoriteEngine = new FavoriteEngine();
        final HttpResponseListener httpResponseListener4Add = new HttpResponseListener() {
            @Override
            public void onFailure(HttpException err, String info) {
                super.onFailure(err, info);
                Toast.makeText(NewsDetailsActivity.this, "连接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                super.onSuccess(info);
                favoriteEngine.doJson(info.result);

                if (favoriteEngine.resultCode == 0) {
                    Toast.makeText(NewsDetailsActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(NewsDetailsActivity.this, favoriteEngine.resultMsg, Toast.LENGTH_SHORT).show();
                }
            }
        };

        HttpResponseListener httpResponseListener4Query = new HttpResponseListener() {

            @Override
            public void onFailure(HttpException err, String info) {
                super.onFailure(err, info);
                Toast.makeText(NewsDetailsActivity.this, "连接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                super.onSuccess(info);
                favoriteEngine.doJson(info.result);

                // A count of 1 from the query means the article is already saved, so the favorites
                // list is opened with its id instead of adding it again.
                if (favoriteEngine.count == 1) {
                    System.out.println("已经收藏过了");
                    Intent intent = new Intent(NewsDetailsActivity.this, NewsFavoriteListActivity.class);
                    intent.putExtra("Id", newsContent.getContId());
                    startActivity(intent);
                } else {
                    favoriteEngine.doAddTask(favorite, httpResponseListener4Add);
                }
            }
        };

        favoriteEngine.isAddTask(favorite, httpResponseListener4Query);
    }

    /**
     * 保存评论
     *
     * @param upId
     */
    public void addComment(String upId) {
        // Message is trimmed first, so whitespace-only input counts as empty and is refused before
        // the login check.
        String msg = et_add_comment.getText().toString().trim();

        if (TextUtils.isEmpty(msg)) {
            Toast.makeText(this, "请输入消息", Toast.LENGTH_SHORT).show();
        } else {
            DzbUser dzbUser = DzbDbHelper.isLogin(this);
            if (dzbUser == null) {
                Toast.makeText(this, "请先登录后，再评论", Toast.LENGTH_SHORT).show();
            } else {
                Comment comment = new Comment();

                comment.setContId(newsContent.getContId());
                comment.setUserId(dzbUser.getId());
                comment.setComCont(msg);
                // upId is passed through as given; the toolbar passes "".
                comment.setUpId(upId);

                sendComment(comment);
            }
        }
    }

    /**
     * 保存评论
     *
     */
    private void sendComment(Comment comment) {

        // A successful post opens NewsAddCommentsActivity for result under request code
        // Go_Comment_List and hides the input panel; failure shows the server message.
        final AddNewsCommentEngine addNewsCommentEngine = new AddNewsCommentEngine();
        addNewsCommentEngine.doTask(comment, new HttpResponseListener() {
            @Override
            public void onFailure(HttpException err, String info) {
                super.onFailure(err, info);
                Toast.makeText(NewsDetailsActivity.this, "加载数据失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                super.onSuccess(info);
                addNewsCommentEngine.doJson(info.result);

                if (addNewsCommentEngine.resultCode == 0) {

                    Intent intent = new Intent(NewsDetailsActivity.this, NewsAddCommentsActivity.class);
                    intent.putExtra("NewsContent", newsContent);
                    startActivityForResult(intent, Go_Comment_List);
                    layer_send_comment.setVisibility(View.GONE);

                } else {
                    Toast.makeText(NewsDetailsActivity.this, addNewsCommentEngine.resultMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 查询评论和点赞数
     */
    private void queryCommentAndHitsCount() {
        // Fetches the current comment and like counts for newsContent; on resultCode 0 the first
        // parsed item fills both counters.
        final PraiseAndCommentCountEngine praiseAndCommentCountEngine = new PraiseAndCommentCountEngine();
        praiseAndCommentCountEngine.doTask(newsContent, new HttpResponseListener() {
            @Override
            public void onFailure(HttpException err, String info) {
                super.onFailure(err, info);
                Toast.makeText(NewsDetailsActivity.this, "加载数据失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                super.onSuccess(info);
                List<NewsContent> newsContents = praiseAndCommentCountEngine.doJson(info.result);

                if (praiseAndCommentCountEngine.resultCode == 0) {
                    NewsContent content = newsContents.get(0);
                    actionBar4CommentHolder.getmActionBar_rightBtn().setText("" + content.getComCount());
                    tv_support.setText("" + content.getHits());
                    // Stored back into newsContent so a later like shows the server count plus
                    // one.
                    newsContent.setHits(content.getHits());
                } else {
                    Toast.makeText(NewsDetailsActivity.this, praiseAndCommentCountEngine.resultMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // WebView history is consumed before the activity closes, so back first returns to earlier
        // pages.
        if (webView_news.canGoBack()) {
            webView_news.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Set only when the reflective onPause call succeeds, so onResume only resumes a WebView that
     * was actually paused.
     */
    private boolean isOnPause = false;

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (null != webView_news) {
                // Looks up the WebView's public no-argument onPause by reflection and invokes it;
                // any exception is printed and the flag stays false.
                webView_news.getClass().getMethod("onPause").invoke(webView_news, (Object[]) null);
                this.isOnPause = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (this.isOnPause) {
                if (null != webView_news) {
                    webView_news.getClass().getMethod("onResume").invoke(webView_news, (Object[]) null);
                }
                this.isOnPause = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 首先将webview 从当前的view中移除
        if (null != webView_news) {

            // webview移除父容器
            webView_news.loadUrl("about:blank");
            webView_news.reload();
            // After blanking the page, the view is detached from its parent and emptied before
            // destroy releases it.
            ViewGroup parent = (ViewGroup) webView_news.getParent();
            if (parent != null) {
                parent.removeView(webView_news);
            }
            webView_news.removeAllViews();
            webView_news.destroy();
        }
        // Reset so a stale paused flag cannot survive the destroyed view.
        this.isOnPause = false;
    }

    /**
     * 初始化WebView
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {

        // 打开webview 的插件
        webView_news.getSettings().setPluginState(WebSettings.PluginState.ON);
        // 打开webview 的js支持
        webView_news.getSettings().setJavaScriptEnabled(true);
        // 设置缩放
        webView_news.getSettings().setSupportZoom(false);
        // Zoom is fully off; autoDisplay then fits the page width.
        webView_news.getSettings().setBuiltInZoomControls(false);
        autoDisplay();
        // 开启 DOM storage API 功能
        webView_news.getSettings().setDomStorageEnabled(true);
        // 开启 database storage API 功能
        webView_news.getSettings().setDatabaseEnabled(true);
        // Cache and history are cleared and caching disabled, so every article load comes from the
        // network.
        webView_news.clearCache(true);
        webView_news.clearHistory();
        webView_news.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // 滚动指示器默认会显示在页面内容的旁边，可以设置为”overlay”，这样会显示在页面内容之上。
        webView_news.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // Focus is requested so the page can take input.
        webView_news.requestFocus();

        // Downloads, in-page navigation and script dialogs are routed through the inner classes
        // below.
        webView_news.setDownloadListener(new MyWebViewDownLoadListener());
        webView_news.setWebViewClient(new MyWebViewClient());
        webView_news.setWebChromeClient(new MyWebChromeClient());

        // A fixed app marker is appended to the WebView's default user agent, so every request
        // from this view carries it.
        String ua = webView_news.getSettings().getUserAgentString();// 你的webview自定义的userAgent
        webView_news.getSettings().setUserAgentString(ua + ";DYDZ_APP");
    }

    public void autoDisplay() {
        // An initial scale of 0 leaves scaling to the WebView; with overview mode the page is
        // zoomed out to fit the screen width.
        webView_news.setInitialScale(0);
        webView_news.getSettings().setLoadWithOverviewMode(true);
    }

    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                    long contentLength) {
            // Download URLs are not fetched here; they are handed to whatever app handles
            // ACTION_VIEW for them.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onLoadResource(WebView view, String url) {
            Log.i(TAG, "onLoadResource 加载前   url=" + url);
            super.onLoadResource(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webview, String url) { // 动态加载url路径
            Log.i(TAG, "shouldOverrideUrlLoading   当前  ：intercept url=" + url);
            // Only the article host's pages open here, where AndroidObj is; other sites open in the browser.
            if (!"app.melletec.cn".equals(Uri.parse(url).getHost())) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
            // Returning true after loading it here keeps same-host navigation inside this WebView
            // and this client.
            webview.loadUrl(url);
            return true;
        }

        @SuppressLint("SetJavaScriptEnabled")
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            Log.e(TAG, "onPageStarted：  url=" + url);

            // JavaScript is re-enabled on each page start and finish, and the progress bar is
            // shown only when it is INVISIBLE.
            view.getSettings().setJavaScriptEnabled(true);
            if (pbLoading != null && pbLoading.getVisibility() == View.INVISIBLE) {
                pbLoading.setVisibility(View.VISIBLE);
            }
        }

        @SuppressLint("SetJavaScriptEnabled")
        @Override
        public void onPageFinished(WebView view, String url) {
            view.getSettings().setJavaScriptEnabled(true);
            if (pbLoading != null && pbLoading.getVisibility() == View.VISIBLE) {
                pbLoading.setVisibility(View.GONE);
            }

            // 修改字体大小
            updateFontSize();
            // Image clicks are wired exactly when onCreate did not add showPic=0, that is on wifi
            // or outside text mode.
            if (NetUtils.isWifi(NewsDetailsActivity.this) || !ReadModelUtil.isTextModel(NewsDetailsActivity.this)) {
                // 添加图片点击事件
                addImageClickListner();
            }

            try {
                String tmpStr = null;
                // Takes contId from the finished URL. Example: "...?contId=123&userId=-1" gives
                // "123&userId=-1" after the marker, then "123" before the first "&". A missing "&"
                // or a non-numeric id throws into the catch and leaves newsContent as it was.
                tmpStr = url.substring(url.indexOf("contId=") + "contId=".length());
                tmpStr = tmpStr.substring(0, tmpStr.indexOf("&"));

                Integer.parseInt(tmpStr);// 测试整形

                // When a link inside the page opens another article, newsContent follows it,
                // taking the new id and the page title, so later likes, comments, favorites and
                // shares act on the article on screen.
                if (!tmpStr.equals(newsContent.getContId())) {
                    newsContent.setContId(tmpStr);
                    newsContent.setContentId(tmpStr);
                    newsContent.setContTitle(view.getTitle());

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Load errors are shown to the user with the raw description and error code.
            Log.e(TAG, "onReceivedError: url= " + failingUrl);
            Toast.makeText(getApplicationContext(), "description=" + description + "，errorCode=" + errorCode, Toast.LENGTH_LONG)
                    .show();
        }
    }

    class DemoJavaScriptInterface {
        public DemoJavaScriptInterface() {
        }

        @JavascriptInterface
        public void clickOnAndroid() {
            // 在JS中调用本函数时，被调用的代码是在非UI线程中运行的，因此，
            //若我们想利用该函数做一些UI操作，我们就必须使用runOnUiThread函数，
            //或者Handler,传入Runnable。
            Handler mHandler = new Handler(NewsDetailsActivity.this.getMainLooper());
            // The bridge call does not arrive on the UI thread, so the work is posted to the main
            // looper before it touches views or starts activities.
            mHandler.post(new Runnable() {
                public void run() {
                    openTypeListPager();
                }
            });
        }

        @JavascriptInterface
        public void imageClick(String src) {
            // Opens ShowWebImageActivity with the clicked image's src under "image".
            Intent intent = new Intent();
            intent.putExtra("image", src);
            intent.setClass(NewsDetailsActivity.this, ShowWebImageActivity.class);
            startActivity(intent);
        }
    }

    private class MyWebChromeClient extends WebChromeClient {

        // 重写WebChromeClient类中的回调函数。
        public void onSelectionStart(WebView view) {
        }

        // 网页加载进度
        public void onProgressChanged(WebView view, int newProgress) {
            // The progress feature takes values from 0 to 10000, so the 0–100 percentage is scaled
            // by 100; 50 becomes 5000.
            NewsDetailsActivity.this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100);
            System.out.println("--------:" + newProgress);
            // The loading bar is hidden once a quarter of the page has loaded, without waiting for
            // onPageFinished.
            if (newProgress >= 25 && pbLoading != null && pbLoading.getVisibility() == View.VISIBLE) {
                pbLoading.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }

        // 当 WebView加载之后，覆盖 Activity 的 title
        @Override
        public void onReceivedTitle(WebView view, String title) {
            // WebView 加载的页面的title。
            // 在网页的html代码中的标题，不是android中的title。
            NewsDetailsActivity.this.setTitle(title);

            // The page's HTML title becomes the activity title.
            super.onReceivedTitle(view, title);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // Returning true means the app shows the alert itself; the dialog cannot be dismissed
            // except by OK, so result.confirm always runs and the page script can continue.
            AlertDialog.Builder builder = new AlertDialog.Builder(NewsDetailsActivity.this);

            builder.setTitle("提示");// can use setIcon to set an icon
            builder.setMessage(message);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            });
            builder.setCancelable(false);
            builder.create();
            builder.show();

            return true;
        }

        /**
         * 确认框
         */
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            // Not cancelable, so only OK (confirm) or the neutral cancel button (cancel) can close
            // it, and the JsResult is settled in both cases.
            AlertDialog.Builder builder = new AlertDialog.Builder(NewsDetailsActivity.this);
            builder.setTitle("Confirm");
            builder.setMessage(message);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            });
            builder.setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel();
                }
            });
            builder.setCancelable(false);
            builder.create();
            builder.show();
            return true;
        }

        /**
         * 输入框
         */
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                                  final JsPromptResult result) {
            // Inflates the prompt layout, showing the page's message and prefilled default value.
            final View v = LayoutInflater.from(NewsDetailsActivity.this).inflate(R.layout.prompt, null);
            ((TextView) v.findViewById(R.id.prompt_message)).setText(message);
            ((EditText) v.findViewById(R.id.prompt_input)).setText(defaultValue);

            AlertDialog.Builder b = new AlertDialog.Builder(NewsDetailsActivity.this);
            b.setTitle("Prompt");
            b.setView(v);
            b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String value = ((EditText) v.findViewById(R.id.prompt_input)).getText().toString();
                    // OK returns whatever is typed, even an empty string, as the prompt's value.
                    result.confirm(value);
                }
            });
            b.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel();
                }
            });
            // This dialog stays cancelable, so back or an outside tap also ends the prompt through
            // cancel.
            b.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    result.cancel();
                }
            });

            b.create();
            b.show();
            return true;
        }

    }
}
