package com.alsadex.models;

/** A push message: the module and target (entity or category id) it points at, and its text. */
public class PushNotification {

    private final String module;
    private final String target;
    private final String text;

    public PushNotification(String module, String target, String text) {
        this.module = module;
        this.target = target;
        this.text = text;
    }

    public String getModule() {
        return module;
    }

    public String getTarget() {
        return target;
    }

    public String getText() {
        return text;
    }
}
