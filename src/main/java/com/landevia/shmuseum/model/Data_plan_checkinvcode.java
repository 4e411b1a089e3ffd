/*
 * Gson target for a reply whose data carries msg, count_newmsg and a pla_id; pla_id is Integer, so
 * a reply without it yields null rather than 0.
 */
package com.landevia.shmuseum.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

//plan/checkinvcode
public class Data_plan_checkinvcode implements Serializable {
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
