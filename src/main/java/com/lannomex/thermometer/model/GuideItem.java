package com.lannomex.thermometer.model;

/**
 * One guide row: type 0 pairs a title with an image resource, type 1 with a content string.
 */
public class GuideItem {
    private int type;
    private int title;
    /**
     * Read according to type: an image resource for type 0, a content string for type 1.
     */
    private int contentResId;

    public GuideItem(int type, int title, int contentResId) {
        this.type = type;
        this.title = title;
        this.contentResId = contentResId;
    }

    public int getType() {
        return type;
    }

    public int getTitle() {
        return title;
    }

    public int getContentResId() {
        return contentResId;
    }
}
