package com.zalribex.android.api.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * The reply to a BetterHttpRequest. The body is read once, either as a stream or whole.
 */
public class BetterHttpResponse {

	private final HttpResponse response;

	BetterHttpResponse(HttpResponse response) {
		this.response = response;
	}

	public HttpResponse unwrap() {
		return response;
	}

	public int getStatusCode() {
		return response.getStatusLine().getStatusCode();
	}

	public String getHeader(String name) {
		Header h = response.getFirstHeader(name);
		return h == null ? null : h.getValue();
	}

	/**
	 * The announced length of the body, or -1 when unknown.
	 */
	public long getContentLength() {
		HttpEntity entity = response.getEntity();
		return entity == null ? -1 : entity.getContentLength();
	}

	/**
	 * The body as a stream; the caller closes it.
	 */
	public InputStream getResponseBody() throws IOException {
		HttpEntity entity = response.getEntity();
		return entity == null ? null : entity.getContent();
	}

	public String getResponseBodyAsString() throws IOException {
		HttpEntity entity = response.getEntity();
		return entity == null ? null : EntityUtils.toString(entity, "UTF-8");
	}
}
