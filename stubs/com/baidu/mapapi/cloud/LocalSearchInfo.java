/* Stand-in for the Baidu map, location and cloud-search SDK (not to be had): only the members NearMeFragment uses. */
package com.baidu.mapapi.cloud;

/** A search for places of a region. */
public class LocalSearchInfo {
	public String ak;
	public int geoTableId;
	public int pageIndex;
	public int pageSize;
	public String region;
	public String q;
}
