/*
 * Resolves Spring message codes against per-locale property maps fetched from a ResourceService,
 * and caches each map by locale until reloadResources clears the cache. resolveCode tries the
 * requested locale and then Locale.ROOT; if neither has the code, it returns a placeholder, or
 * null for optional codes. If a ResourceService call fails, the lookup goes to a second
 * MessageSource using Locale.US instead. The constructor publishes itself in a static field so
 * that code outside Spring can reach it.
 */
package se.tortevio.web.util;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.NoSuchMessageException;
import org.springframework.context.support.AbstractMessageSource;

import se.tortevio.resources.ResourceService;

public class CachingRmiMessageSource extends AbstractMessageSource {

    private final ResourceService resourceService;
    private final MessageSource fallbackMessageSource;

    /**
     * Each constructor call overwrites this, so the last instance built wins; it is null before
     * any instance exists.
     */
    private static CachingRmiMessageSource instance;
    /**
     * A null map returned by the service is stored too, but get cannot tell it apart from a
     * missing entry, so that locale is fetched again on the next lookup.
     */
    private Map<Locale, Map<String, String>> resourceBundles = Collections.synchronizedMap(new HashMap<Locale, Map<String, String>>());

    @Autowired
    public CachingRmiMessageSource(ResourceService resourceService, MessageSource fallbackMessageSource) {
        super();
        this.resourceService = resourceService;
        this.fallbackMessageSource = fallbackMessageSource;
        instance = this;
    }

    public static CachingRmiMessageSource getInstance() {
        return instance;
    }

    @Override
    protected MessageFormat resolveCode(String code, Locale locale) {
        boolean optional = false;
        // The prefix "optional " is 9 characters long, so the substring strips it. For example,
        // "optional title" looks up "title", and a miss returns null instead of a placeholder.
        if (code.startsWith("optional ")) {
            code = code.substring(9);
            optional = true;
        }

        String value = getResource(locale, code);
        if (value == null) {
            // Root-locale properties act as the shared default when the requested locale lacks the
            // code.
            value = getResource(Locale.ROOT, code);
        }

        if (value != null) {
            return new MessageFormat(value, locale);
        }
        if (optional) {
            return null;
        }
        // For locale sv and code x.y this yields ???sv.x.y???, which makes the missing key visible
        // on the page.
        return new MessageFormat("???" + locale.getLanguage() + "." + code + "???", locale);
    }

    /**
     * Caching version of getResource
     * @param locale
     * @param code
     * @return String or null if not found
     */
    private String getResource(Locale locale, String code) {
        try{
            Map<String, String> resources = resourceBundles.get(locale);
            if (resources == null) {
                // The check and the put are not atomic, so two threads may both fetch the same
                // locale; the later put replaces the earlier map.
                resources = resourceService.getProperties(locale );
                resourceBundles.put(locale, resources);
            }
            if (resources == null) {
                return null;
            }
            return resources.get(code);
        }catch (Exception e) {
            // Nothing is cached when the service throws, so the next lookup for this locale calls
            // the service again.
            return getFallbackResources(code);
        }
    }

    private String getFallbackResources(String code) {
        try {
            return fallbackMessageSource.getMessage(code, null, Locale.US);
        } catch (NoSuchMessageException e) {
            return "???" + code + "???";
        }
    }

    /**
     * Only covers locales looked up since the last reload; a locale cached without a map has none.
     */
    public Set<String> getAllKeys() {
        Set<String> ret = new HashSet<String>();
        // The values are copied first so that iteration does not run over the synchronized map
        // while other threads put into it.
        for (Map<String, String> bundle : new ArrayList<>(resourceBundles.values())) {
            if (bundle != null) {
                ret.addAll(bundle.keySet());
            }
        }
        return ret;
    }

    public void reloadResources() {
        // Dropping every cached locale makes the next lookup for each locale fetch fresh
        // properties from the service.
        resourceBundles.clear();
    }
}
