/*
 * Provides read-only lookups on moneylog by merchant appId, order id or status, on top of the
 * generic BaseMapper operations.
 */
package com.renvaza.pay.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.renvaza.pay.model.MoneyLog;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

@Mapper
public interface MoneyLogMapper extends BaseMapper<MoneyLog> {

    @Select("select * from moneylog where appId=#{appId}")
    List<MoneyLog> findByAppId(@Param("appId") Integer appId);

    /**
     * The method is declared to return one row, so more than one match for an orderId makes
     * MyBatis throw.
     */
    @Select("select * from moneylog where orderId=#{orderId}")
    MoneyLog findByOrderId(@Param("orderId") String orderId);

    @Select("select * from moneylog where status=#{status}")
    List<MoneyLog> findByStatus(@Param("status") Integer status);

}
