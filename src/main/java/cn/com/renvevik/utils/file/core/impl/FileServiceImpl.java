/*
 * Carries out FileService by turning each file id or caller path into a directory and a file name,
 * then handing both to a FileClient. Ids go through FileUtils.getFilePath, while the ...ByPath
 * methods put the system_code property and a slash in front of the caller's path. The id helper
 * and the client are instance state, set by a constructor or the setters, and each call uses
 * whichever pair is current. Upload, download and delete failures are logged and reported as null
 * or false. Listing failures, rejected paths and id or configuration errors still propagate.
 */
package cn.com.renvevik.utils.file.core.impl;

import cn.com.renvevik.utils.file.core.ClientFactory;
import cn.com.renvevik.utils.file.core.FileClient;
import cn.com.renvevik.utils.file.core.FileService;
import cn.com.renvevik.utils.file.core.FileUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 1 允许注入文件服务器客户端
 * 2 允许注入fileId生成工具
 *
 */
public class FileServiceImpl implements FileService {

	protected static final Logger logger = LoggerFactory.getLogger(FileServiceImpl.class);

	private FileUtils utils = null;

	private FileClient client = null;

	/**
	 * Used both to split paths and to join them; backslashes in caller paths are turned into it
	 * first.
	 */
	private static char SEPARATOR = '/';

	/**
	 * If ClientFactory throws, the error is only logged, so client stays null until setFileClient
	 * supplies one.
	 */
	public FileServiceImpl() {
		try {
			this.utils = new FileUtilsImpl();
			this.client = ClientFactory.getFileClient();
		} catch (Exception e) {
			logger.error("constructure error", e);
		}
	}

	/**
	 * Takes both arguments as given, null included; the setters, by contrast, ignore null.
	 */
	public FileServiceImpl(FileUtils fileUtils, FileClient fileClient) {
		this.utils = fileUtils;
		this.client = fileClient;
	}

	/**
	 * Rejects any path with a ".." segment once backslashes become slashes: "a\..\b" splits into
	 * a, .., b and throws IllegalArgumentException. A null path returns without a check.
	 */
	private static void checkSegments(String path) {
		if (path == null) {
			return;
		}
		for (String segment : path.replace('\\', SEPARATOR).split(String.valueOf(SEPARATOR))) {
			if ("..".equals(segment)) {
				throw new IllegalArgumentException("invalid path: " + path);
			}
		}
	}

	@Override
	public String putFile(String businessDomain, String fileName,
			Date dateTime, byte[] bytes) throws Exception {
		// A missing or blank system_code reaches getFileId as null and fails its three-character
		// check there.
		String fileId = utils.getFileId(
				FileServiceProperties.getProperty(FileServiceProperties.SYSCODE),
				businessDomain, fileName, dateTime);
		// Stores through the id overload, so the id returned is null when the upload fails.
		return putFile(fileId, bytes);
	}

	@Override
	public byte[] getFile(String fileId) throws Exception {
		byte[] b = null;
		String filePath = utils.getFilePath(fileId);
		checkSegments(filePath);
		// The split is at the last slash: for a/b/c.txt the directory is a/b and the name is
		// c.txt.
		String path = filePath.substring(0, filePath.lastIndexOf(SEPARATOR));
		String name = filePath.substring(filePath.lastIndexOf(SEPARATOR) + 1);
		try {
			// A download failure leaves b null, so callers see null rather than an exception.
			b = client.download(path, name);
		} catch (Exception e) {
			logger.error("load file error", e);
		}
		return b;
	}

	@Override
	public boolean delFile(String fileId)
			throws Exception {
		String filePath = utils.getFilePath(fileId);
		checkSegments(filePath);
		String path = filePath.substring(0, filePath.lastIndexOf(SEPARATOR));
		String name = filePath.substring(filePath.lastIndexOf(SEPARATOR) + 1);
		// A failed delete is logged and gives false.
		try {
			client.delete(path, name);
		} catch (Exception e) {
			logger.error("delete error", e);
			return false;
		}
		return true;
	}

