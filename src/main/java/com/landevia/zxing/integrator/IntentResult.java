package com.landevia.zxing.integrator;

/**
 * The result of a scan: the decoded text (null when nothing was scanned).
 */
public final class IntentResult {
	private final String contents;

	IntentResult(String contents) {
		this.contents = contents;
	}

	public String getContents() {
		return contents;
	}
}
