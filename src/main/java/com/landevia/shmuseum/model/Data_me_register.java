/*
 * Gson-mapped reply: int code plus data with msg, token, uid, citycode and a citylist of City
 * objects; unlike the login reply it has no state field.
 */
package com.landevia.shmuseum.model;

import com.google.gson.annotations.SerializedName;
import com.landevia.shmuseum.object.City;

import java.io.Serializable;
import java.util.ArrayList;

public class Data_me_register implements Serializable {

    /**
     * Primitive, so a reply without code reads as 0.
     */
    @SerializedName("code")
    public int code;
    @SerializedName("data")
    public mydata data;
    public class mydata {
        @SerializedName("msg")
        public String msg;
        @SerializedName("token")
        public String token;
        @SerializedName("uid")
        public Integer uid;
        @SerializedName("citycode")
        public Integer citycode;
        @SerializedName("citylist")
        public ArrayList<City> citylist;
    }
}
