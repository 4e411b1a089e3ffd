package com.landevia.museum.objects;

/**
 * Reply of /client/shmuseum: the home data (categories, museums, featured stories, version).
 */
public class CategoriesInfo {
	public int code;
	public SmDetailsData categories_data;
}
