/*
 * Checked error raised by getFileId for a null or wrongly sized system code.
 */
package cn.com.renvevik.utils.file.core;

/**
 * 系统标识不是三位长
 *
 */
public class CodeLengthException extends Exception {
	public CodeLengthException(String msg) {
		super(msg);
	}
}
