/*
 * Holds the database column names as string constants, grouped by the table they belong to. Most
 * constants have the same value as their name, and the same names show up as fields on model
 * objects such as CategoriesPages and CategoriesItems.
 */
package com.landevia.museum.database;

public class DataBaseField {

    // ---------------------------- TABLE 1 ----------------------------------

    public static final String ca_id = "ca_id";

    /**
     * Display name of a category.
     */
    public static final String ca_name = "ca_name";

    public static final String ca_image = "ca_image";

    // ---------------------------- TABLE 2 ----------------------------------

    public static final String tag_id = "tag_id";

    /**
     * Title of a tag record.
     */
    public static final String tag_title = "tag_title";

    public static final String tag_brief = "tag_brief";

    public static final String tag_hits = "tag_hits";

    public static final String tag_addr = "tag_addr";

    public static final String tag_city = "tag_city";

    public static final String tag_update = "tag_update";

    public static final String tag_state = "mer_state";

    /**
     * Cover image of a tag; ViewSliderPagerAdapter passes CategoriesItems.tag_cover to the image
     * loader with no scheme added.
     */
    public static final String tag_cover = "tag_cover";

    public static final String tag_image = "tag_image";

    // ---------------------------- TABLE 3 ----------------------------------

    public static final String sto_id = "sto_id";

    public static final String sto_name = "sto_name";

    public static final String sto_theme = "sto_theme";

    /**
     * Cover image of a story.
     */
    public static final String sto_cover = "sto_cover";

    public static final String sto_likes = "sto_likes";

    public static final String sto_hits = "sto_hits";

    public static final String sto_state = "sto_state";

    // ---------------------------- TABLE 4 ----------------------------------

    public static final String pag_id = "pag_id";

    public static final String pag_level = "pag_level";

    /**
     * Full page photo; StoryPageListAdpater loads CategoriesPages.pag_photo as a local file path.
     */
    public static final String pag_photo = "pag_photo";

    /**
     * Smaller photo of a page, kept beside pag_photo.
     */
    public static final String pag_photo_small = "pag_photo_small";

    /**
     * Page title, shown in the story page list after the Page_title label.
     */
    public static final String pag_title = "pag_title";

    /**
     * Page brief, shown in the story page list after the Page_brief label.
     */
    public static final String pag_brief = "pag_brief";

    public static final String pag_date = "pag_date";

    // ---------------------------- TABLE 5 ----------------------------------

    public static final String ext_uid = "ext_uid";

    // ---------------------------- TABLE 6 ----------------------------------

    public static final String tid = "tid";

    /**
     * Kept in the same group as tid.
     */
    public static final String rel_tid = "rel_tid";

    // ---------------------------- TABLE 7 ----------------------------------

    public static final String news_id = "news_id";

    public static final String news_state = "news_state";

    /**
     * News entry link.
     */
    public static final String news_url = "news_url";

    public static final String news_title = "news_title";

    public static final String news_photo = "news_photo";

    public static final String news_date = "news_date";

}
