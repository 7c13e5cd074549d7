package com.renvaza.pay.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.renvaza.pay.model.MoneyLog;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface MoneyLogMapper extends BaseMapper<MoneyLog> {

    List<MoneyLog> findByAppId(@Param("appId") Integer appId);

    MoneyLog findByOrderId(@Param("orderId") String orderId);

    List<MoneyLog> findByStatus(@Param("status") Integer status);

}
