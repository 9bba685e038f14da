/*
 * Gson maps the channel response onto these fields: status_num lands in statusNum through
 * SerializedName, and the others match by name.
 */
package com.melmera.yjzphf.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** requestChannel's answer: the settings of the app's channel. */
public class ChannelBean {
    public int status;
    public List<DataBean> data;

    public static class DataBean {
        public int status;
        @SerializedName("status_num")
        public int statusNum;
        public int isAudit;
    }
}
