package com.zalribex.android.api.http;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.ProxyInfo;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * The app's one HTTP client (Apache HttpClient 4) and the factory of its requests. setContext
 * registers a ConnectionChangedBroadcastReceiver for connectivity changes, which refreshes the
 * proxy taken from the active network.
 */
public class BetterHttp {

	public static final int DEFAULT_SOCKET_TIMEOUT = 30 * 1000;

	private static CloseableHttpClient httpClient;
	private static Context appContext;
	private static HttpHost proxy;
	private static int socketTimeout = DEFAULT_SOCKET_TIMEOUT;

	/**
	 * Keeps the application context and, the first time, listens for connectivity changes.
	 */
	public static synchronized void setContext(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (appContext == null) {
			appContext = app;
			app.registerReceiver(new ConnectionChangedBroadcastReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			updateProxySettings();
		}
		appContext = app;
	}

	/**
	 * Takes the proxy of the active network, or none.
	 */
	public static synchronized void updateProxySettings() {
		proxy = null;
		if (appContext == null)
			return;
		ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		ProxyInfo info = cm == null ? null : cm.getDefaultProxy();
		if (info != null && info.getHost() != null && info.getPort() > 0)
			proxy = new HttpHost(info.getHost(), info.getPort());
	}

	static synchronized CloseableHttpClient getHttpClient() {
		if (httpClient == null) {
			// Android's boot class path holds an old org.apache.http.conn.ssl, which breaks
			// HttpClient's own SSLConnectionSocketFactory: https goes through TlsSocketFactory.
			Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
					.register("http", PlainConnectionSocketFactory.getSocketFactory())
					.register("https", new TlsSocketFactory())
					.build();
			PoolingHttpClientConnectionManager cm = new PoolingHttpClientConnectionManager(registry);
			cm.setMaxTotal(10);
			cm.setDefaultMaxPerRoute(5);
			// A kept-alive connection the server has closed meanwhile is found before use.
			cm.setValidateAfterInactivity(1);
			httpClient = HttpClients.custom().setConnectionManager(cm).disableCookieManagement().build();
		}
		return httpClient;
	}

	static synchronized HttpHost getProxy() {
		return proxy;
	}

	static int getSocketTimeout() {
		return socketTimeout;
	}

	public static void setSocketTimeout(int ms) {
		socketTimeout = ms;
	}

	public static BetterHttpRequest get(String url) {
		return new BetterHttpRequestBase(new HttpGet(url));
	}

	public static BetterHttpRequest post(String url, HttpEntity entity) {
		HttpPost post = new HttpPost(url);
		post.setEntity(entity);
		return new BetterHttpRequestBase(post);
	}
}
