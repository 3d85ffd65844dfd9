/*
 * Callback pair that XutilsRequest calls: success with the response, or failure.
 */
package com.dalronia.carrytreasure.activity;

/**
 * xUtils的接口
 */
public interface IRequestable {
        public void requestGetData(String result);
        public void requestFaile(String result);
}
