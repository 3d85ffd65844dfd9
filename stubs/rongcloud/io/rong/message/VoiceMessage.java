// Stand-in for RongCloud IM's io.rong.message.VoiceMessage; the app only reads its MessageTag.
package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag("RC:VcMsg")
public class VoiceMessage extends MessageContent {
}
