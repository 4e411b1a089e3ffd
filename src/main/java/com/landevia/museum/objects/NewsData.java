package com.landevia.museum.objects;

/**
 * Reply of /client/shmuseum/getnews.
 */
public class NewsData {
	public int code;
	public NewsDetailsData data;
}
