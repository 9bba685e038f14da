package com.hyphenate.chat;

import com.hyphenate.helpdesk.callback.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Easemob customer-service SDK's client (not served): a sign-in and chat service
 * that keeps the signed-in user and the conversations in memory. Nothing reaches a real agent.
 */
public class ChatClient {
    private static final ChatClient INSTANCE = new ChatClient();
    private final ChatManager chatManager = new ChatManager();
    private String user;

    public static ChatClient getInstance() {
        return INSTANCE;
    }

    public boolean isLoggedInBefore() {
        return user != null;
    }

    String currentUser() {
        return user;
    }

    public void login(String username, String password, Callback callback) {
        if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
            callback.onError(202, "username or password is empty");
            return;
        }
        // Any non-empty name and password sign in here, with onSuccess called before login
        // returns, unlike the Easemob client, which checks the credentials with its server and
        // answers asynchronously.
        user = username;
        callback.onSuccess();
    }

    public void logout(boolean unbindToken, Callback callback) {
        user = null;
        chatManager.conversations.clear();
        if (callback != null) callback.onSuccess();
    }

    public ChatManager chatManager() {
        return chatManager;
    }

    /** The conversations, by the other side's IM number. */
    public static class ChatManager {
        private final Map<String, List<Message>> conversations = new HashMap<>();

        public List<Message> getConversation(String username) {
            List<Message> messages = conversations.get(username);
            if (messages == null) {
                messages = new ArrayList<>();
                conversations.put(username, messages);
            }
            return messages;
        }

        public void sendMessage(Message message) {
            getConversation(message.to()).add(message);
        }
    }
}
