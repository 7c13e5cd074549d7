package com.renvaza.pay.service;

import com.renvaza.pay.model.PayLog;

import java.util.List;

/**
 * 支付日志服务接口
 */
public interface PayLogService {

    /**
     * 根据ID查询支付日志
     * @param id 日志ID
     * @return 支付日志
     */
    PayLog findById(Long id);

    /**
     * 根据应用ID查询支付日志列表
     * @param appId 应用ID
     * @return 支付日志列表
     */
    List<PayLog> findByAppId(Integer appId);

    /**
     * 根据状态查询支付日志列表
     * @param status 状态
     * @return 支付日志列表
     */
    List<PayLog> findByStatus(Integer status);

    /**
     * 根据创建日期查询支付日志列表
     * @param createDay 创建日期
     * @return 支付日志列表
     */
    List<PayLog> findByCreateDay(Integer createDay);

    /**
     * 根据订单号查询支付日志
     * @param orderId 订单号
     * @return 支付日志
     */
    PayLog findByOrderId(String orderId);

    /**
     * 更新支付状态
     * @param id 日志ID
     * @param status 状态
     */
    void updateStatus(Long id, Integer status);

    /**
     * 更新回调发送次数
     * @param id 日志ID
     * @param syncCnt 回调次数
     */
    void updateSyncStatus(Long id, Integer syncCnt);

    /**
     * 更新订单有效状态
     * @param id 日志ID
     * @param validStatus 有效状态
     */
    void updateValidStatus(Long id, Integer validStatus);

    /**
     * 查询待回调的订单
     * @return 支付日志列表
     */
    List<PayLog> findPendingSync();
}
