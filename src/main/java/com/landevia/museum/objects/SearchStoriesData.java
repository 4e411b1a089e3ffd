package com.landevia.museum.objects;

/**
 * Reply of getstories with a tag_id: one story.
 */
public class SearchStoriesData {
	public int code;
	public SearchStoriesDetailsData data;
}
