// Stand-in for RongCloud IM's io.rong.imlib.model.MessageContent, the base of every message body
// (text, image, voice, the app's own custom message).
package io.rong.imlib.model;

public abstract class MessageContent {
}
