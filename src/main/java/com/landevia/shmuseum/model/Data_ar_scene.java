/*
 * Gson-mapped description of one scene: name, tag, brief, image, scene and url strings plus int
 * ver and size.
 */
package com.landevia.shmuseum.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Data_ar_scene implements Serializable {

    @SerializedName("name")
    public String name;
    @SerializedName("tag")
    public String tag;
    @SerializedName("brief")
    public String brief;
    @SerializedName("image")
    public String image;
    @SerializedName("scene")
    public String scene;
    @SerializedName("url")
    public String url;
    @SerializedName("ver")
    public int ver;

    @SerializedName("size")
    public int size;

    public boolean is_downloaded;


}
