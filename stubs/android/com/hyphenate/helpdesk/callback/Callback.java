package com.hyphenate.helpdesk.callback;

/** Stand-in for the Easemob SDK's result callback (see com.hyphenate.chat.ChatClient). */
public interface Callback {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
