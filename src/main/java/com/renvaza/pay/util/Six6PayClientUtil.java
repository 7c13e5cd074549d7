/*
 * Client for the Six6Pay trade API, where each call serializes a parameter map to JSON, encrypts
 * that JSON and signs content built from it with privateKey, then posts merchantNo, encryptData
 * and signData to an endpoint under baseUrl. The reply's encryptData is decrypted with publicKey,
 * its content is rebuilt and checked against the reply's signData, and the decrypted JSON string
 * is returned only when the check passes. The four calls repeat this sequence and differ in
 * endpoint, in where params comes from, and in how the signing content is parsed.
 */
package com.renvaza.pay.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class Six6PayClientUtil {

    private static final Logger log = LoggerFactory.getLogger(Six6PayClientUtil.class);

    /**
     * The placeholder default applies when the property is unset; the field initializer only
     * matters if the object is created without Spring injection.
     */
    @Value("${six6pay.baseUrl:http://203.0.113.10:9100}")
    String  baseUrl = "http://203.0.113.10:9100";

    /**
     * Sent in the clear as the outer merchantNo field of every request; with no default in the
     * placeholder, Spring fails to inject the bean if the property is missing.
     */
    @Value("${six6pay.merchantNo}")

    public String merchantNo;
    /**
     * Used both to encrypt the request JSON and to sign the request content.
     */
    @Value("${si6pay.privateKey}")

    public String privateKey;
    /**
     * Used both to decrypt the reply's encryptData and to verify the reply's signData.
     */
    @Value("${si6pay.publicKey}")

    public String publicKey;

    /**
     * With the yyMMddHHmmssSSS pattern from createOrder this yields 15 time digits plus 6 random
     * digits, 21 characters in all; SimpleDateFormat is not thread-safe, so one instance must not
     * be shared across concurrent calls.
     */
    public  String getMerchantOrderNo(SimpleDateFormat sdf) {
        return sdf.format(new Date()) + getFixRandom(6);
    }

    /**
     * Sends params exactly as given, so the caller supplies every order field; the result is the
     * decrypted reply JSON after its signature has been checked.
     */
    public  String createOrder(Map<String, Object> params) throws Exception {
        Map<String, Object> reqParams = new HashMap<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmssSSS");
        getMerchantOrderNo(sdf);
        //请求地址
        String url = baseUrl+"/api/trade/createOrder";
        //生成待签名字符串
        System.out.println(JSON.toJSONString(params));
        // Round-tripping params through JSON turns it into a JSONObject for getContent; the
        // signature covers this content while the encrypted payload is the full JSON text.
        String data = RSASignature.getContent(JSON.parseObject(JSON.toJSONString(params)));
        System.out.println(data);
        //加密
        String encryptData = RSAEncrypt.encryptForPrivateKey(JSON.toJSONString(params), privateKey);
        System.out.println("加密后内容:" + encryptData);
        //签名
        String sign = RSASignature.sign(data, privateKey, "UTF-8");
        reqParams.put("merchantNo", merchantNo);
        reqParams.put("encryptData", encryptData);
        reqParams.put("signData", sign);
        log.info("show 代收请求参数 ："+JSON.toJSONString(params));
        //发起请求
        String postJson = HttpUtils.sendPostJson(url, reqParams);
        System.out.println(postJson);
        JSONObject parseObject = JSON.parseObject(postJson);
        String rEncryptData = parseObject.getString("encryptData");
        String rSignData = parseObject.getString("signData");
        //解密
        String decryptData = RSAEncrypt.decryptForPublicKey(rEncryptData, publicKey);
        System.out.println("解密后内容:" + decryptData);
        log.info("show 代收返回解密后 ："+decryptData);
        //验证
        String rData = RSASignature.getContent(JSON.parseObject(decryptData));
        // The check runs against content rebuilt from the decrypted JSON, so it can only happen
        // after decryption has succeeded.
        boolean result = RSASignature.doCheck(rData, rSignData, publicKey, "UTF-8");
        System.out.print("验签结果:" + result);
        // Throwing here means callers never receive a reply whose signature failed, though the
        // decrypted text has already been printed and logged.
        if (!result) {
            throw new Exception("Six6Pay 应答验签失败");
        }

        return decryptData;
    }

    /**
     * Builds its own params holding only merchantNo, so the merchant number appears both inside
     * the encrypted payload and as the outer field.
     */
    public  String queryBalance() throws Exception {
        Map<String,Object> params = new HashMap<>();
        Map<String,Object> reqParams = new HashMap<>();
        //放入商户号
        params.put("merchantNo",merchantNo);
        String url  = baseUrl + "/api/trade/merBalanceQuery";
        //生成待签名字符串
        String data = RSASignature.getContent(JSON.parseObject(JSON.toJSONString(params)));
        //加密
        String encryptData = RSAEncrypt.encryptForPrivateKey(JSON.toJSONString(params),privateKey);
        System.out.println("加密后内容:"+ encryptData);
        // 使用私钥对待签名字符串进行签名，并得到签名密文
        String sign = RSASignature.sign(data,privateKey,"UTF-8");
        reqParams.put("merchantNo",merchantNo);
        reqParams.put("encryptData",encryptData);
        reqParams.put("signData",sign);
        log.info("查询余额请求参数："+JSON.toJSONString(params));
        String postJson = HttpUtils.sendPostJson(url, reqParams);
        System.out.println("余额查询返回:"+postJson);
        //接受到返回信息
        JSONObject parseObject = JSON.parseObject(postJson);
        String rEncryptData = parseObject.getString("encryptData");
        String rSignData = parseObject.getString("signData");
        //解密
        String decryptData = RSAEncrypt.decryptForPublicKey(rEncryptData,publicKey);
        System.out.println("解密后内容:"+decryptData);
        log.info("余额查询返回解密："+decryptData);

        //验证
        String rData = RSASignature.getContent(JSON.parseObject(decryptData));
        boolean result = RSASignature.doCheck(rData,rSignData,publicKey,"UTF-8");
        System.out.println("验签结果:"+result);
        if (!result) {
            throw new Exception("Six6Pay 应答验签失败");
        }
        return decryptData;
    }

    //创建代付订单
    public  String createPayOut(Map<String, Object> params) throws Exception {
        Map<String, Object> reqParams = new HashMap<>();
        String url = baseUrl + "/api/trade/paymentOut";
        System.out.println("---------------params josn-------------");
        System.out.println(JSON.toJSONString(params));
        String data = RSASignature.getContent(JSON.parseObject(JSON.toJSONString(params)));
        System.out.println("---------------   data  -------------");
        System.out.println(data);

        //加密
        String encryptData = RSAEncrypt.encryptForPrivateKey(JSON.toJSONString(params), privateKey);
        System.out.println("加密后内容:" + encryptData);
        // 使用私钥对待签名字符串进行签名，并得到签名密文
        String sign = RSASignature.sign(data, privateKey, "UTF-8");
        reqParams.put("merchantNo", merchantNo);
        reqParams.put("encryptData", encryptData);
        reqParams.put("signData", sign);
        log.info("show 代付请求参数 未加密："+JSON.toJSONString(params));
        String postJson = HttpUtils.sendPostJson(url, reqParams);
        System.out.println("showWithdraw 返回:" + JSON.toJSONString(params));
        System.out.println(postJson);
        //接受到返回信息
        JSONObject parseObject = JSON.parseObject(postJson);
        String rEncryptData = parseObject.getString("encryptData");
        String rSignData = parseObject.getString("signData");


        //解密
        String decryptData = RSAEncrypt.decryptForPublicKey(rEncryptData, publicKey);
        System.out.println("解密后内容:" + decryptData);
        log.info("show 代付返回解密 ："+decryptData);
        //验证
        String rData = RSASignature.getContent(JSON.parseObject(decryptData));
        boolean result = RSASignature.doCheck(rData, rSignData, publicKey, "UTF-8");

        System.out.print("验签结果:" + result);
        if (!result) {
            throw new Exception("Six6Pay 应答验签失败");
        }


        return decryptData;
    }

    //查询订单
    public  String queryOrder(Map<String, Object> params) throws Exception {
        Map<String, Object> reqParams = new HashMap<>();
        //请求地址
        String url = baseUrl + "/api/trade/query";

        // Unlike the other calls, the signing content below is parsed with OrderedField, so the
        // JSONObject keeps keys in the order of the serialized params instead of hash order; the
        // reply content is still parsed without it.
        System.out.printf("----------------params------------");
        System.out.println(JSON.toJSONString(params));
        //生成待签名字符串
        String data = RSASignature.getContent(JSON.parseObject(JSON.toJSONString(params), com.alibaba.fastjson.parser.Feature.OrderedField));

        System.out.printf("----------------data------------");
        System.out.println(data);

        //加密
        String encryptData = RSAEncrypt.encryptForPrivateKey(JSON.toJSONString(params), privateKey);
        System.out.println("加密后内容:" + encryptData);
        // 使用私钥对待签名字符串进行签名，并得到签名密文
        String sign = RSASignature.sign(data, privateKey, "UTF-8");

        reqParams.put("merchantNo", merchantNo);
        reqParams.put("encryptData", encryptData);
        reqParams.put("signData", sign);
        String postJson = HttpUtils.sendPostJson(url, reqParams);
        System.out.println(postJson);
        //接受到返回信息
        JSONObject parseObject = JSONObject.parseObject(postJson);
        String rEncryptData = parseObject.getString("encryptData");
        String rSignData = parseObject.getString("signData");

        //解密
        String decryptData = RSAEncrypt.decryptForPublicKey(rEncryptData, publicKey);
        log.info("查单解密后内容:" + decryptData);
        System.out.println("查单解密后内容:" + decryptData);

        //验证
        String rData = RSASignature.getContent(JSON.parseObject(decryptData));
        boolean result = RSASignature.doCheck(rData, rSignData, publicKey, "UTF-8");
        System.out.print("验签结果:" + result);
        if (!result) {
            throw new Exception("Six6Pay 应答验签失败");
        }

        return decryptData;
    }

    /**
     * (1 + nextDouble) lies in [1, 2), so the product lies in [10^n, 2·10^n) and its text starts
     * with 1; for n = 6, 1.2345678 gives "1234567.8" and substring(1, 7) returns "234567". Leading
     * zeros are possible. String.valueOf switches to exponent form at 10^7, so plain digits come
     * out only for strLength up to 6.
     */
    public  String getFixRandom(int strLength) {
        Random rm = new Random();
        // 获得随机数
        double randomNumber = (1 + rm.nextDouble()) * Math.pow(10, strLength);
        // 将获得的获得随机数转化为字符串
        String fixLengthString = String.valueOf(randomNumber);
        // 返回固定的长度的随机数
        return fixLengthString.substring(1, strLength + 1);
    }

    public  void main(String[] args) throws Exception {
    }
}
