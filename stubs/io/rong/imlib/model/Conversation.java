// Stand-in for RongCloud IMLib's Conversation (see io/rong/imlib/RongIMClient.java): only chat
// rooms exist here.
package io.rong.imlib.model;

public class Conversation {
    public enum ConversationType {
        /**
         * Only chat rooms in this stub; IMLib also has PRIVATE, GROUP and other types.
         */
        CHATROOM
    }
}
