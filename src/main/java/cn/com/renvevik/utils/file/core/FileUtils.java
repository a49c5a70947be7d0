/*
 * Converts between generated file ids and the storage paths they encode.
 */
package cn.com.renvevik.utils.file.core;

import java.util.Date;

public interface FileUtils {

	String getFilePath(String fileId) ;

	String getFileId(String code, String domain, String fileName, Date dateTime) throws Exception;

}
