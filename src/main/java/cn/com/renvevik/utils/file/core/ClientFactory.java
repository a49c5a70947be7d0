/*
 * Picks the file-server client from the file_server_type property. A value of "sftp", in any case,
 * yields an SFTPClient; every other value, including a missing or blank one, yields a CIFSClient.
 */
package cn.com.renvevik.utils.file.core;

import cn.com.renvevik.utils.file.core.impl.FileServiceProperties;
import cn.com.renvevik.utils.file.core.jcifs.CIFSClient;
import cn.com.renvevik.utils.file.core.jsch.SFTPClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * get client(SFTP/CIFS) depends on the property in fileServer.properties
 * 根据properties中的属性返回其中一种客户端，未配置或无法识别时默认为CIFS
 *
 */
public class ClientFactory {
	
	protected static final Logger logger = LoggerFactory.getLogger(ClientFactory.class);

	
	public static FileClient getFileClient() throws Exception {
		try {
			if("sftp".equalsIgnoreCase(FileServiceProperties.getProperty(FileServiceProperties.FILE_SERVER_TYPE))) {
				return new SFTPClient();
			} else if("cifs".equalsIgnoreCase(FileServiceProperties.getProperty(FileServiceProperties.FILE_SERVER_TYPE))) {
				return new CIFSClient();
			} else {
				return new CIFSClient();
			}
		} catch(Exception e) {
			// Failures from reading the property or building the client are logged, then rethrown
			// unchanged.
			logger.error("incorrect client in properties file!", e);
			throw e;
		}
	}
	
}
