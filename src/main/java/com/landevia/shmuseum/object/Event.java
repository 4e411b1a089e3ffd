/*
 * Gson data holder for one event: ids and type codes, title, brief and image, the linked museum's
 * title and address, coordinates and distance, start and end dates, and like, plan and page-view
 * counts. Integer fields stay null when their key is absent.
 */
package com.landevia.shmuseum.object;

import com.google.gson.annotations.SerializedName;

public class Event {

    @SerializedName("eve_id")
    public Integer eve_id;

    @SerializedName("eve_type")
    public Integer eve_type;

    @SerializedName("mus_id")
    public Integer mus_id;

    @SerializedName("title")
    public String title;

    @SerializedName("eve_brief")
    public String eve_brief;

    @SerializedName("image")
    public String image;

    /**
     * The three primitive double fields below default to 0.0 when their key is absent, so a
     * missing value cannot be told apart from a real zero.
     */
    @SerializedName("latitude")
    public double latitude;

    @SerializedName("longitude")
    public double longitude;

    @SerializedName("distance")
    public double distance;

    @SerializedName("mus_title")
    public String mus_title;

    @SerializedName("mus_address")
    public String mus_address;

    @SerializedName("start_date")
    public Integer start_date;

    @SerializedName("end_date")
    public Integer end_date;

    @SerializedName("count_like")
    public Integer count_like;

    @SerializedName("count_plan")
    public Integer count_plan;

    @SerializedName("count_pageview")
    public Integer count_pageview;

    @SerializedName("type")
    public Integer type;


}
