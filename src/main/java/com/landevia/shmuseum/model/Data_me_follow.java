/*
 * Gson-mapped reply with an int code and a data object holding count_newmsg and msg.
 */
package com.landevia.shmuseum.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Data_me_follow implements Serializable {

    @SerializedName("code")
    public int code;
    @SerializedName("data")
    public mydata data;
    public class mydata {
        /**
         * Boxed, so null when the key is absent.
         */
        @SerializedName("count_newmsg")
        public Integer count_newmsg;
        @SerializedName("msg")
        public String msg;
    }

}
