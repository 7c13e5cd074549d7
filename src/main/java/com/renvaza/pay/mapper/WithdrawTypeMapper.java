/*
 * Gives access to withdrawtype payout channels: a single-row lookup by id plus the balance write
 * used by the balance sync job.
 */
package com.renvaza.pay.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.renvaza.pay.model.WithdrawType;

import java.math.BigDecimal;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

@Mapper
public interface WithdrawTypeMapper extends BaseMapper<WithdrawType> {
    @Select("select * from withdrawtype where id =#{id}")
    WithdrawType findById(@Param("id") int id);

    /**
     * Overwrites the stored balance with the value the channel's handler reported; no other column
     * changes.
     */
    @Update("update withdrawtype set balance = #{balance} where id=#{id}")
    Integer updateBalance(@Param("id")Integer id,@Param("balance")BigDecimal balance);
}
