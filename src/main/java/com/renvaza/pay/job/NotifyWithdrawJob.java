/*
 * Runs the same flow as the payment notifier, but for withdraw logs, every 3 seconds after the
 * previous run ends. processWithdrawNotify loads the withdraw logs needing sync, and syncExec gets
 * the merchant, builds and signs params, and re-reads the log to confirm its status is unchanged.
 * It then POSTs the map as JSON and passes the reply to processNotifyResponse. That method updates
 * syncCnt, notifyTime and nextSyncTime on the object and persists them through updateSync. Unlike
 * the payment notifier, this payload carries bank_type, currency and an optional utr, and no
 * status field.
 */
package com.renvaza.pay.job;

import cn.hutool.http.HttpUtil;
import cn.hutool.json.JSONUtil;

import com.renvaza.pay.mapper.WithdrawLogMapper;
import com.renvaza.pay.model.CpInfo;
import com.renvaza.pay.model.WithdrawLog;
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
 * 提现通知下游通知任务处理类
 */
@Component
public class NotifyWithdrawJob {
    // 日志记录器
    private static final Logger log = LoggerFactory.getLogger(NotifyWithdrawJob.class);

    /**
     * listNeedSync picks the batch, findById gives the fresh status for comparison, and updateSync
     * stores the attempt fields.
     */
    @Autowired
    private WithdrawLogMapper withdrawLogMapper;        // 提现日志Mapper
    @Autowired
    private CpInfoService cpInfoService;       // 商户信息Service

    /**
     * 定时任务入口方法
     * 每3秒执行一次，处理提现订单的回调通知
     */
    @Scheduled(fixedDelay = 3000)
    public void execute() {
        log.info("开始执行提现订单回调通知任务");
        try {
            // An exception escaping processWithdrawNotify, such as one from updateSync inside
            // syncExec's catch block, stops the remaining records of this batch; it is logged here
            // and the method returns normally.
            processWithdrawNotify();
        } catch (Exception e) {
            log.error("提现订单回调通知任务执行异常", e);
        }
    }

    /**
     * 处理提现订单回调通知
     */
    private void processWithdrawNotify() {
        // 查询需要通知的订单
        List<WithdrawLog> logList = withdrawLogMapper.listNeedSync();
        // Null and empty results both end the run before any merchant lookup.
        if (logList == null || logList.isEmpty()) return;

        // 批量处理订单通知
        logList.forEach(this::syncExec);
    }

    /**
     * 执行同步通知
     * 向商户发送提现结果通知
     *
     * @param withdrawLog 提现日志信息
     */
    private void syncExec(WithdrawLog withdrawLog) {
        try {
            // 获取商户信息
            CpInfo cpInfo = cpInfoService.getById(withdrawLog.getAppId());
            // With no merchant there is no key to sign with, so the log is skipped and left
            // unchanged; it is not counted as a failed attempt.
            if (cpInfo == null) {
                log.error("商户信息不存在, appId: {}", withdrawLog.getAppId());
                return;
            }

            // 构建通知参数
            Map<String, String> params = buildNotifyParams(withdrawLog, cpInfo);

            // 发送通知
            String notifyUrl = withdrawLog.getNotifyUrl();
            // 通知前确认订单状态未变更
            WithdrawLog currentLog = withdrawLogMapper.findById(withdrawLog.getId());
            // Returning on a changed status keeps the merchant from being told about a state the
            // log no longer has, and leaves syncCnt and nextSyncTime as they were.
            if (currentLog.getStatus() != withdrawLog.getStatus()) {
                log.error("订单状态已变更, orderId: {}", withdrawLog.getId());
                return;
            }
            // The body is the JSON form of the signed map; hutool returns the reply body as a
            // string, which is both logged and checked.
            String response = HttpUtil.post(notifyUrl, JSONUtil.toJsonStr(params));
            log.info("提现通知请求, orderId: {}, params: {}, response: {}",
                    withdrawLog.getId(), JSONUtil.toJsonStr(params), response);

            // 处理通知结果
            processNotifyResponse(withdrawLog, params, response);
        } catch (Exception e) {
            // Anything thrown above, including a failed POST, is stored as a failed attempt with a
            // retry time one minute later.
            log.error("提现通知异常, orderId: " + withdrawLog.getId(), e);
            // 请求异常按通知失败记录，到下次通知时间再重试
            processNotifyResponse(withdrawLog, null, null);
        }
    }

