package com.hyphenate.helpdesk.model;

import com.hyphenate.chat.Message;

/** Stand-in for the Easemob SDK's message helper (see com.hyphenate.chat.ChatClient). */
public class MessageHelper {
    public static AgentInfo getAgentInfo(Message message) {
        return message.getAgentInfo();
    }
}
