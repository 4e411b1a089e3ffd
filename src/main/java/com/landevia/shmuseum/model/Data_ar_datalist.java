/*
 * Gson-mapped reply holding an int code and a data object whose list carries Data_ar_scene entries
 * beside a msg string.
 */
package com.landevia.shmuseum.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Data_ar_datalist implements Serializable {
    @SerializedName("code")
    public int code;
    @SerializedName("data")
    public mydata data;

    public class mydata {
        @SerializedName("list")
        public ArrayList<Data_ar_scene> list;
        @SerializedName("msg")
        public String msg;
    }
}
