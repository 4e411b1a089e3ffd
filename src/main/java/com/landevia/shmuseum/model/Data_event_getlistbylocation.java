/*
 * Gson-mapped reply: int code plus data with count_newmsg, msg and an eventlist of
 * com.landevia.shmuseum.object.Event entries.
 */
package com.landevia.shmuseum.model;

import com.google.gson.annotations.SerializedName;
import com.landevia.shmuseum.object.Event;

import java.io.Serializable;
import java.util.ArrayList;

public class Data_event_getlistbylocation implements Serializable {

    @SerializedName("code")
    public int code;
    @SerializedName("data")
    public mydata data;
    public class mydata {
        @SerializedName("count_newmsg")
        public Integer count_newmsg;
        @SerializedName("msg")
        public String msg;
        /**
         * Null if the eventlist key is missing.
         */
        @SerializedName("eventlist")
        public ArrayList<Event> eventlist;
    }
}
