/*
 * Finds the HTTP port of the hosting web container through JMX, choosing the lookup by the
 * detected server type. Tomcat is read from its HTTP/1.1 connector MBean and WebLogic from its
 * ServerRuntime ListenPort attribute. WebSphere and unknown containers use the configured HTTP
 * port. Every lookup failure, missing value or unparsable number also ends in that configured
 * port.
 */
package com.fr.cluster.engine.core;

import com.fr.cluster.engine.base.FineClusterExtraConfig;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.stable.core.ServerDetector;

import java.lang.management.ManagementFactory;
import java.util.Iterator;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.Query;
import javax.naming.Context;
import javax.naming.InitialContext;

/**
 * 通过jmx获取web容器的端口号
 */
public class PortDetectorService {

    /**
     * 获取探测端口
     * @return 端口号，获取不到时返回配置的http端口。
     */
    public static int getDetectorPort() {
        if (ServerDetector.isTomcat()) {
            return getTomcatPort();
        } else if (ServerDetector.isWebLogic()) {
            return getWebLogicPort();
        } else if (ServerDetector.isWebSphere()) {
            return getWebSpherePort();
        }

        return FineClusterExtraConfig.getInstance().getHttpPort();
    }

    private static int getTomcatPort() {
        try {
            String defaultDomain = "*:type=Connector,*";
            ObjectName name = new ObjectName(defaultDomain);
            MBeanServer mbeanServer = ManagementFactory.getPlatformMBeanServer();
            // The pattern matches Connector MBeans in any domain, and the filter keeps those whose
            // protocol attribute is HTTP/1.1.
            Set<ObjectName> objs = mbeanServer.queryNames(name, Query.match(Query.attr("protocol"), Query.value("HTTP/1.1")));
            // Only the first connector found is used, and the set's order is not defined, so with
            // several HTTP/1.1 connectors the chosen one is not fixed. With none, the loop is
            // skipped and the configured port is returned.
            for (Iterator<ObjectName> iterator = objs.iterator(); iterator.hasNext(); ) {
                ObjectName obj = iterator.next();
                String port = obj.getKeyProperty("port");
                return getPortFromString(port);
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return FineClusterExtraConfig.getInstance().getHttpPort();
    }

    private static int getWebLogicPort() {
        try {
            Context ctx = new InitialContext();
            // The runtime MBean server comes from JNDI; its RuntimeService yields the server
            // runtime MBean, whose ListenPort is turned into text for parsing.
            MBeanServer server = (MBeanServer) ctx.lookup("java:comp/env/jmx/runtime");
            ObjectName service = new ObjectName("com.bea:Name=RuntimeService,Type=weblogic.management.mbeanservers.runtime.RuntimeServiceMBean");
            ObjectName serverRT = (ObjectName) server.getAttribute(service, "ServerRuntime");
            return getPortFromString(String.valueOf(server.getAttribute(serverRT, "ListenPort")));
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return FineClusterExtraConfig.getInstance().getHttpPort();
    }

    private static int getWebSpherePort() {
        // 直接使用配置的http端口
        return FineClusterExtraConfig.getInstance().getHttpPort();
    }

    /**
     * For example "8080" gives 8080. An empty value returns the configured port directly, and
     * "abc" is logged before falling back to it.
     */
    private static int getPortFromString(String port) {
        if (StringUtils.isNotEmpty(port)) {
            try {
                return Integer.parseInt(port);
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
        return FineClusterExtraConfig.getInstance().getHttpPort();
    }
}
