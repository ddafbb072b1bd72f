package com.fr.base.sms;

import com.fr.config.activator.BaseDBActivator;
import com.fr.config.activator.ConfigurationActivator;
import com.fr.json.JSONObject;
import com.fr.license.exception.RegistEditionException;
import com.fr.log.FineLogger;
import com.fr.log.FineLoggerFactory;
import com.fr.module.Module;
import com.fr.module.ModuleRole;
import com.fr.stub.CloudHostStandIn;
import com.fr.workspace.TemporaryHome;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Short messages through the market SMS API of the cloud host (here the stand-in, the host's name
 * pointed at this machine by the JVM's hosts file). There is no licence, so no send goes out.
 */
public class SMSManagerTest {

    @ClassRule
    public static TemporaryHome home = new TemporaryHome();

    private static Module config;
    private static CloudHostStandIn standIn;

    @BeforeClass
    public static void start() throws Exception {
        standIn = CloudHostStandIn.reserve(8090);
        config = new Module("config", Arrays.asList(new Module(new BaseDBActivator(), ModuleRole.Config), new Module(new ConfigurationActivator())));
        config.start();
        Map<String, String> served = new HashMap<String, String>();
        served.put("sms_app", "http://" + CloudHostStandIn.HOST + ":8090/sms");
        standIn.serveConfig(served).start();
    }

    @AfterClass
    public static void stop() throws Exception {
        standIn.stop();
        config.stop();
    }

    @Test
    public void sendingIsRefusedWithoutALicence() throws Exception {
        final List<Throwable> logged = new ArrayList<Throwable>();
        FineLoggerFactory.registerLogger((FineLogger) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{FineLogger.class},
                (proxy, method, args) -> {
                    if ("error".equals(method.getName()) && args[1] instanceof Throwable) {
                        logged.add((Throwable) args[1]);
                    }
                    return null;
                }));
        int before = standIn.requests().size();
        try {
            assertFalse(SMSManager.isSMSEnable());
            assertFalse(SMSManager.getInstance().sendSMS("18", "13800000000", new JSONObject().put("code", "1234"), "admin"));
            assertFalse(SMSManager.getInstance().batchSendSMS("18", Collections.singletonList("13800000000"),
                    com.fr.json.JSONArray.create(), Collections.singletonList("admin")));
        } finally {
            FineLoggerFactory.reset();
        }
        assertEquals(2, logged.size());
        assertTrue(logged.get(0) instanceof RegistEditionException);
        for (Map<String, String> request : standIn.requests().subList(before, standIn.requests().size())) {
            assertEquals("/config", request.get("path"));
        }
    }

    @Test
    public void theTemplateFollowsTheLanguageOfTheNumber() {
        assertEquals("18", SMSTemplateSelector.convertTemplateId("18", "+8613800000000"));
        assertEquals("18_zh_TW", SMSTemplateSelector.convertTemplateId("18", "+886912345678"));
        assertEquals("18_en_US", SMSTemplateSelector.convertTemplateId("18", "+6591234567"));
    }

    @Test
    public void theAccountIsTheOneTheMarketHolds() throws Exception {
        standIn.holdAccount("key-1", "secret-1", "{\"status\":\"success\",\"data\":{\"balance\":12.5,\"testSMSNum\":3,"
                + "\"public_tpl\":[{\"id\":18,\"content\":\"code #code#\"}],\"private_tpl\":[],\"sign\":[\"Shop\"]}}");
        Map<String, Object> account = awaitAccount();
        assertEquals(true, account.get("isSMSApplied"));
        assertEquals(12.5, (Double) account.get("balance"), 0);
        assertEquals(3, account.get("testRemain"));
        assertEquals("key-1", com.fr.config.MarketConfig.getInstance().getSmsAppKey());

        // a reply without the account tells only that SMS is applied
        standIn.holdAccount("key-1", "secret-1", "{\"status\":\"success\"}");
        account = SMSManager.getInstance().getAccountInfo();
        assertEquals(true, account.get("isSMSApplied"));
        assertNull(account.get("balance"));
    }

    /**
     * The cloud config centre loads the served config in the background.
     */
    private static Map<String, Object> awaitAccount() throws Exception {
        Map<String, Object> account = SMSManager.getInstance().getAccountInfo();
        for (int i = 0; i < 100 && account.get("balance") == null; i++) {
            Thread.sleep(100);
            account = SMSManager.getInstance().getAccountInfo();
        }
        return account;
    }
}
