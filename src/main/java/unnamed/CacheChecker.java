package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.jzvd.JZDataSource;

/**
 * What a course player plays: the JiaoZi player's data source ({@link JZDataSource}: one or more
 * addresses by clarity name, the one in use, title, headers, extras) under the app's name, with
 * the other names the players use for the same values: currentIndex = currentUrlIndex,
 * extras = objects (the room name, the share picture, slot 0 reused for the speed index),
 * urls / urlMap = urlsMap.
 */
public class CacheChecker extends JZDataSource {

    public CacheChecker() {
        super(new LinkedHashMap<String, Object>());
    }

    public CacheChecker(String url) {
        super(url);
    }

    /** One address, with its title and extras. */
    public CacheChecker(Object url, String title, Object... objects) {
        super(url);
        this.title = title;
        this.objects = objects;
    }

    /** Several addresses by clarity name, the first in use. */
    public CacheChecker(LinkedHashMap<String, Object> urlsMap, String title) {
        super(urlsMap != null ? urlsMap : new LinkedHashMap<String, Object>(), title);
    }

    public Object currentUrl() {
        return getCurrentUrl();
    }

    /** Clarity name in use. */
    public Object currentKey() {
        return getCurrentKey();
    }

    public Object currentClarityName() {
        return getCurrentKey();
    }

    /** Clarity name at {@code index}. */
    public String getKey(int index) {
        return getKeyFromDataSource(index);
    }

    public String keyAt(int index) {
        return getKeyFromDataSource(index);
    }

    public String clarityNameAt(int index) {
        return getKeyFromDataSource(index);
    }

    public Object valueAt(int index) {
        return getValueFromLinkedMap(index);
    }

    public boolean containsUrl(Object url) {
        return containsTheUrl(url);
    }

    public int getCurrentIndex() {
        return currentUrlIndex;
    }

    public void setCurrentIndex(int index) {
        currentUrlIndex = index;
    }

    public Object[] getExtras() {
        return objects;
    }

    public void setExtras(Object[] extras) {
        objects = extras;
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getUrls() {
        return (Map<String, Object>) urlsMap;
    }

    public Map<String, Object> getUrlMap() {
        return getUrls();
    }

    @Override
    @SuppressWarnings("unchecked")
    public CacheChecker cloneMe() {
        CacheChecker copy = new CacheChecker(new LinkedHashMap<String, Object>(urlsMap), title);
        copy.currentUrlIndex = currentUrlIndex;
        copy.headerMap.putAll(headerMap);
        copy.looping = looping;
        copy.objects = objects == null ? null : objects.clone();
        return copy;
    }
}
