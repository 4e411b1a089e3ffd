/*
 * Gson target for a reply whose data block returns a token, uid and state, along with
 * count_newmsg, a citycode and a list of City entries; each boxed field stays null when its key is
 * absent.
 */
package com.landevia.shmuseum.model;

import com.google.gson.annotations.SerializedName;
import com.landevia.shmuseum.object.City;

import java.io.Serializable;
import java.util.ArrayList;

public class Data_me_welogin implements Serializable {
    @SerializedName("code")
    public int code;
    @SerializedName("data")
    public mydata data;

    public class mydata {
        @SerializedName("msg")
        public String msg;
        @SerializedName("token")
        public String token;
        @SerializedName("state")
        public Integer state;
        @SerializedName("uid")
        public Integer uid;
        @SerializedName("count_newmsg")
        public Integer count_newmsg;
        @SerializedName("citycode")
        public Integer citycode;
        /**
         * Null rather than an empty list when citylist is missing; Gson builds an ArrayList here
         * because the field is declared with that concrete type.
         */
        @SerializedName("citylist")
        public ArrayList<City> citylist;
    }
}
