/*
 * Gson model of the user detail response, read by VipActivity and InformationActivity. data is
 * null when the response lacks it, and missing counts stay 0.
 */
package com.melmera.yjzphf.bean;

/** requestUserDetail's answer. */
public class UserDetailBean {
    public int status;
    public DataBean data;

    public static class DataBean {
        public int id;
        public String name;
        public String avatar;
        /** seconds, null for no membership */
        public Long member_time;
        public int member_type;
        public int remain_num;
        public int upimg_num;
        public int upvideo_num;
        public int login_num;
        public int is_tourist;
    }
}
