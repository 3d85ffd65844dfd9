package unnamed;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalronia.carrytreasure.bean.PlanBookListModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the plan books of a PLNS-04 answer: the array under "planlist" or, failing that, the
 * first array of objects in the answer. Bad text gives an empty list.
 */
public final class PlanBookParser {

    private PlanBookParser() {
    }

    public static List<PlanBookListModel> parse(String json) {
        List<PlanBookListModel> result = new ArrayList<>();
        try {
            JSONObject object = JSON.parseObject(json);
            if (object == null) {
                return result;
            }
            JSONArray array = object.getJSONArray("planlist");
            if (array == null) {
                for (Object value : object.values()) {
                    if (value instanceof JSONArray && !((JSONArray) value).isEmpty()
                            && ((JSONArray) value).get(0) instanceof JSONObject) {
                        array = (JSONArray) value;
                        break;
                    }
                }
            }
            if (array != null) {
                result.addAll(array.toJavaList(PlanBookListModel.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static List<PlanBookListModel> parseList(String json) {
        return parse(json);
    }
}
