package com.landevia.museum.objects;

/**
 * A page of a story (table page).
 */
public class CategoriesPages {
	public String pag_id;
	public String sto_id;
	public String pag_title;
	public String pag_brief;
	public String pag_photo;
	public String pag_photo_small;
	public String pag_level;
	public String pag_date;
}
