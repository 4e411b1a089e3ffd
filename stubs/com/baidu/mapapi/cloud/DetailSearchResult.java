/* Stand-in for the Baidu map, location and cloud-search SDK (not to be had): only the members NearMeFragment uses. */
package com.baidu.mapapi.cloud;

public class DetailSearchResult {
	public int status;
	public CloudPoiInfo poiInfo;
}
