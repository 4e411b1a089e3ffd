/*
 * Gson-mapped reply: int code plus data with count_newmsg, msg and a newsfeed list of NewsEvent
 * objects.
 */
package com.landevia.shmuseum.model;

import com.google.gson.annotations.SerializedName;
import com.landevia.shmuseum.object.NewsEvent;

import java.io.Serializable;
import java.util.ArrayList;

public class Data_event_newsfeed implements Serializable {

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
         * The JSON key newsfeed fills this list; null when absent.
         */
        @SerializedName("newsfeed")
        public ArrayList<NewsEvent> newsfeed;
    }
}
