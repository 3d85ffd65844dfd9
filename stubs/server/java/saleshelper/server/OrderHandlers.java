// Part of the stand-in for the app's own backend server (see SalesServer): JDK + Gson only.
package saleshelper.server;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * Order paths of the checkouts beside the VIP and underwriting orders (VipHandlers, ProductHandlers):
 * <ul>
 * <li>course/createOrder.do (CourseDetailActivity's 免费订阅: {userid, roomid, paytype, couponid,
 * groupbuy}) and courseroom/createOrder.do (CourseRoomDetailActivity's 免费订阅 and group buy:
 * {userid, courseid (the room), orderkind, orderparam, groupid, groupbuy}); a room is named by
 * roomid, courseid or productid and priced by its "liveClasses" row or CourseHandlers.pricedRoom.
 * A room the user holds already (CourseHandlers.roomHeld) is refused. A free room is subscribed
 * to as the seed keeps free subscriptions: a "purchases" row of kind "free" for each course of the
 * room (by courseroomid for a room without "courses" rows), which livenew-149 type "3" lists and
 * livenew-143 deletes; answered isfree "Y". A priced room gets an unpaid "orders" row (kind
 * "courseroom", its price) answered with the WeChat pay fields (isfree "N"), as vip/orderPay.do.</li>
 * <li>points/cancelOrder.do (StoreBuyAdapter's 取消订单 of a points-mall order, {userid,
 * exchangeorderid, cancelreason}): the user's unpaid order ("pointsOrders" row, paystate not "Y")
 * leaves the user's orders and is kept with its reason in "cancelledPointsOrders"; a paid, unknown
 * or other user's order is refused with the message the app shows.</li>
 * <li>the pay checks comparison/payCheck.do, hbb/payCheck.do and shang/payCheck.do
 * (WXPayEntryActivity for wxpaytype "comparison", "hbb", "shang"; {userid, orderid}): answered
 * from the order's stored state as the other pay checks are (VipHandlers.payCheck): ispay "Y"
 * only once the pay platform reported the order paid (VipHandlers.markPaid in tests).</li>
 * </ul>
 * The other order paths the app names (and a series order on course/createOrder.do) are sent
 * only from checkouts that this host does not get to (README, "Op codes the server replacement leaves unserved").
 */
final class OrderHandlers {
    private static final String[] PAY_CHECKS = {"comparison/payCheck.do", "hbb/payCheck.do", "shang/payCheck.do"};

    private OrderHandlers() {
    }

    static void register() {
        SalesServer.register("points/cancelOrder.do", OrderHandlers::cancelPointsOrder);
        SalesServer.register("course/createOrder.do", OrderHandlers::roomOrder);
        SalesServer.register("courseroom/createOrder.do", OrderHandlers::roomOrder);
        for (String path : PAY_CHECKS) {
            SalesServer.register(path, VipHandlers::payCheck);
        }
    }

    static JsonObject roomOrder(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        String roomId = !r.str("roomid").isEmpty() ? r.str("roomid") : !r.str("courseid").isEmpty() ? r.str("courseid") : r.str("productid");
        JsonObject live = r.store.find("liveClasses", "courseroomid", roomId);
        JsonObject priced = live != null ? live : roomId.isEmpty() ? null : CourseHandlers.pricedRoom(r.store, roomId);
        if (priced == null) {
            return Request.fail("1", "课程不存在或已下架");
        }
        boolean free = Store.toDouble(priced, "price") <= 0 && Store.toDouble(priced, "nowprice") <= 0;
        if (CourseHandlers.roomHeld(r.store, r.userId(), roomId)) {
            return Request.fail("1", free ? "您已订阅过该课程" : "您已购买过该课程");
        }
        JsonObject reply = Request.ok();
        if (free) {
            List<JsonObject> courses = r.store.rows("courses", "courseroomid", roomId);
            for (int i = 0; i < Math.max(1, courses.size()); i++) {
                JsonObject p = new JsonObject();
                p.addProperty("userid", r.userId());
                if (courses.isEmpty()) {
                    p.addProperty("courseroomid", roomId);
                } else {
                    p.addProperty("courseid", Store.text(courses.get(i), "courseid"));
                }
                p.addProperty("kind", "free");
                p.addProperty("paytime", TeamHandlers.now());
                p.addProperty("paymoney", "0");
                p.addProperty("orderid", "");
                r.store.insert("purchases", p);
            }
            reply.addProperty("isfree", "Y");
            return reply;
        }
        String orderId = r.store.newId("co");
        JsonObject order = new JsonObject();
        order.addProperty("orderid", orderId);
        order.addProperty("userid", r.userId());
        order.addProperty("kind", "courseroom");
        order.addProperty("courseroomid", roomId);
        order.addProperty("amount", Store.text(priced, Store.toDouble(priced, "nowprice") > 0 ? "nowprice" : "price"));
        order.addProperty("couponid", r.str("couponid"));
        order.addProperty("groupbuy", r.str("groupbuy"));
        order.addProperty("groupid", r.str("groupid"));
        order.addProperty("paid", "N");
        r.store.insert("orders", order);
        reply.addProperty("orderid", orderId);
        reply.addProperty("groupid", r.str("groupid"));
        return VipHandlers.wxPay(reply, orderId);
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
