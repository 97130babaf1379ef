// Stand-in for RongCloud IMLib's message content base class (see io/rong/imlib/RongIMClient.java).
package io.rong.imlib.model;

public abstract class MessageContent {
}
