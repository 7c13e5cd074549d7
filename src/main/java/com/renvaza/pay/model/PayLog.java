/*
 * Maps one paylog row for a collection order. The row carries the order and its cent amounts, the
 * channel's payment result in status and status1, and the merchant-notification bookkeeping in
 * syncCp, syncCnt, notifyTime and nextSyncTime. Lombok's @Data generates the accessors, equals and
 * hashCode.
 */
package com.renvaza.pay.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

import java.time.LocalDateTime;

/**
 * 支付（代收）订单
 */
@Data
@TableName("paylog")
public class PayLog {
    @TableId(type = IdType.AUTO)
    private Long id;                    // 系统订单号
    private Integer appId;              // 商户号
    private String orderId;             // 商户订单号
    private Integer payTypeId;          // 支付通道ID
    private Long amount;                // 订单金额（分）
    private Long platformFee;           // 平台手续费（分）
    private Integer status;             // 订单状态 0未处理 1成功 -1失败
    private Integer status1;            // 通道支付状态
    private Integer validStatus;        // 有效状态
    private Integer createDay;          // 创建日期
    private LocalDateTime payTime;      // 支付时间
    private String notifyUrl;           // 商户通知地址
    private String notifyData;          // 用户数据
    private Boolean syncCp;             // 是否已回调商户
    private Integer syncCnt;            // 通知次数
    private LocalDateTime notifyTime;   // 最近通知时间
    private LocalDateTime nextSyncTime; // 下次通知时间
}
