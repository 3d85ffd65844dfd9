// Stand-in for the Getui push SDK's com.igexin.sdk.message.GTCmdMessage (the result of a command
// such as setting a tag; the app only reads its action code).
package com.igexin.sdk.message;

public class GTCmdMessage {
    private final int action;

    public GTCmdMessage(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
