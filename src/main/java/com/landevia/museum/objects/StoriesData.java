package com.landevia.museum.objects;

/**
 * Reply of getstories, getmystories and getfav.
 */
public class StoriesData {
	public int code;
	public StoriesDetailsData data;
}
