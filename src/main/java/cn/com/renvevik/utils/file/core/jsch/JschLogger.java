package cn.com.renvevik.utils.file.core.jsch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hands JSch's own messages to slf4j, each JSch level to the slf4j level of the same name; FATAL
 * goes to error.
 */
public class JschLogger implements com.jcraft.jsch.Logger {
    protected static final Logger logger = LoggerFactory.getLogger(JschLogger.class);

    @Override
    public boolean isEnabled(int level) {
        switch (level) {
        case DEBUG:
            return logger.isDebugEnabled();
        case INFO:
            return logger.isInfoEnabled();
        case WARN:
            return logger.isWarnEnabled();
        default:
            return logger.isErrorEnabled();
        }
    }

    @Override
    public void log(int level, String message) {
        switch (level) {
        case DEBUG:
            logger.debug(message);
            break;
        case INFO:
            logger.info(message);
            break;
        case WARN:
            logger.warn(message);
            break;
        default:
            logger.error(message);
        }
    }
}
