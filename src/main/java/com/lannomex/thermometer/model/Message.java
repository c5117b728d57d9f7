package com.lannomex.thermometer.model;

/**
 * Code is always set; text, title and body stay null unless the matching constructor supplies
 * them.
 */
public class Message {
    private int code;
    private String text;
    private boolean enabled;
    private String title;
    private String body;

    public Message(int code) {
        this.code = code;
    }

    public Message(int code, String text) {
        this.code = code;
        this.text = text;
    }

    public Message(int code, String text, boolean enabled, String title, String body) {
        this.code = code;
        this.text = text;
        this.enabled = enabled;
        this.title = title;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public String getText() {
        return text;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }
}
