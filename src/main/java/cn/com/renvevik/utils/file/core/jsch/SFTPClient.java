/*
 * Uploads, downloads, deletes and lists files over SFTP, borrowing SSH sessions from one pool that
 * all instances share. The pool is built once, when the class loads, from JschSessionFactory and
 * optional size and wait limits in FileServiceProperties. Each public method borrows a session,
 * prefixes the path with the configured SFTP root folder and opens an sftp channel with a
 * one-second connect timeout, either in a private helper or, for list, directly. Each method
 * disconnects its channel and returns the session in finally. Failures are logged and rethrown,
 * except in createPath, which only logs its errors.
 */
package cn.com.renvevik.utils.file.core.jsch;

import cn.com.renvevik.utils.file.core.FileClient;
import cn.com.renvevik.utils.file.core.impl.FileServiceProperties;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.pool2.ObjectPool;
import org.apache.commons.pool2.impl.GenericObjectPool;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SFTPClient implements FileClient {
    protected static final Logger logger = LoggerFactory.getLogger(SFTPClient.class);
    /**
     * Shared by every instance; the methods below return sessions to it and never close them.
     */
    private static ObjectPool<Session> pool;
    static {
        GenericObjectPoolConfig config = new GenericObjectPoolConfig();
        try {
            // An absent property keeps the pool default; for SFTP_POOLSIZE "5" at most five
            // sessions exist at once.
            if (FileServiceProperties.getProperty(FileServiceProperties.SFTP_POOLSIZE) != null) {
                int size = Integer.valueOf(FileServiceProperties.getProperty(FileServiceProperties.SFTP_POOLSIZE));
                config.setMaxTotal(size);
            }
            if (FileServiceProperties.getProperty(FileServiceProperties.SFTP_POOLTIMEOUT) != null) {
                // A non-numeric value throws, so any setting not yet applied keeps its default;
                // for example, a non-numeric pool size means the timeout is never read.
                int waitMillis = Integer.valueOf(FileServiceProperties.getProperty(FileServiceProperties.SFTP_POOLTIMEOUT));
                // When all sessions are lent out, borrowObject waits up to this many milliseconds
                // before throwing.
                config.setMaxWaitMillis(waitMillis);
            }
        } catch (Exception e) {
            logger.error("get pool configuration error, use default", e);
        }

        pool = new GenericObjectPool<>(new JschSessionFactory(), config);
    }

    @Override
    public void upload(String path, String name, byte[] fileByte) throws Exception {
        Session session = null;

        try {
            session = pool.borrowObject();
            // For SFTP_FOLDER "/data" and path "in" the remote folder is /data/in.
            upload(session, FileServiceProperties.getProperty(FileServiceProperties.SFTP_FOLDER) + "/" + path, name, fileByte);
        } catch (Exception e) {
            logger.error("upload error", e);
            throw e;
        } finally {
            if (session != null) {
                // The session goes back to the pool even after a failed transfer; activateObject
                // checks it again on the next borrow.
                pool.returnObject(session);
            }
        }
    }

    @Override
    public byte[] download(String path, String name) throws Exception {
        byte[] b = null;
        Session session = null;
        try {
            session = pool.borrowObject();
            b = download(session, FileServiceProperties.getProperty(FileServiceProperties.SFTP_FOLDER) + "/" + path, name);
        } catch (Exception e) {
            logger.error("error", e);
            throw e;
        } finally {
            if (session != null) {
                pool.returnObject(session);
            }
        }
        return b;
    }

    @Override
    public void delete(String path, String name) throws Exception {
        Session session = null;
        try {
            session = pool.borrowObject();
            delete(session, FileServiceProperties.getProperty(FileServiceProperties.SFTP_FOLDER) + "/" + path, name);
        } catch (Exception e) {
            logger.error("error", e);
            throw e;
        } finally {
            if (session != null) {
                pool.returnObject(session);
            }
        }

    }

    @Override
    public List<String[]> list(String folder) throws Exception {
        List<String[]> result = null;
        Session session = null;
        Channel channel = null;
        try {
            session = pool.borrowObject();
            channel = session.openChannel("sftp");
            // The channel connect timeout is 1000 ms, the same as in the helpers.
            channel.connect(1000);

            // Listing is confined to SYSCODE under the root folder; a null or empty folder lists
            // that folder itself, and whitespace is not trimmed.
            String path = FileServiceProperties.getProperty(FileServiceProperties.SFTP_FOLDER) + "/"
                    + FileServiceProperties.getProperty(FileServiceProperties.SYSCODE);
            if (folder != null && !"".equals(folder)) {
                path += "/" + folder;
            }
            result = list(channel, path);

        } catch (Exception e) {
            logger.error("error", e);
            throw e;
        } finally {
            // Disconnecting only the channel leaves the pooled session itself connected.
            if (channel != null) {
                channel.disconnect();
            }
            if (session != null) {
                pool.returnObject(session);
            }
        }
        return result;
    }

    /**
     * Errors are logged and rethrown, as in delete and upload.
     */
    private byte[] download(Session session, String path, String name) throws Exception {
        Channel channel = null;
        ByteArrayOutputStream outstream;
        InputStream instream;
        byte[] inByte = null;
        try {
            channel = session.openChannel("sftp");
            channel.connect(1000);
            ChannelSftp sftp = (ChannelSftp) channel;
            sftp.cd(path);

            // get returns a stream fed by this channel, so it is read to the end here, before
            // finally disconnects the channel.
            instream = sftp.get(name);
            outstream = new ByteArrayOutputStream();

            byte[] buffer = new byte[1024];
            int count = -1;
            while ((count = instream.read(buffer)) != -1) {
                outstream.write(buffer, 0, count);
            }

            inByte = outstream.toByteArray();

            outstream.flush();
            outstream.close();
            instream.close();
        } catch (Exception e) {
            logger.error("error", e);
            throw e;
        } finally {
            if (channel != null) {
                channel.disconnect();
            }
        }
        return inByte;

    }

    private void delete(Session session, String path, String name) throws Exception {
        Channel channel = null;
        try {
            channel = session.openChannel("sftp");
            channel.connect(1000);
            ChannelSftp sftp = (ChannelSftp) channel;
            sftp.cd(path);
            // After cd, name is resolved relative to path.
            sftp.rm(name);
        } catch (Exception e) {
            logger.error("error", e);
            throw e;
        } finally {
            if (channel != null) {
                channel.disconnect();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private List<String[]> list(Channel channel, String folder) throws Exception {
        try {
            List<String[]> list = new ArrayList<String[]>();
            ChannelSftp sftp = (ChannelSftp) channel;
            sftp.cd(folder);
            // All entries are fetched before the loop, so the cd done by recursive calls does not
            // change the entries being walked.
            List<ChannelSftp.LsEntry> entries = sftp.ls("*");
            for (int i = 0; i < entries.size(); i++) {
                logger.debug("{}/{}", folder, entries.get(i).getFilename());
                // Each row is {folder path, entry name, "D" or "F"}, with folder as the full path
                // passed in, such as /data/SYS/docs for a child of docs; directory rows precede
                // their contents.
                String[] item = new String[] { folder, entries.get(i).getFilename(),
                                entries.get(i).getAttrs().isDir() ? "D" : "F" };
                list.add(item);
                if (entries.get(i).getAttrs().isDir()) {
                    List<String[]> subList = list(channel, folder + "/" + entries.get(i).getFilename());
                    list.addAll(subList);
                }
            }
            return list;
        } catch (Exception e) {
            logger.error("error", e);
            throw e;
        }
    }

    private boolean isPathExist(ChannelSftp sftp, String path) throws Exception {
        boolean exist = true;
        try {
            // On success the channel is left inside path; only a missing-path error gives false,
            // and any other SftpException is rethrown.
            sftp.cd(path);
        } catch (SftpException e) {
            if (e.id == ChannelSftp.SSH_FX_NO_SUCH_FILE) {
                logger.warn("path not exist:{}", path);
                exist = false;
            } else {
                throw e;
            }
        }
        return exist;
    }

    private void createPath(ChannelSftp sftp, String path) throws Exception {
        try {
            // Splits at the last slash: /data/in/new gives parent /data/in and dir new.
            String parentPath = path.substring(0, path.lastIndexOf('/'));
            String dirName = path.substring(path.lastIndexOf('/') + 1);
            try {
                sftp.cd(parentPath);
            } catch (Exception e) {
                // If the parent cannot be entered, it is created first, walking up recursively
                // until an ancestor exists; the cd below then enters the new parent.
                createPath(sftp, path.substring(0, path.lastIndexOf('/')));
            }
            sftp.cd(parentPath);
            logger.warn("create path {}/{}", parentPath, dirName);
            sftp.mkdir(dirName);
        } catch (Exception e) {
            // Creation errors are only logged; upload's following cd into path then throws and
            // reports the failure.
            logger.error("createPath", e);
        }

    }

    private void upload(Session session, String path, String name, byte[] fileBytes) throws Exception {
        Channel channel = null;
        try {
            channel = session.openChannel("sftp");
            channel.connect(1000);
            ChannelSftp sftp = (ChannelSftp) channel;
            // A missing folder and its missing parents are created before writing.
            if (!isPathExist(sftp, path)) {
                createPath(sftp, path);
            }
            sftp.cd(path);

            // put(name) opens the remote file in overwrite mode, replacing any file of that name;
            // closing the stream before finally disconnects the channel completes the write.
            OutputStream outstream = sftp.put(name);
            InputStream instream = new ByteArrayInputStream(fileBytes);

            byte[] buffer = new byte[1024];
            int count = -1;
            while ((count = instream.read(buffer)) != -1) {
                outstream.write(buffer, 0, count);
            }

            outstream.flush();
            outstream.close();
            instream.close();
        } catch (Exception e) {
            logger.error("error", e);
            throw e;
        } finally {
            if (channel != null) {
                channel.disconnect();
            }
        }
    }
}
