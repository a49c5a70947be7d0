/*
 * Reads, writes, deletes and lists files on an SMB share through jcifs, building every remote
 * address from one base URL. A static block assembles that URL once, when the class loads, from
 * the configured user, a password read from a file and decrypted, the server address and the share
 * folder. Each method then appends "/path/name" or a folder to the URL. Upload first makes sure
 * the target folder exists through checkPath, and list walks the tree depth-first. The public
 * methods log failures and rethrow them, while close errors and folder-creation errors are only
 * logged.
 */
package cn.com.renvevik.utils.file.core.jcifs;

import cn.com.renvevik.utils.file.core.FileClient;
import cn.com.renvevik.utils.file.core.impl.FileServiceProperties;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("deprecation")
public class CIFSClient implements FileClient {
    protected static final Logger logger = LoggerFactory.getLogger(CIFSClient.class);
    /**
     * Base URL shared by every instance; it stays null if building it throws, since the catch
     * below only logs.
     */
    private static String url = null;
    static {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("smb://");
            sb.append(FileServiceProperties.getProperty(FileServiceProperties.CIFS_USER));
            sb.append(":");
            sb.append(loadPassword(FileServiceProperties.getProperty(FileServiceProperties.CIFS_PWD_FILE)));
            sb.append("@");
            sb.append(FileServiceProperties.getProperty(FileServiceProperties.CIFS_IP));
            sb.append(FileServiceProperties.getProperty(FileServiceProperties.CIFS_FOLDER));
            url = sb.toString();
        } catch (Exception e) {
            logger.error("initial SMB client error", e);
        }
    }

 // only use once at startup
	private static String loadPassword(String fileName) {
	    // Reads the whole file as UTF-8 text and decrypts it; if reading or decryption fails the
	    // exception is only logged and null is returned.
	    String pwd = null;
        InputStream in = null;
        ByteArrayOutputStream out = null;
		try {
			File file = new File(fileName);
            in = new BufferedInputStream(new FileInputStream(file));
            out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count = -1;
            // Copies in 1 KB chunks; read returns -1 only at end of file, and a short read appends
            // just count bytes.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            pwd = new String(out.toByteArray(), "UTF-8");
            // The stored text is decrypted into the plain password that goes into the URL.
            pwd = EncryptionUtils.decrypt(pwd);
		} catch (Exception e) {
			logger.error("error", e);
		} finally {
			// Both streams are closed on every path; a close error is logged and does not replace
			// the returned value.
			try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                logger.error("error", e);
            }
		}
		return pwd;
	}

	@Override
	public byte[] download(String path, String name) throws Exception {
		// Any failure is logged and rethrown.
		byte[] result = null;
        InputStream in = null;
        ByteArrayOutputStream out = null;
		try {
			// For path "a/b" and name "f.txt" the target is the base URL followed by /a/b/f.txt.
			SmbFile smbFile = new SmbFile(url + "/" + path + "/" + name);
			in = new BufferedInputStream(new SmbFileInputStream(smbFile));
            out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count = -1;
            // The remote file is read to its end into memory, so the whole file is held as one
            // byte array.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            result = out.toByteArray();
		} catch (Exception e) {
			logger.error("error", e);
			throw e;
		} finally {
			try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                logger.error("error", e);
            }
		}
		return result;
	}

    @Override
    public void delete(String path, String name) throws Exception {
        // Errors are logged and rethrown, so a caller can tell whether the file was removed.
        try {
            SmbFile remoteFile = new SmbFile(url + "/" + path + "/" + name);
            remoteFile.delete();
        } catch (Exception e) {
            logger.error("error", e);
            throw e;
        }
    }

    @Override
	public void upload(String path, String name, byte[] fileByte)
			throws Exception {
        InputStream in = null;
        OutputStream out = null;
        try {
            // create the target folder if it is missing
            checkPath(path);

            // Folder creation errors were swallowed in checkPath, so a missing folder only shows
            // up here or at write time, and is rethrown below.
            SmbFile remoteFile = new SmbFile(url + "/" + path + "/" + name);
            in = new ByteArrayInputStream(fileByte);
            // Bytes are buffered. The flush after the loop pushes the last bytes out, so a write
            // error is rethrown below rather than only logged when finally closes the stream.
            out = new BufferedOutputStream(new SmbFileOutputStream(remoteFile));
            byte[] buffer = new byte[1024];
            int count = -1;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            out.flush();
        } catch (Exception e) {
            logger.error("error", e);
            throw e;
        } finally {
            try {
                // Closing the buffered stream also closes the SMB stream it wraps.
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                logger.error("error", e);
            }
        }

	}

    private void checkPath(String path) throws Exception {
        try {
            // The trailing slash makes this URL name the folder itself; mkdirs also creates any
            // missing parent folders.
            SmbFile remoteFile = new SmbFile(url + "/" + path + "/");
            if (!remoteFile.exists()) {
                remoteFile.mkdirs();
            }
        } catch (Exception e) {
            logger.warn("path create error", e);
        }
    }

    @Override
    public List<String[]> list(String folder) throws Exception {
        try {
            String path = url + "/";
            // Listing is confined to the folder named by the SYSCODE property under the base URL.
            path += FileServiceProperties.getProperty(FileServiceProperties.SYSCODE) + "/";
            // A null, empty or whitespace-only folder lists the SYSCODE folder itself; otherwise
            // the folder is appended with a trailing slash so the URL names a directory.
            if (folder != null && !"".equals(folder.trim())) {
                path += folder;
                path += "/";
            }
            SmbFile smb = new SmbFile(path);
            return list(smb);
        } catch (Exception e) {
            logger.error("error", e);
            throw e;
        }
    }

    private List<String[]> list(SmbFile smb) throws Exception {
        try {
            List<String[]> list = new ArrayList<>();
            // Rows come depth-first: each directory row is added before the rows of its contents,
            // with recursion on the child SmbFile.
            SmbFile[] smbFiles = smb.listFiles();
            for (int i = 0; i < smbFiles.length; i++) {
                // drop the credentials part of the parent URL
                String[] item = new String[] { smbFiles[i].getParent().substring(
                        smbFiles[i].getParent().indexOf("@"), smbFiles[i].getParent().length() - 1),
                        smbFiles[i].getName().replace("/", ""), smbFiles[i].isDirectory() ? "D" : "F" };
                list.add(item);
                if (smbFiles[i].isDirectory()) {
                    List<String[]> subList = list(smbFiles[i]);
                    list.addAll(subList);
                }
            }
            return list;
        } catch (Exception e) {
            logger.error("error", e);
            throw e;
        }
    }

}
