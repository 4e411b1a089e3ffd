package com.landevia.shmuseum.arscan;

import com.garvonor.arservice.tool.ARVideoRenderer;

/**
 * Draws the video texture on the target (the AR module's ARVideoRenderer).
 */
public class VideoRenderer extends ARVideoRenderer {
}
