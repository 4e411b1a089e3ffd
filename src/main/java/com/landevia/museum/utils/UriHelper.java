package com.landevia.museum.utils;

/**
 * The file path of a picked or captured picture: the main app's.
 */
public class UriHelper extends com.landevia.shmuseum.helper.UriHelper {
}
