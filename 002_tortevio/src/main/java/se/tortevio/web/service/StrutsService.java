/*
 * Holds one Struts ActionServlet, created with the bean and initialized on the first request for
 * it through a hand-built ServletConfig. getStruts checks the config field under configLock, so
 * concurrent first callers run initStruts once. Later calls return the already-initialized
 * servlet, and the ServletContext passed to them is not used.
 */
package se.tortevio.web.service;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.struts.action.ActionServlet;
import org.springframework.stereotype.Service;

/**
 * Handles lazy init of and access to the struts action servlet
 */
@Service
public class StrutsService {

  protected HttpServlet actionServlet = new ActionServlet();
  protected ServletConfig config;
  protected final Object configLock = new Object();

  protected void initStruts(final ServletContext servletContext) throws ServletException {
    // The anonymous config reports the name DispatcherServlet, hands back the given context and
    // exposes two fixed init parameters: the resource bundle name and the Struts config path.
    config = new ServletConfig() {

      Map<String, String> actionServletParameters = new HashMap<String, String>() {
        {
          put("application", "ApplicationResources");
          put("config", "/config/struts-config.xml");
        }
      };

      @Override
      public String getServletName() {
        return "DispatcherServlet";
      }

      @Override
      public ServletContext getServletContext() {
        return servletContext;
      }

      @Override
      public Enumeration<String> getInitParameterNames() {
        // Wraps the key iterator in an Enumeration, which is the type ServletConfig requires.
        final Iterator<String> keys = actionServletParameters.keySet().iterator();

        return new Enumeration<String>() {
          @Override
          public String nextElement() {
            return keys.next();
          }

          @Override
          public boolean hasMoreElements() {
            return keys.hasNext();
          }
        };
      }

      @Override
      public String getInitParameter(String name) {
        return actionServletParameters.get(name);
      }
    };


    actionServlet.init(config);
  }

  public HttpServlet getStruts(ServletContext servletContext) throws ServletException {
    synchronized (configLock) {
      // If init throws, config is already assigned, so later calls return the servlet without
      // calling init again.
      if (config == null) {
        initStruts(servletContext);
      }
    }

    return actionServlet;
  }

}
