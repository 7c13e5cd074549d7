/*
 * Adapts the Six6Pay gateway to both channel interfaces. Each method builds a parameter map,
 * passes it to Six6PayClientUtil, parses the returned JSON string with fastjson, and turns the
 * gateway's code or status field into a boolean, a balance or an OrderStatusResp. One bean serves
 * payout submission and order lookup under the same name, so a lookup by channel name gets both
 * roles from one instance.
 */
package com.renvaza.pay.client;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renvaza.pay.model.OrderStatusResp;
import com.renvaza.pay.model.WithdrawLog;
import com.renvaza.pay.util.BigDecimalUtils;
import com.renvaza.pay.util.Six6PayClientUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Six6Pay 通道，paytype / withdrawtype 的 name 为 six6pay
 */
@Component("six6pay")
public class Six6PayClient implements IWithdraw, IQueryOrderStatus {

    private static final Logger log = LoggerFactory.getLogger(Six6PayClient.class);

    // 网关受理成功的返回码
    private static final String SUCCESS_CODE = "0000";

    @Autowired
    private Six6PayClientUtil six6PayClientUtil;

    @Override
    public boolean withdraw(WithdrawLog order) {
        Map<String, Object> params = new HashMap<>();
        params.put("merchantOrderNo", order.getId().toString());
        // Orders hold amounts in cents and the gateway is sent yuan, so 10000 cents goes out as
        // 100.
        params.put("amount", BigDecimalUtils.divide(order.getAmount(), 100));
        try {
            JSONObject resp = JSON.parseObject(six6PayClientUtil.createPayOut(params));
            // Only code 0000 counts as accepted. Any other code returns false and stores the
            // gateway's msg as the reason.
            if (SUCCESS_CODE.equals(resp.getString("code"))) {
                return true;
            }
            order.setFailReason(resp.getString("msg"));
        } catch (Exception e) {
            log.error("Six6Pay 代付请求异常, orderId: {}", order.getId(), e);
            order.setFailReason(e.getMessage());
        }
        return false;
    }

    @Override
    public BigDecimal queryBalance() throws Exception {
        JSONObject resp = JSON.parseObject(six6PayClientUtil.queryBalance());
        // Unlike withdraw, a failed balance query throws, so a caller cannot take a rejected query
        // for a zero balance.
        if (!SUCCESS_CODE.equals(resp.getString("code"))) {
            throw new IllegalStateException("Six6Pay 余额查询失败: " + resp.getString("msg"));
        }
        return resp.getBigDecimal("balance");
    }

    @Override
    public OrderStatusResp queryOrderStatus(String orderId) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("merchantOrderNo", orderId);
        String status = JSON.parseObject(six6PayClientUtil.queryOrder(params)).getString("status");
        OrderStatusResp resp = new OrderStatusResp();
        // SUCCESS maps to true and FAIL to false. Any other status, such as PENDING or an absent
        // field, leaves success null.
        if ("SUCCESS".equals(status)) {
            resp.setSuccess(true);
        } else if ("FAIL".equals(status)) {
            resp.setSuccess(false);
        }
        return resp;
    }
}
