/*
 * Stores and looks up fund log records by passing each call to MoneyLogMapper; only create writes,
 * inside a transaction, and the finders return whatever the mapper's own queries give.
 */
package com.renvaza.pay.service.impl;

import com.renvaza.pay.mapper.MoneyLogMapper;
import com.renvaza.pay.model.MoneyLog;
import com.renvaza.pay.service.MoneyLogService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 资金日志服务实现类
 */
@Service
public class MoneyLogServiceImpl implements MoneyLogService {

    private static final Logger log = LoggerFactory.getLogger(MoneyLogServiceImpl.class);

    @Autowired
    private MoneyLogMapper moneyLogMapper;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void create(MoneyLog moneyLog) {
        // The whole record is logged before the insert, so the entry appears even if the insert
        // then fails and the transaction rolls back.
        log.info("创建资金日志: {}", moneyLog);
        moneyLogMapper.insert(moneyLog);
    }

    @Override
    public List<MoneyLog> findByAppId(Integer appId) {
        return moneyLogMapper.findByAppId(appId);
    }

    @Override
    public MoneyLog findByOrderId(String orderId) {
        return moneyLogMapper.findByOrderId(orderId);
    }

    @Override
    public List<MoneyLog> findByStatus(Integer status) {
        return moneyLogMapper.findByStatus(status);
    }
}
