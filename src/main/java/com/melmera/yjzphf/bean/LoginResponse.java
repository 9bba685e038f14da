/*
 * Gson model of the login response: token, user profile and channel entries.
 */
package com.melmera.yjzphf.bean;

import java.util.List;

/** requestLoginValidation's answer. */
public class LoginResponse {
    public int status;
    public String token;
    public UserBean user;
    /**
     * Uses the nested ChannelBean below, not the separate bean.ChannelBean class.
     */
    public List<ChannelBean> channel;

    /**
     * Gson fills these fields by their JSON names; int fields missing from the JSON stay 0.
     */
    public static class UserBean {
        public int id;
        public String name;
        public String avatar;
        public String hx_username;
        public String hx_password;
        /** seconds, null for no membership */
        public Long member_time;
        public int login_num;
        public int is_tourist;
    }

    public static class ChannelBean {
        public int status;
        public int status_num;
    }
}
