/*
 * Holds one subtitle track: where to fetch it, its language code, whether it can be translated,
 * and a display name. The name is kept in a nested SubtitleName object rather than a plain string,
 * so reading the text takes getName().getSimpleText().
 */
package com.studio.main.utils.libtube.model;

public class YTSubtitles {
    String baseUrl;
    String languageCode;
    boolean isTranslatable;
    /**
     * Null until setName runs, so getName().getSimpleText() needs a null check first.
     */
    SubtitleName name;

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public SubtitleName getName() {
        return name;
    }

    public boolean isTranslatable() {
        return isTranslatable;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setIsTranslatable(boolean isTranslatable) {
        this.isTranslatable = isTranslatable;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public void setName(SubtitleName name) {
        this.name = name;
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing YTSubtitles object.
     */
    public class SubtitleName {
        String simpleText;

        public String getSimpleText() {
            return simpleText;
        }

        public void setSimpleText(String simpleText) {
            this.simpleText = simpleText;
        }
    }
}
