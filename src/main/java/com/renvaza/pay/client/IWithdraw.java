package com.renvaza.pay.client;

import com.renvaza.pay.model.WithdrawLog;

import java.math.BigDecimal;

/**
 * 代付通道接口，实现类以通道名（withdrawtype.name）注册为 bean
 */
public interface IWithdraw {

    /**
     * 向通道发起代付，失败时原因写入 order.failReason
     */
    boolean withdraw(WithdrawLog order);

    /**
     * 查询通道余额（元）
     */
    BigDecimal queryBalance() throws Exception;
}
