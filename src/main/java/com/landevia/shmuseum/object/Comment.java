/*
 * Gson data holder for one comment: ids, an Integer date, the text, and the poster's name and
 * avatar. Keys missing from the JSON leave fields null.
 */
package com.landevia.shmuseum.object;

import com.google.gson.annotations.SerializedName;

public class Comment {

    @SerializedName("com_id")
    public Integer com_id;

    @SerializedName("uid")
    public Integer uid;

    @SerializedName("date")
    public Integer date;

    @SerializedName("text")
    public String text;

    @SerializedName("avatar")
    public String avatar;

    @SerializedName("name")
    public String name;


}
