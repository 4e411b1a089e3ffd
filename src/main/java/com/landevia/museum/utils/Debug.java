package com.landevia.museum.utils;

/**
 * Log wrapper of the stories screens: the main app's.
 */
public class Debug extends com.landevia.shmuseum.helper.Debug {
}
