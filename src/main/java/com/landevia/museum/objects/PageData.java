package com.landevia.museum.objects;

/**
 * Reply of getstorypages.
 */
public class PageData {
	public int code;
	public PageDetailsData data;
}
