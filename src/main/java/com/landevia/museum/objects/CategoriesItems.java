/*
 * Holds one museum's fields as parsed, one public field per column, including the ca_id also found
 * on Categories.
 */
package com.landevia.museum.objects;

/**
 * A museum (table museum).
 */
public class CategoriesItems {
	public String tid;
	public String tag_id;
	public String tag_title;
	public String tag_cover;
	public String tag_image;
	public String tag_brief;
	public String tag_addr;
	public String tag_city;
	public int tag_hits;
	public long tag_update;
	public int tag_state;
	public int ca_id;
}
