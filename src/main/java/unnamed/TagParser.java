package unnamed;

import com.alibaba.fastjson.JSON;
import com.dalronia.carrytreasure.bean.HotNotBeans;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the customer tags out of the stored common-data reply.
 */
public final class TagParser {
    private TagParser() {
    }

    /** The "custtags" list of the common-data JSON; empty when absent or unreadable. */
    public static List<HotNotBeans.CustTags> parseCustTags(String commonJson) {
        if (StringUtils.isEmptyOrNull(commonJson)) {
            return new ArrayList<>();
        }
        try {
            HotNotBeans beans = JSON.parseObject(commonJson, HotNotBeans.class);
            if (beans == null || beans.getCusttags() == null) {
                return new ArrayList<>();
            }
            return beans.getCusttags();
        } catch (RuntimeException e) {
            return new ArrayList<>();
        }
    }
}
