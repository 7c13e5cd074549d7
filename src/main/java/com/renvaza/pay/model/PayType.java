/*
 * Maps one row of the paytype table through MyBatis-Plus and describes it to Swagger, while
 * Lombok's @Data generates getters, setters, equals, hashCode and toString for every field.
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

/**
 * 支付类型实体
 */
@Data
@TableName("paytype")
@ApiModel(value = "PayType", description = "支付类型实体")
public class PayType {
    /**
     * The database assigns this key on insert, so a new object keeps a null id until MyBatis-Plus
     * writes the generated value back.
     */
    @TableId(type = IdType.AUTO)
    @ApiModelProperty("主键ID")
    private Integer id;
    
    @ApiModelProperty("支付类型名称")
    private String name;
    
    @ApiModelProperty("外部显示名称")
    private String outName;
    
    @ApiModelProperty("支付参数配置")
    private String params;
    
    @ApiModelProperty("状态：0-禁用，1-启用")
    private Integer status;
    
    /**
     * Amounts here are whole cents in Long, which avoids fractional money; only feeRate uses
     * BigDecimal.
     */
    @ApiModelProperty("固定手续费（分）")
    private Long feeFix;
    
    @ApiModelProperty("费率")
    private BigDecimal feeRate;
    
    @ApiModelProperty("排序")
    private Integer sort;
    
    @ApiModelProperty("支持的支付类型")
    private String types;
    
    @ApiModelProperty("工作时间")
    private String workTime;
    
    /**
     * The column name is quoted with backticks so the database does not read it as the SQL keyword
     * range.
     */
    @ApiModelProperty("金额范围")
    @TableField("`range`")
    private String range;
    
    @ApiModelProperty("创建时间")
    private LocalDateTime createTime;
    
    @ApiModelProperty("币种")
    private String currency;
    
    @ApiModelProperty("总支付金额（分）")
    private Long totalPay;
    
    @ApiModelProperty("总手续费（分）")
    private Long totalFee;
    
    @ApiModelProperty("最后支付金额（分）")
    private Long lastPay;
    
    @ApiModelProperty("最后手续费（分）")
    private Long lastFee;
    
    @ApiModelProperty("日限额（分）")
    private Long dayLimit;
    
    @ApiModelProperty("第三方金额范围")
    private String thirdRange;
    
    /**
     * Unlike needNotify and isShow, which hold 0 or 1 as Integer, this flag is a Boolean.
     */
    @ApiModelProperty("是否可查询")
    private Boolean canQuery;
    
    @ApiModelProperty("国家")
    private String country;
    
    @ApiModelProperty("是否需要通知：0-不需要，1-需要")
    private Integer needNotify;
    
    @ApiModelProperty("是否显示：0-不显示，1-显示")
    private Integer isShow;
}
