/*
 * Gson-mapped reply: int code plus data with count_newmsg, msg and a msglist of Message objects.
 */
package com.landevia.shmuseum.model;

import com.google.gson.annotations.SerializedName;
import com.landevia.shmuseum.object.Message;

import java.io.Serializable;
import java.util.ArrayList;

public class Data_me_getmsglist implements Serializable {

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
         * Null rather than empty when the key is missing.
         */
        @SerializedName("msglist")
        public ArrayList<Message> msglist;
    }
}
