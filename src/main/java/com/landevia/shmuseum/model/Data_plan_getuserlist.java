package com.landevia.shmuseum.model;

import com.google.gson.annotations.SerializedName;
import com.landevia.shmuseum.object.User;

import java.io.Serializable;
import java.util.ArrayList;

//plan/getuserlist
public class Data_plan_getuserlist implements Serializable {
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
         * Items are com.landevia.shmuseum.object.User, not Data_user_getinfo.User, and the two types
         * differ; null when userlist is absent.
         */
        @SerializedName("userlist")
        public ArrayList<User> userlist;
    }
}
