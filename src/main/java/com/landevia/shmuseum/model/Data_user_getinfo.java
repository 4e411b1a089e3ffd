/*
 * Gson target for one user's profile reply: data wraps msg, count_newmsg and a nested User that
 * holds follower, following and plan counts, follower and following values, gender, star, name,
 * avatar, slogan and citycode.
 */
package com.landevia.shmuseum.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Data_user_getinfo implements Serializable {
    @SerializedName("code")
    public int code;
    @SerializedName("data")
    public mydata data;

    /**
     * Nested type, separate from com.landevia.shmuseum.object.User used by list replies; the two
     * share no fields.
     */
    public class User {
        @SerializedName("uid")
        public Integer uid;
        @SerializedName("count_follower")
        public Integer count_follower;
        @SerializedName("count_following")
        public Integer count_following;
        @SerializedName("count_plan")
        public Integer count_plan;
        /**
         * follower and following are separate keys from count_follower and count_following; both
         * pairs are Integer and null when missing.
         */
        @SerializedName("follower")
        public Integer follower;
        @SerializedName("following")
        public Integer following;
        @SerializedName("gender")
        public Integer gender;
        @SerializedName("star")
        public Integer star;
        @SerializedName("name")
        public String name;
        @SerializedName("avatar")
        public String avatar;
        @SerializedName("slogan")
        public String slogan;
        @SerializedName("citycode")
        public Integer citycode;
    }

    public class mydata {
        @SerializedName("msg")
        public String msg;
        @SerializedName("count_newmsg")
        public Integer count_newmsg;
        /**
         * Null when the reply has no user key, so readers must check it before touching any
         * profile field.
         */
        @SerializedName("user")
        public User user;
    }
}
