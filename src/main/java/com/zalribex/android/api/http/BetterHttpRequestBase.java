/*
 * Wraps one Apache request with what send() applies: accepted status codes, a retry count and a
 * timeout. The builder methods change this object and return it, so they chain before send().
 */
package com.zalribex.android.api.http;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * BetterHttpRequest over an Apache request. send() tries once plus the given number of retries
 * on an I/O failure; a status code outside the expected ones fails the request.
 */
class BetterHttpRequestBase implements BetterHttpRequest {

	private final HttpRequestBase request;
	private final Set<Integer> expectedStatusCodes = new HashSet<Integer>();
	private int retries = 0;
	/**
	 * Read from BetterHttp when the request is made, so a later setSocketTimeout leaves this
	 * request unchanged.
	 */
	private int timeout = BetterHttp.getSocketTimeout();

	BetterHttpRequestBase(HttpRequestBase request) {
		this.request = request;
		expectedStatusCodes.add(200);
	}

	@Override
	public HttpUriRequest unwrap() {
		return request;
	}

	@Override
	public BetterHttpResponse send() throws ConnectException {
		RequestConfig.Builder config = RequestConfig.custom().setConnectTimeout(timeout).setSocketTimeout(timeout);
		if (BetterHttp.getProxy() != null)
			config.setProxy(BetterHttp.getProxy());
		request.setConfig(config.build());

		IOException last = null;
		// retries counts extra attempts: with retries(2) the loop runs for i = 0, 1 and 2, three
		// tries in all.
		for (int i = 0; i <= retries; i++) {
			HttpResponse response = null;
			try {
				response = BetterHttp.getHttpClient().execute(request);
				int status = response.getStatusLine().getStatusCode();
				if (!expectedStatusCodes.contains(status)) {
					EntityUtils.consumeQuietly(response.getEntity());
					throw new ConnectException("Unexpected status " + status + " from " + getRequestUrl());
				}
				return new BetterHttpResponse(response);
			} catch (ConnectException e) {
				// A response here means the status check threw, so an unexpected status ends
				// send() at once; a ConnectException from execute itself has no response and is
				// retried.
				if (response != null)
					throw e;
				last = e;
			} catch (IOException e) {
				last = e;
			}
		}
		// Once the tries run out, the last I/O failure is wrapped, so callers catch only
		// ConnectException.
		ConnectException e = new ConnectException(last.getMessage());
		e.initCause(last);
		throw e;
	}

	@Override
	public BetterHttpRequest expecting(Integer... codes) {
		// The default 200 is dropped: expecting(201) accepts only 201, and with no codes every
		// status fails.
		expectedStatusCodes.clear();
		expectedStatusCodes.addAll(Arrays.asList(codes));
		return this;
	}

	@Override
	public BetterHttpRequest retries(int retries) {
		this.retries = retries;
		return this;
	}

	@Override
	public BetterHttpRequest withTimeout(int ms) {
		this.timeout = ms;
		return this;
	}

	@Override
	public String getRequestUrl() {
		return request.getURI().toString();
	}
}
