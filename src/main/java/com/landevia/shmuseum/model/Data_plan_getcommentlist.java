/*
 * Gson target for a comment-list reply: code is a primitive int, and data holds msg, count_newmsg
 * and comlist, whose Comment elements Gson fills through that class's own field mappings.
 */
package com.landevia.shmuseum.model;

import com.google.gson.annotations.SerializedName;
import com.landevia.shmuseum.object.Comment;

import java.io.Serializable;
import java.util.ArrayList;

public class Data_plan_getcommentlist implements Serializable {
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
         * Items are com.landevia.shmuseum.object.Comment; the list is null, not empty, when comlist
         * is absent.
         */
        @SerializedName("comlist")
        public ArrayList<Comment> comlist;
    }
}
