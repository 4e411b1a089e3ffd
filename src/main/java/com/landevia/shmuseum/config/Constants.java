package com.landevia.shmuseum.config;

public class Constants {
    /** The server address (scheme, host and port) that every HTTP call of the app goes to; it keeps its own path and query. */
    public static String SERVER_URL = "http://localhost:8910";
}
