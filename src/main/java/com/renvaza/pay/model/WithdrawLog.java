package com.renvaza.pay.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

import java.time.LocalDateTime;

/**
 * 提现（代付）订单
 */
@Data
@TableName("WithdrawLog")
public class WithdrawLog {
    @TableId(type = IdType.AUTO)
    private Long id;                        // 系统订单号
    private Integer appId;                  // 商户号
    private String orderId;                 // 商户订单号
    private Integer type;                   // 提现方式
    /**
     * Cents: Six6PayClient divides by 100, so 10000 goes out as 100 yuan.
     */
    private Long amount;                    // 提现金额（分）
    private Long platformFee;               // 平台手续费（分）
    private Long thirdFee;                  // 通道手续费（分）
    private String currency;                // 币种
    /**
     * An order at 1 moves to 2 or -2 only after the channel is queried.
     */
    private Integer status;                 // 订单状态 0创建 1已提交通道 2成功 -2失败
    private Integer confirmStatus;          // 审核状态 >0 已审核
    private Integer withdrawTypeId;         // 代付通道ID
    private LocalDateTime createOrderTime;  // 通道下单时间
    private LocalDateTime channelOrderTime; // 通道订单时间
    /**
     * IWithdraw.withdraw fills this from the gateway msg or from the exception message.
     */
    private String failReason;              // 失败原因
    private String notifyUrl;               // 商户通知地址
    private String notifyData;              // 交易流水号 UTR
    private Integer syncCnt;                // 通知次数
    private LocalDateTime notifyTime;       // 最近通知时间
    private LocalDateTime nextSyncTime;     // 下次通知时间
}
