/*
 * An Apache HttpClient request that reports DELETE as its method yet, being entity-enclosing, can
 * carry a body. The URL can be given as text or as a URI, or set later.
 */
package com.norbelor.course.server.asyntasks;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

public class HttpDeleteWithBody extends HttpEntityEnclosingRequestBase {

	public final static String METHOD_NAME = "DELETE";

	public HttpDeleteWithBody(final String url) {
		super();
		setURI(URI.create(url));
	}

	public HttpDeleteWithBody(final URI uri) {
		super();
		setURI(uri);
	}

	public HttpDeleteWithBody() {
		super();
	}

	@Override
	public String getMethod() {
		return METHOD_NAME;
	}

}
