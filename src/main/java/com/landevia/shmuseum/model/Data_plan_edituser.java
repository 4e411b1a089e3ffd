/*
 * Gson target for a reply with an int code and a data block of msg and count_newmsg; neither data
 * field gets a default.
 */
package com.landevia.shmuseum.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

//plan/edituser
public class Data_plan_edituser implements Serializable {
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
