/*
 * Gson data holder for one message: id, title, the linked object's id and type, an image and an
 * Integer date.
 */
package com.landevia.shmuseum.object;

import com.google.gson.annotations.SerializedName;

public class Message {

    @SerializedName("mes_id")
    public Integer mes_id;

    @SerializedName("title")
    public String title;

    @SerializedName("object_id")
    public Integer object_id;

    @SerializedName("object_type")
    public Integer object_type;

    @SerializedName("image")
    public String image;

    @SerializedName("date")
    public Integer date;

}
