/*
 * Gson-mapped reply: int code plus a data object holding only msg, with no count_newmsg.
 */
package com.landevia.shmuseum.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Data_me_delcomment implements Serializable {

    @SerializedName("code")
    public int code;
    @SerializedName("data")
    public mydata data;
    public class mydata {
        @SerializedName("msg")
        public String msg;
    }
}
