/*
 * Gson data holder for one museum: id, title, brief, address, image and an Integer citycode.
 */
package com.landevia.shmuseum.object;

import com.google.gson.annotations.SerializedName;

public class Museum {

    @SerializedName("mus_id")
    public Integer mus_id;

    @SerializedName("title")
    public String title;

    @SerializedName("brief")
    public String brief;

    @SerializedName("address")
    public String address;

    @SerializedName("image")
    public String image;

    @SerializedName("citycode")
    public Integer citycode;

}
