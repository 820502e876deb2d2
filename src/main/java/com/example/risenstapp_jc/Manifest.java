/*
 * Holds this package's two custom permission names as string constants for use in permission
 * checks.
 */
package com.example.risenstapp_jc;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.example.risenstapp_jc.permission.MIPUSH_RECEIVE";
        public static final String risenstapp_jc = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.example.risenstapp_jc";
    }
}