	@Override
	public void setFileUtils(FileUtils fileUtils) {
		if (fileUtils != null) {
			this.utils = fileUtils;
		}
	}

	@Override
	public String putFile(String fileId, byte[] bytes) throws Exception {
		String filePath = utils.getFilePath(fileId);
		checkSegments(filePath);
		String path = filePath.substring(0, filePath.lastIndexOf(SEPARATOR));
		String name = filePath.substring(filePath.lastIndexOf(SEPARATOR) + 1);
		try {
			client.upload(path, name, bytes);
		} catch (Exception e) {
			logger.error("save error", e);
			// A null id is how both putFile overloads tell the caller the upload failed.
			fileId = null;
		}
		return fileId;
	}

	@Override
	public void setFileClient(FileClient fileClient) {
		if (fileClient != null) {
			this.client = fileClient;
		}
	}

	@Override
	public boolean putFileByPath(String path, byte[] bytes) throws Exception {
		checkSegments(path);
		boolean success = false;
		StringBuffer sb = new StringBuffer();
		// Caller paths are rooted under the system code. With code abc, x\y.txt becomes
		// abc/x/y.txt, giving directory abc/x and name y.txt, and a bare y.txt lands directly in
		// abc.
		sb.append(FileServiceProperties.getProperty(FileServiceProperties.SYSCODE));
		sb.append(SEPARATOR);
		sb.append(path.replace('\\', SEPARATOR));
		String filePath = sb.toString().substring(0, sb.toString().lastIndexOf(SEPARATOR));
		String fileName = sb.toString().substring(sb.toString().lastIndexOf(SEPARATOR) + 1);
		logger.debug("putFileByPath:{},{}", filePath, fileName);
		try {
			client.upload(filePath, fileName, bytes);
			// Only reached when upload returns without throwing.
			success = true;
		} catch (Exception e) {
			logger.error("save error", e);
		}
		return success;
	}

	@Override
	public byte[] getFileByPath(String path) throws Exception {
		checkSegments(path);
		byte[] b = null;
		StringBuffer sb = new StringBuffer();
		sb.append(FileServiceProperties.getProperty(FileServiceProperties.SYSCODE));
		sb.append(SEPARATOR);
		// Same rooting as putFileByPath, so a file stored under a path is found by the same path.
		sb.append(path.replace('\\', SEPARATOR));
		String filePath = sb.toString().substring(0, sb.toString().lastIndexOf(SEPARATOR));
		String fileName = sb.toString().substring(sb.toString().lastIndexOf(SEPARATOR) + 1);
		try {
			b = client.download(filePath, fileName);
		} catch (Exception e) {
			logger.error("load file error", e);
		}
		return b;
	}

	@Override
	public boolean delFileByPath(String path) throws Exception {
		checkSegments(path);
		boolean success = false;
		StringBuffer sb = new StringBuffer();
		sb.append(FileServiceProperties.getProperty(FileServiceProperties.SYSCODE));
		sb.append(SEPARATOR);
		// Same rooting as putFileByPath, so the delete targets the file stored under that path.
		sb.append(path.replace('\\', SEPARATOR));
		String filePath = sb.toString().substring(0, sb.toString().lastIndexOf(SEPARATOR));
		String fileName = sb.toString().substring(sb.toString().lastIndexOf(SEPARATOR) + 1);
		try {
			client.delete(filePath, fileName);
			success = true;
		} catch (Exception e) {
			logger.error("delete error", e);
		}
		return success;
	}
	
	@Override
	public List<String> dirByPath(String path) throws Exception {
		checkSegments(path);
		List<String> list = new ArrayList<String>();
		// Unlike the other methods, the path goes to the client without the system-code prefix,
		// and a listing failure is not caught.
		List<String[]> files = client.list(path);
		for(String[] file : files) {
			// Each entry becomes its first element, a slash, then its second: {dir, a.txt} gives
			// dir/a.txt.
			list.add(file[0] + SEPARATOR + file[1]);
		}
		return list;
	}

}
