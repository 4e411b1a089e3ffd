/*
 * Gson data holder for one entry nested in News.itemlist: a news id, an object id and type, an
 * image and a brief.
 */
package com.landevia.shmuseum.object;

import com.google.gson.annotations.SerializedName;

public class Item {


    @SerializedName("news_id")
    public Integer news_id;

    @SerializedName("object_id")
    public Integer object_id;

    @SerializedName("object_type")
    public Integer object_type;

    @SerializedName("image")
    public String image;

    @SerializedName("brief")
    public String brief;

}
