// Stand-in for RongCloud IMLib (an IM server), which no registry serves here: a small working
// replacement inside this process. Each token is one client (one user). connect(token) answers
// success for a non-empty token with the token as user id, and makes that client the one that
// getInstance returns; the receive listener set before connect belongs to that client. A client
// joins a chat room with joinChatRoom; sendMessage to a room the sender has joined goes to the
// sender's callback and to the receive listener of every other client in that room. A test plays
// a second user by connecting with another token (and connecting the first one again after).
package io.rong.imlib;

import android.content.Context;
import android.text.TextUtils;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RongIMClient {
    private static final Map<String, RongIMClient> clients = new HashMap<String, RongIMClient>();
    private static RongIMClient current;
    private static OnReceiveMessageListener nextListener;

    private final Set<String> rooms = new HashSet<String>();
    private OnReceiveMessageListener listener;

    public enum ErrorCode {
        NOT_IN_CHATROOM
    }

    public interface ConnectCallback {
        void onTokenIncorrect();

        void onSuccess(String userId);

        void onError(ErrorCode errorCode);
    }

    public interface OperationCallback {
        void onSuccess();

        void onError(ErrorCode errorCode);
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public static void init(Context context) {
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        nextListener = listener;
    }

    /**
     * Answers synchronously on the caller's thread in this stub, unlike IMLib, which connects over
     * the network and calls back later.
     */
    public static void connect(String token, ConnectCallback callback) {
        if (TextUtils.isEmpty(token)) {
            callback.onTokenIncorrect();
            return;
        }
        if (!clients.containsKey(token)) {
            clients.put(token, new RongIMClient());
        }
        current = clients.get(token);
        if (nextListener != null) {
            current.listener = nextListener;
            nextListener = null;
        }
        // The token itself comes back as the user id here, unlike IMLib, where it is the id the
        // token was issued for.
        callback.onSuccess(token);
    }

    public static RongIMClient getInstance() {
        return current;
    }

    public void joinChatRoom(String roomId, int messageCount, OperationCallback callback) {
        rooms.add(roomId);
        callback.onSuccess();
    }

    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
            String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        Message message = new Message(content);
        callback.onAttached(message);
        if (!rooms.contains(targetId)) {
            callback.onError(message, ErrorCode.NOT_IN_CHATROOM);
            return;
        }
        callback.onSuccess(message);
        for (RongIMClient client : clients.values()) {
            if (client != this && client.listener != null && client.rooms.contains(targetId)) {
                client.listener.onReceived(message, 0);
            }
        }
    }
}
