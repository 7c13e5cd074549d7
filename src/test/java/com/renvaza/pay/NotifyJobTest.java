/*
 * Checks that the two notification jobs post signed notices to each merchant's notifyUrl and
 * record the outcome. Every attempt raises syncCnt, a SUCCESS reply clears nextSyncTime, and a
 * FAIL reply or a refused connection sets nextSyncTime in the future. A local HttpServer, started
 * before each test, stores each notice by request path and answers according to that path. The
 * tests wait with Awaitility for the background jobs instead of calling them, and also check that
 * a retry not yet due is not sent.
 */
package com.renvaza.pay;

import static org.awaitility.Awaitility.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.crypto.digest.DigestUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renvaza.pay.mapper.PayLogMapper;
import com.renvaza.pay.mapper.WithdrawLogMapper;
import com.renvaza.pay.model.CpInfo;
import com.renvaza.pay.model.PayLog;
import com.renvaza.pay.model.WithdrawLog;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * NotifyPayJob / NotifyWithdrawJob：通知商户的 notifyUrl，路径 /ok 回复 SUCCESS，/down 连接被拒，其余回复 FAIL
 */
class NotifyJobTest extends JobTestSupport {

    @Autowired
    private PayLogMapper payLogMapper;
    @Autowired
    private WithdrawLogMapper withdrawLogMapper;

    private HttpServer receiver;
    /**
     * A concurrent map because the receiver's handler thread writes while the test thread reads.
     * It is keyed by path, so a later notice to the same path replaces the earlier one.
     */
    private final Map<String, JSONObject> received = new ConcurrentHashMap<>();

