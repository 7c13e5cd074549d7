/*
 * Maps one moneylog row. The database assigns the auto-increment id, which is written back into
 * the entity after insert.
 */
package com.renvaza.pay.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

/**
 * 资金日志
 */
@Data
@TableName("moneylog")
public class MoneyLog {
    @TableId(type = IdType.AUTO)
    private Long id;
    private Integer appId;      // 商户号
    private String orderId;     // 订单号
    private Integer status;     // 状态
}
