/*
 * Gson target for a reply whose data returns msg, count_newmsg, an ord_id and an ord_number; both
 * ids are Integer, so they are null when the server omits them.
 */
package com.landevia.shmuseum.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

//plan/createorder
public class Data_plan_createorder implements Serializable {
    @SerializedName("code")
    public int code;
    @SerializedName("data")
    public mydata data;

    public class mydata {
        @SerializedName("msg")
        public String msg;
        @SerializedName("count_newmsg")
        public Integer count_newmsg;
        @SerializedName("ord_id")
        public Integer ord_id;
        @SerializedName("ord_number")
        public Integer ord_number;
    }
}