    @BeforeEach
    void startReceiver() throws IOException {
        // Port 0 lets the OS pick a free port. notifyUrl reads that port back, so orders must be
        // built after this method runs.
        receiver = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        receiver.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            // The body is stored before the reply is sent, so by the time a job sees the reply the
            // test can already read the notice.
            received.put(path, JSON.parseObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            byte[] reply = ("/ok".equals(path) ? "SUCCESS" : "FAIL").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, reply.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply);
            }
        });
        receiver.start();
    }

    @AfterEach
    void stopReceiver() {
        receiver.stop(0);
    }

    @Test
    void notifyPayJobSendsSignedNoticeAndSchedulesRetry() {
        CpInfo merchant = insertMerchant();
        // Five orders cover the cases: a first attempt answered SUCCESS, a first attempt answered
        // FAIL, a retry whose time has passed, a retry not yet due, and an unreachable URL.
        PayLog ok = paidOrder(merchant, "/ok", 0, null);
        PayLog refused = paidOrder(merchant, "/no", 0, null);
        PayLog due = paidOrder(merchant, "/due", 1, LocalDateTime.now().minusMinutes(1));
        PayLog notYet = paidOrder(merchant, "/later", 1, LocalDateTime.now().plusMinutes(10));
        PayLog down = paidOrder(merchant, "/down", 0, null);

        // Waits until each eligible order has one more attempt than it started with. The due retry
        // started at syncCnt 1, so it must reach 2.
        await().atMost(Duration.ofSeconds(20)).until(() -> payLogMapper.findById(ok.getId()).getSyncCnt() == 1
                && payLogMapper.findById(refused.getId()).getSyncCnt() == 1
                && payLogMapper.findById(down.getId()).getSyncCnt() == 1
                && payLogMapper.findById(due.getId()).getSyncCnt() == 2);

        JSONObject notice = received.get("/ok");
        assertSigned(notice, merchant.getKey());
        assertEquals("P-ok", notice.getString("out_trade_no"));
        assertEquals("1", notice.getString("status"));
        // The notice carries the stored cent amount, 5000, not a value converted to yuan.
        assertEquals("5000", notice.getString("amount"));
        PayLog told = payLogMapper.findById(ok.getId());
        assertNotNull(told.getNotifyTime());
        // A SUCCESS reply ends retries by leaving nextSyncTime null.
        assertNull(told.getNextSyncTime());
        assertTrue(payLogMapper.findById(refused.getId()).getNextSyncTime().isAfter(LocalDateTime.now()));
        assertTrue(payLogMapper.findById(down.getId()).getNextSyncTime().isAfter(LocalDateTime.now()));
        // The order due ten minutes from now keeps syncCnt 1, and its path never receives a
        // notice.
        assertEquals(1, payLogMapper.findById(notYet.getId()).getSyncCnt());
        assertFalse(received.containsKey("/later"));
    }

    @Test
    void notifyWithdrawJobSendsSignedNoticeAndSchedulesRetry() {
        CpInfo merchant = insertMerchant();
        // Payouts are inserted with status 2 and no nextSyncTime, and the test expects each of
        // them to be sent once.
        WithdrawLog ok = paidOut(merchant, "/ok");
        WithdrawLog refused = paidOut(merchant, "/no");
        WithdrawLog down = paidOut(merchant, "/down");

        await().atMost(Duration.ofSeconds(20)).until(() -> withdrawLogMapper.findById(ok.getId()).getSyncCnt() == 1
                && withdrawLogMapper.findById(refused.getId()).getSyncCnt() == 1
                && withdrawLogMapper.findById(down.getId()).getSyncCnt() == 1);

        JSONObject notice = received.get("/ok");
        assertSigned(notice, merchant.getKey());
        assertEquals("W-ok", notice.getString("out_trade_no"));
        assertEquals("INR", notice.getString("currency"));
        assertNull(withdrawLogMapper.findById(ok.getId()).getNextSyncTime());
        assertTrue(withdrawLogMapper.findById(refused.getId()).getNextSyncTime().isAfter(LocalDateTime.now()));
        assertTrue(withdrawLogMapper.findById(down.getId()).getNextSyncTime().isAfter(LocalDateTime.now()));
    }

    private PayLog paidOrder(CpInfo merchant, String path, int syncCnt, LocalDateTime nextSyncTime) {
        PayLog order = new PayLog();
        order.setAppId(merchant.getAppId());
        // The order number comes from the path, so /ok gives P-ok, which the out_trade_no
        // assertion relies on.
        order.setOrderId("P-" + path.substring(1));
        order.setPayTypeId(1);
        order.setAmount(5000L);
        order.setPlatformFee(100L);
        order.setStatus(1);
        order.setSyncCnt(syncCnt);
        order.setNextSyncTime(nextSyncTime);
        order.setNotifyUrl(notifyUrl(path));
        payLogMapper.insert(order);
        return order;
    }

    private WithdrawLog paidOut(CpInfo merchant, String path) {
        WithdrawLog order = new WithdrawLog();
        order.setAppId(merchant.getAppId());
        // Same scheme as paidOrder: /ok gives W-ok.
        order.setOrderId("W-" + path.substring(1));
        order.setType(1);
        order.setAmount(10000L);
        order.setPlatformFee(500L);
        order.setCurrency("INR");
        order.setStatus(2);
        order.setNotifyUrl(notifyUrl(path));
        withdrawLogMapper.insert(order);
        return order;
    }

    // /down 指向本机无人监听的端口 1，其余路径指向接收方
    private String notifyUrl(String path) {
        // Nothing listens on port 1, so the connection is refused. The job must count this as a
        // failed attempt rather than stop.
        return "http://127.0.0.1:" + ("/down".equals(path) ? 1 : receiver.getAddress().getPort()) + path;
    }

    // 签名：除 sign 外的参数按 key 排序拼成 k=v&k=v，加 &key=商户秘钥 后取 md5
    private static void assertSigned(JSONObject notice, String key) {
        // Unlike RSASignature.getContent, empty values are kept and only sign is left out. For
        // content a=1&b=2 and key merchant-key, the string hashed is a=1&b=2&key=merchant-key.
        String content = new TreeMap<>(notice).entrySet().stream()
                .filter(e -> !"sign".equals(e.getKey()))
                .map(e -> e.getKey() + "=" + e.getValue())
                .collect(Collectors.joining("&"));
        assertEquals(DigestUtil.md5Hex(content + "&key=" + key), notice.getString("sign"));
    }
}
