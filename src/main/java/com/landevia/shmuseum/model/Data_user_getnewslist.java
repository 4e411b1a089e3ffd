/*
 * Gson target for a news-list reply: code is a primitive int, and data holds msg, count_newmsg and
 * newslist, whose News elements Gson fills through that class's own field mappings.
 */
package com.landevia.shmuseum.model;

import com.google.gson.annotations.SerializedName;
import com.landevia.shmuseum.object.News;

import java.io.Serializable;
import java.util.ArrayList;

public class Data_user_getnewslist implements Serializable {
    @SerializedName("code")
    public int code;
    @SerializedName("data")
    public mydata data;

    public class mydata {
        @SerializedName("msg")
        public String msg;
        @SerializedName("count_newmsg")
        public Integer count_newmsg;
        /**
         * Items are com.landevia.shmuseum.object.News; the list is null, not empty, when newslist is
         * missing.
         */
        @SerializedName("newslist")
        public ArrayList<News> newslist;
    }
}
