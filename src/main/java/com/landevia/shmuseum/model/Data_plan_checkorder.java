/*
 * Gson target for an order-status reply: data holds msg, count_newmsg, a state value and a nested
 * OrderInfo record with ids, order fields and a file name. Every OrderInfo field is a boxed
 * Integer or a String, so each one is null when its key is absent.
 */
package com.landevia.shmuseum.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

//plan/checkorder
public class Data_plan_checkorder implements Serializable {
    @SerializedName("code")
    public int code;
    @SerializedName("data")
    public mydata data;

    public class OrderInfo implements Serializable {
        @SerializedName("ord_id")
        public Integer ord_id;
        @SerializedName("uid")
        public Integer uid;
        @SerializedName("pla_id")
        public Integer pla_id;
        @SerializedName("ord_data")
        public String ord_data;
        @SerializedName("ord_type")
        public Integer ord_type;
        /**
         * Declared Integer, so ord_date must arrive as a JSON number; a non-numeric string here
         * makes Gson fail the whole parse.
         */
        @SerializedName("ord_date")
        public Integer ord_date;
        @SerializedName("ord_state")
        public Integer ord_state;
        @SerializedName("ord_number")
        public Integer ord_number;
        @SerializedName("ord_count")
        public Integer ord_count;
        @SerializedName("ord_filename")
        public String ord_filename;
    }

    public class mydata {
        @SerializedName("msg")
        public String msg;
        @SerializedName("count_newmsg")
        public Integer count_newmsg;
        @SerializedName("state")
        public Integer state;
        @SerializedName("orderinfo")
        public OrderInfo orderinfo;
    }
}
