/*
 * Gson data holder for one city: its name plus an Integer code and state.
 */
package com.landevia.shmuseum.object;

import com.google.gson.annotations.SerializedName;

public class City {

    @SerializedName("city")
    public String city;

    @SerializedName("code")
    public Integer code;

    @SerializedName("state")
    public Integer state;

}
