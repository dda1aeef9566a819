package com.supersonic.mediationsdk.logger;

/**
 * Stand-in for the Supersonic ad SDK's error report, which no registry serves.
 */
public class SupersonicError {
	private final int errorCode;
	private final String errorMessage;

	public SupersonicError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
