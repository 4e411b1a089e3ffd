/* Stand-in for the Baidu map, location and cloud-search SDK (not to be had): only the members NearMeFragment uses. */
package com.baidu.mapapi.cloud;

import java.util.List;

public class CloudSearchResult {
	public int status;
	public List<CloudPoiInfo> poiList;
}
