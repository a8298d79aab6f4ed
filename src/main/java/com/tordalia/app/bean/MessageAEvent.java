package com.tordalia.app.bean;

/**
 * EventBus event: a message was read, so the home screen refreshes its unread state.
 */
public class MessageAEvent {
}
