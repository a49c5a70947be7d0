/*
 * Creates, checks and closes SSH sessions for a commons-pool2 object pool. Each new session takes
 * its user, host, optional port and optional key file from FileServiceProperties. It accepts only
 * a server whose host key is in the current user's known_hosts file, and it is connected before
 * the pool gets it. The pool calls activateObject on each borrow, passivateObject on each return,
 * validateObject when testing and destroyObject on removal. activateObject and validateObject
 * share checkSession, which proves a session alive by running a trivial remote command.
 */
package cn.com.renvevik.utils.file.core.jsch;

import cn.com.renvevik.utils.file.core.impl.FileServiceProperties;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import org.apache.commons.pool2.BasePooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JschSessionFactory extends BasePooledObjectFactory<Session> {
    protected static final Logger logger = LoggerFactory.getLogger(JschSessionFactory.class);
    /**
     * Connect timeout in milliseconds (60 s), used for the first connect and for reconnects in
     * activateObject.
     */
    private static int timeOut = 60000;

    @Override
    public Session create() throws Exception {
        return createSession();
    }

    private Session createSession() throws Exception {
        JSch jsch = new JSch();
        JSch.setLogger(new JschLogger());
        jsch.setKnownHosts(System.getProperty("user.home") + "/.ssh/known_hosts");
        String keyFile = FileServiceProperties.getProperty(FileServiceProperties.SFTP_KEYFILE);
        // A missing or empty key file adds no identity.
        if (keyFile != null && !"".equals(keyFile)) {
            jsch.addIdentity(keyFile);
        }
        // -1 means no port is configured, so getSession without a port is used and the SSH default
        // port 22 applies; a non-numeric value makes Integer.valueOf throw and session creation
        // fails.
        int port = -1;
        if (FileServiceProperties.getProperty(FileServiceProperties.SFTP_PORT) != null
                && !"".equals(FileServiceProperties.getProperty(FileServiceProperties.SFTP_PORT))) {
            port = Integer.valueOf(FileServiceProperties.getProperty(FileServiceProperties.SFTP_PORT));
        }
        Session session;
        if (port < 0) {
            session = jsch.getSession(FileServiceProperties.getProperty(FileServiceProperties.SFTP_USER),
                    FileServiceProperties.getProperty(FileServiceProperties.SFTP_IP));
        } else {
            session = jsch.getSession(FileServiceProperties.getProperty(FileServiceProperties.SFTP_USER),
                    FileServiceProperties.getProperty(FileServiceProperties.SFTP_IP), port);
        }
        if (session == null) {
            throw new Exception("session is null");
        }
        // With strict checking on, connect fails unless the server's host key is already in the
        // known_hosts file set above.
        session.setConfig("StrictHostKeyChecking", "yes");
        session.connect(timeOut);

        return session;
    }

    @Override
    public PooledObject<Session> wrap(Session session) {
        return new DefaultPooledObject<Session>(session);
    }

    @Override
    public PooledObject<Session> makeObject() throws Exception {
        // Builds the session directly rather than through create and wrap; both paths yield the
        // same kind of connected session.
        return new DefaultPooledObject<Session>(createSession());
    }

    @Override
    public void destroyObject(PooledObject<Session> pooledObject) {
        if (logger.isDebugEnabled()) {
            logger.debug("Destory session");
        }
        Session session = pooledObject.getObject();
        if (session != null) {
            session.disconnect();
        }
        session = null;
    }

    @Override
    public boolean validateObject(PooledObject<Session> pooledObject) {
        if (logger.isDebugEnabled()) {
            logger.debug("Validate session");
        }
        return checkSession(pooledObject.getObject());
    }

    private boolean checkSession(Session session) {
        try {
            // Opening an exec channel and running "true" needs a working transport, so any
            // Throwable here, including a connect failure, counts as a dead session.
            ChannelExec testChannel = (ChannelExec) session.openChannel("exec");
            testChannel.setCommand("true");
            testChannel.connect();
            if (logger.isDebugEnabled()) {
                logger.debug("Session check:alive");
            }
            testChannel.disconnect();
            return true;
        } catch (Throwable e) {
            logger.info("Session check:not alive.");
            return false;
        }
    }

    @Override
    public void activateObject(PooledObject<Session> pooledObject) throws Exception {
        if (logger.isDebugEnabled()) {
            logger.debug("Active session!");
        }
        Session session = pooledObject.getObject();
        if (session == null) {
            logger.error("Active a null session error!");
        } else if (!checkSession(session)) {
            session.connect(timeOut);
        }
    }

    @Override
    public void passivateObject(PooledObject<Session> pooledObject) throws Exception {
        if (logger.isDebugEnabled()) {
            logger.debug("Deactive session!");
        }
        // Returning a session leaves it connected; only a null object is logged.
        Session session = pooledObject.getObject();
        if (session == null) {
            logger.error("Passivate a null session error!");
        }
    }

}
