package com.fr.general;

import com.fr.config.activator.BaseDBActivator;
import com.fr.config.activator.ConfigurationActivator;
import com.fr.module.Module;
import com.fr.module.ModuleRole;
import com.fr.stub.CloudHostStandIn;
import com.fr.transaction.Configurations;
import com.fr.transaction.WorkerAdaptor;
import com.fr.workspace.TemporaryHome;
import org.junit.ClassRule;
import org.junit.Test;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The cloud config centre posts to the cloud host (here the stand-in, the host's name pointed at
 * this machine by the JVM's hosts file) and answers from the config served, else the default.
 */
public class CloudCenterTest {

    @ClassRule
    public static TemporaryHome home = new TemporaryHome();

    @Test
    public void answersTheServedConfigElseTheDefaultAndKeepsGoingOffline() throws Exception {
        Module config = new Module("config", Arrays.asList(new Module(new BaseDBActivator(), ModuleRole.Config), new Module(new ConfigurationActivator())));
        config.start();
        CloudHostStandIn standIn = CloudHostStandIn.reserve(8090);
        try {
            CloudCenter center = CloudCenter.getInstance();
            // nothing listens: the first fetch fails, and the default is answered
            Thread.sleep(500);
            assertEquals("d", center.acquireConf("k", "d"));

            Map<String, String> served = new HashMap<String, String>();
            served.put("k", "v");
            served.put("sms_app", "http://" + CloudHostStandIn.HOST + ":8090/sms");
            standIn.serveConfig(served).start();
            String value = "d";
            for (int i = 0; i < 100 && "d".equals(value); i++) {
                Thread.sleep(100);
                value = center.acquireConf("k", "d");
            }
            assertEquals("v", value);
            assertEquals("http://" + CloudHostStandIn.HOST + ":8090/sms", center.acquireUrlByKind("sms_app"));
            assertEquals("/config", standIn.requests().get(0).get("path"));

            Configurations.update(new WorkerAdaptor(CloudCenterConfig.class) {
                @Override
                public void run() {
                    CloudCenterConfig.getInstance().setOnline(false);
                }
            });
            assertFalse(CloudCenterConfig.getInstance().isOnline());
            assertTrue(center.isDisable());
            assertEquals("", center.acquireUrlByKind("sms_app", "http://other"));
            Properties mirrored = new Properties();
            try (FileInputStream in = new FileInputStream(new File(System.getProperty("java.io.tmpdir"), "cloudcenter/cloudcenter.properties"))) {
                mirrored.load(in);
            }
            assertEquals("false", mirrored.getProperty("online"));
        } finally {
            standIn.stop();
            config.stop();
        }
    }
}
