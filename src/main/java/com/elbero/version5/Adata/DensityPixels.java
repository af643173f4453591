/*
 * Two groups of static helpers: a dp-to-pixel conversion that reads the shared outMetrics, and
 * blocking HTTP GET and POST calls. Each HTTP call opens its own AndroidHttpClient, runs the
 * request with the shared FNSApplication.httpContext and closes the client before it returns.
 */
package com.elbero.version5.Adata;

import android.util.DisplayMetrics;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;

import android.net.http.AndroidHttpClient;

/**
 * Converts dp to pixels with the display metrics MainActivity fills in, and holds the plain HTTP
 * helper the login fragment uses.
 */
public class DensityPixels {
	public static DisplayMetrics outMetrics = new DisplayMetrics();

	public static int getDP(int dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 1.5 gives 15.5,
		// which casts to 15. A DisplayMetrics that has not been filled in has density 0, so every
		// result is 0 until it is.
		return (int) (dp * outMetrics.density + 0.5f);
	}

	public static class CustomHttpClient {
		public static String executeHttpGet(String url) throws IOException {
			AndroidHttpClient ahttp = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
			try {
				// BasicResponseHandler returns the body as a string and throws for statuses of 300
				// and above; the finally block closes the client on success and on failure.
				return ahttp.execute(new HttpGet(url), new BasicResponseHandler(), FNSApplication.httpContext);
			} finally {
				ahttp.close();
			}
		}

		public static String executeHttpPost(String url, ArrayList<NameValuePair> postParameters) throws IOException {
			AndroidHttpClient ahttp = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
			try {
				HttpPost postMethod = new HttpPost(url);
				// The parameters are form-encoded into the request body, so an empty list sends an
				// empty body.
				postMethod.setEntity(new UrlEncodedFormEntity(postParameters));
				return ahttp.execute(postMethod, new BasicResponseHandler(), FNSApplication.httpContext);
			} finally {
				ahttp.close();
			}
		}
	}
}
