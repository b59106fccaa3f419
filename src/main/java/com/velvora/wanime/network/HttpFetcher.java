/*
 * Opens HTTP GET streams in one of two ways. The HttpURLConnection path returns the response body
 * only for status 200 and null for any other status. The Apache HttpClient path wraps every
 * failure in an unchecked rethrow. Each instance owns a CookieManager, which it installs as the
 * JVM-wide cookie handler just before connecting. The stream is kept in a field so the legacy path
 * can return it after the helper fills it in.
 */
package com.velvora.wanime.network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class HttpFetcher {
	private HttpURLConnection connection;
	InputStream stream = null;
	BufferedReader reader = null;
	static String response = "";
	CookieManager cookieManager;

	public HttpFetcher() {
		// One manager per fetcher, so cookies are not shared between instances unless the default
		// handler is reused.
		cookieManager = new CookieManager();
	}
	
	private void openConnection(String url) throws IOException {
		connection = null;
		
		URL myUrl = new URL(url);
		connection = (HttpURLConnection) myUrl.openConnection();
		connection.setUseCaches(true);
		// A 30-second limit on connecting only; no read timeout is set.
		connection.setConnectTimeout(30000);
		connection.setRequestMethod("GET");		
		
		// This replaces the process-wide handler, so the most recently connected fetcher's manager
		// handles cookies for all HttpURLConnection traffic.
		CookieHandler.setDefault(cookieManager);
		connection.connect();
	}
	
	/**
	 * Fills the stream and reader fields from the response entity; checked exceptions escape
	 * unchecked through sneakyThrow.
	 */
	private void fetchWithHttpClient(String uri){
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 30000);
			HttpGet httpGet = new HttpGet(uri);

			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();
			stream = httpEntity.getContent();
			// The buffer holds only 8 characters.
			reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"), 8);
		} catch (Throwable e) {
			throw HttpFetcher.<RuntimeException>sneakyThrow(e);
		}
	}

	public InputStream openLegacyStream(String url){			
			fetchWithHttpClient(url);	
		return stream;
	}

	public InputStream openStream(String url) throws IOException {
		openConnection(url);

		// Any status other than 200 yields null, so callers must check the result before reading
		// it.
		return connection.getResponseCode() == HttpURLConnection.HTTP_OK ? connection.getInputStream() : null;
	}	

	// Rethrows any throwable, checked or not, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so the original throwable is thrown unchanged; the
		// declared return type lets callers write throw sneakyThrow(e).
		throw (T) thrown;
	}
}
