/* Stand-in for the Baidu map, location and cloud-search SDK (not to be had): only the members NearMeFragment uses. */
package com.baidu.mapapi.cloud;

/** A place of a cloud search result. */
public class CloudPoiInfo {
	public String title;
	public String tags;
	public double latitude;
	public double longitude;
}
