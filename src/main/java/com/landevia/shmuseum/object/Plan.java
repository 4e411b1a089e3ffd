/*
 * Gson data holder for one plan: ids, title, user count, plan and schedule dates, museum title and
 * image.
 */
package com.landevia.shmuseum.object;

import com.google.gson.annotations.SerializedName;

public class Plan {


    @SerializedName("pla_id")
    public Integer pla_id;

    @SerializedName("title")
    public String title;

    @SerializedName("count_user")
    public Integer count_user;

    @SerializedName("gro_id")
    public Integer gro_id;

    @SerializedName("pla_date")
    public Integer pla_date;

    @SerializedName("schedule_date")
    public Integer schedule_date;

    @SerializedName("mus_title")
    public String mus_title;

    @SerializedName("image")
    public String image;

}
