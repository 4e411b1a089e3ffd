/*
 * Gson-mapped AR record with name, tag, boxed expdate and ver numbers, three file strings and a
 * list of Data_ar_target entries.
 */
package com.landevia.shmuseum.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Data_ar_list implements Serializable {

    @SerializedName("name")
    public String name;
    @SerializedName("tag")
    public String tag;
    @SerializedName("expdate")
    public Integer expdate;
    @SerializedName("ver")
    public Integer ver;
    @SerializedName("file")
    public String file;
    @SerializedName("file_a")
    public String file_a;
    @SerializedName("file_i")
    public String file_i;
    /**
     * Null rather than empty when the targets key is absent.
     */
    @SerializedName("targets")
    public ArrayList<Data_ar_target> targets;
}
