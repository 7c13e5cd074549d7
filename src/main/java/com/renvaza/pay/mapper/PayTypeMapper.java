/*
 * Fetches one paytype row by its id, alongside the generic BaseMapper operations; a missing id
 * yields null.
 */
package com.renvaza.pay.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.renvaza.pay.model.PayType;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

@Mapper
public interface PayTypeMapper extends BaseMapper<PayType> {

    @Select("select * from paytype where id=#{id}")
    PayType findById(@Param("id") Integer id);

}
