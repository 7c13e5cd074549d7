/*
 * Manages payment type rows: lookups by id, status or country, and updates of status, daily limit,
 * fees and payment totals. Each updater targets one row by id with a lambda update wrapper, sets
 * the given columns in one statement and discards the row count, so an unknown id is silently
 * ignored.
 */
package com.renvaza.pay.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.renvaza.pay.mapper.PayTypeMapper;
import com.renvaza.pay.model.PayType;
import com.renvaza.pay.service.PayTypeService;

import java.math.BigDecimal;
import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 支付类型服务实现类
 */
@Service
public class PayTypeServiceImpl extends ServiceImpl<PayTypeMapper, PayType> implements PayTypeService {

    @Override
    public PayType findById(Integer id) {
        // Goes through the mapper's own findById query instead of the generic getById.
        return baseMapper.findById(id);
    }

    @Override
    public List<PayType> findAll() {
        // No filter, so every row is returned.
        return list();
    }

    @Override
    public List<PayType> findByStatus(Integer status) {
        LambdaQueryWrapper<PayType> wrapper = new LambdaQueryWrapper<>();
        wrapper.eq(PayType::getStatus, status);
        return list(wrapper);
    }

    @Override
    public List<PayType> findByCountry(String country) {
        LambdaQueryWrapper<PayType> wrapper = new LambdaQueryWrapper<>();
        wrapper.eq(PayType::getCountry, country);
        return list(wrapper);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateStatus(Integer id, Integer status) {
        LambdaUpdateWrapper<PayType> wrapper = new LambdaUpdateWrapper<>();
        wrapper.eq(PayType::getId, id)
               .set(PayType::getStatus, status);
        update(wrapper);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateDayLimit(Integer id, Long dayLimit) {
        LambdaUpdateWrapper<PayType> wrapper = new LambdaUpdateWrapper<>();
        wrapper.eq(PayType::getId, id)
               .set(PayType::getDayLimit, dayLimit);
        update(wrapper);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateFeeRate(Integer id, Long feeFix, BigDecimal feeRate) {
        LambdaUpdateWrapper<PayType> wrapper = new LambdaUpdateWrapper<>();
        // Fixed fee and rate are set in the same statement, so both change in one update.
        wrapper.eq(PayType::getId, id)
               .set(PayType::getFeeFix, feeFix)
               .set(PayType::getFeeRate, feeRate);
        update(wrapper);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateTotalPay(Integer id, Long totalPay, Long totalFee) {
        LambdaUpdateWrapper<PayType> wrapper = new LambdaUpdateWrapper<>();
        // Totals are overwritten, not added to: with totalPay 1000 and a new payment of 200 the
        // caller must pass 1200, unlike CpInfoServiceImpl.updateBalance, which adds in SQL.
        wrapper.eq(PayType::getId, id)
               .set(PayType::getTotalPay, totalPay)
               .set(PayType::getTotalFee, totalFee);
        update(wrapper);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateLastPay(Integer id, Long lastPay, Long lastFee) {
        LambdaUpdateWrapper<PayType> wrapper = new LambdaUpdateWrapper<>();
        // Replaces both last-payment columns; a null argument is written as NULL, since wrapper
        // set calls do not skip nulls.
        wrapper.eq(PayType::getId, id)
               .set(PayType::getLastPay, lastPay)
               .set(PayType::getLastFee, lastFee);
        update(wrapper);
    }
}
