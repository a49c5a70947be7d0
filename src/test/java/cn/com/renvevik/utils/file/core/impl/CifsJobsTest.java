package cn.com.renvevik.utils.file.core.impl;

import cn.com.renvevik.utils.file.core.FileClient;
import cn.com.renvevik.utils.file.core.FileService;
import cn.com.renvevik.utils.file.core.jcifs.CIFSClient;
import cn.com.renvevik.utils.file.core.jcifs.EncryptionUtils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;

/**
 * The jobs over SMB, with a CIFSClient handed in.
 */
public class CifsJobsTest extends FileServiceJobs {

	/** The SMB password that src/test/servers/start gives the user. */
	private static final String PASSWORD = "FileCore2026";

	/**
	 * CIFSClient reads the password file once, when it loads, so it is written first.
	 */
	@BeforeClass
	public static void writePasswordFile() throws Exception {
		Files.write(Paths.get(FileServiceProperties.getProperty(FileServiceProperties.CIFS_PWD_FILE)),
				EncryptionUtils.encrypt(PASSWORD).getBytes(StandardCharsets.UTF_8));
	}

	@Override
	protected FileService service() {
		return new FileServiceImpl(new FileUtilsImpl(), client());
	}

	@Override
	protected FileClient client() {
		return new CIFSClient();
	}

	@Override
	protected String listRoot() throws Exception {
		return "@" + FileServiceProperties.getProperty(FileServiceProperties.CIFS_IP)
				+ FileServiceProperties.getProperty(FileServiceProperties.CIFS_FOLDER) + "/"
				+ FileServiceProperties.getProperty(FileServiceProperties.SYSCODE);
	}
}
