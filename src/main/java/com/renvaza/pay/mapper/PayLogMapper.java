package com.renvaza.pay.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.renvaza.pay.model.PayLog;
import com.renvaza.pay.model.PayType;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Update;

@Mapper
public interface PayLogMapper extends BaseMapper<PayLog> {

    /**
     * 未处理的回调
     */
    List<PayLog> listUndeal();

    /**
     * 查询第三方支付状态
     */
    int queryOrderStatus(@Param("payLog") PayLog payLog, @Param("payType") PayType payType);

    PayLog findById(@Param("id") Long id);

    PayLog findByOrderId(@Param("orderId") String orderId);

    List<PayLog> findByStatus(@Param("status") Integer status, @Param("limit") Integer limit);

    @Update("update paylog set status=#{status} where id=#{id}")
    Integer updateStatusById(PayLog payCallBackLog);

    List<PayLog> listNeedSync();

    Integer updateSync(PayLog payLog);
}
