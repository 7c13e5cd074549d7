package com.renvaza.pay.util;

import cn.hutool.crypto.asymmetric.KeyType;
import cn.hutool.crypto.asymmetric.RSA;

/**
 * RSA 加解密（私钥加密、公钥解密），密钥为 Base64 的 PKCS#8 私钥 / X.509 公钥，按密钥长度分段
 */
public class RSAEncrypt {

    /**
     * 私钥加密，返回 Base64 密文
     */
    public static String encryptForPrivateKey(String data, String privateKey) {
        // Only the private key is set, so this instance can only encrypt with KeyType.PrivateKey.
        return new RSA(privateKey, null).encryptBase64(data, KeyType.PrivateKey);
    }

    /**
     * 公钥解密 Base64 密文
     */
    public static String decryptForPublicKey(String data, String publicKey) {
        // Only the public key is set, so it decrypts data that was encrypted with the matching
        // private key.
        return new RSA(null, publicKey).decryptStr(data, KeyType.PublicKey);
    }
}
