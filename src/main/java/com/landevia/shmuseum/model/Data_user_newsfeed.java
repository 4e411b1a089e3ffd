/*
 * Gson target for a news-feed reply: data carries msg, count_newmsg, a last_id and two separate
 * arrays, userlist of shared User entries and newsfeed of News entries, each null when its key is
 * absent.
 */
package com.landevia.shmuseum.model;

import com.google.gson.annotations.SerializedName;
import com.landevia.shmuseum.object.News;
import com.landevia.shmuseum.object.User;

import java.io.Serializable;
import java.util.ArrayList;

//user/newsfeed

public class Data_user_newsfeed implements Serializable {
    @SerializedName("code")
    public int code;
    @SerializedName("data")
    public mydata data;

    public class mydata {
        @SerializedName("msg")
        public String msg;
        @SerializedName("count_newmsg")
        public Integer count_newmsg;
        @SerializedName("last_id")
        public Integer last_id;
        @SerializedName("userlist")
        public ArrayList<User> userlist;
        @SerializedName("newsfeed")
        public ArrayList<News> newsfeed;
    }
}
