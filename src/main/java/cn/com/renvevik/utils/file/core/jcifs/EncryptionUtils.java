/*
 * Wraps one password manager, fetched once when the class loads, in static calls that encrypt and
 * decrypt password text.
 */
package cn.com.renvevik.utils.file.core.jcifs;

import cn.aia.tools.security.AESPasswordManager;

public class EncryptionUtils {
    private static final AESPasswordManager manager;
    static {
        manager = AESPasswordManager.getInstance();
    }

    public static String encrypt(String plain) throws Exception {
        return manager.encryptPassword(plain);
    }

    public static String decrypt(String encrypted) throws Exception {
        return manager.decryptPassword(encrypted);
    }
}
