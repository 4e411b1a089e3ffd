/*
 * Gson target for a reply with an int code and a data block holding only a msg string.
 */
package com.landevia.shmuseum.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

//me/sendsms
public class Data_me_sendsms implements Serializable {
    @SerializedName("code")
    public int code;
    @SerializedName("data")
    public mydata data;

    public class mydata {
        @SerializedName("msg")
        public String msg;
    }
}
