/*
 * Gson target for a plan-list reply: code is a primitive int, and data carries msg, count_newmsg
 * and a planlist whose Plan elements Gson fills through that class's own field mappings.
 */
package com.landevia.shmuseum.model;

import com.google.gson.annotations.SerializedName;
import com.landevia.shmuseum.object.Plan;

import java.io.Serializable;
import java.util.ArrayList;

public class Data_plan_getlist implements Serializable {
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
         * Items are com.landevia.shmuseum.object.Plan, not Data_plan_getinfo.Plan; null when planlist
         * is absent.
         */
        @SerializedName("planlist")
        public ArrayList<Plan> planlist;
    }
}
