/*
 * Pushes payment results to merchants every 3 seconds, counted from the end of the previous run.
 * execute calls processPayNotify, which loads the pay logs that need syncing and passes each to
 * syncExec. syncExec signs a parameter map with the merchant's key, re-reads the log to confirm
 * its status, POSTs the map as JSON to the log's notify URL, and hands the reply to
 * processNotifyResponse. That method picks the success or failure updater, which change syncCnt,
 * notifyTime and nextSyncTime on the in-memory log, and then persists them with updateSync.
 */
package com.renvaza.pay.job;

import cn.hutool.http.HttpUtil;
import cn.hutool.json.JSONUtil;

import com.renvaza.pay.mapper.PayLogMapper;
import com.renvaza.pay.model.CpInfo;
import com.renvaza.pay.model.PayLog;
import com.renvaza.pay.service.CpInfoService;
import com.renvaza.pay.util.Md5Util;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * 支付通知下游任务处理类
 */
@Component
public class NotifyPayJob {
    // 日志记录器
    private static final Logger log = LoggerFactory.getLogger(NotifyPayJob.class);
    /**
     * Supplies the records to notify (listNeedSync), a fresh copy for the status check (findById),
     * and persistence of the attempt fields (updateSync).
     */
    @Autowired
    private PayLogMapper payLogMapper;         // 支付日志Mapper
    @Autowired
    private CpInfoService cpInfoService;       // 商户信息Service

    /**
     * 定时任务入口方法
     * 每3秒执行一次
     */
    @Scheduled(fixedDelay = 3000)
    public void execute() {
        log.info("开始执行支付订单回调通知任务");
        try {
            // Any exception escaping processPayNotify ends this run and skips the remaining
            // records, including one thrown while syncExec's catch block records a failure; it is
            // logged here and the method returns normally.
            processPayNotify();
        } catch (Exception e) {
            log.error("支付订单回调通知任务执行异常", e);
        }
    }

    /**
     * 处理支付通知
     */
    private void processPayNotify() {
        // 查询需要通知的订单
        List<PayLog> logList = payLogMapper.listNeedSync();
        // A null or empty list ends the run without any HTTP call.
        if (logList == null || logList.isEmpty()) return;
        // 遍历处理每个订单
        logList.forEach(this::syncExec);
    }

    /**
     * 执行同步通知
     * 同步向商户发送通知，并处理通知结果
     *
     * @param payLog 支付日志信息
     */
    private void syncExec(PayLog payLog) {
        try {
            // 获取商户信息
            CpInfo cpInfo = cpInfoService.getById(payLog.getAppId());
            // Without the merchant there is no signing key, so the record is left unchanged:
            // nothing is sent and updateSync is not called.
            if (cpInfo == null) {
                log.error("商户信息不存在, appId: {}", payLog.getAppId());
                return;
            }
            // 构建通知参数
            Map<String, String> params = buildNotifyParams(payLog, cpInfo);

            // 发送通知
            String notifyUrl = payLog.getNotifyUrl();
            // 通知前确认订单状态未变更
            PayLog currentLog = payLogMapper.findById(payLog.getId());
            // The params were built from the listed copy, and this comparison keeps a status that
            // has since changed from being sent. On a mismatch the method returns without touching
            // syncCnt or nextSyncTime.
            if (currentLog.getStatus() != payLog.getStatus()) {
                log.error("订单状态已变更, orderId: {}", payLog.getId());
                return;
            }
            // 发送 POST 请求
            String response = HttpUtil.post(notifyUrl, JSONUtil.toJsonStr(params));
            // The raw reply is logged together with the signed params, so a failed notification
            // can be traced.
            log.info("支付通知请求, orderId: {}, params: {}, response: {}",
                    payLog.getId(), JSONUtil.toJsonStr(params), response);

            // 处理通知结果
            processNotifyResponse(payLog, params, response);
        } catch (Exception e) {
            // Errors from lookups, signing or the POST are recorded as a failed attempt, so
            // syncCnt still rises and nextSyncTime moves one minute ahead.
            log.error("支付通知异常, orderId: {}", payLog.getId(), e);
            // 请求异常按通知失败记录，到下次通知时间再重试
            processNotifyResponse(payLog, null, null);
        }
    }

