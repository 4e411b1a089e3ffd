package com.landevia.museum.objects;

/**
 * A museum category (table category).
 */
public class Categories {
	public int ca_id;
	public String ca_name;
	public String ca_image;
}