    /**
     * 构建通知参数
     *
     * @param log 提现日志
     * @param cpInfo 商户信息
     * @return 通知参数Map
     */
    private Map<String, String> buildNotifyParams(WithdrawLog log, CpInfo cpInfo) {
        // bank_type comes from the log's type and currency is always included; notify_data is sent
        // under the name utr, and only when not blank.
        Map<String, String> params = new HashMap<>();
        // 商户号
        params.put("appid", String.valueOf(cpInfo.getAppId()));
        // 系统订单号
        params.put("order_no", String.valueOf(log.getId()));
        // 商户订单号
        params.put("out_trade_no", log.getOrderId());
        // 提现方式
        params.put("bank_type", String.valueOf(log.getType()));
        // 提现金额
        params.put("amount", String.valueOf(log.getAmount()));
        // 订单费用
        params.put("fee", String.valueOf(log.getPlatformFee()));
        // 币种
        params.put("currency", log.getCurrency());
        // 交易流水号 UTR
        if (StringUtils.isNotBlank(log.getNotifyData())) params.put("utr", log.getNotifyData());

        // 生成签名
        String signStr = formatSignString(params);
        // Signing matches the payment notifier: sorted key=value pairs, then &key= and the
        // merchant key, hashed with md532. sign is inserted afterwards, so it is not part of its
        // own input. With only amount=500 and currency=USD, the hashed text is
        // amount=500&currency=USD&key= plus the key.
        String sign = Md5Util.md532(signStr + "&key=" + cpInfo.getKey());
        params.put("sign", sign);

        return params;
    }

    /**
     * 处理通知响应结果
     *
     * @param log 提现日志
     * @param params 通知参数
     * @param response 响应结果
     */
    private void processNotifyResponse(WithdrawLog log, Map<String, String> params, String response) {
        // 判断通知是否成功
        boolean success = response != null && (response.contains("SUCCESS") || response.contains("success"));

        // The reply passes the same case-sensitive test: {"msg":"success"} counts, Success does
        // not, and null never does. Either branch only edits the object; updateSync below persists
        // it whatever the outcome.
        if (success) {
            updateSuccessNotify(log);
        } else {
            updateFailedNotify(log);
        }

        // 更新通知记录
        withdrawLogMapper.updateSync(log);
    }

    /**
     * 更新通知成功状态
     *
     * @param withdrawLog 提现日志
     */
    private void updateSuccessNotify(WithdrawLog withdrawLog) {
        // Success still increments syncCnt, so it counts total attempts; nextSyncTime is cleared
        // rather than advanced.
        withdrawLog.setSyncCnt(withdrawLog.getSyncCnt() + 1);      // 增加通知次数
        withdrawLog.setNotifyTime(LocalDateTime.now());            // 设置通知时间
        withdrawLog.setNextSyncTime(null);
        log.info("代付通知下游成功{}", withdrawLog.getId());
    }

    /**
     * 更新通知失败状态
     *
     * @param withdrawLog 提现日志
     */
    private void updateFailedNotify(WithdrawLog withdrawLog) {
        withdrawLog.setSyncCnt(withdrawLog.getSyncCnt() + 1);               // 增加通知次数
        withdrawLog.setNotifyTime(LocalDateTime.now());                     // 设置通知时间
        // syncCnt is raised before getNextSyncTime is called, so it receives the updated count;
        // the returned time is now plus one minute.
        withdrawLog.setNextSyncTime(getNextSyncTime(withdrawLog.getSyncCnt())); // 设置下次通知时间
        // Unlike the payment notifier, a failure is logged at info level.
        log.info("代付通知下游失败{}", withdrawLog.getId());
    }

    /**
     * 计算下次通知时间
     *
     * @param syncCnt 当前通知次数
     * @return 下次通知时间
     */
    private LocalDateTime getNextSyncTime(int syncCnt) {
        // Computed in the server's default time zone by LocalDateTime.now.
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
        // Keys sort in String natural order, so the text runs amount, appid, bank_type, currency,
        // fee, order_no, out_trade_no, then utr when present. Values are joined as they are,
        // without encoding.
        return params.entrySet().stream()
                .sorted(Map.Entry.comparingByKey())                                      // 按key排序
                .map(e -> e.getKey() + "=" + e.getValue())                              // 转换为key=value格式
                .collect(Collectors.joining("&"));                                      // 使用&连接
    }
}
