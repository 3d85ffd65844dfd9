package unnamed;

import com.dalronia.carrytreasure.bean.PicListInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * JSON options of the customer requests (CST-01-*). Field names are those of the customer
 * beans: userid, custid, custname, sex, birthday, memo, salary, vip, idcardnum, mobilelist
 * [{mobile}], picurllist [{picurl, spicurl}], taglist [{tag}]; custids lists the customers a
 * request is about. Null values are sent as "".
 */
public final class CustomerParams {

    private CustomerParams() {
    }

    private static String s(String v) {
        return v == null ? "" : v;
    }

    private static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            // only thrown for non-finite numbers, which are never put here
        }
    }

    /** {"userid"}: requests that only name the user (customer tags and counts). */
    public static String build(String userId) {
        JSONObject o = new JSONObject();
        put(o, "userid", s(userId));
        return o.toString();
    }

    /** {"userid", "custid"}: the user's customers, or one of them. */
    public static String build(String userId, String custId) {
        JSONObject o = new JSONObject();
        put(o, "userid", s(userId));
        put(o, "custid", s(custId));
        return o.toString();
    }

    public static String buildCustListParams(String userId, String custId) {
        return build(userId, custId);
    }

    public static String buildTagParams(String userId) {
        return build(userId);
    }

    /** {"userid", "custids": [...]}: several customers at once (e.g. those to merge). */
    public static String build(String userId, List<String> custIds) {
        JSONObject o = new JSONObject();
        put(o, "userid", s(userId));
        put(o, "custids", strings(custIds));
        return o.toString();
    }

    /** A customer search: what to search by ({@code type}), within which customer, and the text. */
    public static String buildSearchParams(String userId, String type, String custId, String search) {
        JSONObject o = new JSONObject();
        put(o, "userid", s(userId));
        put(o, "type", s(type));
        put(o, "custid", s(custId));
        put(o, "search", s(search));
        return o.toString();
    }

    /**
     * The customer made from merging {@code custIds}: the chosen name, birthday, memo, income,
     * sex, id card, phones, pictures (those already on the server), tags and VIP flag.
     */
    public static String build(String userId, String name, String birthday, String memo, String income,
                               List<String> custIds, String gender, List<PicListInfo> pics, String idCardNum,
                               List<String> phones, List<String> tags, String vip) {
        JSONObject o = new JSONObject();
        put(o, "userid", s(userId));
        put(o, "custids", strings(custIds));
        put(o, "custname", s(name));
        put(o, "birthday", s(birthday));
        put(o, "memo", s(memo));
        put(o, "salary", s(income));
        put(o, "sex", s(gender));
        put(o, "idcardnum", s(idCardNum));
        put(o, "vip", s(vip));
        JSONArray mobiles = new JSONArray();
        if (phones != null) {
            for (String phone : phones) {
                JSONObject m = new JSONObject();
                put(m, "mobile", s(phone));
                mobiles.put(m);
            }
        }
        put(o, "mobilelist", mobiles);
        JSONArray picList = new JSONArray();
        if (pics != null) {
            for (PicListInfo pic : pics) {
                JSONObject p = new JSONObject();
                put(p, "picurl", s(pic.picurl));
                put(p, "spicurl", s(pic.spicurl));
                picList.put(p);
            }
        }
        put(o, "picurllist", picList);
        JSONArray tagList = new JSONArray();
        if (tags != null) {
            for (String tag : tags) {
                JSONObject t = new JSONObject();
                put(t, "tag", s(tag));
                tagList.put(t);
            }
        }
        put(o, "taglist", tagList);
        return o.toString();
    }

    private static JSONArray strings(List<String> values) {
        JSONArray a = new JSONArray();
        if (values != null) {
            for (String v : values) {
                a.put(s(v));
            }
        }
        return a;
    }
}
