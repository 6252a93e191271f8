package com.zalribex.android.api.entities;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * A text from the server for the user: {@code <user_message>text</user_message>}.
 */
@Root(name = "user_message")
public class UserMessage {

	@Text(required = false)
	private String message;

	public UserMessage() {
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
