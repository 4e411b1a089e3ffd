/*
 * Wraps the news item list inside a NewsData reply.
 */
package com.landevia.museum.objects;

import java.util.ArrayList;

public class NewsDetailsData {
	public ArrayList<CategoriesNews> newsitems;
}
