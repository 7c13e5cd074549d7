package com.renvaza.pay.util;

import cn.hutool.crypto.digest.DigestUtil;

/**
 * MD5 工具
 */
public class Md5Util {

    /**
     * @return 32 位小写十六进制 MD5
     */
    public static String md532(String str) {
        // Notices are checked in NotifyJobTest with the same DigestUtil.md5Hex.
        return DigestUtil.md5Hex(str);
    }
}
