/*
 * Turns one product-detail JSON object into a ProdsDetial, or an HKProdsDetial with extra fields,
 * together with its parameter list. Both methods always return a bean, never null. When a read
 * throws, the exception is printed and the bean is returned with only the fields set before the
 * failure. Parameter fields use isNull, so a missing key or a JSON null becomes "". The two
 * methods differ mainly in which top-level fields are required.
 */
package com.dalronia.carrytreasure.parserjson;

import com.dalronia.carrytreasure.bean.HKPDparam;
import com.dalronia.carrytreasure.bean.HKProdsDetial;
import com.dalronia.carrytreasure.bean.PDparam;
import com.dalronia.carrytreasure.bean.ProdsDetial;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品详情数据解析
 */
public class GetProdsParser {
    /**
     * classtype, compkey, collected, pageid, prodname, prodtags and the "param" array are all
     * required. The first missing one stops parsing, so later fields are never set.
     */
    public static ProdsDetial getJson(String data) {
        ProdsDetial endBean = new ProdsDetial();

        try {
            JSONObject object = new JSONObject(data);
            endBean.setClasstype(object.getString("classtype"));
            endBean.setCompkey(object.getString("compkey"));
            endBean.setCollected(object.getString("collected"));
            endBean.setPageid(object.getString("pageid"));
            endBean.setProdname(object.getString("prodname"));
            endBean.setProdtags(object.getString("prodtags"));
            JSONArray arrayPm = object.getJSONArray("param");
            List<PDparam> pDparams = new ArrayList<>();
            for (int i = 0 ; i < arrayPm.length();i++) {
                PDparam param = new PDparam();
                JSONObject objpm = arrayPm.getJSONObject(i);
                // isNull covers both a missing key and a JSON null, so every parameter field ends
                // up as a string.
                if(!objpm.isNull("paramcode"))
                    param.setParamcode(objpm.getString("paramcode"));
                else
                    param.setParamcode("");
                if(!objpm.isNull("paramname"))
                    param.setParamname(objpm.getString("paramname"));
                else
                    param.setParamname("");
                if(!objpm.isNull("paramrange"))
                    param.setParamrange(objpm.getString("paramrange"));
                else
                    param.setParamrange("");
                if(!objpm.isNull("paramtype"))
                    param.setParamtype(objpm.getString("paramtype"));
                else
                    param.setParamtype("");
                if(!objpm.isNull("paramvalue"))
                    param.setParamvalue(objpm.getString("paramvalue"));
                else
                    param.setParamvalue("");
                pDparams.add(param);
            }
            // The parameter list is attached only after every element has parsed. A JSONException
            // inside the loop leaves the bean with no parameter list set.
            endBean.setParam(pDparams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The bean is returned even after a parse error, so callers can't tell a failure from a
        // response that had few fields.
        return endBean;
    }
    /**
     * Most top-level fields are optional here and default to "". Only prodname and the "param"
     * array are required.
     */
    public static HKProdsDetial getHKJson(String data) {
        HKProdsDetial endBean = new HKProdsDetial();

        try {
            JSONObject object = new JSONObject(data);
            // has checks only that the key is present. A key with a JSON null value goes to
            // getString instead of the "" default.
            if(object.has("classtype"))
                endBean.setClasstype(object.getString("classtype"));
            else
                endBean.setClasstype("");
            if (object.has("compkey"))
                endBean.setCompkey(object.getString("compkey"));
            else endBean.setCompkey("");
            if (object.has("complogo"))
                endBean.setComplogo(object.getString("complogo"));
            else endBean.setComplogo("");
            if(object.has("collected"))
                endBean.setCollected(object.getString("collected"));
            else
                endBean.setCollected("");
            if(object.has("prodtags"))
                endBean.setProdtags(object.getString("prodtags"));
            else
                endBean.setProdtags("");
            if (object.has("fee"))
                endBean.setFee(object.getString("fee"));
            else
                endBean.setFee("");
            // prodname is required. If it is absent, the exception skips isCal and the parameter
            // list, and the bean comes back with only the earlier fields.
            endBean.setProdname(object.getString("prodname"));
            // The JSON key is the camel-case "isCal", and it is stored through setIscal.
            if (object.has("isCal"))
                endBean.setIscal(object.getString("isCal"));
            else
                endBean.setIscal("");
            JSONArray arrayPm = object.getJSONArray("param");
            List<HKPDparam> pDparams = new ArrayList<>();
            for (int i = 0 ; i < arrayPm.length();i++) {
                HKPDparam param = new HKPDparam();
                JSONObject objpm = arrayPm.getJSONObject(i);
                if(!objpm.isNull("paramcode"))
                    param.setParamcode(objpm.getString("paramcode"));
                else
                    param.setParamcode("");
                if(!objpm.isNull("paramname"))
                    param.setParamname(objpm.getString("paramname"));
                else
                    param.setParamname("");
                if(!objpm.isNull("paramrange"))
                    param.setParamrange(objpm.getString("paramrange"));
                else
                    param.setParamrange("");
                if(!objpm.isNull("paramtype"))
                    param.setParamtype(objpm.getString("paramtype"));
                else
                    param.setParamtype("");
                if(!objpm.isNull("paramvalue"))
                    param.setParamvalue(objpm.getString("paramvalue"));
                else
                    param.setParamvalue("");
                // paramchange and parammsg are read only for HKPDparam, with the same "" fallback
                // as the other parameter fields.
                if(!objpm.isNull("paramchange"))
                    param.setParamchange(objpm.getString("paramchange"));
                else
                    param.setParamchange("");
                if(!objpm.isNull("parammsg"))
                    param.setParammsg(objpm.getString("parammsg"));
                else
                    param.setParammsg("");
                pDparams.add(param);
            }
            // As in getJson, the list is attached only after the whole array has parsed.
            endBean.setParam(pDparams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return endBean;
    }
}
