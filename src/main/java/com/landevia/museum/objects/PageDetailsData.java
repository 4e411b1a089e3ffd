/*
 * Wraps the story page list inside a PageData reply.
 */
package com.landevia.museum.objects;

import java.util.ArrayList;

public class PageDetailsData {
	public ArrayList<CategoriesPages> categoriesPages;
}
