package cn.com.renvevik.utils.file.core.impl;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileServiceProperties {

	protected static final Logger logger = LoggerFactory.getLogger(FileServiceProperties.class);

	/** 配置文件键值对存放在Properties中 */
	private static Properties p = new Properties();
	
	/** 配置文件的名称 */
	private static final String FILENAME="/fileServer.properties";

	/** the file server type. SFTP/CIFS **/
	public static final String FILE_SERVER_TYPE = "file_server_type";

	/** The file server ip addr for SFTP server. **/
	public static final String SFTP_IP = "sftp_server_addr";	
	
	/** The file server port for SFTP server. **/
	public static final String  SFTP_PORT = "sftp_server_port";

	/** root folder of SFTP server **/
	public static final String SFTP_FOLDER = "sftp_server_root_folder";
	
	/** login user for SFTP server **/
	public static final String  SFTP_USER = "sftp_user";

	/** login user's ssh key for SFTP server **/
	public static final String  SFTP_KEYFILE = "sftp_key";
	
	/** SFTP connection pool size **/
	public static final String SFTP_POOLSIZE = "sftp_pool_size";
	
	/** SFTP conn timeout **/
	public static final String SFTP_POOLTIMEOUT = "sftp_pool_to";
	
	/** The system code altogether with business domain to generate unique filepath **/
	public static final String SYSCODE = "system_code";

	/** The file server ip addr for CIFS server. **/
	public static final String CIFS_IP = "cifs_server_addr";
	
	/** root folder of CIFS Server **/
	public static final String CIFS_FOLDER = "cifs_server_root_folder";
	
	/** LOGIN user for CIFS server  **/
	public static final String CIFS_USER = "cifs_user";

	/** LOGIN password file for CIFS server  **/
	public static final String CIFS_PWD_FILE = "cifs_password_file";

	static{
		InputStream in = null;
		try{
			in = FileServiceProperties.class.getResourceAsStream(FILENAME);
			if(in != null) {
				p.load(in);  
			} else {
				// Without the file every getProperty call returns null, and ClientFactory then
				// falls back to CIFS.
				logger.error("input stream is null for {}", FILENAME);
			}
		}catch(FileNotFoundException fe){
			logger.error("File not found {}", FILENAME);
		}catch(Exception e){
			logger.error("load properties error", e);
		}finally{
			try{
				if(in != null) {
					in.close();  /** 加载完后关闭流 */
				}
			}catch(Exception e){
				logger.error("close properties error", e);
			}
		}
	}

	/**
	 * 字符串为null或去除空白后为空时返回true
	 */
	private static boolean isNullOrEmpty(String s) throws Exception{
		// Whitespace-only values count as empty, so a key set to spaces behaves like a missing
		// key.
		if(s == null){
			return true;
		}
		if("".equals(s.trim())){
			return true;
		}
		return false;
	}
	
	/**
	 * 返回<code>String</code> name指定的key的值，为空时返回null
	 */
	public static String getProperty(String name) throws Exception{
		// Callers get either null or a value that is not blank, never an empty string.
		if(isNullOrEmpty(p.getProperty(name))) {
			return null;
		} else {
			return p.getProperty(name);
		}
	}

}
