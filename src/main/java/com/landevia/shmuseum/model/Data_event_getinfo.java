/*
 * Gson-mapped reply for a single item: int code plus data holding count_newmsg, msg, one event and
 * one Museum. The event uses the nested Event class, carrying url, image, title and brief strings,
 * start_date and end_date numbers, eve_type, four count fields and two state flags.
 */
package com.landevia.shmuseum.model;

import com.google.gson.annotations.SerializedName;
import com.landevia.shmuseum.object.Museum;

import java.io.Serializable;

public class Data_event_getinfo implements Serializable {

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
         * Resolves to the nested Event below, not com.landevia.shmuseum.object.Event.
         */
        @SerializedName("event")
        public Event event;
        @SerializedName("museum")
        public Museum museum;
    }

    public class Event {
        @SerializedName("url")
        public String url;
        @SerializedName("start_date")
        public Integer start_date;
        @SerializedName("end_date")
        public Integer end_date;
        @SerializedName("image")
        public String image;
        @SerializedName("title")
        public String title;
        @SerializedName("brief")
        public String brief;
        @SerializedName("eve_type")
        public int eve_type;//0:展覽
        /**
         * The four count fields are boxed and stay null when missing.
         */
        @SerializedName("count_pageview")
        public Integer count_pageview;
        @SerializedName("count_like")
        public Integer count_like;
        @SerializedName("count_fav")
        public Integer count_fav;
        @SerializedName("count_plan")
        public Integer count_plan;
        /**
         * state_like and state_fav are primitive, so they read 0 when their keys are missing.
         */
        @SerializedName("state_like")
        public int state_like;
        @SerializedName("state_fav")
        public int state_fav;
    }
}
