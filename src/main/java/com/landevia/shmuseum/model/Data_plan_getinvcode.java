/*
 * Gson target for a reply that returns an invcode and its expdate next to msg and count_newmsg;
 * both are Integer, so they are null when their keys are absent.
 */
package com.landevia.shmuseum.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

//plan/getinvcode
public class Data_plan_getinvcode implements Serializable {
    @SerializedName("code")
    public int code;
    @SerializedName("data")
    public mydata data;

    public class mydata {
        @SerializedName("msg")
        public String msg;
        @SerializedName("count_newmsg")
        public Integer count_newmsg;
        @SerializedName("invcode")
        public Integer invcode;
        @SerializedName("expdate")
        public Integer expdate;
    }
}
