// Stand-in for the ESL server's language resources: the English texts from language.properties
// beside this class, and the languages imported through the web application, kept in memory.
package se.tortevio.resources;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Service;

@Service
public class ResourceService {

    private final Map<String, String> defaults = new HashMap<>();
    private final Map<Locale, Map<String, String>> languages = new ConcurrentHashMap<>();

    public ResourceService() throws IOException {
        Properties properties = new Properties();
        try (Reader reader = new InputStreamReader(getClass().getResourceAsStream("language.properties"), StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        properties.stringPropertyNames().forEach(key -> defaults.put(key, properties.getProperty(key)));
    }

    public List<Locale> getAvailableLocales() {
        List<Locale> locales = new ArrayList<>();
        locales.add(Locale.ENGLISH);
        languages.keySet().stream().filter(locale -> !locale.equals(Locale.ENGLISH)).forEach(locales::add);
        return locales;
    }

    public Map<String, String> getProperties(Locale locale) {
        Map<String, String> properties = new HashMap<>(defaults);
        properties.putAll(getPropertiesNoDefaultFallback(locale));
        return properties;
    }

    public Map<String, String> getPropertiesNoDefaultFallback(Locale locale) {
        return new HashMap<>(languages.getOrDefault(new Locale(locale.getLanguage()), new HashMap<>()));
    }

    public void updateResources(Properties properties, Locale locale) {
        Map<String, String> language = languages.computeIfAbsent(locale, l -> new ConcurrentHashMap<>());
        properties.stringPropertyNames().forEach(key -> language.put(key, properties.getProperty(key)));
    }

    public void deleteResources(Locale locale) {
        languages.remove(locale);
    }
}
