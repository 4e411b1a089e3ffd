/*
 * Gson maps the JSON keys "code" and "data" onto these fields; arlist holds the scene package and
 * msg the server's message.
 */
package com.garvonor.arservice.model;

import com.google.gson.annotations.SerializedName;
import com.landevia.shmuseum.model.Data_ar_list;

import java.io.Serializable;

/**
 * Response envelope of arshare/getitem: code plus the scene's AR package.
 */
public class Data_ar_data implements Serializable {
    @SerializedName("code")
    public int code;
    @SerializedName("data")
    public mydata data;

    public class mydata {
        @SerializedName("arlist")
        public Data_ar_list arlist;
        @SerializedName("msg")
        public String msg;
    }
}
