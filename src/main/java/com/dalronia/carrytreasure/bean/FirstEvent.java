/*
 * Message holding a text and a title (biaoti), both set only by the constructor and read back
 * through getters.
 */
package com.dalronia.carrytreasure.bean;

public class FirstEvent {

    private String biaoti;
    private String mMsg;//消息
    /**
     * Takes the message first and the title second, the reverse of the field declaration order.
     */
    public FirstEvent(String msg, String biaoTi) {
        mMsg = msg;
        biaoti = biaoTi;
    }
    public String getBiaoTi(){
        return biaoti;
    }
    public String getMsg() {
        return mMsg;
    }
}
