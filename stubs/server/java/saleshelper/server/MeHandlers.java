// Part of the stand-in for the app's own backend server (see SalesServer): JDK + Gson only.
package saleshelper.server;

import com.google.gson.JsonObject;

/**
 * The Me tab's profile editing (UserInfoActivity): the profile shown for editing (uc-06,
 * PSN02Info), the save (uc-07, UserRequestModel: a nickname is required and at most
 * {@value #MAX_NAME} characters; the other fields are kept as sent) and the chat-name update the
 * app sends after a save through postSnut (code "snut": {userId, userName}, kept as the user's
 * "imname"). What is saved shows on the Me tab through liveVideo-08 (HomeHandlers.meProfile),
 * which reads the same "users" row.
 */
final class MeHandlers {
    static final int MAX_NAME = 15;
    /** The UserRequestModel fields uc-07 keeps on the user's row. */
    private static final String[] PROFILE_FIELDS = {"describe", "username", "compname", "compcode", "compdes",
            "job", "workingyears", "engagedyear", "province", "city", "birthday", "ifhead", "teamsize",
            "customersource", "insurancefeescale", "receptioncustomernum", "ifmdrt"};

    private MeHandlers() {
    }

    static void register() {
        SalesServer.register("uc-06", MeHandlers::profile);
        SalesServer.register("uc-07", MeHandlers::saveProfile);
        SalesServer.register("snut", MeHandlers::chatName);
    }

    static JsonObject profile(Request r) {
        JsonObject user = r.store.userById(r.userId());
        if (user == null) {
            return Request.fail("1", "用户不存在");
        }
        JsonObject reply = Request.ok();
        for (String f : PROFILE_FIELDS) {
            reply.addProperty(f, Store.text(user, f));
        }
        for (String f : new String[]{"headurl", "mobile", "sex", "realname", "auditstatus", "bankname"}) {
            reply.addProperty(f, Store.text(user, f));
        }
        return reply;
    }

    static JsonObject saveProfile(Request r) {
        String userId = r.userId();
        if (r.store.userById(userId) == null) {
            return Request.fail("1", "用户不存在");
        }
        String name = r.str("username").trim();
        if (name.isEmpty()) {
            return Request.fail("1", "请输入昵称");
        }
        if (name.codePointCount(0, name.length()) > MAX_NAME) {
            return Request.fail("1", "昵称不能超过" + MAX_NAME + "个字");
        }
        JsonObject fields = new JsonObject();
        for (String f : PROFILE_FIELDS) {
            if (r.has(f)) {
                fields.addProperty(f, r.str(f));
            }
        }
        fields.addProperty("username", name);
        r.store.update("users", "userid", userId, fields);
        return Request.ok();
    }

    static JsonObject chatName(Request r) {
        String userId = r.str("userId");
        if (r.store.userById(userId) == null) {
            return Request.fail("1", "用户不存在");
        }
        JsonObject fields = new JsonObject();
        fields.addProperty("imname", r.str("userName"));
        r.store.update("users", "userid", userId, fields);
        return Request.ok();
    }
}
