/*
 * Storage operations over two addressing schemes. Generated file ids are mapped to a path by
 * FileUtils, and caller-given paths are used directly. Setters swap the id helper and the transfer
 * client.
 */
package cn.com.renvevik.utils.file.core;

import java.util.Date;
import java.util.List;

public interface FileService {

	String putFile(String businessDomain, String fileName, Date dateTime, byte[] bytes)
			throws Exception;

	String putFile(String fileId, byte[] bytes)
			throws Exception;

	byte[] getFile(String fileId) 
			throws Exception;

	boolean delFile(String fileId)
			throws Exception;

	void setFileUtils(FileUtils fileUtils);

	void setFileClient(FileClient fileClient);
	
	boolean putFileByPath(String path, byte[] bytes)
			throws Exception;

	byte[] getFileByPath(String path) 
			throws Exception;

	boolean delFileByPath(String path)
			throws Exception;

	List<String> dirByPath(String path) throws Exception;
}
