/*
 * Robolectric tests for the live room screen. Opening it waits until a chat token has been fetched
 * and saved, and a helper connects a second client that joins chat room 549, records what it
 * receives and may send one line. The tests check that received messages are listed and scroll the
 * chat to the end unless the user drags it. They also check that sending needs a login and reads
 * differently for sender and others, that the chat panel follows the page's stop parameter, and
 * that pull to refresh reloads the web page.
 */
package com.melletec.newfirstreader;

import static com.melletec.newfirstreader.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.melletec.newfirstreader.custom.MyWebView;
import com.melletec.newfirstreader.domain.DzbUser;
import com.melletec.newfirstreader.utils.DzbDbHelper;
import com.melletec.newfirstreader.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {

    private static LiveActivity openRoom() {
        final LiveActivity activity = Robolectric.buildActivity(LiveActivity.class).setup().get();
        // The token is saved after the screen's fetch completes, so each test starts once the room
        // can be joined.
        waitUntil(() -> !TextUtils.isEmpty(SPUtil.getRongcloudToken(activity)));
        return activity;
    }

    private static List<String> shown(LiveActivity activity) {
        ListView chat = activity.findViewById(R.id.lv_chat);
        List<String> lines = new ArrayList<String>();
        for (int i = 0; i < chat.getAdapter().getCount(); i++) {
            // The adapter's items are plain strings, so the chat can be compared as one list.
            lines.add((String) chat.getAdapter().getItem(i));
        }
        return lines;
    }

    /** A second viewer joins room 549 and says something there. */
    private static List<String> otherViewer(String says) {
        final List<String> heard = new ArrayList<String>();
        // Set before connecting so nothing sent to the room is missed; the returned list fills as
        // messages arrive.
        RongIMClient.setOnReceiveMessageListener((message, left) -> heard.add(((TextMessage) message.getContent()).getContent()));
        // The callbacks are empty because the tests check outcomes through the lists and the
        // activity.
        RongIMClient.connect("another-viewer", new RongIMClient.ConnectCallback() {
            public void onTokenIncorrect() {
            }

            public void onSuccess(String userId) {
            }

            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        RongIMClient.getInstance().joinChatRoom("549", -1, new RongIMClient.OperationCallback() {
            public void onSuccess() {
            }

            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        // A null line makes this viewer join and only listen.
        if (says != null) {
            RongIMClient.getInstance().sendMessage(Conversation.ConversationType.CHATROOM, "549",
                    TextMessage.obtain(says), null, null, new IRongCallback.ISendMessageCallback() {
                        public void onAttached(Message message) {
                        }

                        public void onSuccess(Message message) {
                        }

                        public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                        }
                    });
        }
        return heard;
    }

    @Test
    public void fetchesTokenJoinsRoom549AndListsReceivedMessages() {
        LiveActivity activity = openRoom();
        otherViewer("小王：你好");
        // Incoming messages are posted to the main thread, and idling it lets the activity add
        // them to its list.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[小王：你好]", shown(activity).toString());
    }

    @Test
    public void messagesScrollTheChatToTheLastButDraggingItDoesNot() {
        LiveActivity activity = openRoom();
        for (int i = 0; i < 10; i++) {
            otherViewer("小王：" + i);
        }
        shadowOf(Looper.getMainLooper()).idle();
        ListView chat = activity.findViewById(R.id.lv_chat);
        // Ten messages numbered 0 to 9 end at position 9, the last row.
        assertEquals(9, shadowOf(chat).getSmoothScrolledPosition());
        // Robolectric records a smooth scroll without moving the list: forget those the messages asked for
        ReflectionHelpers.setField(shadowOf(chat), "smoothScrolledPosition", -1);

        long t = SystemClock.uptimeMillis();
        // A downward drag from y 10 to 150 in steps of 20, with every event timed from one start
        // so they form one gesture.
        chat.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 30; y <= 150; y += 20) {
            chat.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        chat.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, 150, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // After the drag, no smooth scroll may be requested, which the reset value of -1 shows.
        assertEquals(-1, shadowOf(chat).getSmoothScrolledPosition());
    }

    @Test
    public void sendingNeedsLoginAndPrefixesTheNickname() {
        LiveActivity activity = openRoom();
        EditText input = activity.findViewById(R.id.et_add_comment);
        input.setText("大家好");
        activity.findViewById(R.id.tv_send).performClick();
        // Without a stored user, sending stops at a toast.
        assertEquals("请登录", ShadowToast.getTextOfLatestToast());

        DzbUser user = new DzbUser();
        user.setId("1");
        user.setNickname("读者一");
        DzbDbHelper.replaceUser(DzbDbHelper.getDzbUserDb(activity), user);
        // Joins only as a listener and keeps the list of what it hears.
        List<String> heard = otherViewer(null);
        // the activity's own client sends again: connect back with its token
        RongIMClient.connect(SPUtil.getRongcloudToken(activity), new RongIMClient.ConnectCallback() {
            public void onTokenIncorrect() {
            }

            public void onSuccess(String userId) {
            }

            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        activity.findViewById(R.id.tv_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Other viewers get the sender's nickname as prefix, the sender's own list shows a fixed
        // label, and the input is cleared.
        assertEquals("[读者一：大家好]", heard.toString());
        assertEquals("[你：大家好]", shown(activity).toString());
        assertEquals("", input.getText().toString());
    }

    @Test
    public void chatPanelShowsOnlyForPagesWithStop0() {
        LiveActivity activity = openRoom();
        // One second of main-looper time lets the page start loading before its URL is checked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        View panel = activity.findViewById(R.id.ll_chat);
        assertEquals(View.GONE, panel.getVisibility());
        MyWebView x5 = activity.findViewById(R.id.web_view);
        WebView page = (WebView) x5.getView();
        assertEquals("http://stream.hitlive.cn/html5/cibncircle/index.html?id=549", shadowOf(page).getLastLoadedUrl());
        // stop=0 shows the chat panel, and stop=1 hides it again.
        finishLoading(page, "http://stream.hitlive.cn/html5/cibncircle/index.html?id=549&stop=0");
        assertEquals(View.VISIBLE, panel.getVisibility());
        finishLoading(page, "http://stream.hitlive.cn/html5/cibncircle/index.html?id=549&stop=1");
        assertEquals(View.GONE, panel.getVisibility());
    }

    private static void finishLoading(WebView page, String url) {
        // The shadow WebView records the load without finishing it, so onPageFinished is called by
        // hand with the same URL.
        page.loadUrl(url);
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
    }

    @Test
    public void pullToRefreshReloadsThePage() throws Exception {
        LiveActivity activity = openRoom();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefreshLayout);
        // The refresh listener is read from the private field and called directly instead of
        // simulating a pull gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        MyWebView x5 = activity.findViewById(R.id.web_view);
        // Exactly one reload shows that the refresh went to the web page inside the custom view.
        assertEquals(1, shadowOf((WebView) x5.getView()).getReloadInvocations());
    }
}
