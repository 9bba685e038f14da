package com.hyphenate.helpdesk.model;

/** Stand-in for the Easemob SDK's agent of a received message (see com.hyphenate.chat.ChatClient). */
public class AgentInfo {
    private final String nickname;
    private final String avatar;

    public AgentInfo(String nickname, String avatar) {
        this.nickname = nickname;
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }
}
