/*
 * Receives Baidu push callbacks. Bind and unbind results store the bind flag through
 * BaiduPushHelper, but only when errorCode is 0. Tag callbacks and notification arrival only log.
 * Pass-through messages read id and title from their custom JSON and print them. Notification
 * clicks use the custom content to choose between a book detail screen, a news detail screen, or
 * the splash screen.
 */
package com.melletec.newfirstreader.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.baidu.android.pushservice.PushMessageReceiver;
import com.melletec.baidusdk.BaiduPushHelper;
import com.melletec.newfirstreader.BookDetailsActivity;
import com.melletec.newfirstreader.MainActivity;
import com.melletec.newfirstreader.NewsDetailsActivity;
import com.melletec.newfirstreader.SplashActivity;
import com.melletec.newfirstreader.domain.Book;
import com.melletec.newfirstreader.domain.NewsContent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPushMessageReceiver extends PushMessageReceiver {
    /** TAG to Log */
    public static final String TAG = MyPushMessageReceiver.class
            .getSimpleName();

    /**
     * 绑定请求的结果回调，绑定成功时记录绑定状态。
     * 
     * @param context
     *        BroadcastReceiver的执行Context
     * @param errorCode
     *        绑定接口返回值，0 - 成功
     * @param appid
     *        应用id
     * @param userId
     *        应用user id
     * @param channelId
     *        应用channel id
     * @param requestId
     *        向服务端发起的请求id
     */
    @Override
    public void onBind(Context context, int errorCode, String appid,
            String userId, String channelId, String requestId) {
    	// The try keeps an exception from logging or from storing the bind state from escaping the
    	// broadcast callback.
    	try {
			String responseString = "onBind： errorCode=" + errorCode
			        + "， appid=" + appid + "， userId=" + userId
			        + "， channelId=" + channelId
			        + "， requestId=" + requestId;
			Log.d(TAG, responseString);

			// Per the documented contract, 0 means success; any other code leaves the stored bind
			// state as it was.
			if (errorCode == 0) {
				BaiduPushHelper.setBind(context, true);
			}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    @Override
	public void onUnbind(Context context, int errorCode, String requestId) {
    	String responseString = "解除账号绑定onUnbind： errorCode=" + errorCode + " requestId = " + requestId;
    	Log.d(TAG, responseString);
    	
    	// Only a successful unbind clears the stored flag; a failed one keeps it true.
    	if (errorCode == 0) {
    		BaiduPushHelper.setBind(context, false);
    	}
    	System.out.println("百度推送服务关闭PushManager.stopWork()");
	}

    /**
     * setTags() 的回调函数。
     * 
     * @param context
     *        上下文
     * @param errorCode
     *        错误码
     * @param successTags
     *        设置成功的tag
     * @param failTags
     *        设置失败的tag
     * @param requestId
     *        分配给对云推送的请求的id
     */
    @Override
    public void onSetTags(Context context, int errorCode,
            List<String> successTags, List<String> failTags, String requestId) {
        String responseString = "添加标签onSetTags:" + "errorCode=" + errorCode
                + " successTags=" + successTags + " failTags=" + failTags
                + " requestId=" + requestId;
        Log.d(TAG, responseString);
    }

    /**
     * delTags() 的回调函数。
     * 
     * @param context
     *        上下文
     * @param errorCode
     *        错误码
     * @param successTags
     *        成功删除的tag
     * @param failTags
     *        删除失败的tag
     * @param requestId
     *        分配给对云推送的请求的id
     */
    @Override
    public void onDelTags(Context context, int errorCode,
            List<String> successTags, List<String> failTags, String requestId) {
        String responseString = "删除标签onSetTags:" + "errorCode=" + errorCode
                + " successTags=" + successTags + " failTags=" + failTags
                + " requestId=" + requestId;
        Log.d(TAG, responseString);
    }

    /**
     * listTags() 的回调函数。
     * 
     * @param context
     *        上下文
     * @param errorCode
     *        错误码
     * @param tags
     *        当前应用设置的所有tag。
     * @param requestId
     *        分配给对云推送的请求的id
     */
    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
            String requestId) {
        String responseString = "查询标签onListTags： " + "errorCode="
                + errorCode + " tags=" + tags;
        Log.d(TAG, responseString);
    }

    /**
     * 接收透传消息的回调函数
     * 
     * @param context
     *        上下文
     * @param message
     *        推送的消息
     * @param customContentString
     *        自定义内容,为空或者json字符串
     */
    @Override
    public void onMessage(Context context, String message,
            String customContentString) {
        // Null or empty custom content skips everything, including the log line.
        if (!TextUtils.isEmpty(customContentString)) {
        	try {
                String messageString = "服务端发来（透传消息 ）：message=" + message
                        + "，自定义内容customContentString="
                        + customContentString;
                Log.d(TAG, messageString);

                // 读取自定义内容中的id和title
                JSONObject customJson = new JSONObject(customContentString);
                // isNull is true both for a missing key and for an explicit JSON null, so
                // getString runs only on present values.
                if (!customJson.isNull("id")) {
                    String id = customJson.getString("id");
                    System.out.println("id=" + id);
                }
                if (!customJson.isNull("title")) {
                    String title = customJson.getString("title");
                    System.out.println("title=" + title);
                }
        	} catch (JSONException e) {
        		e.printStackTrace();
        	} 
        }
    }

    /**
     * 接收通知点击的函数。
     * 
     * @param context
     *        上下文
     * @param title
     *        推送的通知的标题
     * @param description
     *        推送的通知的描述
     * @param customContentString
     *        自定义内容，为空或者json字符串
     */
    @Override
    public void onNotificationClicked(Context context, String title,
            String description, String customContentString) {
    	// 点击通知时开启首页，并按自定义内容开启图书或新闻详情页
        if (!TextUtils.isEmpty(customContentString)) {
        	try {
                String notifyString = "服务端发来（通知消息 ）点击：title=" + title
                        + "， description=" + description + "， customContent="
                        + customContentString;
                Log.d(TAG, notifyString);
                
                // 开启Main页
	    		Intent homeIntent = new Intent(context, MainActivity.class);
	    		// The flag is needed because a receiver's Context is not an Activity, and starting
	    		// an activity from it without a new task fails.
	    		homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                
                // The branch depends only on whether a non-null "book" key exists. For example,
                // {"book":"x",...} takes the book path, while content without that key is treated
                // as news.
                String book = JSON.parseObject(customContentString).getString("book");
	    		if (book != null) {
	    			// The whole custom object is mapped onto Book, not just the "book" value, so
	    			// the book fields must sit at the top level of the JSON.
	    			Book mBook = JSON.parseObject(customContentString, Book.class);
	    			
	    			// 开启Detail页
	    			Intent bookIntent = new Intent(context, BookDetailsActivity.class);
	    			bookIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        		bookIntent.putExtra("SRC", "NOTIFICATION");
	    			bookIntent.putExtra("BOOK", mBook);
	    			
	    			// MainActivity is started before the detail screen, so the detail screen is
	    			// the later of the two launches.
	    			context.startActivity(homeIntent);
	    			context.startActivity(bookIntent);
	    		} else {
	    			// Any content without a "book" key is parsed as a NewsContent from the
	    			// top-level object.
	    			NewsContent newsContent = JSON.parseObject(customContentString, NewsContent.class);
	    			 
	    			// 开启Detail页 
	    			Intent newsIntent = new Intent(context, NewsDetailsActivity.class);
	    			newsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        		newsIntent.putExtra("SRC", "NOTIFICATION");
	        		newsIntent.putExtra("NewsContent", newsContent);
	        		
	        		context.startActivity(homeIntent);		//启动首页
	        		context.startActivity(newsIntent);
	    		}
        	} catch (Exception e) {
        		// Any failure, whether from JSON parsing, mapping or starting activities, lands
        		// here. Activities already started stay open, and the splash screen is launched as
        		// well.
        		e.printStackTrace();
        		
        		// 只开启首页
    			Intent homeIntent = new Intent(context, SplashActivity.class);
    			homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		context.startActivity(homeIntent);
        	}
        } else {
    		// 只开启首页
			Intent homeIntent = new Intent(context, SplashActivity.class);
			homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		context.startActivity(homeIntent);
        }
    }

    /**
     * 接收通知到达的函数
     * 
     * @param context
     *        上下文
     * @param title
     *        推送的通知的标题
     * @param description
     *        推送的通知的描述
     * @param customContentString
     *        自定义内容，为空或者json字符串
     */
    @Override
    public void onNotificationArrived(Context context, String title,
            String description, String customContentString) {
        String messageString = "服务端发来（普通消息 ）：onNotificationArrived=" + title
                + "，description=" + description
                + "，自定义内容customContentString=" + customContentString;
        
        // Arrival is only logged; no screen is opened until the notification is clicked.
        Log.e(TAG, messageString);
    }

}
