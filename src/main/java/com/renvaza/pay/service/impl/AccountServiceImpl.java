/*
 * Turns account operations given in yuan into cent amounts and applies them to the merchant's row
 * through CpInfoService. Credits and debits go through updateBalance; freeze and unfreeze move
 * cents between remain and frozenRemain in a single SQL update. userId must be the numeric appId
 * as a string, and a non-numeric value throws NumberFormatException before any database work.
 * Every public method runs in a transaction that rolls back on any exception.
 */
package com.renvaza.pay.service.impl;

import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.renvaza.pay.model.CpInfo;
import com.renvaza.pay.service.AccountService;
import com.renvaza.pay.service.CpInfoService;
import com.renvaza.pay.util.BigDecimalUtils;

import java.math.BigDecimal;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 账户服务实现类，userId 为商户号 appId，金额单位为元，余额以分存储
 */
@Service
public class AccountServiceImpl implements AccountService {

    @Autowired
    private CpInfoService cpInfoService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addBalance(String userId, BigDecimal amount) {
        // Yuan to cents: 12.34 is credited as 1234.
        cpInfoService.updateBalance(Integer.valueOf(userId), BigDecimalUtils.multiply(amount, 100));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void subtractBalance(String userId, BigDecimal amount) {
        // A debit reuses updateBalance with the cent amount negated, so 0.34 becomes -34.
        cpInfoService.updateBalance(Integer.valueOf(userId), -BigDecimalUtils.multiply(amount, 100));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void freezeAmount(String userId, BigDecimal amount) {
        moveToFrozen(userId, BigDecimalUtils.multiply(amount, 100));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void unfreezeAmount(String userId, BigDecimal amount) {
        // Same move with the sign flipped: 2.00 gives -200, which raises remain by 200 and lowers
        // frozenRemain by 200.
        moveToFrozen(userId, -BigDecimalUtils.multiply(amount, 100));
    }

    /**
     * 从可用余额转入冻结资金（负数为解冻），商户不存在时不变
     */
    private void moveToFrozen(String userId, long cents) {
        // 在库中原子增减，避免并发更新互相覆盖
        cpInfoService.update(new LambdaUpdateWrapper<CpInfo>()
                .setSql("remain = remain - {0}, frozenRemain = frozenRemain + {0}", cents)
                .eq(CpInfo::getAppId, Integer.valueOf(userId)));
    }
}
