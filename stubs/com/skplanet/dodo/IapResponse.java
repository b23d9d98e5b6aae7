/* Stand-in for SK planet T-store in-app purchase plugin (IapResponse): the plugin's JSON answer. */
package com.skplanet.dodo;

public class IapResponse {
	private final byte[] content;

	IapResponse(String json) {
		content = json.getBytes(java.nio.charset.StandardCharsets.UTF_8);
	}

	public int getContentLength() {
		return content.length;
	}

	public String getContentEncoding() {
		return "UTF-8";
	}

	public String getContentToString() {
		return new String(content, java.nio.charset.StandardCharsets.UTF_8);
	}
}
