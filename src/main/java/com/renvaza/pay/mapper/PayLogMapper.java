/*
 * Holds queries and narrow updates for paylog payment records: pending callbacks, status lookups,
 * and the bookkeeping for repeated sync attempts.
 */
package com.renvaza.pay.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.renvaza.pay.model.PayLog;
import com.renvaza.pay.model.PayType;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

@Mapper
public interface PayLogMapper extends BaseMapper<PayLog> {

    /**
     * 未处理的回调
     */
    @Select("select * from paylog where status = 0 order by id desc limit 300")
    List<PayLog> listUndeal();

    /**
     * 查询第三方支付状态
     */
    int queryOrderStatus(@Param("payLog") PayLog payLog, @Param("payType") PayType payType);

    @Select("select * from paylog where id=#{id}")
    PayLog findById(@Param("id") Long id);

    @Select("select * from paylog where orderId=#{orderId}")
    PayLog findByOrderId(@Param("orderId") String orderId);

    /**
     * Returns the oldest id first, capped at limit. listUndeal instead takes status 0 rows newest
     * first, capped at 300.
     */
    @Select("select * from paylog where status=#{status} order by id limit #{limit}")
    List<PayLog> findByStatus(@Param("status") Integer status, @Param("limit") Integer limit);

    /**
     * Changes only status and leaves all other columns as they are.
     */
    @Update("update paylog set status=#{status} where id=#{id}")
    Integer updateStatusById(PayLog payLog);

    /**
     * Rows at status 1 or -1 are due when never synced or when nextSyncTime has passed. updateSync
     * writes back the counter, the notify time and the next due time after each attempt.
     */
    @Select("select * from paylog where status in (1, -1) and (syncCnt = 0 or nextSyncTime <= now())")
    List<PayLog> listNeedSync();

    @Update("update paylog set syncCnt=#{syncCnt}, notifyTime=#{notifyTime}, nextSyncTime=#{nextSyncTime} where id=#{id}")
    Integer updateSync(PayLog payLog);
}
