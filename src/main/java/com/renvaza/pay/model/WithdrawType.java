/*
 * Represents one withdrawal channel row in the withdrawtype table and checks a requested payout
 * against it. The range text is parsed into minV and maxV, in minor units, whenever setRange or
 * buildRange runs. validAmount reads those bounds, while the other checks use the balance,
 * currency and fee settings.
 */
package com.renvaza.pay.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

import java.math.BigDecimal;
import java.time.LocalDateTime;

@Data
@TableName("withdrawtype")
@ApiModel("提现类型实体")
public class WithdrawType {
    @TableId(type = IdType.AUTO)
    @ApiModelProperty("第三方提现Id")
    private Integer id;
    @ApiModelProperty("第三方提现名称")
    @TableField(value = "`name`")
    private String name;
    @ApiModelProperty("别名")
    @TableField(value = "outName")
    private String outName;
    @ApiModelProperty("第三方提现接口参数")
    private String params;
    @ApiModelProperty("此提现通道使用状态 0初始化 1正常 -1关闭")
    @TableField(value = "`status`")
    private Integer status;
    @ApiModelProperty("提现手续费（固定部分）")
    @TableField(value = "feeFix")
    private Long feeFix;
    @ApiModelProperty("提现手续费（百分比部分）")
    @TableField(value = "feeRate")
    private BigDecimal feeRate;
    @ApiModelProperty("总提现金额")
    @TableField(value = "totalWithdraw")
    private Long totalWithdraw;
    @ApiModelProperty("总手续费")
    @TableField(value = "totalFee")
    private Long totalFee;
    @ApiModelProperty("提现通道使用权重排序")
    private Integer sort;
    @ApiModelProperty("提现支持组合方式(1.银行卡2.电子钱包3.UPI)")
    @TableField(value = "`types`")
    private String types;
    @ApiModelProperty("通道工作时间 0-2|10-16")
    @TableField(value = "workTime")
    private String workTime;
    @ApiModelProperty("提现支持货币范围（最小货币单价）10|1000")
    @TableField(value = "`range`")
    private String range;
    @ApiModelProperty("提现通道创建时间")
    @TableField(value = "createTime")
    private LocalDateTime createTime;
    @ApiModelProperty("货币类型")
    private String currency;
    @ApiModelProperty("第三方提现范围")
    @TableField("thirdRange")
    private String thirdRange;
    @ApiModelProperty("国家")
    private String country;
    @ApiModelProperty("余额")
    private BigDecimal balance;
    /**
     * Not stored in the table. Until a range is parsed, the -1 defaults let validAmount accept
     * only an amount of -1.
     */
    @TableField(exist = false)
    private Long minV = -1L;
    @TableField(exist = false)
    private Long maxV = -1L;

    // "min-max" in whole units, kept as minor units (x100) in minV/maxV
    public void setRange(String range) {
        this.range = range;
        // A null or empty range leaves minV and maxV unchanged; for example, "10-1000" gives minV
        // 1000 and maxV 100000.
        if (range != null && range.length() > 0) {
            String[] arr = range.split("-");
            minV = Long.parseLong(arr[0]) * 100;
            maxV = Long.parseLong(arr[1]) * 100;
        }
    }

    /**
     * Reparses the stored range exactly as setRange does, so the bounds can be rebuilt from the
     * range field at any time.
     */
    public void buildRange() {
        if (range != null && range.length() > 0) {
            String[] arr = range.split("-");
            minV = Long.parseLong(arr[0]) * 100;
            maxV = Long.parseLong(arr[1]) * 100;
        }
    }

    public boolean validAmount(long amount) {
        return amount >= minV && amount <= maxV;
    }

    public boolean validBalance(long amount) {
        // Balance is scaled to minor units and truncated, so 12.345 becomes 1234. An amount equal
        // to the balance fails the strict comparison.
        return this.getBalance().multiply(new BigDecimal("100")).longValue() > amount;
    }

    public boolean validFee(long amount, long platformFee) {
        long fee = getRealFee(amount);
        return fee <= platformFee;
    }

    public boolean validCurrency(String currency) {
        // An exact, case-sensitive match.
        return this.currency.equals(currency);
    }

    public long getRealFee(long amount) {
        // feeRate is a percent: with feeFix 200, feeRate 2.5 and amount 10000, the result is 200 +
        // 250 = 450, with fractions truncated.
        return feeFix + this.feeRate.multiply(new BigDecimal(amount)).divide(new BigDecimal("100")).longValue();
    }
}
