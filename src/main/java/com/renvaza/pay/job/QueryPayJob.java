/*
 * Polls payment channels for pending pay logs every 8 seconds and writes the outcome back. For
 * each log from listUndeal it looks up the pay type and fetches the IQueryOrderStatus bean whose
 * name equals the type's name. It queries that bean with the log id as text. A true result sets
 * payTime and status 1, false sets status -1, and null writes nothing; each write goes through
 * updateStatusById.
 */
package com.renvaza.pay.job;

import com.renvaza.pay.client.IQueryOrderStatus;
import com.renvaza.pay.mapper.PayLogMapper;
import com.renvaza.pay.model.CpInfo;
import com.renvaza.pay.model.OrderStatusResp;
import com.renvaza.pay.model.PayLog;
import com.renvaza.pay.model.PayType;
import com.renvaza.pay.service.CpInfoService;
import com.renvaza.pay.service.PayTypeService;
import com.renvaza.pay.util.ApplicationContextUtil;

import java.time.LocalDateTime;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * 查询下游支付处理状态
 */
@Component
public class QueryPayJob {
    // 日志记录器
    private static final Logger log = LoggerFactory.getLogger(QueryPayJob.class);
    
    /**
     * Provides the pending list through listUndeal and saves outcomes with updateStatusById.
     */
    @Autowired
    private PayLogMapper payLogMapper;           // 支付日志Mapper
    
    /**
     * Maps a log's payTypeId to a PayType whose name selects the query bean.
     */
    @Autowired
    private PayTypeService payTypeService;       // 支付类型Service
    
    @Autowired
    private CpInfoService cpInfoService;         // 商户信息Service

    /**
     * 定时任务入口方法
     * 每8秒执行一次
     */
    @Scheduled(fixedDelay = 8000)
    public void execute() {
        log.info("开始执行支付订单查询任务");
        try {
            // Only errors from listing or the loop reach this catch; per-log errors are caught
            // inside queryOrderStatus, so one bad log does not stop the others.
            processUndealOrders();
        } catch (Exception e) {
            log.error("支付订单查询任务执行异常", e);
        }
    }

    /**
     * 处理未处理的订单
     */
    private void processUndealOrders() {
        // 查询未处理的订单
        List<PayLog> logList = payLogMapper.listUndeal();
        // The count is logged before the empty check, so a null list is logged as 0.
        log.info("查询到未处理订单数量: {}", logList == null ? 0 : logList.size());
        
        if (logList == null || logList.isEmpty()) return;
        
        // 遍历处理每个订单
        logList.forEach(this::queryOrderStatus);
    }

    /**
     * 查询订单状态并处理结果
     * 
     * @param payLog 支付日志信息
     */
    private void queryOrderStatus(PayLog payLog) {
        try {
            log.info("开始查询订单状态, orderId: {}", payLog.getId());
            
            // 获取支付类型
            PayType payType = payTypeService.findById(payLog.getPayTypeId());
            // An unknown pay type is skipped with a warning, and nothing is written.
            if (payType == null) {
                log.warn("支付类型不存在, payTypeId: {}", payLog.getPayTypeId());
                return;
            }

            // 获取查询实现类并执行查询
            IQueryOrderStatus instance = getIQueryOrderStatusInstance(payType.getName());
            // If no bean was found the instance is null and this call throws; the catch below logs
            // it, and the log keeps its status.
            OrderStatusResp orderStatusResp = instance.queryOrderStatus(payLog.getId().toString());
            // A null success is treated as undecided: the method returns without writing anything.
            if (orderStatusResp.getSuccess() == null) return;
            
            // 根据查询结果处理订单
            if (orderStatusResp.getSuccess()) {
                // payTime is set on the same object that processSuccessOrder passes to
                // updateStatusById.
                payLog.setPayTime(LocalDateTime.now());
                processSuccessOrder(payLog);
            } else {
                processFailedOrder(payLog);
            }
        } catch (Exception e) {
            log.error("处理订单状态异常, orderId: " + payLog.getId(), e);
        }
    }

    /**
     * 处理支付成功的订单
     */
    private void processSuccessOrder(PayLog payLog) {
        // status1 and status both become 1 in the same update.
        payLog.setStatus1(1);
        payLog.setStatus(1);
        payLogMapper.updateStatusById(payLog);
        log.info("订单处理成功, orderId: {}", payLog.getId());
    }

    /**
     * 处理分账（空实现）
     * 
     * @param payLog 支付日志
     * @param cpInfo 商户信息
     */
    private void processSubRatio(PayLog payLog, CpInfo cpInfo) {
    }

    /**
     * 处理延迟到账（空实现）
     * 
     * @param payLog 支付日志
     * @param cpInfo 商户信息
     */
    private void processDelayDay(PayLog payLog, CpInfo cpInfo) {
    }

    /**
     * 处理失败的订单
     * 
     * @param payLog 支付日志
     */
    private void processFailedOrder(PayLog payLog) {
        log.info("订单处理失败, orderId: {}", payLog.getId());
        // -1 is written on failure, and payTime is not set on this path.
        payLog.setStatus(-1);
        payLogMapper.updateStatusById(payLog);
    }

    /**
     * 获取查询状态实现类实例
     * 
     * @param beanName 实现类Bean名称
     * @return 查询实现类实例
     */
    public static IQueryOrderStatus getIQueryOrderStatusInstance(String beanName) {
        // The bean is looked up by the pay type's name; when the lookup yields null, only an error
        // is logged and null goes back to the caller.
        IQueryOrderStatus handler = (IQueryOrderStatus) ApplicationContextUtil.getBean(beanName);
        if (handler == null) {
            log.error("未找到对应的 IQueryOrderStatus bean");
        }
        return handler;
    }
}
