package com.landevia.museum.objects;

/**
 * A news item (table news); news_date holds Unix seconds as text.
 */
public class CategoriesNews {
	public int news_id;
	public String news_title;
	public String news_photo;
	public String news_url;
	public String news_date;
	public int news_state;
	public String tag_title;
}
