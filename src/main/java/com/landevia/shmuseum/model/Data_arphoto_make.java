/*
 * Gson-mapped reply with an int code and a data object.
 */
package com.landevia.shmuseum.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Data_arphoto_make implements Serializable {
    @SerializedName("code")
    public int code;
    /**
     * Typed as Data_event_search.mydata, so data carries count_newmsg, msg and eventlist from that
     * class.
     */
    @SerializedName("data")
    public Data_event_search.mydata data;

    public class mydata {
        @SerializedName("count_newmsg")
        public Integer count_newmsg;
        @SerializedName("msg")
        public String msg;
    }
}
