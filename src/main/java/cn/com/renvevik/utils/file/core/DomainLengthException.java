/*
 * Checked error raised by getFileId for a null or wrongly sized business domain.
 */
package cn.com.renvevik.utils.file.core;

/**
 * 调用者的业务类型标识不是三位长
 *
 */
public class DomainLengthException extends Exception {
	public DomainLengthException(String msg) {
		super(msg);
	}
}
