package com.landevia.shmuseum.model;

import com.google.gson.annotations.SerializedName;
import com.landevia.shmuseum.object.Note;

import java.io.Serializable;
import java.util.ArrayList;

//plan/getnotelist
public class Data_plan_getnotelist implements Serializable {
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
         * Items are com.landevia.shmuseum.object.Note, the same type Data_plan_getinfo uses; null
         * when notelist is absent.
         */
        @SerializedName("notelist")
        public ArrayList<Note> notelist;
    }
}
