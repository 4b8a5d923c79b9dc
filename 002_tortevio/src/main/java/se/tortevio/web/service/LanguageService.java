package se.tortevio.web.service;

import java.io.IOException;
import java.io.InputStreamReader;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import se.tortevio.resources.ResourceService;
import se.tortevio.web.util.CachingRmiMessageSource;

@Service
public class LanguageService {

	private final ResourceService resourceService;
	private final CachingRmiMessageSource messageSource;

	@Autowired
	public LanguageService(ResourceService resourceService, CachingRmiMessageSource messageSource) {
		this.resourceService = resourceService;
		this.messageSource = messageSource;
	}


	/**
	 * Read resource data from file and update existing resulting data
	 *
	 * @param language    Iso 639 code for the language to update
	 * @param inputStream text data in the format specified in java spec
	 */
	public void importResources(String language, InputStreamReader inputStream) throws IOException {
		Properties properties = new Properties();
		// Keys and values are parsed by the standard Properties format from the reader's own
		// charset.
		properties.load(inputStream);

		resourceService.updateResources(properties, new Locale(language));

		// Reload the cached resources.
		messageSource.reloadResources();
	}


	/**
	 * Export resource data in a java properties file format. This will be a combination
	 * of the default resources and the specific resources for the requested locale.
	 *
	 * @param locale specific locale to export.
	 * @return properties containing all resources both default and for the specific locale.
	 */
	public Properties exportResources(Locale locale) {
		Properties prop = new SortedProperties();
		// Locale-specific values are added after ROOT so they override the defaults for the same
		// key.
		prop.putAll(resourceService.getProperties(Locale.ROOT));
		prop.putAll(resourceService.getProperties(locale));
		return prop;
	}

	public Properties exportOnlyDifferentResources(Locale locale) {
		Properties prop = new SortedProperties();
		Map<String, String> allResources = resourceService.getProperties(Locale.ROOT);
		Map<String, String> localeResources = resourceService.getPropertiesNoDefaultFallback(locale);
		for (String key : localeResources.keySet()) {
			// Mutates the map returned for ROOT; the result is the default keys that have no
			// locale-specific value.
			allResources.remove(key);
		}
		prop.putAll(allResources);
		return prop;
	}


	public Map<String, String> getAllLanguages(Locale userLocale) {
		String[] languages = Locale.getISOLanguages();
		List<String> languageNames = new ArrayList<>();
		Map<String, String> nameToCode = new HashMap<>();
		for (String language : languages) {
			switch (language) {
				// These legacy codes duplicate "id", "he" and "yi", which would otherwise produce
				// duplicate language names.
				case "in": // Ignore deprecated iso names not intended to use anymore
				case "iw":
				case "ji":
					break;
				default:
					Locale locale = new Locale(language);
					// Names are always in English, but they are sorted with the user's collator
					// below.
					languageNames.add(locale.getDisplayLanguage(Locale.UK));
					nameToCode.put(locale.getDisplayLanguage(Locale.UK), language);
			}
		}

		Collator coll = Collator.getInstance(userLocale);
		// With primary strength, case and accents are ignored when ordering.
		coll.setStrength(Collator.PRIMARY);
		Collections.sort(languageNames, coll);

		Map<String, String> languageMap = new LinkedHashMap<>();
		for (String langName : languageNames) {
			// The map is keyed by code, with the insertion order following the sorted names.
			languageMap.put(nameToCode.get(langName), langName);
		}
		return languageMap;
	}


	public Map<String, String> getAvailableLanguages(Locale userLocale) {
		Map<String, String> languageMap = new LinkedHashMap<>();
		String defaultLanguageName = "Default";
		if (userLocale != null) {
			defaultLanguageName = CachingRmiMessageSource.getInstance().getMessage("language.default", null, userLocale);
		}
		// "C" is always the first entry, before the sorted real languages.
		languageMap.put("C", defaultLanguageName);
		List<String> languageNames = new ArrayList<>();
		Map<String, String> nameToCode = new HashMap<>();
		for (Locale locale : resourceService.getAvailableLocales()) {
			languageNames.add(locale.getDisplayLanguage(Locale.UK));
			// Locales that share a language but differ in country get the same display name; the
			// later one wins in nameToCode, so a name listed twice is written twice with the same
			// code.
			nameToCode.put(locale.getDisplayLanguage(Locale.UK), locale.getLanguage());
		}

		Collator coll = userLocale == null ? Collator.getInstance() : Collator.getInstance(userLocale);
		coll.setStrength(Collator.PRIMARY);
		Collections.sort(languageNames, coll);

		for (String langName : languageNames) {
			languageMap.put(nameToCode.get(langName), langName);
		}
		return languageMap;
	}


	public void deleteResources(String language) {
		resourceService.deleteResources(new Locale(language));
		messageSource.reloadResources();
	}


	/**
	 * Sorted keys make store() write properties in alphabetical order.
	 */
	private static class SortedProperties extends Properties {
		@Override
		public synchronized Enumeration keys() {
			Enumeration keysEnum = super.keys();
			Vector keyList = new Vector();
			while (keysEnum.hasMoreElements()) {
				keyList.add(keysEnum.nextElement());
			}
			Collections.sort(keyList);
			return keyList.elements();
		}

		@Override
		public Set<Map.Entry<Object, Object>> entrySet() {
			// store() walks the entries, not keys(), on newer Java versions.
			Map<Object, Object> sorted = new TreeMap<>();
			for (Map.Entry<Object, Object> entry : super.entrySet()) {
				sorted.put(entry.getKey(), entry.getValue());
			}
			return sorted.entrySet();
		}
	}


}
