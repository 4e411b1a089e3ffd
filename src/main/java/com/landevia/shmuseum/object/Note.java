/*
 * Gson data holder for one note: ids, view and like counts, like state, text, date, two image
 * fields, and the author's name and avatar.
 */
package com.landevia.shmuseum.object;

import com.google.gson.annotations.SerializedName;

public class Note {

    @SerializedName("not_id")
    public Integer not_id;

    @SerializedName("uid")
    public Integer uid;

    @SerializedName("count_pageview")
    public Integer count_pageview;

    @SerializedName("count_like")
    public Integer count_like;

    @SerializedName("state_like")
    public Integer state_like;


    @SerializedName("text")
    public String text;

    @SerializedName("date")
    public Integer date;

    @SerializedName("image_s")
    public String image_s;

    @SerializedName("image")
    public String image;

    @SerializedName("name")
    public String name;

    @SerializedName("avatar")
    public String avatar;

    /**
     * Without a SerializedName tag this is a local flag; it starts false and changes only if JSON
     * has a matching key.
     */
    public boolean is_selected;



}
