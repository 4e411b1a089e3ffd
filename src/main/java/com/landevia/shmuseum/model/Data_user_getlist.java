/*
 * Gson target for a user-list reply: code is a primitive int, and data carries msg, count_newmsg
 * and a userlist whose elements Gson fills through the shared User class's field mappings.
 */
package com.landevia.shmuseum.model;

import com.google.gson.annotations.SerializedName;
import com.landevia.shmuseum.object.User;

import java.io.Serializable;
import java.util.ArrayList;

public class Data_user_getlist implements Serializable {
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
         * Items are com.landevia.shmuseum.object.User, not the nested Data_user_getinfo.User; null
         * when userlist is absent.
         */
        @SerializedName("userlist")
        public ArrayList<User> userlist;
    }
}
