/*
 * Unchecked exception that carries a numeric return code together with a cause or a message.
 * Upload code sorts failures by this code.
 */
package com.tencent.component.upload;

/**
 * 负责跟踪抛出的各种异常
 * 
 * 
 */
public class UploadException extends RuntimeException {

	private static final long serialVersionUID = 5549200219467961243L;

	private int retCode;

	public UploadException(int retCode, Exception e) {
		super(e);
		this.retCode = retCode;

	}

	public UploadException(int retCode, String excetionDesc) {
		super(excetionDesc);
		this.retCode = retCode;
	}

	public int getRetCode() {
		return retCode;
	}

}
