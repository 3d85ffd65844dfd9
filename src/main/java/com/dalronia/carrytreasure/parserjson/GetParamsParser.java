/*
 * Turns JSON texts that describe products and their parameters into lists of beans: Params,
 * HKParams, SprdsDetail and ParamChange. The methods share one pattern. paramcode, paramname and
 * paramtype are required. paramrange and paramvalue fall back to "" through isNull, which treats
 * both a missing key and a JSON null as absent. A failed read is caught, and the list built so far
 * is returned. The methods differ in the top-level key they read ("params", "param", "prodlist" or
 * "changelist"), in which product fields are optional, and in whether paramchange is set.
 */
package com.dalronia.carrytreasure.parserjson;

import com.dalronia.carrytreasure.bean.HKParams;
import com.dalronia.carrytreasure.bean.ParamChange;
import com.dalronia.carrytreasure.bean.Params;
import com.dalronia.carrytreasure.bean.SprdsDetail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品参数数据解析
 */
public class GetParamsParser {

    /**
     * Reads the top-level "params" array (plural, unlike getHKJson). Each element becomes one
     * Params, in array order.
     */
    public static List<Params> getJson(String data) {
        JSONArray arr;
        List<Params> list = new ArrayList<Params>();
        try {
            JSONObject json = new JSONObject(data);
            arr = json.getJSONArray("params");
            for (int i = 0; i < arr.length(); i++) {
                Params params = new Params();
                JSONObject obj = arr.getJSONObject(i);
                // These getString calls throw when the key is missing. That ends the loop, and the
                // list holds only the elements before this one.
                params.setParamcode(obj.getString("paramcode"));
                params.setParamname(obj.getString("paramname"));
                // isNull is true for a missing key as well as for a JSON null, so
                // {"paramrange":null} and an object with no paramrange both give "".
                if (!obj.isNull("paramrange")) {
                    params.setParamrange(obj.getString("paramrange"));
                } else
                    params.setParamrange("");
                params.setParamtype(obj.getString("paramtype"));
                if (!obj.isNull("paramvalue")) {
                    params.setParamvalue(obj.getString("paramvalue"));
                } else
                    params.setParamvalue("");
                // The bean is added only once all of its fields are read, so a partly parsed
                // element never appears in the list.
                list.add(params);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Same as getJson, but it reads the singular "param" key and also fills paramchange and
     * parammsg.
     */
    public static List<HKParams> getHKJson(String data) {
        JSONArray arr;
        List<HKParams> list = new ArrayList<HKParams>();
        try {
            JSONObject json = new JSONObject(data);
            // The key is "param", not "params". A response shaped for getJson would throw here and
            // give an empty list.
            arr = json.getJSONArray("param");
            for (int i = 0; i < arr.length(); i++) {
                HKParams params = new HKParams();
                JSONObject obj = arr.getJSONObject(i);
                params.setParamcode(obj.getString("paramcode"));
                params.setParamname(obj.getString("paramname"));
                if (!obj.isNull("paramrange")) {
                    params.setParamrange(obj.getString("paramrange"));
                } else
                    params.setParamrange("");
                params.setParamtype(obj.getString("paramtype"));
                if (!obj.isNull("paramvalue")) {
                    params.setParamvalue(obj.getString("paramvalue"));
                } else
                    params.setParamvalue("");
                // paramchange and parammsg use the same isNull-to-"" fallback as paramrange and
                // paramvalue.
                if (!obj.isNull("paramchange")) {
                    params.setParamchange(obj.getString("paramchange"));
                } else
                    params.setParamchange("");
                if (!obj.isNull("parammsg")) {
                    params.setParammsg(obj.getString("parammsg"));
                } else
                    params.setParammsg("");
                list.add(params);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    // 解析Prods基本参数
    public static List<SprdsDetail> getPrdsJson(String data) {

        // Parses "prodlist" into SprdsDetail beans, each with its own list of Params. prodkey,
        // prodname, isrequired, pageid and the nested "param" array are required. A missing one
        // ends parsing, and the result holds only the earlier products.
        List<SprdsDetail> list = new ArrayList<SprdsDetail>();

        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONArray arr = jsonObject.getJSONArray("prodlist");
            // The loop would run zero times on an empty array anyway, so this guard doesn't change
            // the result.
            if (arr.length() > 0) {
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject object = arr.getJSONObject(i);
                    SprdsDetail prds = new SprdsDetail();
                    prds.setProdkey(object.getString("prodkey"));
                    prds.setProdname(object.getString("prodname"));
                    // classtype, compkey and prodtags default to "" when the key is absent.
                    if (object.has("classtype"))
                        prds.setClasstype(object.getString("classtype"));
                    else
                        prds.setClasstype("");
                    if (object.has("compkey"))
                        prds.setCompkey(object.getString("compkey"));
                    else
                        prds.setCompkey("");
                    if (object.has("prodtags"))
                        prds.setProdtags(object.getString("prodtags"));
                    else
                        prds.setProdtags("");
                    prds.setIsrequired(object.getString("isrequired"));
                    prds.setPageid(object.getString("pageid"));
                    // When cover, fee, sex or age is absent, its setter is not called at all, and
                    // the bean keeps whatever value it had on construction.
                    if (object.has("cover"))
                        prds.setCover(object.getString("cover"));
                    if (object.has("fee"))
                        prds.setFee(object.getString("fee"));
                    if (object.has("sex"))
                        prds.setSex(object.getString("sex"));
                    if (object.has("age"))
                        prds.setAge(object.getString("age"));
                    // A product without a "param" array throws here, so it is left out, and so is
                    // every product after it.
                    JSONArray paramArray = object.getJSONArray("param");
                    ArrayList<Params> lists = new ArrayList<Params>();
                    // An empty "param" array still gives the product an empty list, never no list.
                    if (paramArray.length() > 0) {
                        for (int j = 0; j < paramArray.length(); j++) {
                            Params params = new Params();
                            JSONObject paramJson = paramArray.getJSONObject(j);
                            params.setParamcode(paramJson.getString("paramcode"));
                            params.setParamname(paramJson.getString("paramname"));
                            if (!paramJson.isNull("paramrange")) {
                                params.setParamrange(paramJson
                                        .getString("paramrange"));
                            } else
                                params.setParamrange("");
                            params.setParamtype(paramJson.getString("paramtype"));
                            if (!paramJson.isNull("paramvalue")) {
                                params.setParamvalue(paramJson
                                        .getString("paramvalue"));
                            } else
                                params.setParamvalue("");
                            // Every parsed parameter starts with paramchange "N", whatever the
                            // JSON holds. The JSON value is never read.
                            params.setParamchange("N");
                            lists.add(params);
                        }
                    }
                    // The nested list is set before the product is added, so a product already in
                    // the result always has its parameters.
                    prds.setParam(lists);
                    list.add(prds);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The same parse as getPrdsJson, except that sex and age are never read. The fields in common
     * are required or optional in the same way, and paramchange is again forced to "N".
     */
    public static List<SprdsDetail> getPrdsJsonAdd(String data) {

        List<SprdsDetail> list = new ArrayList<SprdsDetail>();

        try {
            JSONObject jsonObject = new JSONObject(data);

            JSONArray arr = jsonObject.getJSONArray("prodlist");
            if (arr.length() > 0) {
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject object = arr.getJSONObject(i);
                    SprdsDetail prds = new SprdsDetail();
                    prds.setProdkey(object.getString("prodkey"));
                    prds.setProdname(object.getString("prodname"));
                    if (object.has("classtype"))
                        prds.setClasstype(object.getString("classtype"));
                    else
                        prds.setClasstype("");
                    if (object.has("compkey"))
                        prds.setCompkey(object.getString("compkey"));
                    else
                        prds.setCompkey("");
                    if (object.has("prodtags"))
                        prds.setProdtags(object.getString("prodtags"));
                    else
                        prds.setProdtags("");
                    prds.setIsrequired(object.getString("isrequired"));
                    if (object.has("cover"))
                        prds.setCover(object.getString("cover"));
                    if (object.has("fee"))
                        prds.setFee(object.getString("fee"));
                    // pageid is required here too. A product without it throws after cover and fee
                    // have been set, but it is still left out of the result.
                    prds.setPageid(object.getString("pageid"));
                    // As in getPrdsJson, the nested parameters sit under the singular key "param".
                    JSONArray paramArray = object.getJSONArray("param");
                    ArrayList<Params> lists = new ArrayList<Params>();
                    if (paramArray.length() > 0) {
                        for (int j = 0; j < paramArray.length(); j++) {
                            Params params = new Params();
                            JSONObject paramJson = paramArray.getJSONObject(j);
                            params.setParamcode(paramJson.getString("paramcode"));
                            params.setParamname(paramJson.getString("paramname"));
                            if (!paramJson.isNull("paramrange")) {
                                params.setParamrange(paramJson
                                        .getString("paramrange"));
                            } else
                                params.setParamrange("");
                            params.setParamtype(paramJson.getString("paramtype"));
                            if (!paramJson.isNull("paramvalue")) {
                                params.setParamvalue(paramJson
                                        .getString("paramvalue"));
                            } else
                                params.setParamvalue("");
                            // Each parameter's paramchange is set to "N" here, just as in
                            // getPrdsJson.
                            params.setParamchange("N");
                            lists.add(params);
                        }
                    }
                    prds.setParam(lists);
                    list.add(prds);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Parses "changelist" into ParamChange beans, each holding a product key, fee, cover and its
     * own Params list. Only prodkey and the nested array are required at product level.
     */
    public static ArrayList<ParamChange> getParamChange(String data) {
        ArrayList<ParamChange> paramchange = new ArrayList<ParamChange>();
        try {
            JSONObject jsonObject = new JSONObject(data);

            // This response nests its parameters under "params" (plural), while getParamAddChange
            // reads "param" from "prodlist".
            JSONArray arr = jsonObject.getJSONArray("changelist");
            if (arr.length() > 0) {
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject object = arr.getJSONObject(i);
                    ParamChange param = new ParamChange();
                    param.setProdkey(object.getString("prodkey"));
                    // fee and cover default to "" when absent, unlike getParamAddChange, where
                    // both are required.
                    if (object.has("fee"))
                        param.setFee(object.getString("fee"));
                    else
                        param.setFee("");
                    if (object.has("cover"))
                        param.setCover(object.getString("cover"));
                    else
                        param.setCover("");
                    // A missing "params" array throws, so this product is left out, along with
                    // every product after it.
                    JSONArray paramArray = object.getJSONArray("params");
                    ArrayList<Params> lists = new ArrayList<Params>();
                    if (paramArray.length() > 0) {
                        for (int j = 0; j < paramArray.length(); j++) {
                            Params params = new Params();
                            JSONObject paramJson = paramArray.getJSONObject(j);
                            params.setParamcode(paramJson.getString("paramcode"));
                            params.setParamname(paramJson.getString("paramname"));
                            if (!paramJson.isNull("paramrange")) {
                                params.setParamrange(paramJson
                                        .getString("paramrange"));
                            } else
                                params.setParamrange("");
                            params.setParamtype(paramJson.getString("paramtype"));
                            if (!paramJson.isNull("paramvalue")) {
                                params.setParamvalue(paramJson
                                        .getString("paramvalue"));
                            } else
                                params.setParamvalue("");
                            // paramchange is not set on these Params. Only the two getPrds methods
                            // force it to "N".
                            lists.add(params);
                        }
                    }
                    param.setParams(lists);
                    paramchange.add(param);
                }
            }
        } catch (Exception e) {
            // Catches Exception rather than only JSONException, so runtime errors during parsing
            // also end in a partial list and are not thrown to the caller.
            e.printStackTrace();
        }
        return paramchange;
    }

    /**
     * Parses the same "prodlist" shape that getPrdsJsonAdd reads, but into ParamChange beans. Here
     * fee and cover are both required, so a product without either throws and ends the parse.
     */
    public static ArrayList<ParamChange> getParamAddChange(String data) {
        ArrayList<ParamChange> paramchange = new ArrayList<ParamChange>();
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONArray arr = jsonObject.getJSONArray("prodlist");
            if (arr.length() > 0) {
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject object = arr.getJSONObject(i);
                    ParamChange param = new ParamChange();
                    param.setProdkey(object.getString("prodkey"));
                    param.setFee(object.getString("fee"));
                    param.setCover(object.getString("cover"));
                    // The nested key is the singular "param", matching prodlist responses.
                    JSONArray paramArray = object.getJSONArray("param");
                    ArrayList<Params> lists = new ArrayList<Params>();
                    if (paramArray.length() > 0) {
                        for (int j = 0; j < paramArray.length(); j++) {
                            Params params = new Params();
                            JSONObject paramJson = paramArray.getJSONObject(j);
                            params.setParamcode(paramJson.getString("paramcode"));
                            params.setParamname(paramJson.getString("paramname"));
                            if (!paramJson.isNull("paramrange")) {
                                params.setParamrange(paramJson
                                        .getString("paramrange"));
                            } else
                                params.setParamrange("");
                            params.setParamtype(paramJson.getString("paramtype"));
                            if (!paramJson.isNull("paramvalue")) {
                                params.setParamvalue(paramJson
                                        .getString("paramvalue"));
                            } else
                                params.setParamvalue("");
                            lists.add(params);
                        }
                    }
                    param.setParams(lists);
                    paramchange.add(param);
                }
            }
        } catch (Exception e) {
            // Like getParamChange, any exception ends in a printed trace and the partial list.
            e.printStackTrace();
        }
        return paramchange;
    }
}
