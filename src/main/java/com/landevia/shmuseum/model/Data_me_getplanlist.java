/*
 * Gson-mapped reply: int code plus data with count_newmsg, msg, a planlist of shared Plan objects
 * and one Banner holding image and url strings.
 */
package com.landevia.shmuseum.model;

import com.google.gson.annotations.SerializedName;
import com.landevia.shmuseum.object.Plan;

import java.io.Serializable;
import java.util.ArrayList;

public class Data_me_getplanlist implements Serializable {

    @SerializedName("code")
    public int code;
    @SerializedName("data")
    public mydata data;
    public class mydata {
        @SerializedName("count_newmsg")
        public Integer count_newmsg;
        @SerializedName("msg")
        public String msg;
        @SerializedName("planlist")
        public ArrayList<Plan> planlist;
        /**
         * Null when the reply has no banner key, so check it before reading image or url.
         */
        @SerializedName("banner")
        public Banner banner;
    }
    public class Banner {
        @SerializedName("image")
        public String image;
        @SerializedName("url")
        public String url;
    }
}
