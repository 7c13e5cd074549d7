/*
 * Base class for the integration tests. It starts the whole application, scheduled jobs included,
 * against a MariaDB test database and points the Six6Pay base URL at a fixed local port where
 * subclasses run a gateway. Every table the jobs touch is truncated before each test. Helpers
 * insert a merchant and an enabled payout channel.
 */
package com.renvaza.pay;

import com.renvaza.pay.mapper.CpInfoMapper;
import com.renvaza.pay.mapper.WithdrawTypeMapper;
import com.renvaza.pay.model.CpInfo;
import com.renvaza.pay.model.WithdrawType;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 测试共用：整个服务（含定时任务）跑在本机 MariaDB 的测试库上，Six6Pay 指向测试启动的网关替身
 */
@SpringBootTest(properties = {
        "spring.datasource.url=jdbc:mariadb://127.0.0.1:3306/renvaza_pay_test?createDatabaseIfNotExist=true",
        "six6pay.baseUrl=http://127.0.0.1:" + JobTestSupport.GATEWAY_PORT})
public abstract class JobTestSupport {

    // Fixed because the property above is resolved when the context starts, before a test could
    // pick a free port. Six6PayChannelTest binds its gateway to this port.
    protected static final int GATEWAY_PORT = 9101;

    @Autowired
    protected JdbcTemplate jdbcTemplate;
    @Autowired
    protected CpInfoMapper cpInfoMapper;
    @Autowired
    protected WithdrawTypeMapper withdrawTypeMapper;

    @BeforeEach
    void cleanTables() {
        // Truncate also resets auto-increment ids. The jobs keep polling in the background, so the
        // tables must be empty before each test inserts its rows.
        for (String table : List.of("cpinfo", "paytype", "withdrawtype", "paylog", "WithdrawLog", "moneylog")) {
            jdbcTemplate.execute("truncate table " + table);
        }
    }

    protected CpInfo insertMerchant() {
        CpInfo merchant = new CpInfo();
        merchant.setKey("merchant-key");
        merchant.setUserName("merchant-a");
        merchant.setCanWithdraw(1);
        cpInfoMapper.insert(merchant);
        return merchant;
    }

    /** 启用的 six6pay 代付通道：手续费 1元 + 1%，余额由 SyncChannelBalanceJob 从网关同步 */
    protected WithdrawType insertChannel(String range) {
        WithdrawType channel = new WithdrawType();
        channel.setName("six6pay");
        channel.setStatus(1);
        // 100 cents fixed plus a rate of 1 per cent: a 10000-cent payout costs 100 + 100 = 200
        // cents, which Six6PayChannelTest asserts.
        channel.setFeeFix(100L);
        channel.setFeeRate(new BigDecimal("1"));
        channel.setSort(1);
        channel.setRange(range);
        withdrawTypeMapper.insert(channel);
        return channel;
    }
}
