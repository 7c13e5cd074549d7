/*
 * Runs the Six6Pay channel jobs end to end against a local gateway on the port the base class
 * wires into the client. Each test inserts orders or a channel, sometimes drives the gateway first
 * through the six6pay bean or Six6PayClientUtil to put it in a known state, then waits up to
 * thirty seconds for the scheduled jobs to move the database rows. The gateway starts every test
 * with a balance of 1000 yuan and no orders.
 */
package com.renvaza.pay;

import static org.awaitility.Awaitility.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.renvaza.pay.client.IWithdraw;
import com.renvaza.pay.mapper.PayLogMapper;
import com.renvaza.pay.mapper.PayTypeMapper;
import com.renvaza.pay.mapper.WithdrawLogMapper;
import com.renvaza.pay.model.CpInfo;
import com.renvaza.pay.model.PayLog;
import com.renvaza.pay.model.PayType;
import com.renvaza.pay.model.WithdrawLog;
import com.renvaza.pay.model.WithdrawType;
import com.renvaza.pay.util.Six6PayClientUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.time.Duration;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

import six6pay.Six6PayGateway;

/**
 * 经 Six6Pay 通道的任务：SelectWithdrawChannelJob、QueryWithdrawJob、QueryPayJob、SyncChannelBalanceJob，
 * 每个用例启动一个余额 1000 元的网关替身
 */
class Six6PayChannelTest extends JobTestSupport {

    private static final Duration WAIT = Duration.ofSeconds(30);

    @Autowired
    private WithdrawLogMapper withdrawLogMapper;
    @Autowired
    private PayLogMapper payLogMapper;
    @Autowired
    private PayTypeMapper payTypeMapper;
    @Autowired
    private Six6PayClientUtil six6PayClientUtil;
    @Autowired
    @Qualifier("six6pay")
    private IWithdraw six6pay;

    private Six6PayGateway gateway;

    @BeforeEach
    void startGateway() throws IOException {
        // A fresh gateway per test matters because truncation resets ids: reused order numbers
        // would otherwise hit duplicates left from an earlier test.
        gateway = new Six6PayGateway(GATEWAY_PORT, new BigDecimal("1000"));
    }

    @AfterEach
    void stopGateway() {
        // Stopping releases the fixed port so the next test's gateway can bind it.
        gateway.stop();
    }

    @Test
    void selectWithdrawChannelJobGivesConfirmedPayoutToChannel() {
        CpInfo merchant = insertMerchant();
        WithdrawType channel = insertChannel("1-500");
        // 60000 cents is 600 yuan, above the 1-500 range, so the job must leave this reviewed
        // order at status 0.
        WithdrawLog outOfRange = payout(merchant, 60000L, 1);
        WithdrawLog refused = payout(merchant, 20000L, 0);
        // 网关已有同号代付单，审核后再提交会被拒绝
        assertTrue(six6pay.withdraw(refused));
        refused.setConfirmStatus(1);
        withdrawLogMapper.updateById(refused);
        // 10000 cents is 100 yuan, inside the range and reviewed, so it is the order expected to
        // be given to the channel.
        WithdrawLog inRange = payout(merchant, 10000L, 1);

        // withdrawTypeId being set is the sign that the job has assigned the order.
        await().atMost(WAIT).until(() -> withdrawLogMapper.findById(inRange.getId()).getWithdrawTypeId() != null);
        WithdrawLog given = withdrawLogMapper.findById(inRange.getId());
        assertNotEquals(0, given.getStatus());     // 1，查单任务可能已将其推进到 2
        assertEquals(channel.getId(), given.getWithdrawTypeId());
        assertEquals(200L, given.getThirdFee());   // 1元 + 1%
        assertNotNull(given.getChannelOrderTime());
        assertEquals(0, withdrawLogMapper.findById(outOfRange.getId()).getStatus());
        WithdrawLog failed = withdrawLogMapper.findById(refused.getId());
        // A rejected submission stays at status 0, with the gateway's message kept as failReason.
        assertEquals(0, failed.getStatus());
        assertEquals("订单号重复", failed.getFailReason());
    }

    @Test
    void queryWithdrawJobSettlesPayoutsAgainstGatewayBalance() {
        WithdrawType channel = insertChannel("1-5000");
        // The gateway holds 1000 yuan. 50000 cents (500) is covered; 150000 cents (1500) exceeds
        // the balance whichever is queried first. So one order must settle to 2 and the other to
        // -2.
        WithdrawLog covered = submittedPayout(channel, 50000L);
        WithdrawLog over = submittedPayout(channel, 150000L);

        await().atMost(WAIT).until(() -> withdrawLogMapper.findById(covered.getId()).getStatus() == 2
                && withdrawLogMapper.findById(over.getId()).getStatus() == -2);
    }

    @Test
    void queryPayJobMarksPaidOrderSuccessful() throws Exception {
        PayType payType = new PayType();
        payType.setName("six6pay");
        payType.setStatus(1);
        payTypeMapper.insert(payType);
        PayLog paid = payIn(payType);
        PayLog unpaid = payIn(payType);
        // Both orders exist at the gateway, but only the paid one has its payUrl opened, which the
        // gateway counts as payment.
        six6PayClientUtil.createOrder(Map.of("merchantOrderNo", unpaid.getId().toString(), "amount", "20.00"));
        String answer = six6PayClientUtil.createOrder(Map.of("merchantOrderNo", paid.getId().toString(), "amount", "50.00"));
        HttpUtil.get(JSON.parseObject(answer).getString("payUrl"));

        await().atMost(WAIT).until(() -> payLogMapper.findById(paid.getId()).getStatus() == 1);
        // The unopened order stays pending at the gateway, so the job must leave it at 0.
        assertEquals(0, payLogMapper.findById(unpaid.getId()).getStatus());
    }

    @Test
    void syncChannelBalanceJobStoresGatewayBalance() {
        WithdrawType channel = insertChannel("1-500");
        // compareTo ignores scale, so a stored 1000.00 still matches 1000.
        await().atMost(WAIT).until(() ->
                new BigDecimal("1000").compareTo(withdrawTypeMapper.findById(channel.getId()).getBalance()) == 0);
    }

    /**
     * Status 0 means not yet sent to a channel. confirmStatus 0 or 1 decides whether the order
     * counts as reviewed.
     */
    private WithdrawLog payout(CpInfo merchant, long amount, int confirmStatus) {
        WithdrawLog order = new WithdrawLog();
        order.setAppId(merchant.getAppId());
        order.setAmount(amount);
        order.setPlatformFee(1000L);
        order.setStatus(0);
        order.setConfirmStatus(confirmStatus);
        withdrawLogMapper.insert(order);
        return order;
    }

    // 已提交到通道（状态 1）的代付单，网关上有同号订单
    private WithdrawLog submittedPayout(WithdrawType channel, long amount) {
        WithdrawLog order = new WithdrawLog();
        order.setAmount(amount);
        order.setStatus(1);
        order.setWithdrawTypeId(channel.getId());
        withdrawLogMapper.insert(order);
        // Submitted after insert, so the gateway's order number is the generated id that the query
        // job looks up.
        assertTrue(six6pay.withdraw(order));
        return order;
    }

    private PayLog payIn(PayType payType) {
        PayLog order = new PayLog();
        order.setPayTypeId(payType.getId());
        order.setAmount(5000L);
        order.setStatus(0);
        payLogMapper.insert(order);
        return order;
    }
}
