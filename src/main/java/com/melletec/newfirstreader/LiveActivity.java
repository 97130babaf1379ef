/*
 * Plays a live page in a web view and overlays a chat room for the same room id. onCreate injects
 * the views, makes pull-to-refresh reload the page, binds the chats list to the ListView, then
 * connects to the chat service with a cached token or one fetched from the server. Received text
 * messages and the user's own sent ones are appended to chats and followed by a handler message.
 * The handler redraws the list, brightens its background and fades it after 5 seconds once no
 * newer update is pending. When the page finishes loading, the chat panel is shown only if the URL
 * contains "stop=0", and the chat is cleared.
 */
package com.melletec.newfirstreader;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.melletec.newfirstreader.custom.MyWebView;
import com.melletec.newfirstreader.domain.DzbUser;
import com.melletec.newfirstreader.domain.RongCloudToken;
import com.melletec.newfirstreader.listener.HttpResponseListener;
import com.melletec.newfirstreader.tasks.RongCloudEngine;
import com.melletec.newfirstreader.utils.DzbDbHelper;
import com.melletec.newfirstreader.utils.SPUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class LiveActivity extends Activity {

    @ViewInject(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout swipeRefreshLayout;
    @ViewInject(R.id.web_view)
    private MyWebView webView;
    @ViewInject(R.id.lv_chat)
    private ListView lvChat;
    @ViewInject(R.id.ll_chat)
    private LinearLayout llChat;
    @ViewInject(R.id.et_add_comment)
    private EditText et_add_comment;

    /**
     * Backing list of the ArrayAdapter; every change is followed by a handler message or a direct
     * notifyDataSetChanged.
     */
    private List<String> chats = new ArrayList<String>();
    /**
     * One id serves the stream URL, joining the chat room and sending to it.
     */
    private static final String CHAT_ROOM_ID = "549";

    /**
     * Counts pending fade timers; only its size matters, the pushed values are never read.
     */
    private Stack<String> operations = new Stack<String>();
    private static final int HANDLE_UPDATA = 100;
    private static final int HANDLE_UPBG = 101;
    private static final int HANDEL_INIT = 102;


    /**
     * Created while the activity is constructed, so messages are handled on the main thread, where
     * the ListView may be touched.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLE_UPDATA:
                    // The cast holds because initChatRecyclerView sets an ArrayAdapter in
                    // onCreate.
                    ArrayAdapter adapter = (ArrayAdapter) lvChat.getAdapter();
                    adapter.notifyDataSetChanged();

                    // A touch on the list (arg1 1) leaves it where the user scrolls it.
                    if (msg.arg1 == 0) {
                        // With an empty list this targets position -1.
                        lvChat.smoothScrollToPosition(adapter.getCount() - 1);
                    }

                    // Background alpha runs from 0 to 255: 200 is the bright state during
                    // activity, 100 the dim state.
                    lvChat.getBackground().setAlpha(200);

                    // Example: updates at 0 s and 1 s push two entries; the fade at 5 s pops to
                    // one and returns, the fade at 6 s pops to zero and dims.
                    operations.push("1");

                    // Each update schedules its own fade, which is paired with the push above.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Message msg = new Message();
                            msg.what = HANDLE_UPBG;
                            handler.sendMessage(msg);
                        }
                    }, 5000);

                    break;
                case HANDLE_UPBG:
                    operations.pop();

                    // Another update came inside the last 5 seconds, so its own timer will dim the
                    // list later.
                    if (operations.size() > 0) {
                        Log.d("xxx", "还有其他消息，不设置背景");
                        return;
                    }

                    lvChat.getBackground().setAlpha(100);

                    break;
                // Fires 500 ms after onCreate, hiding the chat panel and dimming the list until a
                // page load reveals the panel.
                case HANDEL_INIT:
                    llChat.setVisibility(View.GONE);

                    lvChat.getBackground().setAlpha(100);

                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);

        // 注入
        ViewUtils.inject(this);

        initSwipeRefreshLayout();

        initChatRecyclerView();

        // Connecting starts before the page loads; received messages go into chats whether or not
        // the panel is visible.
        initRongCloud();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = HANDEL_INIT;
                handler.sendMessage(msg);
            }
        }, 500);

        webView.nomalInit();
        // The room id is appended as the page's "id" query parameter.
        webView.loadUrl("http://stream.hitlive.cn/html5/cibncircle/index.html?id=" + CHAT_ROOM_ID);

        // Touching the list counts as activity: it brightens the background and starts another 5 s
        // fade timer, without scrolling to the last message. Returning false leaves scrolling to the list.
        lvChat.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                handler.sendMessage(handler.obtainMessage(HANDLE_UPDATA, 1, 0));
                return false;
            }
        });
    }

    @OnClick({R.id.btn_cancel, R.id.ll_cancel_bg})
    public void back(View v) {
        finish();
    }

    /**
     * 收到消息后，重新设置listview显示
     */
    private void sendUpdateHandlerMsg() {
        // Update with arg1 0, so the list scrolls to the newest message.
        Message msg = new Message();
        msg.what = HANDLE_UPDATA;
        handler.sendMessage(msg);
    }

    /**
     * 初始化融云聊天室
     */
    private void initRongCloud() {
        // A cached token skips the server request; an empty one triggers fetching with the current
        // login, which may be null.
        String rongcloudToken = SPUtil.getRongcloudToken(this);
        if (TextUtils.isEmpty(rongcloudToken)) {
            DzbUser user = DzbDbHelper.isLogin(this);
            getRongcloudToken(user);
        } else {
            connect(rongcloudToken);
        }
    }

    /**
     * 获取融云token
     *
     * @param user
     */
    private void getRongcloudToken(DzbUser user) {
        RongCloudEngine.getToken(user, new HttpResponseListener() {
            @Override
            public void onSuccess(ResponseInfo<String> info) {
                super.onSuccess(info);
                try {
                    if (!TextUtils.isEmpty(info.result)) {
                        // The response body is parsed into a RongCloudToken and only its token
                        // field is used.
                        RongCloudToken rongToken = JSON.parseObject(info.result, RongCloudToken.class);
                        // 缓存融云token，第二次进入聊天室，直接从服务器端连接聊天室，不重新获取token
                        SPUtil.saveRongcloudToken(LiveActivity.this, rongToken.getToken());

                        // Connects with the token just cached, so the next entry takes the cached
                        // path in initRongCloud.
                        connect(rongToken.getToken());
                    }
                } catch (Exception e) {
                    // A parse failure is only printed, leaving the chat unconnected with no
                    // message to the user.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException err, String info) {
                super.onFailure(err, info);
                Toast.makeText(LiveActivity.this, "网络错误，暂不可发言", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 连接服务器
     *
     * @param token
     */
    private void connect(String token) {
        // Connects only when the current process name equals the package name, meaning the app's
        // main process.
        if (getApplicationInfo().packageName.equals(MainActivity.getCurProcessName(getApplicationContext()))) {

            // The receive listener is registered before connect is called.
            RongIMClient.setOnReceiveMessageListener(new MyReceiveMessageListener());

            RongIMClient.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {
                    Log.d("LoginActivity", "--onTokenIncorrect");
                    // A rejected token is removed from the cache, so the next entry fetches a new
                    // one.
                    SPUtil.delRongcloudToken(LiveActivity.this);
                }

                @Override
                public void onSuccess(String userid) {
                    Log.d("LoginActivity", "--onSuccess" + "---" + userid);
                    // 加入聊天室
                    RongIMClient.getInstance().joinChatRoom(CHAT_ROOM_ID, -1,
                            new RongIMClient.OperationCallback() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {
                                }
                            });
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    Log.d("LoginActivity", "--onError" + errorCode);
                }
            });
        }
    }

    /**
     * 发表评论
     */
    @OnClick(R.id.tv_send)
    public void onClickEnvent(View view) {
        // Leading and trailing spaces are dropped, so a message of only spaces counts as empty.
        final String msg = et_add_comment.getText().toString().trim();

        if (TextUtils.isEmpty(msg)) {
            Toast.makeText(this, "请输入消息", Toast.LENGTH_SHORT).show();
        } else {
            DzbUser dzbUser = DzbDbHelper.isLogin(this);
            if (dzbUser == null) {
                Toast.makeText(this, "请登录", Toast.LENGTH_SHORT).show();
            } else {

                // Others see the nickname prefix: nickname "abc" and text "hi" give "abc：hi".
                String nameMsg = dzbUser.getNickname() + "：" + msg;

                RongIMClient.getInstance().sendMessage(Conversation.ConversationType.CHATROOM, CHAT_ROOM_ID,
                        io.rong.message.TextMessage.obtain(nameMsg), null, null, new IRongCallback.ISendMessageCallback() {
                            @Override
                            public void onAttached(io.rong.imlib.model.Message message) {
                            }

                            @Override
                            public void onSuccess(io.rong.imlib.model.Message message) {
                                // The local copy is added only after the send succeeds and shows
                                // "你：" instead of the nickname.
                                chats.add("你：" + msg);
                                sendUpdateHandlerMsg();
                                Log.d("LoginActivity", "发送成功");

                                // The input is cleared only on success, so a failed send keeps the
                                // text for another try.
                                et_add_comment.getText().clear();
                            }

                            @Override
                            public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode errorCode) {
                                Toast.makeText(LiveActivity.this, "发送失败", Toast.LENGTH_LONG).show();
                            }
                        }
                );
            }
        }
    }

    /**
     * 融云消息接收监听器
     */
    private class MyReceiveMessageListener implements RongIMClient.OnReceiveMessageListener {

        @Override
        public boolean onReceived(io.rong.imlib.model.Message message, int i) {
            // Only text messages are shown; any other content type is skipped.
            if (message.getContent() instanceof TextMessage) {
                TextMessage textMessage = (TextMessage) message.getContent();
                chats.add(textMessage.getContent());
                sendUpdateHandlerMsg();
            }
            // Returns false for every message, text or not.
            return false;
        }
    }

    private void initSwipeRefreshLayout() {
        // 刷新圆圈的颜色
        swipeRefreshLayout.setColorSchemeResources(
                R.color.swipeRefreshLayout_color0
                , R.color.swipeRefreshLayout_color1
                , R.color.swipeRefreshLayout_color2
                , R.color.swipeRefreshLayout_color3
        );
        // 下拉刷新方法
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 准备刷新时的目标方法

                webView.reload();

                // The spinner is stopped right after reload is requested, not when the page
                // finishes.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void initChatRecyclerView() {
        lvChat.setDividerHeight(0);
        // The adapter wraps chats itself, so additions appear after notifyDataSetChanged.
        lvChat.setAdapter(new ArrayAdapter(this, R.layout.item_live_msg, R.id.tv_chatMSg,
                chats));

        // 设置监听
        webView.setListener(new MyWebView.IMyWebViewListener() {
            @Override
            public void onReceivedTitle(String s) {

            }

            @Override
            public void onAlert(String s) {

            }

            @Override
            public void onFinish() {
                // stop=0 时显示聊天区域
                if (webView.getUrl().contains("stop=0")) {
                    llChat.setVisibility(View.VISIBLE);
                } else {
                    llChat.setVisibility(View.GONE);
                }

                // Every finished page load empties the chat, whether the panel ends up shown or
                // hidden.
                chats.clear();
                ArrayAdapter adapter = (ArrayAdapter) lvChat.getAdapter();
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Set only when onPause actually paused the web view, so onResume resumes it only after that.
     */
    private boolean isOnPause = false;

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (webView != null) {
                // Calls the web view's public onPause by reflection; any failure is printed and
                // the pause is not recorded.
                webView.getClass()
                        .getMethod("onPause").invoke(webView, (Object[]) null);
                isOnPause = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // A resume without an earlier recorded pause does nothing to the web view.
            if (isOnPause) {
                if (webView != null) {
                    webView.getClass()
                            .getMethod("onResume").invoke(webView, (Object[]) null);
                }
                isOnPause = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 释放WebView
        if (webView != null) {
            // A blank page is loaded before the view is detached, cleared and destroyed.
            webView.loadUrl("about:blank");
            webView.reload();
            ViewGroup parent = ((ViewGroup) webView.getParent());
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        }
        // Reset so a stale flag never triggers a resume on a destroyed view.
        isOnPause = false;
    }
}
