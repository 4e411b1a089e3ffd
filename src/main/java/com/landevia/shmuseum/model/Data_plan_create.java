/*
 * Gson target for a reply whose data returns msg, count_newmsg and a pla_id; the Integer fields
 * stay null when the server omits them.
 */
package com.landevia.shmuseum.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

//plan/create
public class Data_plan_create implements Serializable {
    @SerializedName("code")
    public int code;
    @SerializedName("data")
    public mydata data;

    public class mydata {
        @SerializedName("msg")
        public String msg;
        @SerializedName("count_newmsg")
        public Integer count_newmsg;
        @SerializedName("pla_id")
        public Integer pla_id;
    }
}
