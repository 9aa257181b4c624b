/*
 * Sends every request through one lazily created Apache HttpClient shared by all callers.
 * getHttpClient is synchronized, so concurrent first calls create a single client, and the
 * thread-safe connection manager lets many threads use that client at once. The client is set to
 * HTTP/1.1 with a UTF-8 content charset. It has connect and read timeouts, plain and TLS schemes
 * on ports 80 and 443, and a retry handler.
 */
package ru.dorrilor.server;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * Один клиент на всё приложение: запросы идут из AsyncTask и фоновых потоков одновременно.
 */
public class CustomHttpClient {
	/**
	 * Both timeouts are in milliseconds: 20 × 1000 = 20 000 ms to open a connection, and 60 × 1000
	 * = 60 000 ms of silence on an open socket before a read fails.
	 */
	private static final int CONNECTION_TIMEOUT = 20 * 1000;
	private static final int SOCKET_TIMEOUT = 60 * 1000;
	private static final int RETRY_COUNT = 3;

	/**
	 * Written and read only under the class lock in getHttpClient; once set it is never replaced.
	 */
	private static HttpClient httpClient;

	private static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
			HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);

			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

			DefaultHttpClient client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemeRegistry), params);
			client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(RETRY_COUNT, false));
			// Assigned only after the whole setup, so no caller receives a client that is half
			// configured.
			httpClient = client;
		}
		return httpClient;
	}

	/**
	 * A request whose connection fails is repeated up to three times, unless it is a POST that was
	 * already sent; an unknown host or a timeout ends it at once. The response comes back whatever
	 * its status, and the caller reads its entity (which frees the connection). An IOException
	 * reaches the caller as it was thrown.
	 */
	public static HttpResponse executeRequestWithRetry(HttpUriRequest request) throws IOException {
		// No per-request settings are added here, so any headers or parameters must already be on
		// the request; all calls share one connection pool.
		return getHttpClient().execute(request);
	}
}
