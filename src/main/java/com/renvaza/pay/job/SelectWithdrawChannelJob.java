/*
 * Every second, this job picks up confirmed withdrawal orders that are still at status 0 and tries
 * to route each one through a payout channel. For each order, the merchant record can give a
 * comma-separated list of preferred channel ids. The enabled channels are tried in descending sort
 * order: each is first checked by validateChannel, then called through the IWithdraw bean whose
 * Spring name equals the channel name. The first channel whose call returns true is written onto
 * the order with status 1. If none succeeds, the order stays at status 0 and is retried on the
 * next tick.
 */
package com.renvaza.pay.job;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.renvaza.pay.client.IWithdraw;
import com.renvaza.pay.mapper.CpInfoMapper;
import com.renvaza.pay.mapper.WithdrawLogMapper;
import com.renvaza.pay.mapper.WithdrawTypeMapper;
import com.renvaza.pay.model.CpInfo;
import com.renvaza.pay.model.WithdrawLog;
import com.renvaza.pay.model.WithdrawType;
import com.renvaza.pay.service.WithdrawTypeService;
import com.renvaza.pay.util.ApplicationContextUtil;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class SelectWithdrawChannelJob {

    private static final Logger log = LoggerFactory.getLogger(SelectWithdrawChannelJob.class);

    @Autowired
    private WithdrawLogMapper withdrawLogMapper;

    @Autowired
    private WithdrawTypeMapper withdrawTypeMapper;

    @Autowired
    private CpInfoMapper cpInfoMapper;

    @Autowired
    private WithdrawTypeService withdrawTypeService;

    // 每秒执行一次
    @Scheduled(cron = "0/1 * * * * ?")
    public void processWithdrawOrders() {
        // At most 100 orders are taken per run, oldest id first, and only from merchants allowed
        // to withdraw (see listCreateStatus).
        List<WithdrawLog> orders = withdrawLogMapper.listCreateStatus();
        if (orders.isEmpty()) {
            return;
        }

        // Each order runs in its own try block, so an exception is logged and the remaining orders
        // still run. One example is a missing merchant record, which makes getCandidateChannels
        // throw on a null CpInfo.
        orders.forEach(order -> {
            try {
                processSingleOrder(order);
            } catch (Exception e) {
                log.error("处理提现订单失败: {}", order.getId(), e);
            }
        });
    }

    private void processSingleOrder(WithdrawLog order) {
        // 获取适用的代付通道列表
        CpInfo cpInfo = cpInfoMapper.findById(order.getAppId());
        // An empty list skips the loop and falls through to the not-found log.
        List<WithdrawType> candidateChannels = this.getCandidateChannels(cpInfo);

        // 遍历通道直到找到可用的
        for (WithdrawType channel : candidateChannels) {
            // 验证通道状态和余额
            if (validateChannel(channel, order)) {
                // 调用通道接口
                boolean success = callWithdrawApi(channel, order);
                if (success) {
                    order.setWithdrawTypeId(channel.getId());
                    order.setCreateOrderTime(LocalDateTime.now());
                    order.setChannelOrderTime(LocalDateTime.now());
                    order.setThirdFee(channel.getRealFee(order.getAmount()));
                    // Status 1 takes the order out of the status-0 selection, so it is not routed
                    // again.
                    order.setStatus(1);
                    withdrawLogMapper.updateEntity(order);

                    log.error("成功选择代付通道:{} ,{}", order.getId(), channel.getName());
                    return;
                }
                // A failed call only stores the order's failReason and leaves status 0. The loop
                // then moves on to the next candidate channel.
                log.error("代付通道发起请求失败:{} ,{}", order.getId(), channel.getName());
                // 记录失败原因
                withdrawLogMapper.updateFail(order);
            }
        }

        // This line is reached when no channel both passed validation and returned success. The
        // order keeps status 0 and is selected again on the next second.
        log.error("找不到可用代付通道:{}", order.getId());
    }

    /**
     * With defaultIds such as "3,7", only enabled channels with id 3 or 7 are queried. A null or
     * empty value falls back to every enabled channel. Both branches order by sort descending, so
     * higher sort values are tried first.
     */
    private List<WithdrawType> getCandidateChannels(CpInfo cpInfo) {
        String defaultIds = cpInfo.getDefaultWithdrawTypeId();
        if (defaultIds != null && !defaultIds.isEmpty()) {
            return withdrawTypeMapper.selectList(new LambdaQueryWrapper<WithdrawType>()
                    .in(WithdrawType::getId, Arrays.asList(defaultIds.split(",")))
                    .eq(WithdrawType::getStatus, 1)
                    .orderByDesc(WithdrawType::getSort));
        }
        return withdrawTypeMapper.selectList(new LambdaQueryWrapper<WithdrawType>()
                .eq(WithdrawType::getStatus, 1)
                .orderByDesc(WithdrawType::getSort));
    }

    /**
     * Runs buildRange on the channel, then evaluates all four checks without short-circuiting, so
     * every result is logged. The channel passes only if status is 1 and the amount, the balance
     * and the fee against the order's platform fee are all accepted.
     */
    private boolean validateChannel(WithdrawType channel, WithdrawLog order) {
        channel.buildRange();
        boolean statusCheck = channel.getStatus() == 1;
        log.info("Channel status check: {}", statusCheck);
        boolean amountCheck = channel.validAmount(order.getAmount());
        log.info("Channel valid amount check: {}", amountCheck);
        boolean balanceCheck = channel.validBalance(order.getAmount());
        log.info("Channel valid balance check: {}", balanceCheck);
        boolean feeCheck = channel.validFee(order.getAmount(), order.getPlatformFee());
        log.info("Channel valid fee check: {}", feeCheck);

        return statusCheck && amountCheck && balanceCheck && feeCheck;
    }

    /**
     * Returns false without calling anything when no handler is found. Otherwise the handler's own
     * result decides success.
     */
    private boolean callWithdrawApi(WithdrawType channel, WithdrawLog order) {
        log.info("调用代付通道{}接口，订单ID：{}", channel.getId(), order.getId());

        IWithdraw instance = getWithdrawInstance(channel.getName());
        if (instance == null) {
            return false;
        }
        return instance.withdraw(order);
    }

    /**
     * Handlers are looked up by bean name, so a channel's name must match the name of its
     * IWithdraw bean.
     */
    private IWithdraw getWithdrawInstance(String beanName) {
        // 通过Spring容器获取 bean
        IWithdraw handler = (IWithdraw) ApplicationContextUtil.getBean(beanName);
        if (handler == null) {
            log.error("未找到对应的 IWithdraw bean");
            return null;
        }
        return handler;
    }

}
