// Stand-in for RongCloud IMLib's Message (see io/rong/imlib/RongIMClient.java): a sent content.
package io.rong.imlib.model;

public class Message {
    private final MessageContent content;

    public Message(MessageContent content) {
        this.content = content;
    }

    public MessageContent getContent() {
        return content;
    }
}
