package com.garvonor.arservice;

import com.landevia.shmuseum.controller.WebviewActivity;

/**
 * Shows the web page of extra "url": the main app's web page screen.
 */
public class ARWebviewActivity extends WebviewActivity {
}
