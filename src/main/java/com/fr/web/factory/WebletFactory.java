package com.fr.web.factory;

import com.fr.stable.web.Weblet;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Makes the weblets of the web front end.
 */
public class WebletFactory {

    private WebletFactory() {
    }

    /**
     * A weblet that shows a page template (a class-path resource such as
     * "/com/fr/web/core/error.html") embedded in the answer, rendered with the request's
     * parameters.
     */
    public static Weblet createEmbeddedWeblet(final String template) {
        return new Weblet() {
            @Override
            public void dealWeblet(HttpServletRequest req, HttpServletResponse res) throws Exception {
                WebUtils.writeOutTemplate(template, res, WebUtils.createSessionIDParameterMap(req));
            }
        };
    }
}
