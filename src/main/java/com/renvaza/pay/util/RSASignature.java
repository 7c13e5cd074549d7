/*
 * Builds a canonical string from a parameter object and signs or verifies it with SHA256withRSA
 * through Hutool. Both sides must therefore run getContent over the same parameters before calling
 * sign or doCheck. Keys are Base64 strings and signatures travel Base64-encoded.
 */
package com.renvaza.pay.util;

import cn.hutool.core.codec.Base64;
import cn.hutool.crypto.asymmetric.Sign;
import cn.hutool.crypto.asymmetric.SignAlgorithm;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.Charset;
import java.util.TreeMap;
import java.util.stream.Collectors;

/**
 * SHA256withRSA 签名与验签
 */
public class RSASignature {

    /**
     * 待签名字符串：非空参数按 key 排序，拼成 k=v&k=v
     */
    public static String getContent(JSONObject params) {
        // TreeMap sorts the keys, and null or empty values are dropped, so {b=2, a=1, c=""} gives
        // a=1&b=2.
        return new TreeMap<>(params).entrySet().stream()
                .filter(e -> e.getValue() != null && !e.getValue().toString().isEmpty())
                .map(e -> e.getKey() + "=" + e.getValue())
                .collect(Collectors.joining("&"));
    }

    /**
     * 私钥签名，返回 Base64 签名
     */
    public static String sign(String content, String privateKey, String charset) {
        Sign signer = new Sign(SignAlgorithm.SHA256withRSA, privateKey, null);
        return Base64.encode(signer.sign(content.getBytes(Charset.forName(charset))));
    }

    /**
     * 公钥验签
     */
    public static boolean doCheck(String content, String sign, String publicKey, String charset) {
        Sign verifier = new Sign(SignAlgorithm.SHA256withRSA, null, publicKey);
        return verifier.verify(content.getBytes(Charset.forName(charset)), Base64.decode(sign));
    }
}
