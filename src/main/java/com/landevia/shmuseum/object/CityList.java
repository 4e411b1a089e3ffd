/*
 * Wraps a list of City objects that Gson fills from a JSON citylist array.
 */
package com.landevia.shmuseum.object;

import java.util.ArrayList;

public class CityList {
    public ArrayList<City> citylist;
}
