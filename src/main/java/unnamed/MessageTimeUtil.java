package unnamed;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.dalronia.carrytreasure.bean.zhibo.ZhiboMessageBean;

import java.util.List;

/**
 * Listen time of live-room message lists, whose audio is played message after message.
 */
public final class MessageTimeUtil {
    private MessageTimeUtil() {
    }

    /**
     * Seconds of all audio messages before index in the stored message list of id; e.g. three
     * earlier clips of 10, 20 and 5 s give 35. An unknown list or a bad duration counts as 0.
     */
    public static int getPreviousMessagesDuration(Context context, String id, int index) {
        String json = AppCacheStore.getMessageListJson(id);
        if (StringUtils.isEmptyOrNull(json)) {
            return 0;
        }
        List<ZhiboMessageBean> messages;
        try {
            messages = JSON.parseArray(json, ZhiboMessageBean.class);
        } catch (RuntimeException e) {
            return 0;
        }
        if (messages == null) {
            return 0;
        }
        int total = 0;
        for (int i = 0; i < index && i < messages.size(); i++) {
            ZhiboMessageBean message = messages.get(i);
            if (message == null || !"audio".equals(message.getMsgtype())) {
                continue;
            }
            try {
                total += (int) Float.parseFloat(message.getAudiotime());
            } catch (RuntimeException ignored) {
                // no or bad duration: counts as 0
            }
        }
        return total;
    }
}
