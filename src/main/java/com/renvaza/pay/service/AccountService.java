package com.renvaza.pay.service;

import java.math.BigDecimal;

/**
 * 账户服务接口
 * 
 * 负责处理账户余额的增减及冻结、解冻操作
 *
 */
public interface AccountService {

    /**
     * 增加用户余额
     *
     * @param userId 用户标识
     * @param amount 增加的金额
     */
    void addBalance(String userId, BigDecimal amount);

    /**
     * 减少用户余额
     *
     * @param userId 用户标识
     * @param amount 扣除的金额
     */
    void subtractBalance(String userId, BigDecimal amount);

    /**
     * 冻结用户金额
     *
     * @param userId 用户标识
     * @param amount 冻结的金额
     */
    void freezeAmount(String userId, BigDecimal amount);

    /**
     * 解冻用户金额
     *
     * @param userId 用户标识
     * @param amount 解冻的金额
     */
    void unfreezeAmount(String userId, BigDecimal amount);
}
