/*
 * Gson-mapped record for one AR item: tag, version, content type, per-platform files, media mode,
 * scale, message, link with label, lock and transparency flags, animation flag, further url
 * strings and a list of photos, each with a url and id. Boxed Integer fields stay null when their
 * keys are missing, while int and float fields stay 0.
 */
package com.landevia.shmuseum.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Data_ar_data implements Serializable {

    @SerializedName("arp_tag")//標籤
    public String arp_tag;

    @SerializedName("arp_ver")//版本號
    public Integer arp_ver;
    @SerializedName("arp_type")//類型 0: 平面圖片 ; 1: 3D模型 ; 2: 影音
    public Integer arp_type;
    @SerializedName("arp_file_a")//安卓檔案
    public String arp_file_a;
    @SerializedName("arp_file_i")//IOS
    public String arp_file_i;

    @SerializedName("arp_media")  //0:無 , 1:影片(.mp4), 2:音樂(xxxx.mp3)
    public int arp_media;
    @SerializedName("arp_scale")//縮放
    public float arp_scale;

    @SerializedName("arp_msg")//提示訊息內容
    public String arp_msg;
    @SerializedName("arp_url")//連結
    public String arp_url;
    @SerializedName("arp_url_label")//連結顯示文字
    public String arp_url_label;
    @SerializedName("arp_autolock")//自動鎖定Tracker
    public int arp_autolock;
    @SerializedName("arp_transparent")//背景透明
    public Integer arp_transparent;
    @SerializedName("arp_animation")// 3D模型架構動畫
    public int arp_animation;


    @SerializedName("state")
    public Integer state;

    @SerializedName("url_video")
    public String url_video;
    @SerializedName("url_audio")
    public String url_audio;
    @SerializedName("url_image")
    public String url_image;


    public class myphoto {
        @SerializedName("url")
        public String url;
        @SerializedName("id")
        public Integer id;
    }

    /**
     * Filled with myphoto entries from the photos array; null rather than empty when the key is
     * absent.
     */
    @SerializedName("photos")
    public ArrayList<myphoto> photos;


}
