/*
 * Gson-mapped reply: an int code plus data holding count_newmsg, a msg string and an eventlist.
 */
package com.landevia.shmuseum.model;

import com.google.gson.annotations.SerializedName;
import com.landevia.shmuseum.object.Event;

import java.io.Serializable;
import java.util.ArrayList;

public class Data_clue_getlist implements Serializable {
    @SerializedName("code")
    public int code;
    @SerializedName("data")
    public mydata data;

    public class mydata {
        /**
         * Boxed, so it is null when the reply omits the key, unlike the primitive code.
         */
        @SerializedName("count_newmsg")
        public Integer count_newmsg;
        @SerializedName("msg")
        public String msg;
        /**
         * Uses the shared com.landevia.shmuseum.object.Event.
         */
        @SerializedName("eventlist")
        public ArrayList<Event> eventlist;

    }
}
