/*
 * Exercises the service layer directly against the test database; no gateway is involved. One test
 * reads and writes each service's table, and the other traces cent amounts through AccountService.
 * Each test inserts what it reads, because the base class empties the tables before every test.
 */
package com.renvaza.pay;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvaza.pay.mapper.PayLogMapper;
import com.renvaza.pay.mapper.PayTypeMapper;
import com.renvaza.pay.model.CpInfo;
import com.renvaza.pay.model.MoneyLog;
import com.renvaza.pay.model.PayLog;
import com.renvaza.pay.model.PayType;
import com.renvaza.pay.model.WithdrawType;
import com.renvaza.pay.service.AccountService;
import com.renvaza.pay.service.CpInfoService;
import com.renvaza.pay.service.MoneyLogService;
import com.renvaza.pay.service.PayLogService;
import com.renvaza.pay.service.PayTypeService;
import com.renvaza.pay.service.WithdrawTypeService;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 供调用方使用的各个 Service
 */
class ServicesTest extends JobTestSupport {

    @Autowired
    private CpInfoService cpInfoService;
    @Autowired
    private PayTypeService payTypeService;
    @Autowired
    private PayLogService payLogService;
    @Autowired
    private MoneyLogService moneyLogService;
    @Autowired
    private WithdrawTypeService withdrawTypeService;
    @Autowired
    private AccountService accountService;
    @Autowired
    private PayTypeMapper payTypeMapper;
    @Autowired
    private PayLogMapper payLogMapper;

    @Test
    void servicesReadAndWriteTheirTables() {
        CpInfo merchant = insertMerchant();
        assertEquals(merchant.getAppId(), cpInfoService.getByUserName("merchant-a").getAppId());
        // updateBalance reports whether a row changed: true for the inserted merchant, false for
        // appId + 1, which has no row.
        assertTrue(cpInfoService.updateBalance(merchant.getAppId(), 500L));
        // The asserted 500 relies on a new merchant's remain starting at 0.
        assertEquals(500L, cpInfoService.getById(merchant.getAppId()).getRemain());
        assertFalse(cpInfoService.updateBalance(merchant.getAppId() + 1, 500L));

        PayType india = payType("IN");
        payType("BR");
        // Two pay types in different countries, and only the IN one may come back.
        assertEquals(List.of(india.getId()), payTypeService.findByCountry("IN").stream().map(PayType::getId).toList());

        PayLog order = new PayLog();
        order.setOrderId("P-1");
        payLogMapper.insert(order);
        // The order is inserted with only orderId set; status -1 is written by system id and read
        // back by merchant order number.
        payLogService.updateStatus(order.getId(), -1);
        assertEquals(-1, payLogService.findByOrderId("P-1").getStatus());

        MoneyLog moneyLog = new MoneyLog();
        moneyLog.setAppId(merchant.getAppId());
        moneyLog.setOrderId("M-1");
        moneyLogService.create(moneyLog);
        // The same id proves create filled the generated id into the entity passed in.
        assertEquals(moneyLog.getId(), moneyLogService.findByOrderId("M-1").getId());

        // range 以元存储，读出时换算为分
        WithdrawType channel = withdrawTypeService.findById(insertChannel("10-20").getId());
        assertEquals(1000L, channel.getMinV());
        assertEquals(2000L, channel.getMaxV());
    }

    @Test
    void accountServiceMovesCentsBetweenRemainAndFrozen() {
        Integer appId = insertMerchant().getAppId();
        String userId = appId.toString();

        // In cents, remain/frozen goes 1234/0, then 1034/200 after freezing, back to 1234/0 after
        // unfreezing, and 1200/0 after subtracting 34.
        accountService.addBalance(userId, new BigDecimal("12.34"));
        assertRemain(appId, 1234L, 0L);
        accountService.freezeAmount(userId, new BigDecimal("2.00"));
        assertRemain(appId, 1034L, 200L);
        accountService.unfreezeAmount(userId, new BigDecimal("2.00"));
        assertRemain(appId, 1234L, 0L);
        accountService.subtractBalance(userId, new BigDecimal("0.34"));
        assertRemain(appId, 1200L, 0L);

        // 不存在的商户：不变
        assertDoesNotThrow(() -> accountService.freezeAmount(String.valueOf(appId + 1), BigDecimal.ONE));
    }

    private PayType payType(String country) {
        PayType payType = new PayType();
        payType.setName("upi-" + country);
        payType.setCountry(country);
        payType.setRange("1-100");
        payTypeMapper.insert(payType);
        return payType;
    }

    /**
     * Reads the merchant afresh each time, so both balances show what the database holds after the
     * last update.
     */
    private void assertRemain(Integer appId, long remain, long frozenRemain) {
        CpInfo merchant = cpInfoService.getById(appId);
        assertEquals(remain, merchant.getRemain());
        assertEquals(frozenRemain, merchant.getFrozenRemain());
    }
}
