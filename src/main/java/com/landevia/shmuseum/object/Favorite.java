/*
 * Gson data holder for one favorite: its id, the user's uid, the target object's id and type, a
 * date, and a title and image.
 */
package com.landevia.shmuseum.object;

import com.google.gson.annotations.SerializedName;

public class Favorite {

    @SerializedName("fav_id")
    public Integer fav_id;

    @SerializedName("uid")
    public Integer uid;

    @SerializedName("object_id")
    public Integer object_id;

    @SerializedName("object_type")
    public Integer object_type;

    @SerializedName("date")
    public Integer date;

    @SerializedName("title")
    public String title;

    @SerializedName("image")
    public String image;

}
