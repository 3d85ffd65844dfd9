// Part of the stand-in for the app's own backend server (see SalesServer): JDK + Gson only.
package saleshelper.server;

import com.google.gson.JsonObject;

/**
 * Order paths of the checkouts beside the VIP and underwriting orders (VipHandlers, ProductHandlers):
 * <ul>
 * <li>points/cancelOrder.do (StoreBuyAdapter's 取消订单 of a points-mall order, {userid,
 * exchangeorderid, cancelreason}): the user's unpaid order ("pointsOrders" row, paystate not "Y")
 * leaves the user's orders and is kept with its reason in "cancelledPointsOrders"; a paid, unknown
 * or other user's order is refused with the message the app shows.</li>
 * <li>the pay checks comparison/payCheck.do, hbb/payCheck.do and shang/payCheck.do
 * (WXPayEntryActivity for wxpaytype "comparison", "hbb", "shang"; {userid, orderid}): answered
 * from the order's stored state as the other pay checks are (VipHandlers.payCheck): ispay "Y"
 * only once the pay platform reported the order paid (VipHandlers.markPaid in tests).</li>
 * </ul>
 * The other order paths the app names are sent only from checkouts that this host does not get
 * to (README, "Op codes the server replacement leaves unserved").
 */
final class OrderHandlers {
    private static final String[] PAY_CHECKS = {"comparison/payCheck.do", "hbb/payCheck.do", "shang/payCheck.do"};

    private OrderHandlers() {
    }

    static void register() {
        SalesServer.register("points/cancelOrder.do", OrderHandlers::cancelPointsOrder);
        for (String path : PAY_CHECKS) {
            SalesServer.register(path, VipHandlers::payCheck);
        }
    }

    static JsonObject cancelPointsOrder(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        String orderId = r.str("exchangeorderid");
        JsonObject order = orderId.isEmpty() ? null : r.store.find("pointsOrders", "exchangeorderid", orderId);
        if (order == null || !r.userId().equals(Store.text(order, "userid"))) {
            return Request.fail("1", "订单不存在");
        }
        if ("Y".equals(Store.text(order, "paystate"))) {
            return Request.fail("1", "订单已支付，不能取消");
        }
        r.store.delete("pointsOrders", "exchangeorderid", orderId);
        order.addProperty("cancelreason", r.str("cancelreason"));
        order.addProperty("canceltime", TeamHandlers.now());
        r.store.insert("cancelledPointsOrders", order);
        return Request.ok();
    }
}
