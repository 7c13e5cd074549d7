/*
 * Every five seconds, this job walks all withdrawtype rows page by page and refreshes each
 * channel's stored balance from its IWithdraw handler, found by bean name as in the
 * channel-selection job. Failures are caught per channel and around the whole run, so one bad
 * channel does not stop the others.
 */
package com.renvaza.pay.job;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renvaza.pay.client.IWithdraw;
import com.renvaza.pay.mapper.WithdrawTypeMapper;
import com.renvaza.pay.model.WithdrawType;
import com.renvaza.pay.util.ApplicationContextUtil;

import java.math.BigDecimal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * 同步代付通道余额的定时任务
 */
@Component
public class SyncChannelBalanceJob {

    private static final Logger log = LoggerFactory.getLogger(SyncChannelBalanceJob.class);

    @Autowired
    private WithdrawTypeMapper withdrawTypeMapper;

    // 每5秒执行一次
    @Scheduled(cron = "0/5 * * * * ?")
    public void syncBalanceTask() {
        try {
            // 分页同步
            int current = 1;
            int pageSize = 100;
            Page<WithdrawType> page;

            // The null wrapper means no filter, so disabled channels are synced too. Paging stops
            // on the first page with fewer than 100 rows. With 250 rows, pages 1 to 3 are read;
            // with exactly 200, an empty page 3 ends the loop.
            do {
                page = new Page<>(current,pageSize);
                withdrawTypeMapper.selectPage(page, null);

                // 处理当前页数据
                page.getRecords().forEach(this::processWithdrawType);

                current++;
            } while (page.getRecords().size() >= pageSize);

        } catch (Exception e) {
            log.error("代付通道余额同步任务异常", e);
        }
    }

    private void processWithdrawType(WithdrawType type) {
        try {
            // 获取Bean实例
            IWithdraw handler = (IWithdraw) ApplicationContextUtil.getBean(type.getName());
            // Channels without a matching bean are skipped without logging.
            if (handler != null) {
                // 查询余额并更新
                BigDecimal balance = handler.queryBalance();
                withdrawTypeMapper.updateBalance(type.getId(), balance);
                log.info("更新代付通道余额成功 ID:{}, 余额:{}", type.getId(), balance);
            }
        } catch (Exception e) {
            log.error("代付通道余额同步失败 ID:{}", type.getId(), e);
        }
    }
}
