/*
 * Keeps an int type and, depending on the constructor, a title and two option strings. Only
 * defaultSelected can change after construction, through its setter.
 */
package com.lannomex.thermometer.model;

/**
 * One settings row. Type is always set; title and the two options stay null unless the matching
 * constructor supplies them.
 */
public class Message {
    private int type;
    private String title;
    private boolean defaultSelected;
    private String defaultOption;
    private String customOption;

    public Message(int type) {
        this.type = type;
    }

    /**
     * defaultSelected stays false here, and both option getters return null.
     */
    public Message(int type, String title) {
        this.type = type;
        this.title = title;
    }

    public Message(int type, String title, boolean defaultSelected, String defaultOption, String customOption) {
        this.type = type;
        this.title = title;
        this.defaultSelected = defaultSelected;
        this.defaultOption = defaultOption;
        this.customOption = customOption;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public boolean isDefaultSelected() {
        return defaultSelected;
    }

    public void setDefaultSelected(boolean defaultSelected) {
        this.defaultSelected = defaultSelected;
    }

    public String getDefaultOption() {
        return defaultOption;
    }

    public String getCustomOption() {
        return customOption;
    }
}
