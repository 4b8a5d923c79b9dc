/*
 * Each lookup reads the locale from the current HTTP session and passes the key to the shared
 * CachingRmiMessageSource instance.
 */
package se.tortevio.web.util;

import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * Resolves labels through CachingRmiMessageSource using the Locale stored in the session.
 */
public class RmiResourceBundle extends ResourceBundle{

    @Override
    protected Object handleGetObject(String key) {
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        // This must run on a request thread, since RequestContextHolder only has attributes bound
        // there.
        Locale l = (Locale) attributes.getAttribute("SystemLocale", RequestAttributes.SCOPE_SESSION);
        // Because the message source builds placeholders for missing codes, an unknown key
        // normally comes back as that placeholder.
        return CachingRmiMessageSource.getInstance().getMessage(key, null, l);
    }

    @Override
    public Enumeration<String> getKeys() {
        // Any caller that enumerates this bundle's keys gets an UnsupportedOperationException.
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
