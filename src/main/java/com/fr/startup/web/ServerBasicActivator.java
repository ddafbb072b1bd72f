/*
 * Module activator that adds the *.jar pattern to the UrlMapping list while preparing. On start it
 * deletes registered and temporary files, initialises the J2EE container from the ServletContext
 * singleton, and installs a filter rejecting every URL that matches the collected patterns.
 */
package com.fr.startup.web;

import com.fr.file.TmpFileUtils;
import com.fr.module.Activator;
import com.fr.module.extension.Prepare;
import com.fr.stable.CommonUtils;
import com.fr.web.J2EEContainer;

import java.io.IOException;
import java.util.EnumSet;
import java.util.List;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

public class ServerBasicActivator extends Activator implements Prepare {
    @Override
    public void prepare() {
        addMutable(ResourceFilterKey.UrlMapping, new String[]{"*.jar"});
    }

    @Override
    public void start() {
        CommonUtils.deleteRegisteredFiles();
        TmpFileUtils.cleanUpInnerTmpFiles();
        ServletContext servletContext = findSingleton(ServletContext.class);
        // Without a ServletContext singleton the file cleanup still runs, but the container is not
        // initialised and no filter is added.
        if (servletContext == null) {
            return;
        }
        J2EEContainer.init(servletContext);

        List<String> urlMappings = findMutable(ResourceFilterKey.UrlMapping);
        // 对匹配的资源路径直接返回404
        servletContext.addFilter("resource-filter", new Filter() {
            @Override
            public void init(FilterConfig filterConfig) throws ServletException {

            }

            // The chain is never called, so a request such as /lib/a.jar ends with 404 and never
            // reaches a servlet. DispatcherType.REQUEST limits this to direct client requests, not
            // forwards or includes.
            @Override
            public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
                ((HttpServletResponse) response).sendError(HttpServletResponse.SC_NOT_FOUND);
            }

            @Override
            public void destroy() {

            }
        }).addMappingForUrlPatterns(EnumSet.of(DispatcherType.REQUEST), true, urlMappings.toArray(new String[urlMappings.size()]));
    }

    @Override
    public void stop() {

    }
}
