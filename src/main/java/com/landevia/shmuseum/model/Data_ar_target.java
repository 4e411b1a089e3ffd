/*
 * Gson-mapped settings for one AR target: name, scale, video, image, url and url_label, plus int
 * autolock, transparent, media, animation and ver. Every numeric field is primitive, so a missing
 * key reads as 0.
 */
package com.landevia.shmuseum.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Data_ar_target implements Serializable {

    @SerializedName("name")
    public String name;
    @SerializedName("scale")
    public float scale;
    @SerializedName("video")
    public String video;
    @SerializedName("image")
    public String image;
    @SerializedName("autolock")
    public int autolock;
    @SerializedName("transparent")
    public int transparent;
    @SerializedName("url_label")
    public String url_label;
    @SerializedName("url")
    public String url;
    @SerializedName("ver")
    public int ver;
    @SerializedName("media")
    public int media;
    @SerializedName("animation")
    public int animation;

}
