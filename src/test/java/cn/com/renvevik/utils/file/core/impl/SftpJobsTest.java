/*
 * Runs the shared jobs over SFTP, taking the service from the no-argument constructor and the
 * client from ClientFactory, so both follow fileServer.properties.
 */
package cn.com.renvevik.utils.file.core.impl;

import cn.com.renvevik.utils.file.core.ClientFactory;
import cn.com.renvevik.utils.file.core.FileClient;
import cn.com.renvevik.utils.file.core.FileService;

/**
 * The jobs over SFTP: fileServer.properties names sftp, so ClientFactory picks SFTPClient.
 */
public class SftpJobsTest extends FileServiceJobs {

	@Override
	protected FileService service() {
		return new FileServiceImpl();
	}

	@Override
	protected FileClient client() throws Exception {
		return ClientFactory.getFileClient();
	}

	@Override
	protected String listRoot() throws Exception {
		// SFTP listings begin with the configured folder and carry no host part.
		return FileServiceProperties.getProperty(FileServiceProperties.SFTP_FOLDER) + "/"
				+ FileServiceProperties.getProperty(FileServiceProperties.SYSCODE);
	}
}
