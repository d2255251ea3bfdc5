/*
 * An unchecked exception whose four constructors pass an optional message and cause straight to
 * RuntimeException.
 */
package com.telsavio.carspotter;

public class APIException extends RuntimeException {

	public APIException() {
	}

	public APIException(String detailMessage) {
		super(detailMessage);
	}

	public APIException(Throwable throwable) {
		super(throwable);
	}

	public APIException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
