// Stand-in for the VSG VPN SDK's CredentialHelper: unpacks a PKCS#12 file (opened with its
// password) into the DER certificate and PKCS#8 private key files that VSGService passes on,
// <path>/certs/local/cert/test and <path>/certs/local/private/test.
package com.torbezo.vpn.certinstaller;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Enumeration;

public class CredentialHelper {
    private static final String TAG = "VSG";
    private static String sPath;

    /** 证书文件存放的目录 */
    public static void setPath(String path) {
        sPath = path;
    }

    /** 成功取出证书和私钥时返回 true */
    public static boolean extractPkcs12(String p12File, String password) {
        char[] pwd = password == null ? new char[0] : password.toCharArray();
        try {
            KeyStore store = KeyStore.getInstance("PKCS12");
            InputStream in = new FileInputStream(p12File);
            try {
                store.load(in, pwd);
            } finally {
                in.close();
            }
            Enumeration<String> aliases = store.aliases();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                if (store.isKeyEntry(alias)) {
                    Key key = store.getKey(alias, pwd);
                    Certificate cert = store.getCertificate(alias);
                    write("cert", cert.getEncoded());
                    write("private", key.getEncoded());
                    return true;
                }
            }
            Log.e(TAG, "no private key in " + p12File);
        } catch (Exception e) {
            Log.e(TAG, "extract pkcs12 failed: " + p12File, e);
        }
        return false;
    }

    private static void write(String dir, byte[] der) throws IOException {
        File folder = new File(sPath + File.separator + "certs/local" + File.separator + dir);
        folder.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(folder, "test"));
        try {
            out.write(der);
        } finally {
            out.close();
        }
    }
}
