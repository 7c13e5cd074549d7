package com.renvaza.pay.client;

import com.renvaza.pay.model.OrderStatusResp;

/**
 * 通道查单接口，实现类以通道名（paytype / withdrawtype 的 name）注册为 bean
 */
public interface IQueryOrderStatus {

    /**
     * Six6PayClient sends orderId as merchantOrderNo, and a transport failure comes out as an
     * exception.
     */
    OrderStatusResp queryOrderStatus(String orderId) throws Exception;
}
