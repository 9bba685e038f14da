/*
 * Gson model of the engineer list response, nested as data, then switch, then engineer.
 */
package com.melmera.yjzphf.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** engineerList's answer. */
public class EngineersBean {
    public int status;
    public DataBean data;

    public static class DataBean {
        /**
         * The JSON key is a Java keyword, so the field takes another name and SerializedName ties
         * it back to the key.
         */
        @SerializedName("switch")
        public SwitchBean switchX;

        public static class SwitchBean {
            public List<EngineerBean> engineer;

            public static class EngineerBean {
                public int id;
                public String name;
                public String avatar;
                public String position;
                public String introduce;
            }
        }
    }
}
