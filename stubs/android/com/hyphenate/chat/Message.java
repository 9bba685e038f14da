package com.hyphenate.chat;

import com.hyphenate.helpdesk.model.AgentInfo;

/** Stand-in for the Easemob SDK's text message (see ChatClient). */
public class Message {
    public enum Direct { SEND, RECEIVE }

    private final Direct direct;
    private final String from;
    private final String to;
    private final String text;
    private AgentInfo agentInfo;
    private OfficialAccount officialAccount;

    public Message(Direct direct, String from, String to, String text) {
        this.direct = direct;
        this.from = from;
        this.to = to;
        this.text = text;
    }

    public static Message createTxtSendMessage(String content, String to) {
        return new Message(Direct.SEND, ChatClient.getInstance().currentUser(), to, content);
    }

    public Direct direct() {
        return direct;
    }

    public String from() {
        return from;
    }

    public String to() {
        return to;
    }

    public String getText() {
        return text;
    }

    public AgentInfo getAgentInfo() {
        return agentInfo;
    }

    public void setAgentInfo(AgentInfo agentInfo) {
        this.agentInfo = agentInfo;
    }

    public OfficialAccount getOfficialAccount() {
        return officialAccount;
    }

    public void setOfficialAccount(OfficialAccount officialAccount) {
        this.officialAccount = officialAccount;
    }
}
