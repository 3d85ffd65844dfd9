// Stand-in for RongCloud IM's io.rong.imlib.MessageTag: the annotation naming a message type's
// object name (read at run time, e.g. to match a TypingStatus content type).
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
    /** Object name of the message type, e.g. "RC:TxtMsg". */
    String value();
}
