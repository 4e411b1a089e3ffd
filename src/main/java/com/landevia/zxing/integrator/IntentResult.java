package com.landevia.zxing.integrator;

/**
 * The result of a scan: the decoded text and its barcode format (null when nothing was scanned).
 */
public final class IntentResult {
	private final String contents;
	private final String formatName;

	IntentResult(String contents, String formatName) {
		this.contents = contents;
		this.formatName = formatName;
	}

	public String getContents() {
		return contents;
	}

	public String getFormatName() {
		return formatName;
	}
}
