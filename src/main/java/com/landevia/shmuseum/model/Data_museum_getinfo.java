/*
 * Gson target for the detail reply of one museum: data wraps msg, count_newmsg, a nested Museum
 * record and an eventlist of com.landevia.shmuseum.object.Event. The nested Museum holds display
 * strings, counters and two state flags; the flags are primitive int, while every count is
 * Integer.
 */
package com.landevia.shmuseum.model;

import com.google.gson.annotations.SerializedName;
import com.landevia.shmuseum.object.Event;

import java.io.Serializable;
import java.util.ArrayList;

public class Data_museum_getinfo implements Serializable {
    @SerializedName("code")
    public int code;
    @SerializedName("data")
    public mydata data;

    /**
     * This nested type is distinct from com.landevia.shmuseum.object.Museum, so changes here do not
     * reach the list model.
     */
    public class Museum {
        @SerializedName("url")
        public String url;
        @SerializedName("title")
        public String title;
        @SerializedName("image")
        public String image;
        @SerializedName("address")
        public String address;
        @SerializedName("brief")
        public String brief;
        @SerializedName("count_plan")
        public Integer count_plan;
        @SerializedName("count_pageview")
        public Integer count_pageview;
        @SerializedName("count_fav")
        public Integer count_fav;
        @SerializedName("count_like")
        public Integer count_like;
        /**
         * A missing state_fav or state_like key leaves 0, but a missing count key leaves null, so
         * code that reads the counts must null-check them.
         */
        @SerializedName("state_fav")
        public int state_fav;
        @SerializedName("state_like")
        public int state_like;
        @SerializedName("citycode")
        public Integer citycode;
        @SerializedName("cover")
        public String cover;
    }

    public class mydata {
        @SerializedName("msg")
        public String msg;
        @SerializedName("count_newmsg")
        public Integer count_newmsg;
        @SerializedName("museum")
        public Museum museum;
        /**
         * Null, not an empty list, when eventlist is absent.
         */
        @SerializedName("eventlist")
        public ArrayList<Event> eventlist;
    }
}