    /**
     * 构建通知参数
     *
     * @param log 支付日志
     * @param cpInfo 商户信息
     * @return 通知参数Map
     */
    private Map<String, String> buildNotifyParams(PayLog log, CpInfo cpInfo) {
        // Every value is stored as a string, so numbers are signed in their String.valueOf form;
        // notify_data is added only when not blank, so a blank value adds neither a pair nor an &
        // to the signed text.
        Map<String, String> params = new HashMap<>();
        // 商户号
        params.put("appid", String.valueOf(cpInfo.getAppId()));
        // 系统订单号
        params.put("order_no", String.valueOf(log.getId()));
        // 商户订单号
        params.put("out_trade_no", log.getOrderId());
        // 支付方式
        params.put("pay_type", String.valueOf(log.getPayTypeId()));
        // 订单金额
        params.put("amount", String.valueOf(log.getAmount()));
        // 订单费用
        params.put("fee", String.valueOf(log.getPlatformFee()));
        // 订单状态
        params.put("status", String.valueOf(log.getStatus()));
        // 用户数据
        if (StringUtils.isNotBlank(log.getNotifyData())) params.put("notify_data", log.getNotifyData());

        // 生成签名
        String signStr = formatSignString(params);
        // The key is appended after the sorted pairs instead of being put in params, so it is
        // signed but never sent. sign is added after hashing, so it is not part of its own input.
        // With only amount=100, appid=7 and status=1, the hashed text is
        // amount=100&appid=7&status=1&key= followed by the merchant key.
        String sign = Md5Util.md532(signStr + "&key=" + cpInfo.getKey());
        params.put("sign", sign);

        return params;
    }

    /**
     * 处理通知响应结果
     *
     * @param log 支付日志
     * @param params 通知参数
     * @param response 响应结果
     */
    private void processNotifyResponse(PayLog log, Map<String, String> params, String response) {
        // The match is a case-sensitive substring test: a reply such as {"code":"SUCCESS"} or one
        // containing success counts, but Success does not. A null reply, as passed from the
        // exception path, always counts as a failure.
        boolean success = response != null && (response.contains("SUCCESS") || response.contains("success"));

        // Both branches only change the object; the single updateSync after them writes the result
        // either way.
        if (success) {
            updateSuccessNotify(log, params, response);
        } else {
            updateFailedNotify(log);
        }

        // 更新通知记录
        payLogMapper.updateSync(log);
    }

    /**
     * 更新通知成功状态
     *
     * @param paylog 支付日志
     * @param params 通知参数
     * @param response 响应结果
     */
    private void updateSuccessNotify(PayLog paylog, Map<String, String> params, String response) {
        // syncCnt counts every attempt, successful or not, and clearing nextSyncTime leaves no
        // retry time set.
        paylog.setSyncCnt(paylog.getSyncCnt() + 1);        // 增加通知次数
        paylog.setNotifyTime(LocalDateTime.now());         // 设置通知时间
        paylog.setNextSyncTime(null);
        log.info("支付通知下游成功{}", paylog.getId());
    }

    /**
     * 更新通知失败状态
     *
     * @param paylog 支付日志
     */
    private void updateFailedNotify(PayLog paylog) {
        paylog.setSyncCnt(paylog.getSyncCnt() + 1);               // 增加通知次数
        paylog.setNotifyTime(LocalDateTime.now());                // 设置通知时间
        // The count is incremented first, so getNextSyncTime receives the new count. The returned
        // time is one minute after now: a failure at 10:00:00 gives 10:01:00.
        paylog.setNextSyncTime(getNextSyncTime(paylog.getSyncCnt())); // 设置下次通知时间
        log.error("支付通知下游失败, orderId: {}", paylog.getId());
    }

    /**
     * 计算下次通知时间
     *
     * @param syncCnt 当前通知次数
     * @return 下次通知时间
     */
    private LocalDateTime getNextSyncTime(int syncCnt) {
        // LocalDateTime.now uses the system default time zone, like the notifyTime stamps set
        // here.
        return LocalDateTime.now().plusMinutes(1);
    }

    /**
     * 格式化签名字符串
     * 将参数按照key的字典序排序并拼接成字符串
     *
     * @param params 待签名的参数Map
     * @return 拼接后的字符串
     */
    private String formatSignString(Map<String, String> params) {
        // Keys are ordered by String natural ordering, which is case-sensitive, and values are
        // joined raw without URL encoding; {status=1, amount=100} becomes amount=100&status=1.
        return params.entrySet().stream()
                .sorted(Map.Entry.comparingByKey())                                      // 按key排序
                .map(e -> e.getKey() + "=" + e.getValue())                              // 转换为key=value格式
                .collect(Collectors.joining("&"));                                      // 使用&连接
    }
}
