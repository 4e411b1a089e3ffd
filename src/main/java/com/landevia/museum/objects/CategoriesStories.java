package com.landevia.museum.objects;

/**
 * A story: the server's fields (tid, tag_*, sli_author, rel_tid, sto_hits, sto_likes), the local
 * table story's fields (sto_*, ext_uid) and the list's own (page_count, imageMuseum, titleMuseum).
 */
public class CategoriesStories {
	public String tid;
	public String tag_id;
	public String tag_title;
	public String tag_image;
	public String tag_date;
	public String sli_author;
	public String rel_tid;
	public String sto_hits;
	public String sto_likes;
	public String sto_id;
	public String sto_name;
	public String sto_theme;
	public String sto_cover;
	public String sto_state;
	public String ext_uid;
	public String page_count;
	public String imageMuseum;
	public String titleMuseum;
}
