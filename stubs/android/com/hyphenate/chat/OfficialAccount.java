package com.hyphenate.chat;

/** Stand-in for the Easemob SDK's official account of a message (see ChatClient). */
public class OfficialAccount {
    private final String img;

    public OfficialAccount(String img) {
        this.img = img;
    }

    public String getImg() {
        return img;
    }
}
