/*
 * Gson-mapped reply: int code plus data with count_newmsg, msg, an eventlist of shared Event
 * objects and a todaylist of Plan objects.
 */
package com.landevia.shmuseum.model;

import com.google.gson.annotations.SerializedName;
import com.landevia.shmuseum.object.Event;
import com.landevia.shmuseum.object.Plan;

import java.io.Serializable;
import java.util.ArrayList;

public class Data_event_getlist implements Serializable {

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
         * Each list is null, not empty, when its key is absent.
         */
        @SerializedName("eventlist")
        public ArrayList<Event> eventlist;
        @SerializedName("todaylist")
        public ArrayList<Plan> todaylist;
    }
}
