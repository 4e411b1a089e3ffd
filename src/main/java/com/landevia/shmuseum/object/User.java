/*
 * Gson data holder for one user: uid, name, phone, slogan, avatar, date, group state, following
 * and relation id.
 */
package com.landevia.shmuseum.object;

import com.google.gson.annotations.SerializedName;

public class User {

    @SerializedName("uid")
    public Integer uid;

    @SerializedName("name")
    public String name;

    @SerializedName("phone")
    public String phone;

    @SerializedName("slogan")
    public String slogan;

    @SerializedName("avatar")
    public String avatar;

    @SerializedName("date")
    public Integer date;

    /**
     * Gson calls the default constructor, so this stays true unless the JSON carries an is_checked
     * key.
     */
    public boolean is_checked = true;   // for check

    @SerializedName("gro_state")
    public Integer gro_state;

    @SerializedName("following")
    public Integer following;

    @SerializedName("rel_id")
    public Integer rel_id;



}
