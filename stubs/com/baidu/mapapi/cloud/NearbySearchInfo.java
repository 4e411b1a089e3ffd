/* Stand-in for the Baidu map, location and cloud-search SDK (not to be had): only the members NearMeFragment uses. */
package com.baidu.mapapi.cloud;

/** A search for places within radius metres of location ("longitude,latitude"). */
public class NearbySearchInfo {
	public String ak;
	public int geoTableId;
	public int pageIndex;
	public int pageSize;
	public String sortby;
	public int radius;
	public String location;
}
