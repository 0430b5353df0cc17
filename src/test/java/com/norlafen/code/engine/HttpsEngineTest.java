package com.norlafen.code.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.norlafen.Singletons;
import com.norlafen.code.business.Api;
import com.norlafen.code.util.PrefsUtil;
import com.norlafen.mode.HeadInfo;
import com.norlafen.mode.json.JsonCommonInfo;
import com.norlafen.mode.json.JsonLoginInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import stub.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class HttpsEngineTest {

    private CloudServer server;
    private Context context;
    private PrefsUtil prefs;

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    private JsonCommonInfo login(String mail, String md5Password) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", mail);
        params.put("password", md5Password);
        params.put("company_id", 1);
        params.put("wdata", "data");
        HttpsEngine engine = HttpsEngine.getInstance();
        engine.iniHead(context);
        return engine.postHandle(Api.ACTION_LOGIN, params, Api.METHOD_POST);
    }

    @Before
    public void startServer() throws Exception {
        Singletons.reset();
        server = new CloudServer(0);
        server.start();
        context = RuntimeEnvironment.getApplication();
        prefs = PrefsUtil.getInstance(context);
        prefs.setValue(HttpsEngine.KEY_SERVER_BASE_URL, server.getBaseUrl());
        prefs.setHeadInfo(new HeadInfo());   // as after DataEngine.loginOut(): the token reads "null"
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void loginStoresTheTokenThatThenOpensTheAccount() throws Exception {
        int accountId = server.addAccount("ann@example.com", md5("secret1"));
        server.addRole(accountId, "Ann", "女", "1990-05-01", 165);

        JsonCommonInfo reply = login("ann@example.com", md5("secret1"));
        assertEquals(200, reply.getCode());
        Gson gson = new Gson();
        JsonLoginInfo info = gson.fromJson(gson.toJson(reply.getData()), JsonLoginInfo.class);
        assertEquals(accountId, info.getAccount().getId());
        assertEquals("Ann", info.getRole().get(0).getNickname());

        HeadInfo head = prefs.getHeadInfo();
        assertFalse(TextUtils.isEmpty(head.getToken()));
        assertFalse("null".equals(head.getToken()));
        assertTrue(Long.parseLong(head.getToken_expirytime()) > System.currentTimeMillis());
        assertFalse(TextUtils.isEmpty(head.getDevice_id()));
        assertNull(prefs.getFitBitAccessToken());

        HttpsEngine engine = HttpsEngine.getInstance();
        engine.iniHead(context);
        JsonCommonInfo roles = engine.getHandle(Api.ACTION_ROLES, Api.METHOD_GET);
        assertEquals(200, roles.getCode());

        assertEquals(105, login("ann@example.com", md5("wrong1")).getCode());
    }

    @Test
    public void aCallWithNoOrAnInvalidTokenGetsCode2() {
        HttpsEngine engine = HttpsEngine.getInstance();
        engine.iniHead(context);
        assertEquals(2, engine.getHandle(Api.ACTION_ROLES, Api.METHOD_GET).getCode());

        HeadInfo head = prefs.getHeadInfo();
        head.setToken("0123456789abcdef");
        head.setToken_expirytime(String.valueOf(System.currentTimeMillis() + 3600000L));
        prefs.setHeadInfo(head);
        engine.iniHead(context);
        Map<String, Object> params = new HashMap<>();
        params.put("length", 1400);
        params.put("weight", 1400);
        assertEquals(2, engine.postHandle(Api.ACTION_UNIT, params, Api.METHOD_POST).getCode());
    }
}
