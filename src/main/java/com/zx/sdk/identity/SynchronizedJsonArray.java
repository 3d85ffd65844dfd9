/*
 * A JSONArray whose overridden reads and writes, along with its two helpers, all lock on the array
 * itself, so threads sharing one instance do not interleave those calls. removeFirst drops the
 * oldest entries. indexOfPrefix finds the first string element that starts with a given prefix.
 */
package com.zx.sdk.identity;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class SynchronizedJsonArray extends JSONArray {
    public SynchronizedJsonArray() {
    }

    public SynchronizedJsonArray(String json) throws JSONException {
        super(json);
    }

    @Override
    public synchronized JSONArray put(Object value) {
        return super.put(value);
    }

    @Override
    public synchronized JSONArray put(boolean value) {
        return super.put(value);
    }

    @Override
    public synchronized JSONArray put(int index, Object value) throws JSONException {
        return super.put(index, value);
    }

    @Override
    public synchronized String getString(int index) throws JSONException {
        return super.getString(index);
    }

    @Override
    public synchronized Object remove(int index) {
        return super.remove(index);
    }

    /**
     * Calls remove(0) count times under a single lock, so no other thread can insert between
     * removals. For example, count 2 on [a,b,c] leaves [c]. A count of 0 or less removes nothing.
     */
    public synchronized void removeFirst(int count) {
        for (int i = 0; i < count; ++i) {
            super.remove(0);
            Logger.debug("removeM " + i);
        }
    }

    @Override
    public synchronized String toString() {
        return super.toString();
    }

    /**
     * Returns the index of the first element whose string form starts with prefix, or -1 if no
     * element matches or prefix is null or empty. For example, prefix "b" on ["ab","bc"] gives 1.
     * The scan holds the lock, so the length cannot change mid-loop through the overridden
     * methods.
     */
    public synchronized int indexOfPrefix(String prefix) throws JSONException {
        if (!TextUtils.isEmpty(prefix)) {
            for (int i = 0; i < length(); ++i) {
                if (super.getString(i).startsWith(prefix)) {
                    return i;
                }
            }
        }
        return -1;
    }
}
