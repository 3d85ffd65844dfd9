/*
 * Pairs a URL with a hasChoice flag; both are private strings reached only through the getter and
 * setter pairs.
 */
package com.dalronia.carrytreasure.bean.zhibo;

public class BackgroundInfo {
    private String hasChoice;
    private String url;

    public String getHasChoice() {
        return hasChoice;
    }

    public String getUrl() {
        return url;
    }

    public void setHasChoice(String hasChoice) {
        this.hasChoice = hasChoice;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
