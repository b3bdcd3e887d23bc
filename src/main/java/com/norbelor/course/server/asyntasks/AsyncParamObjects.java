/*
 * Holds one key and value pair as public fields that callers read and write directly.
 */
package com.norbelor.course.server.asyntasks;

public class AsyncParamObjects {
	public String paramKey = "";
	public String paramValue = "";

	public AsyncParamObjects(String paramKey, String paramValue) {
		super();
		this.paramKey = paramKey;
		this.paramValue = paramValue;
	}

}
