// Stand-in for the OFD SDK's Library: the licence check every use of the SDK depends on. A serial
// number and key are issued and verified by the vendor's licensing, which is not part of this
// build, so init accepts none: it returns e_errInvalidLicense, and the calls that need the
// renderer (opening a document) then fail with that code through checkLicense.
package com.zaltero.sdk.common;

public class Library {
    public static final int e_errSuccess = 0;
    public static final int e_errFile = 1;
    public static final int e_errInvalidLicense = 7;
    public static final int e_errParam = 8;

    /** 最近一次授权校验的结果; 校验前视为未授权 */
    private static int initErrCode = e_errInvalidLicense;

    public static int init(String sn, String key) throws OFDException {
        if (sn == null || key == null) {
            throw new OFDException(e_errParam);
        }
        // 没有厂商的授权校验, 任何序列号和密钥都不通过
        initErrCode = e_errInvalidLicense;
        return initErrCode;
    }

    /** 未通过授权时以授权错误拒绝 */
    public static void checkLicense() throws OFDException {
        if (initErrCode != e_errSuccess) {
            throw new OFDException(initErrCode);
        }
    }
}
