/*
 * Wraps the single story inside a SearchStoriesData reply.
 */
package com.landevia.museum.objects;

public class SearchStoriesDetailsData {
	public CategoriesStories categoriesStories;
}
