package com.studio.main.models;

/**
 * Posted on EventBus after a purchase; subscribers only need the signal.
 */
public class MessageEvent {
}
