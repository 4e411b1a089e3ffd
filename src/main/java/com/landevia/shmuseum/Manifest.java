/*
 * Holds the app's custom permission name as a string constant.
 */
package com.landevia.shmuseum;

public final class Manifest {
  public static final class permission {
    public static final String shmuseum="getui.permission.GetuiService.com.landevia.shmuseum";
  }
}
