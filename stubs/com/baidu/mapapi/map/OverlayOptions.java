/* Stand-in for the Baidu map, location and cloud-search SDK (not to be had): only the members NearMeFragment uses. */
package com.baidu.mapapi.map;

/** What a map draws over itself. */
public abstract class OverlayOptions {
}
