// Stand-in for Baidu push's PushMessageReceiver, which no registry serves here. A subclass is
// declared in the manifest for the push broadcasts below; each one becomes its callback, with the
// values carried in these extras:
//   com.baidu.android.pushservice.BIND        onBind: errorCode (int), appid, userId, channelId, requestId
//   com.baidu.android.pushservice.UNBIND      onUnbind: errorCode, requestId
//   com.baidu.android.pushservice.SET_TAGS    onSetTags: errorCode, successTags, failTags (string lists), requestId
//   com.baidu.android.pushservice.DEL_TAGS    onDelTags: the same extras
//   com.baidu.android.pushservice.LIST_TAGS   onListTags: errorCode, tags (string list), requestId
//   com.baidu.android.pushservice.MESSAGE     onMessage: message, customContent
//   com.baidu.android.pushservice.NOTIFICATION_CLICKED   onNotificationClicked: title, description, customContent
//   com.baidu.android.pushservice.NOTIFICATION_ARRIVED   onNotificationArrived: the same extras
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_BIND = "com.baidu.android.pushservice.BIND";
    public static final String ACTION_UNBIND = "com.baidu.android.pushservice.UNBIND";
    public static final String ACTION_SET_TAGS = "com.baidu.android.pushservice.SET_TAGS";
    public static final String ACTION_DEL_TAGS = "com.baidu.android.pushservice.DEL_TAGS";
    public static final String ACTION_LIST_TAGS = "com.baidu.android.pushservice.LIST_TAGS";
    public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.MESSAGE";
    public static final String ACTION_NOTIFICATION_CLICKED = "com.baidu.android.pushservice.NOTIFICATION_CLICKED";
    public static final String ACTION_NOTIFICATION_ARRIVED = "com.baidu.android.pushservice.NOTIFICATION_ARRIVED";

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = String.valueOf(intent.getAction());
        // With no errorCode extra the callbacks get 0, the code Baidu push uses for success, so a
        // test broadcast that leaves it out reports a successful bind, unbind or tag call.
        int errorCode = intent.getIntExtra("errorCode", 0);
        String requestId = intent.getStringExtra("requestId");
        String title = intent.getStringExtra("title");
        String description = intent.getStringExtra("description");
        String customContent = intent.getStringExtra("customContent");
        List<String> successTags = intent.getStringArrayListExtra("successTags");
        List<String> failTags = intent.getStringArrayListExtra("failTags");
        switch (action) {
            case ACTION_BIND:
                onBind(context, errorCode, intent.getStringExtra("appid"), intent.getStringExtra("userId"),
                        intent.getStringExtra("channelId"), requestId);
                break;
            case ACTION_UNBIND:
                onUnbind(context, errorCode, requestId);
                break;
            case ACTION_SET_TAGS:
                onSetTags(context, errorCode, successTags, failTags, requestId);
                break;
            case ACTION_DEL_TAGS:
                onDelTags(context, errorCode, successTags, failTags, requestId);
                break;
            case ACTION_LIST_TAGS:
                onListTags(context, errorCode, intent.getStringArrayListExtra("tags"), requestId);
                break;
            case ACTION_MESSAGE:
                onMessage(context, intent.getStringExtra("message"), customContent);
                break;
            case ACTION_NOTIFICATION_CLICKED:
                onNotificationClicked(context, title, description, customContent);
                break;
            case ACTION_NOTIFICATION_ARRIVED:
                onNotificationArrived(context, title, description, customContent);
                break;
            default:
                break;
        }
    }

    public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId,
            String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);

    public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags,
            String requestId);

    public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags,
            String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

    public abstract void onMessage(Context context, String message, String customContentString);

    public abstract void onNotificationClicked(Context context, String title, String description,
            String customContentString);

    public abstract void onNotificationArrived(Context context, String title, String description,
            String customContentString);
}
