package com.landevia.shmuseum.model;

import com.google.gson.annotations.SerializedName;
import com.landevia.shmuseum.object.Museum;

import java.io.Serializable;
import java.util.ArrayList;

public class Data_museum_getlist implements Serializable {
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
         * Elements are com.landevia.shmuseum.object.Museum, not the nested type in
         * Data_museum_getinfo; null if the key is absent.
         */
        @SerializedName("museumlist")
        public ArrayList<Museum> museumlist;
    }
}
