/*
 * Serialises the map to JSON with fastjson, posts it with Hutool and returns the response body as
 * a string.
 */
package com.renvaza.pay.util;

import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;

import java.util.Map;

/**
 * HTTP 工具
 */
public class HttpUtils {

    /**
     * 以 JSON 提交参数，返回响应内容
     */
    public static String sendPostJson(String url, Map<String, Object> params) {
        return HttpUtil.post(url, JSON.toJSONString(params));
    }
}
