/*
 * Gson target for one plan's detail reply: data wraps msg, count_newmsg, a nested Plan record, and
 * userlist and notelist arrays of the shared User and Note types. The nested Plan mixes plan
 * counters and flags with museum and event fields such as mus_id, mus_title, eve_id and eve_type.
 * Every Plan field is boxed, so each key the server leaves out reads as null, and callers that
 * unbox into int must check first.
 */
package com.landevia.shmuseum.model;

import com.google.gson.annotations.SerializedName;
import com.landevia.shmuseum.object.Note;
import com.landevia.shmuseum.object.User;

import java.io.Serializable;
import java.util.ArrayList;

public class Data_plan_getinfo implements Serializable {
    @SerializedName("code")
    public int code;
    @SerializedName("data")
    public mydata data;

    /**
     * Nested type distinct from com.landevia.shmuseum.object.Plan used by Data_plan_getlist; fields
     * added there do not appear here.
     */
    public class Plan {
        @SerializedName("pla_id")
        public Integer pla_id;
        @SerializedName("uid")
        public Integer uid;
        /**
         * The date fields here are Integer, so they must come as JSON numbers; a non-numeric
         * string makes Gson reject the whole reply.
         */
        @SerializedName("pla_date")
        public Integer pla_date;
        @SerializedName("pla_count_note")
        public Integer pla_count_note;
        @SerializedName("pla_count_user")
        public Integer pla_count_user;
        @SerializedName("pla_count_pageview")
        public Integer pla_count_pageview;
        @SerializedName("pla_count_fav")
        public Integer pla_count_fav;
        @SerializedName("pla_count_like")
        public Integer pla_count_like;
        @SerializedName("pla_closed")
        public Integer pla_closed;
        @SerializedName("mus_id")
        public Integer mus_id;
        @SerializedName("eve_id")
        public Integer eve_id;
        @SerializedName("start_date")
        public Integer start_date;
        @SerializedName("end_date")
        public Integer end_date;
        @SerializedName("pla_count_comment")
        public Integer pla_count_comment;
        @SerializedName("state_join")
        public Integer state_join;
        @SerializedName("state_fav")
        public Integer state_fav;
        @SerializedName("state_like")
        public Integer state_like;

        @SerializedName("mus_title")
        public String mus_title;
        @SerializedName("mus_address")
        public String mus_address;
        @SerializedName("image")
        public String image;
        @SerializedName("title")
        public String title;
        @SerializedName("brief")
        public String brief;

        @SerializedName("eve_type")
        public Integer eve_type;
        @SerializedName("schedule_date")
        public Integer schedule_date;
        @SerializedName("pla_private")
        public Integer pla_private;
    }

    public class mydata {
        @SerializedName("msg")
        public String msg;
        @SerializedName("count_newmsg")
        public Integer count_newmsg;
        @SerializedName("plan")
        public Plan plan;
        /**
         * Null rather than empty when userlist is absent; elements use the shared
         * com.landevia.shmuseum.object.User type.
         */
        @SerializedName("userlist")
        public ArrayList<User> userlist;
        /**
         * Same Note element type as Data_plan_getnotelist, so a change to Note changes how both
         * replies parse.
         */
        @SerializedName("notelist")
        public ArrayList<Note> notelist;
    }
}
