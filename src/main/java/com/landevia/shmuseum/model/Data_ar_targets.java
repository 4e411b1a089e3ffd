/*
 * Maps the JSON images array onto targetlist, a list of Data_ar_target.
 */
package com.landevia.shmuseum.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Data_ar_targets implements Serializable {

    @SerializedName("images")
    public ArrayList<Data_ar_target> targetlist;
}
