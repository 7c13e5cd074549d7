/*
 * Six6Pay 网关的替身（stand-in），不是 Six6Pay 本身：真实网关在此无法获得。
 * 用 JDK 自带的 HTTP 服务器提供 Six6PayClientUtil 调用的接口，报文格式由其调用方推断：
 * 请求 {merchantNo, encryptData, signData}，用商户公钥解密、验签；
 * 应答 {encryptData, signData}，用本网关私钥加密、签名；解密后为 {code, msg, ...}，code 0000 为成功。
 * 下面的密钥是为替身生成的一次性测试密钥，与之配对的一半在 application.yml。
 * 启动（端口、初始余额）：mvn -q test-compile exec:java -Dexec.args="9100 1000"
 */
package six6pay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renvaza.pay.util.RSAEncrypt;
import com.renvaza.pay.util.RSASignature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class Six6PayGateway {

    static final String MERCHANT_NO = "M10001";
    // 商户公钥（一次性测试密钥）
    static final String MERCHANT_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCj2M12DL5D0uLJlDrlRS6tGfRrcrk57A8QTnw0ubiv3VgMA5AWQbPdmiEUNG1qVhXr3+eQYizLwYYNTaHCmN5Ks8OSUMWXdAa+zT66Dy1poZn8cOcOL76t9e+XIeLPh5iNHJjxXrp3MQdrxx41OqJXKs/RJPcpBTxKi8ooqElr7QIDAQAB";
    // 网关私钥（一次性测试密钥）
    static final String GATEWAY_PRIVATE_KEY = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgEAAoGBAJuYBAFQENRmptxed0URwYhDqk8x0QlWyLntO9lblHG2BMNye9FHtnf2KcR1AVcAiPc/ravPmoWwgHkHbjZs5zQj5z3LS7Ig4cWKa+Kqo05Y1BeRyq7xiHRLe13lO45thTxweboLGTheRHLB4J2+4SRfL3/ONXGCZk+4TN1PXnnpAgMBAAECgYBygcqYyLrKBg3Q6jiufSXHybyB8fCcBeFNa7j6+rnhgYo56HwVBcjUujX83fsxczRZeeSvJ+bZco7qAzzqEvWHNQ6CvHfAy0K55NpYGM6BN4CjLPgle0BE0WkLwGLdw7tfD4iNxB13doKckkSTHeDlg4W0gvV8M6vimaQOIy7BTQJBAMe3YJhlsdB+RMPYt6qnsQJjp6E7rmGl+L+DrTEyDqRumngHCM1rOvbuCISh7e1uAaE98xQwbmvZSk0L8i3Aah8CQQDHcWaC7pfYlXQtXpxJ4Umv1XI6u7ZubPvTvX1OPxCH81ONwLyLAJYsLo2Vnmkl2U2jJg87JcKhJGBsbFJK0Sr3AkEApbav7OP83f3XuxWYmH6aLlxYHD20HQwlUWvGClr5sVCg1VUo5aHDBF9QLBVcobS0n4ESsD7bcJuUvkdaRMIyiwJBAL2beKqna+KzCzUKyiiOrsAkeymNRb2rjKnbbuJRoESvNtL/1f+MOjictWv1ot8hvOaLC1Xe6y7JZ4YMYRvRyTcCQHpctj/k2Llx5V6/tU1i9snYe9XBuancil4EOVEwG2HYVaUy9fYSI1i5PHo46Xld06I3hQHZkXirXfLcAsdGdyM=";

    /** 代收或代付订单，状态 PENDING / SUCCESS / FAIL */
    static class Order {
        final boolean payIn;
        final BigDecimal amount;
        String status = "PENDING";

        Order(boolean payIn, BigDecimal amount) {
            this.payIn = payIn;
            this.amount = amount;
        }
    }

    // 所有请求都在 HttpServer 的单个分发线程上处理，无需加锁
    private final Map<String, Order> orders = new HashMap<>();
    private final HttpServer server;
    private BigDecimal balance;

    public Six6PayGateway(int port, BigDecimal balance) throws IOException {
        this.balance = balance;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/trade/createOrder", ex -> handle(ex, p -> record(p, true)));
        server.createContext("/api/trade/paymentOut", ex -> handle(ex, p -> record(p, false)));
        server.createContext("/api/trade/query", ex -> handle(ex, this::query));
        server.createContext("/api/trade/merBalanceQuery",
                ex -> handle(ex, p -> answer("0000", "成功").fluentPut("balance", this.balance.toPlainString())));
        server.createContext("/pay/", this::pay);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9100;
        new Six6PayGateway(port, new BigDecimal(args.length > 1 ? args[1] : "0"));
        System.out.println("Six6Pay 网关替身已启动: http://127.0.0.1:" + port);
    }

    private JSONObject record(JSONObject params, boolean payIn) {
        String no = params.getString("merchantOrderNo");
        BigDecimal amount = params.getBigDecimal("amount");
        if (no == null || amount == null) {
            return answer("1002", "缺少订单号或金额");
        }
        if (orders.containsKey(no)) {
            return answer("1003", "订单号重复");
        }
        orders.put(no, new Order(payIn, amount));
        JSONObject answer = answer("0000", "成功").fluentPut("merchantOrderNo", no).fluentPut("status", "PENDING");
        return payIn ? answer.fluentPut("payUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/pay/" + no) : answer;
    }

    // 查单时，未结算的代付立即结算：余额足够则成功并扣减余额，否则失败
    private JSONObject query(JSONObject params) {
        String no = params.getString("merchantOrderNo");
        Order order = no == null ? null : orders.get(no);
        if (order == null) {
            return answer("1004", "订单不存在");
        }
        if (!order.payIn && "PENDING".equals(order.status)) {
            order.status = balance.compareTo(order.amount) >= 0 ? "SUCCESS" : "FAIL";
            if ("SUCCESS".equals(order.status)) {
                balance = balance.subtract(order.amount);
            }
        }
        return answer("0000", "成功").fluentPut("merchantOrderNo", no)
                .fluentPut("amount", order.amount.toPlainString()).fluentPut("status", order.status);
    }

    // 付款人打开 payUrl 即视为付款：代收成功，金额计入余额
    private void pay(HttpExchange ex) throws IOException {
        Order order = orders.get(ex.getRequestURI().getPath().substring("/pay/".length()));
        if (order == null || !order.payIn) {
            reply(ex, 404, "订单不存在");
            return;
        }
        if ("PENDING".equals(order.status)) {
            order.status = "SUCCESS";
            balance = balance.add(order.amount);
        }
        reply(ex, 200, "支付成功");
    }

    private void handle(HttpExchange ex, Function<JSONObject, JSONObject> action) throws IOException {
        JSONObject result;
        try {
            JSONObject request = JSON.parseObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (!MERCHANT_NO.equals(request.getString("merchantNo"))) {
                result = answer("1001", "商户号不存在");
            } else {
                JSONObject params = JSON.parseObject(
                        RSAEncrypt.decryptForPublicKey(request.getString("encryptData"), MERCHANT_PUBLIC_KEY));
                boolean signed = RSASignature.doCheck(RSASignature.getContent(params),
                        request.getString("signData"), MERCHANT_PUBLIC_KEY, "UTF-8");
                result = signed ? action.apply(params) : answer("1001", "签名错误");
            }
        } catch (Exception e) {
            result = answer("1000", "请求无法解析: " + e.getMessage());
        }
        JSONObject body = new JSONObject()
                .fluentPut("encryptData", RSAEncrypt.encryptForPrivateKey(result.toJSONString(), GATEWAY_PRIVATE_KEY))
                .fluentPut("signData", RSASignature.sign(RSASignature.getContent(result), GATEWAY_PRIVATE_KEY, "UTF-8"));
        reply(ex, 200, body.toJSONString());
    }

    private static JSONObject answer(String code, String msg) {
        return new JSONObject().fluentPut("code", code).fluentPut("msg", msg);
    }

    private static void reply(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
