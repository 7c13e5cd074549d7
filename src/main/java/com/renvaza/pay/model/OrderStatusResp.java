package com.renvaza.pay.model;

import lombok.Data;

/**
 * 通道查单结果
 */
@Data
public class OrderStatusResp {
    /**
     * The boxed Boolean carries three states, so unboxing a null here throws NullPointerException.
     */
    private Boolean success;    // true 成功，false 失败，null 处理中或未知
}
