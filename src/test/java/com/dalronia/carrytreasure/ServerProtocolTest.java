/*
 * Exercises the app's signed and encrypted request path against SalesServer, which is started once
 * for the class and stopped after it. One test sends a valid request through ServerApi and then an
 * option code the server does not know. Another builds the form by hand with a signature that
 * cannot match, and checks the server both refuses it and stores nothing. A third checks that
 * downloadFile reports a failure when its target folder cannot be made. The private post helper
 * turns ServerApi's callback into a JSON reply by waiting until either callback fires.
 */
package com.dalronia.carrytreasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import java.util.concurrent.atomic.AtomicReference;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import saleshelper.server.SalesServer;
import unnamed.AesKeyConfig;
import unnamed.ApiConfig;
import unnamed.CipherUtil;
import unnamed.ResponseCallback;
import unnamed.ServerApi;

/** The app's signed, encrypted protocol (unnamed.ServerApi) against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ServerProtocolTest {
    @BeforeClass
    public static void server() {
        // Port 0 is passed in, so the tests never use a fixed address: they reach the server only
        // through ApiConfig.getDataUrl or SalesServer.baseUrl.
        SalesServer.start(0);
    }

    @AfterClass
    public static void stop() {
        SalesServer.stop();
    }

    @Test
    public void signedRequestIsAnsweredDecryptedAndAnUnknownCodeRefused() throws Exception {
        AppHost.consented();
        JSONObject sent = post("uc-02", "{\"mobile\":\"13800009876\"}");
        assertEquals("0", sent.getString("status"));
        // The store keeps the code the server would text, so a code for the number shows the
        // request was accepted and also acted on.
        assertNotNull(SalesServer.store().smsCode("13800009876"));

        JSONObject unknown = post("zz-99", "{}");
        // An option code with no handler still gets a decryptable reply, with status -1 rather
        // than a transport failure.
        assertEquals("-1", unknown.getString("status"));
    }

    @Test
    public void badSignatureIsRefusedAndDoesNothing() throws Exception {
        // The form carries the same fields a signed post carries, with a real timestamp and
        // encrypted option. Only the signature differs from a valid request, so the refusal can
        // come only from the signature check.
        FormBody form = new FormBody.Builder()
                .add("version", "1").add("platform", "android").add("optioncode", "uc-02")
                .add("signature", "0000").add("timestamp", String.valueOf(System.currentTimeMillis())).add("nonce", "")
                .add("option", CipherUtil.encrypt("{\"mobile\":\"13800005555\"}", AesKeyConfig.CIPHER_KEY)).build();
        // The shared client is called directly so nothing signs the form. The reply body is itself
        // encrypted with the same key and must be decrypted before its status can be read.
        // try-with-resources closes the response.
        try (Response r = ServerApi.client.newCall(new Request.Builder().url(ApiConfig.getDataUrl()).post(form).build()).execute()) {
            JSONObject reply = new JSONObject(CipherUtil.decrypt(r.body().string(), AesKeyConfig.CIPHER_KEY));
            assertEquals("-1", reply.getString("status"));
        }
        // No code is stored for this number, so the refused request had no side effect on the
        // server.
        assertNull(SalesServer.store().smsCode("13800005555"));
    }

    /**
     * Posts through postSignedData and waits at most 100 rounds of 50 ms, about 5 s, for either
     * callback. A failure is wrapped as JSON with status failure, so callers can still read a
     * status field and the message shows in the assertion.
     */
    private static JSONObject post(String code, String option) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A mutable holder is needed because the anonymous callback can capture only effectively
        // final locals.
        AtomicReference<String> reply = new AtomicReference<>();
        ServerApi.postSignedData(code, app, option, new ResponseCallback() {
            @Override
            public void onSuccess(String data) {
                reply.set(data);
            }

            @Override
            public void onFailure(String data) {
                reply.set("{\"status\":\"failure\",\"msg\":\"" + data + "\"}");
            }
        });
        for (int i = 0; i < 100 && reply.get() == null; i++) {
            AppHost.settle(50);
        }
        assertNotNull("no reply for " + code, reply.get());
        return new JSONObject(reply.get());
    }

    @Test
    public void aDownloadIntoAFolderThatCannotBeMadeReportsAFailure() throws Exception {
        AppHost.consented();
        // a file stands where the download's folder should be made
        java.io.File blocked = java.io.File.createTempFile("downloads", "");
        AtomicReference<String> saved = new AtomicReference<>();
        AtomicReference<String> failed = new AtomicReference<>();
        ServerApi.downloadFile(RuntimeEnvironment.getApplication(), blocked.getPath() + "/voice", "intro",
                SalesServer.baseUrl() + "/files/product/p1001.html", new ResponseCallback() {
                    @Override
                    public void onSuccess(String data) {
                        saved.set(data);
                    }

                    @Override
                    public void onFailure(String data) {
                        failed.set(String.valueOf(data));
                    }
                });
        // Stops as soon as either callback has fired, or after about 5 s.
        for (int i = 0; i < 100 && failed.get() == null && saved.get() == null; i++) {
            AppHost.settle(50);
        }
        assertNull(saved.get());
        assertNotNull("no failure reported", failed.get());
        blocked.delete();
    }
}
