/*
 * Queries and updates payment log rows through MyBatis-Plus lambda wrappers, which name columns by
 * getter. Finders filter one column for equality and load every match with no paging; each updater
 * sets one column on the row with the given id in its own transaction.
 */
package com.renvaza.pay.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.renvaza.pay.mapper.PayLogMapper;
import com.renvaza.pay.model.PayLog;
import com.renvaza.pay.service.PayLogService;

import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 支付日志服务实现类
 */
@Service
public class PayLogServiceImpl extends ServiceImpl<PayLogMapper, PayLog> implements PayLogService {

    @Override
    public PayLog findById(Long id) {
        return getById(id);
    }

    @Override
    public List<PayLog> findByAppId(Integer appId) {
        LambdaQueryWrapper<PayLog> wrapper = new LambdaQueryWrapper<>();
        wrapper.eq(PayLog::getAppId, appId);
        return list(wrapper);
    }

    @Override
    public List<PayLog> findByStatus(Integer status) {
        LambdaQueryWrapper<PayLog> wrapper = new LambdaQueryWrapper<>();
        wrapper.eq(PayLog::getStatus, status);
        return list(wrapper);
    }

    @Override
    public List<PayLog> findByCreateDay(Integer createDay) {
        LambdaQueryWrapper<PayLog> wrapper = new LambdaQueryWrapper<>();
        wrapper.eq(PayLog::getCreateDay, createDay);
        return list(wrapper);
    }

    @Override
    public PayLog findByOrderId(String orderId) {
        LambdaQueryWrapper<PayLog> wrapper = new LambdaQueryWrapper<>();
        wrapper.eq(PayLog::getOrderId, orderId);
        // Expects the order id to match at most one row; the result is null when none does.
        return getOne(wrapper);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateStatus(Long id, Integer status) {
        // The update count is dropped, so an unknown id changes nothing and reports no error; a
        // null status is written as NULL rather than skipped.
        LambdaUpdateWrapper<PayLog> wrapper = new LambdaUpdateWrapper<>();
        wrapper.eq(PayLog::getId, id)
               .set(PayLog::getStatus, status);
        update(wrapper);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateSyncStatus(Long id, Integer syncCnt) {
        // The callback count is replaced, not incremented: passing 3 stores 3 whatever the old
        // value was, so the caller supplies the new total; syncCp is left alone, so the row stays
        // in findPendingSync results.
        LambdaUpdateWrapper<PayLog> wrapper = new LambdaUpdateWrapper<>();
        wrapper.eq(PayLog::getId, id)
               .set(PayLog::getSyncCnt, syncCnt);
        update(wrapper);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateValidStatus(Long id, Integer validStatus) {
        LambdaUpdateWrapper<PayLog> wrapper = new LambdaUpdateWrapper<>();
        wrapper.eq(PayLog::getId, id)
               .set(PayLog::getValidStatus, validStatus);
        update(wrapper);
    }

    @Override
    public List<PayLog> findPendingSync() {
        LambdaQueryWrapper<PayLog> wrapper = new LambdaQueryWrapper<>();
        // Pending means only that syncCp is false; syncCnt and status are not checked.
        wrapper.eq(PayLog::getSyncCp, false);
        return list(wrapper);
    }
}
