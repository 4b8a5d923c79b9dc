package se.tortevio.struts.base;

import java.util.Locale;

import org.apache.struts.util.MessageResources;
import org.apache.struts.util.MessageResourcesFactory;

import se.tortevio.web.util.CachingRmiMessageSource;

/**
 * Struts message resources read through CachingRmiMessageSource, so Struts pages show the same
 * texts as the Spring pages.
 */
public class RmiMessageResources extends MessageResources {

	public RmiMessageResources(MessageResourcesFactory factory, String config) {
		super(factory, config);
	}

	@Override
	public String getMessage(Locale locale, String key) {
		// A null locale falls back to the JVM default, so the lookup never receives null.
		return CachingRmiMessageSource.getInstance().getMessage(key, null, locale == null ? Locale.getDefault() : locale);
	}
}
