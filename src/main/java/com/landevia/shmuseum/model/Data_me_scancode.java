/*
 * Gson target for a scan reply: the top level holds an int code, and data carries msg,
 * count_newmsg, type, url, object_type and object_id, plus ardata and arlist objects typed by
 * Data_ar_data and Data_ar_list.
 */
package com.landevia.shmuseum.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Data_me_scancode implements Serializable {
    /**
     * Declared as a primitive int, so a reply without code reads as 0, not null.
     */
    @SerializedName("code")
    public int code;
    @SerializedName("data")
    public mydata data;

    public class mydata {
        @SerializedName("ardata")
        public Data_ar_data ardata;
        @SerializedName("arlist")
        public Data_ar_list arlist;
        @SerializedName("msg")
        public String msg;
        @SerializedName("count_newmsg")
        public Integer count_newmsg;
        @SerializedName("type")
        public Integer type;
        @SerializedName("url")
        public String url;
        @SerializedName("object_type")
        public Integer object_type;
        @SerializedName("object_id")
        public Integer object_id;
    }
}
