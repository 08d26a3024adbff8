// Stands in for AMap's location AMapException: the error code of a fix, 0 for none.
package com.amap.api.location.core;

public class AMapException extends Exception {

	private final int errorCode;

	public AMapException(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
