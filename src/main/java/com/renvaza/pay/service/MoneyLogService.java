package com.renvaza.pay.service;

import com.renvaza.pay.model.MoneyLog;

import java.util.List;

/**
 * 资金日志服务接口
 */
public interface MoneyLogService {

    /**
     * 创建资金日志
     * @param moneyLog 日志信息
     */
    void create(MoneyLog moneyLog);

    /**
     * 根据应用ID查询资金日志列表
     * @param appId 应用ID
     * @return 资金日志列表
     */
    List<MoneyLog> findByAppId(Integer appId);

    /**
     * 根据订单号查询资金日志
     * @param orderId 订单号
     * @return 资金日志
     */
    MoneyLog findByOrderId(String orderId);

    /**
     * 根据状态查询资金日志列表
     * @param status 状态
     * @return 资金日志列表
     */
    List<MoneyLog> findByStatus(Integer status);
}
