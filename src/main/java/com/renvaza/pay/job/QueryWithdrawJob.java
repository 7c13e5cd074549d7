/*
 * Polls withdraw channels every 8 seconds for pending withdraw logs and stores the outcome. Each
 * log from listUndeal is matched to a WithdrawType by withdrawTypeId, whose name picks the
 * IQueryOrderStatus bean to query with the log id. A true answer sets notifyTime and status 2,
 * false sets status -2, and a null answer writes nothing; both writes go through updateStatusById.
 * Unlike the payment poller, it uses 2 and -2 and stamps notifyTime instead of payTime.
 */
package com.renvaza.pay.job;

import com.renvaza.pay.client.IQueryOrderStatus;
import com.renvaza.pay.mapper.WithdrawLogMapper;
import com.renvaza.pay.model.OrderStatusResp;
import com.renvaza.pay.model.WithdrawLog;
import com.renvaza.pay.model.WithdrawType;
import com.renvaza.pay.service.WithdrawTypeService;
import com.renvaza.pay.util.ApplicationContextUtil;

import java.time.LocalDateTime;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * 查询下游代付处理状态
 */
@Component
public class QueryWithdrawJob {
    // 日志记录器
    private static final Logger log = LoggerFactory.getLogger(QueryWithdrawJob.class);
    /**
     * listUndeal supplies pending withdraw logs, and updateStatusById stores the new status.
     */
    @Autowired
    private WithdrawLogMapper withdrawLogMapper;           // 代付日志Mapper
    @Autowired
    private WithdrawTypeService withdrawTypeService;         // 代付类型Service

    /**
     * 定时任务入口方法
     * 每8秒执行一次
     */
    @Scheduled(fixedDelay = 8000)
    public void execute() {
        log.info("开始执行代付订单查询任务");
        try {
            // Per-log failures are handled inside queryOrderStatus; only errors from listing or
            // the loop itself reach this catch.
            processUndealOrders();
        } catch (Exception e) {
            log.error("代付订单查询任务执行异常", e);
        }
    }

    /**
     * 处理未处理的订单
     */
    private void processUndealOrders() {
        // 查询未处理的订单
        List<WithdrawLog> logList = withdrawLogMapper.listUndeal();
        // A null list is logged as 0 before the early return.
        log.info("查询到未处理订单数量: {}", logList == null ? 0 : logList.size());

        if (logList == null || logList.isEmpty()) return;

        // 遍历处理每个订单
        logList.forEach(this::queryOrderStatus);
    }

    /**
     * 查询订单状态并处理结果
     *
     * @param withdrawLog 代付日志信息
     */
    private void queryOrderStatus(WithdrawLog withdrawLog) {
        try {
            log.info("开始查询订单状态, orderId: {}", withdrawLog.getId());

            // 获取代付类型
            WithdrawType withdrawType = withdrawTypeService.findById(withdrawLog.getWithdrawTypeId());
            // A missing withdraw type skips the log with a warning, and its status is not changed.
            if (withdrawType == null) {
                log.warn("代付类型不存在, withdrawTypeId: {}", withdrawLog.getWithdrawTypeId());
                return;
            }

            // 获取查询实现类并执行查询
            IQueryOrderStatus instance = getIQueryOrderStatusInstance(withdrawType.getName());
            // The log id is passed in its string form; a null bean from the lookup makes this call
            // throw, which the catch below logs.
            OrderStatusResp orderStatusResp = instance.queryOrderStatus(withdrawLog.getId().toString());
            // A null success writes nothing, so the status stays as it was listed.
            if (orderStatusResp.getSuccess() == null) return;

            // 根据查询结果处理订单
            if (orderStatusResp.getSuccess()) {
                // notifyTime, not payTime, is stamped on success, on the same object that is then
                // passed to updateStatusById.
                withdrawLog.setNotifyTime(LocalDateTime.now());
                processSuccessOrder(withdrawLog);
            } else {
                processFailedOrder(withdrawLog);
            }
        } catch (Exception e) {
            log.error("处理订单状态异常, orderId: " + withdrawLog.getId(), e);
        }
    }

    /**
     * 处理代付成功的订单
     */
    private void processSuccessOrder(WithdrawLog withdrawLog) {
        log.info("查询代付订单处理 状态为成功, orderId: {}", withdrawLog.getId());
        // Status 2 and the stamped notifyTime go to updateStatusById in the same object.
        withdrawLog.setStatus(2);
        withdrawLogMapper.updateStatusById(withdrawLog);
    }

    /**
     * 处理失败的订单
     *
     * @param withdrawLog 代付日志
     */
    private void processFailedOrder(WithdrawLog withdrawLog) {
        log.info("查询代付订单处理 状态为失败, orderId: {}", withdrawLog.getId());
        // -2 is written on failure, and no timestamp is set.
        withdrawLog.setStatus(-2);
        withdrawLogMapper.updateStatusById(withdrawLog);
    }

    /**
     * 获取查询状态实现类实例
     *
     * @param beanName 实现类Bean名称
     * @return 查询实现类实例
     */
    public static IQueryOrderStatus getIQueryOrderStatusInstance(String beanName) {
        // The bean name is the withdraw type's name; a missing bean yields only an error log and a
        // null return.
        IQueryOrderStatus handler = (IQueryOrderStatus) ApplicationContextUtil.getBean(beanName);
        if (handler == null) {
            log.error("未找到对应的 IQueryOrderStatus bean");
        }
        return handler;
    }
}
