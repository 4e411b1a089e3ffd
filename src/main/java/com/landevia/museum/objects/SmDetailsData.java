/*
 * Body of a CategoriesInfo reply: categories, museums and stories, plus ver_a, url_a and about.
 */
package com.landevia.museum.objects;

import java.util.ArrayList;

public class SmDetailsData {
	public ArrayList<Categories> categories;
	public ArrayList<CategoriesItems> categoriesItems;
	public ArrayList<CategoriesStories> stories;
	public int ver_a;
	public String url_a;
	public String about;
}
