/*
 * Reads merchant rows from cpinfo. findById matches the appId column, which is the key withdrawal
 * orders use to reference their merchant.
 */
package com.renvaza.pay.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.renvaza.pay.model.CpInfo;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

@Mapper
public interface CpInfoMapper extends BaseMapper<CpInfo> {

    @Select("select * from cpinfo where appId =#{appId}")
    CpInfo findById(@Param("appId") Integer appId);

}
