package http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import logging.Logger;

public class HttpGetRequest {
    private final String url;
	private final Map<String, String> params;
    private final Map<String, String> headers;

    public HttpGetRequest(final String url, final Map<String, String> params) {
        this.url = url;
		this.params = params;
        headers = new HashMap<>();
    }

    /**
     * Joins params as key=value pairs with '&', e.g. {q: "a b", p: null} gives "q=a+b&p=" in that
     * map's order; an empty map gives "".
     */
    private String encodeParams(final Map<String, String> params) throws UnsupportedEncodingException {
        // We'll need a builder
        final StringBuilder encodedParams = new StringBuilder();

        // Let's loop through all the parameters we received
        for (final Iterator<Map.Entry<String, String>> it = params.entrySet().iterator(); it.hasNext(); ) {
            // Values are escaped following "application/x-www-form-urlencoded" rules, keys are used as they are
            final Map.Entry<String, String> param = it.next();
            encodedParams.append(param.getKey());
            encodedParams.append("=");
            encodedParams.append(param.getValue() != null ? URLEncoder.encode(param.getValue(), "UTF-8") : "");

            // Unless this is the last param, every key-value pair will be right padded with a '&' char
            if (it.hasNext()) {
                encodedParams.append("&");
            }
        }

        return encodedParams.toString();
    }

    private String appendParams(final String url, final Map<String, String> params) throws UnsupportedEncodingException {
        // Retrieve the escaped parameters, if any
        final String paramsEncoded = encodeParams(params);

        // If we have any params, append them to the url
        if (!paramsEncoded.isEmpty()) {
            // The url already has a query string
            if (url.contains("?")) {
                // Now let's make sure we don't already have a '&' at the end of the url
                return url + (!url.endsWith("&") ? "&" + paramsEncoded : paramsEncoded);
            } else { // Url contains no params, so let's append the ? as well
                return url + "?" + paramsEncoded;
            }
        }

        // No parameters to append, return the url unchanged
        return url;
    }

	/**
	 * Decodes the body as UTF-8 whatever charset the response declares; reads until end of stream.
	 */
	private String readBody(final InputStream inputStream) throws IOException {
		final Reader streamReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
		final char[] buffer = new char[8192]; // Read as much data as the buffer length allows
		final StringBuilder builder = new StringBuilder();
		int charsCount;

		// Read the entire stream
		while ((charsCount = streamReader.read(buffer)) != -1) {
			builder.append(buffer, 0, charsCount);
		}
		
		// Return the entire payload
		return builder.toString();
	}
	
	/**
	 * Sends the GET and returns status and body. An error status makes getInputStream throw, so
	 * execute throws instead of returning.
	 */
	public HttpResponse execute() throws IOException {
		HttpsURLConnection connection = null;
		InputStream inputStream = null;
		int statusCode;
		String responseBody = null;
		
		try {
			// Retrieve the URL we'll be using
			final String finalUrl = appendParams(url, params);
            Logger.getLogger().i("GET Request URL: " + finalUrl);
			
			// Create a new url connection using that url
			connection = (HttpsURLConnection) new URL(finalUrl).openConnection();
			// Read and connect timeouts are 10 s each.
			connection.setReadTimeout(10 * 1000);
			connection.setConnectTimeout(10 * 1000);
			connection.setRequestMethod("GET");
			
			// Process headers
			for (final Map.Entry<String, String> header : headers.entrySet()) {
				connection.addRequestProperty(header.getKey(), header.getValue());
			}

	        connection.connect();

			// First, let's read the response code
			statusCode = connection.getResponseCode();
			
			// Then, if we had data, read it all
			if ((inputStream = connection.getInputStream()) != null) {
				responseBody = readBody(inputStream);
			}
		} finally {
			// In case something was left open, close it
			if (inputStream != null) inputStream.close();
			if (connection != null) connection.disconnect();
		}
		
		// We're done reading the response
		return new HttpResponse(statusCode, responseBody);
	}

    /**
     * A repeated name replaces the earlier value. Returns this so calls can be chained before
     * execute.
     */
    public HttpGetRequest addHeader(final String name, final String value) {
		headers.put(name, value);
		return this;
	}
}
