/*
 * Gson-mapped reply: int code plus data gathering count_newmsg, msg, lists of shared Event, City
 * and Plan objects, a planlist of the nested PlanDayList, and client_id with three url strings.
 */
package com.landevia.shmuseum.model;

import com.google.gson.annotations.SerializedName;
import com.landevia.shmuseum.object.City;
import com.landevia.shmuseum.object.Event;
import com.landevia.shmuseum.object.Plan;

import java.io.Serializable;
import java.util.ArrayList;

public class Data_me_entry implements Serializable {
    @SerializedName("code")
    public int code;
    @SerializedName("data")
    public mydata data;

    public class mydata {
        @SerializedName("count_newmsg")
        public Integer count_newmsg;
        @SerializedName("msg")
        public String msg;
        @SerializedName("eventlist")
        public ArrayList<Event> eventlist;
        @SerializedName("citylist")
        public ArrayList<City> citylist;
        /**
         * Uses the nested PlanDayList, not Plan, so each entry keeps only a boxed schedule_date.
         */
        @SerializedName("planlist")
        public ArrayList<PlanDayList> planlist;
        /**
         * todaylist, unlike planlist, is parsed into full Plan objects.
         */
        @SerializedName("todaylist")
        public ArrayList<Plan> todaylist;
        @SerializedName("client_id")
        public String client_id;
        @SerializedName("store_url")
        public String store_url;
        @SerializedName("order_url")
        public String order_url;
        @SerializedName("upgrade_url")
        public String upgrade_url;
    }

    public class PlanDayList {
        @SerializedName("schedule_date")
        public Integer schedule_date;
    }
}
