/*
 * Package-private checked exception offering the four usual Exception constructors, each handing
 * its message and cause unchanged to the superclass.
 */
package com.solnetia.ledcenter3.protocolAndroid;

class SendErrorException extends Exception {
	private static final long serialVersionUID = -5750355068242437460L;

	public SendErrorException() {
	}

	public SendErrorException(String detailMessage) {
		super(detailMessage);
	}

	public SendErrorException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public SendErrorException(Throwable throwable) {
		super(throwable);
	}

}
