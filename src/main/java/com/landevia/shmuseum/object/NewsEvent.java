/*
 * Gson data holder much like News, but it has new_type and pla_id where News has style and
 * itemlist. It also carries ids, date, title, brief, image and the poster's uid, name and avatar.
 */
package com.landevia.shmuseum.object;

import com.google.gson.annotations.SerializedName;

public class NewsEvent {

    @SerializedName("news_id")
    public Integer news_id;

    @SerializedName("object_id")
    public Integer object_id;

    @SerializedName("object_type")
    public Integer object_type;

    @SerializedName("date")
    public Integer date;

    @SerializedName("title")
    public String title;

    @SerializedName("uid")
    public Integer uid;


    @SerializedName("brief")
    public String brief;

    @SerializedName("new_type")
    public Integer new_type;

    @SerializedName("pla_id")
    public Integer pla_id;

    @SerializedName("image")
    public String image;

    @SerializedName("name")
    public String name;

    @SerializedName("avatar")
    public String avatar;

}
