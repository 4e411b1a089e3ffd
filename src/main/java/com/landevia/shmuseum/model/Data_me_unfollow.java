/*
 * Gson maps a reply with an int code and a data block holding msg and count_newmsg; both data
 * fields stay null when their keys are absent.
 */
package com.landevia.shmuseum.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

//me/unfollow
public class Data_me_unfollow implements Serializable {
    @SerializedName("code")
    public int code;
    @SerializedName("data")
    public mydata data;

    public class mydata {
        @SerializedName("msg")
        public String msg;
        @SerializedName("count_newmsg")
        public Integer count_newmsg;
    }
}
