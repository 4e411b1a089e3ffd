package com.landevia.zxing.config;

import java.io.Serializable;

/**
 * Options for CaptureActivity, passed as the extra "zxingLibConfig".
 */
public class ZXingLibConfig implements Serializable {
	private static final long serialVersionUID = 1L;
	/** Turn the camera's light on while scanning. */
	public boolean useFrontLight = false;
	public boolean plugins = false;
}
