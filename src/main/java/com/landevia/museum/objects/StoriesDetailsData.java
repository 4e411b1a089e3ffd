/*
 * Wraps the story list inside a StoriesData reply.
 */
package com.landevia.museum.objects;

import java.util.ArrayList;

public class StoriesDetailsData {
	public ArrayList<CategoriesStories> categoriesStories;
}
