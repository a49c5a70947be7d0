/*
 * Transfer contract for a remote file server, where each file is addressed as a directory plus a
 * name.
 */
package cn.com.renvevik.utils.file.core;

import java.util.List;

public interface FileClient {
	
	public byte[] download(String path, String name)throws Exception;
	
	public void delete(String path, String name) throws Exception;
	
	public void upload(String path, String name, byte[] b)throws Exception;
	
	public List<String[]> list(String path) throws Exception;
	
}
