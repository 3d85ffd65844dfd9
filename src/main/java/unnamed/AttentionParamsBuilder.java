/*
 * Builds the JSON text of the follow or unfollow body from three strings, turning each null into
 * an empty string so that all three keys are always present in the result.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/** Body of the follow / unfollow request of a question (qa-05). */
public final class AttentionParamsBuilder {

    private AttentionParamsBuilder() {
    }

    /** {"userid":..,"qpk":..,"isattention":"Y"|"N"} */
    public static String build(String userId, String isAttention, String qpk) {
        JSONObject json = new JSONObject();
        try {
            json.put("userid", userId == null ? "" : userId);
            json.put("qpk", qpk == null ? "" : qpk);
            json.put("isattention", isAttention == null ? "" : isAttention);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
