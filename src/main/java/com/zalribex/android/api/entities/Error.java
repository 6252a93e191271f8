/*
 * Maps the server's error reply; both parts are optional, so a bare error element leaves code at 0
 * and the message null.
 */
package com.zalribex.android.api.entities;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * An error reply: {@code <error code="N">message</error>}.
 */
@Root(name = "error")
public class Error {

	@Attribute(required = false)
	private int code;

	@Text(required = false)
	private String error;

	public Error() {
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}
}
