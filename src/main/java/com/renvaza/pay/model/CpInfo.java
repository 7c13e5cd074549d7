/*
 * Holds one merchant's row of the cpinfo table for MyBatis-Plus. Lombok's @Data supplies the
 * getters, setters, equals, hashCode and toString, and the Swagger annotations describe the fields
 * in the API docs. The fields fall into groups: credentials, fee settings for the merchant and its
 * agent, limits and status, running pay-in and withdrawal totals over several windows, balance
 * figures, and login and review settings. Most amounts are held as Long and fee rates as
 * BigDecimal percentages. No logic lives here, so all reads and updates go through the generated
 * accessors.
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

/**
 * 商户信息
 *
 */
@TableName("cpinfo")
@ApiModel("商户信息")
@Data
public class CpInfo {
    /**
     * The database assigns appId through auto-increment on insert, so a newly built object has a
     * null appId until it is saved.
     */
    @TableId(type = IdType.AUTO)
	@ApiModelProperty("商户Id")
	@TableField("appId")
    private Integer appId;//商户号

    /**
     * The column name is wrapped in backticks because key is a reserved word in MySQL. Without
     * them, the generated SQL would break on this column.
     */
    @ApiModelProperty("分配给商户的秘钥")
    @TableField("`key`")
    private String key;//秘钥

	@ApiModelProperty("充值手续费（固定部分）")
    @TableField("payFeeFix")
    private Long payFeeFix;//充值手续费-单位分

	/**
	 * The rate is a percent figure, not a fraction: 2.5 applied to a 10000-cent amount stands for
	 * 250 cents, in addition to the fixed part above.
	 */
	@ApiModelProperty("充值手续费（百分比部分）")
    @TableField("payFeeRate")
    private BigDecimal payFeeRate;//充值手续费百分比( eg: 2.5 = 2.5%)

	@ApiModelProperty("提现手续费（固定部分）")
    @TableField("withdrawFeeFix")
    private Long withdrawFeeFix;//提现手续费-单位分

	@ApiModelProperty("提现手续费（百分比部分）")
    @TableField("withdrawFeeRate")
    private BigDecimal withdrawFeeRate;//提现手续费百分比( eg: 2.5 = 2.5%)

    /**
     * The agent fee fields carry no Swagger description, so they appear in the API docs under
     * their names only.
     */
    @TableField("agent_pay_fee_fix")
    private Long agentPayFeeFix;//代理充值手续费-单位分

    @TableField("agent_pay_fee_rate")
    private BigDecimal agentPayFeeRate;//代理充值手续费百分比( eg: 2.5 = 2.5%)

    @TableField("agent_withdraw_fee_fix")
    private Long agentWithdrawFeeFix;//代理提现手续费-单位分

    @TableField("agent_withdraw_fee_rate")
    private BigDecimal agentWithdrawFeeRate;//代理提现手续费百分比( eg: 2.5 = 2.5%)

	@ApiModelProperty("代收每日限额")
    private Long payDailyLimit;//代收每日限额

	@ApiModelProperty("代付每日限额")
    private Long withdrawDailyLimit;//代付每日限额

	/**
	 * Status is an Integer rather than an int, so it can be null on an object that has not been
	 * loaded from the table.
	 */
	@ApiModelProperty("当前商户状态 0初始化 1正常 -1关闭")
    private Integer status;//当前商户状态 0初始化 1正常 -1关闭

    private Long totalPayRequest;//累计充值请求
    
    @ApiModelProperty("充值总额")
    private Long totalPay;//累计充值入账
    
    @ApiModelProperty("充值手续费")
    private Long totalPayFee;//累计充值手续费

    private Integer totalPayNum;//累计充值入账笔数
    
    private Long lastPayRequest;//24小时充值请求
    private Long lastPay;//24小时充值入账
    private Long lastPayFee;//24小时充值手续费
    private Integer lastPayNum;//24小时充值成功笔数

    private Long lastPayRequestMonth;//月充值请求
    private Long lastPayMonth;//月充值入账
    private Long lastPayFeeMonth;//月充值手续费
    private Integer lastPayNumMonth;//月充值成功笔数

    private Integer yestodayPayNum;//昨日成功笔数

    @ApiModelProperty("提现总额")
    private Long totalWithdraw;//累计提现进设备
    @ApiModelProperty("提现手续费")
    private Long totalWithdrawFee;//累计提现手续费
    private Integer totalWithdrawNum;//累计提现设备笔数
    private Long lastWithdraw;//24小时提现进设备
    private Long lastWithdrawFee;//24小时提现手续费
    private Integer lastWithdrawNum;//24小时提现进设备笔数

    private Integer yestodayWithdrawNum;//昨日提现笔数
    
    @ApiModelProperty("总可用额度")
    private Long remain;
    
    @ApiModelProperty("是否可以超额提现")
    private Integer canOver; 

    private Integer agentId; //当前商户所属代理商

    private String userName;//用户
    private String userPass;//密码

    @ApiModelProperty("session id 同时只能有一个用户")
    private String sessionId;

    private String phoneNo;//绑定的手机号码

    private Integer canWithdraw;//是否可提现

    private String defaultPayTypeId;		//默认代收类型

    private String defaultWithdrawTypeId;		//默认代付类型

    @ApiModelProperty("扣减比例%")
    private Integer subRatio;		//扣减比例%

    @ApiModelProperty("充值 T+n 后 进可代付余额")
    private Integer remainDelayDay;		//充值 T+n 后 进可代付余额

    @ApiModelProperty("实际可代付余额")
    private Long actualRemain;//实际可代付余额

    @ApiModelProperty("冻结可以余额")
    private Long frozenActualRemain;

    @ApiModelProperty("冻结资金")
    private Long frozenRemain;

    @ApiModelProperty("信用支付额度")
    private Long creditRemain;

    @ApiModelProperty("可充值范围")
    private String payRange;
    @ApiModelProperty("可提现范围")
    private String withdrawRange;
    /**
     * Unlike canOver and canWithdraw, which are Integer flags, this switch is a Boolean, so it
     * holds true, false or null.
     */
    @ApiModelProperty("是否必须使用默认通道")
    private Boolean mustDefaultType;

    @ApiModelProperty("国家")
    private String country;

    private String whiteIps;			// IP白名单, 逗号分隔的集合

    @ApiModelProperty("用户编号")
    private String userNo;

    /**
     * The minimum is kept as a String, unlike the Long amounts elsewhere, so any comparison
     * against it must parse the text first.
     */
    @ApiModelProperty("触发审核的最小金额")
    private String confirmMin;

    @ApiModelProperty("人工审核开关")
    private Integer confirmStatus;      // 0 关闭人工审核， 1 开启人工审核


    @ApiModelProperty("谷歌秘钥")
    private String googleSecret;

    private String token;

    private String type;

}
