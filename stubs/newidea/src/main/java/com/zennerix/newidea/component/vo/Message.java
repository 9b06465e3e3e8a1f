package com.zennerix.newidea.component.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's newidea component library (not available): result flag with its messages.
 */
public class Message {

    private Boolean success;

    private final List<String> messages = new ArrayList<>();

    public static Message build() {
        return new Message();
    }

    public Message setSuccess(Boolean success) {
        this.success = success;
        return this;
    }

    public Message setMessage(String message) {
        messages.add(message);
        return this;
    }

    public boolean isSuccess() {
        return Boolean.TRUE.equals(success);
    }

    public String getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }
}
