/*
 * Gson target for a reply with an int code and a data block of msg and count_newmsg; count_newmsg
 * is Integer, so it is null when its key is missing.
 */
package com.landevia.shmuseum.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

//me/spamreport
public class Data_me_spamreport implements Serializable {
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
