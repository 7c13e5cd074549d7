package com.renvaza.pay.service;

import com.renvaza.pay.model.PayType;

import java.math.BigDecimal;
import java.util.List;

/**
 * 支付类型服务接口
 */
public interface PayTypeService {

    /**
     * 根据ID查询支付类型
     * @param id 支付类型ID
     * @return 支付类型
     */
    PayType findById(Integer id);

    /**
     * 查询所有支付类型
     * @return 支付类型列表
     */
    List<PayType> findAll();

    /**
     * 根据状态查询支付类型
     * @param status 状态
     * @return 支付类型列表
     */
    List<PayType> findByStatus(Integer status);

    /**
     * 根据国家查询支付类型
     * @param country 国家
     * @return 支付类型列表
     */
    List<PayType> findByCountry(String country);

    /**
     * 更新支付类型状态
     * @param id 支付类型ID
     * @param status 状态
     */
    void updateStatus(Integer id, Integer status);

    /**
     * 更新支付类型日限
     * @param id 支付类型ID
     * @param dayLimit 日限额
     */
    void updateDayLimit(Integer id, Long dayLimit);

    /**
     * 更新支付类型费率
     * @param id 支付类型ID
     * @param feeFix 固定费用
     * @param feeRate 费率
     */
    void updateFeeRate(Integer id, Long feeFix, BigDecimal feeRate);

    /**
     * 更新支付类型总支付金额
     * @param id 支付类型ID
     * @param totalPay 总支付金额
     * @param totalFee 总手续费
     */
    void updateTotalPay(Integer id, Long totalPay, Long totalFee);

    /**
     * 更新支付类型最后支付信息
     * @param id 支付类型ID
     * @param lastPay 最后支付金额
     * @param lastFee 最后支付手续费
     */
    void updateLastPay(Integer id, Long lastPay, Long lastFee);
}
