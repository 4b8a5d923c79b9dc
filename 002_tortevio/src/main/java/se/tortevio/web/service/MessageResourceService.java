/*
 * Resolves cached message resources for a locale. It either places a prefix-filtered subset on a
 * Spring MVC model or returns every message as a map.
 */
package se.tortevio.web.service;

import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.ui.Model;

import se.tortevio.web.util.CachingRmiMessageSource;

@Service
public class MessageResourceService {

    @Autowired
    private CachingRmiMessageSource messageSource;

    /**
     * A key is kept when its text before the first dot is in keys. With {"store"}, "store.title"
     * is kept, while "storeX.title" and "title" are not. The TreeMap sorts the entries by key
     * under the pricerMsgResources attribute.
     */
    public void addMessagesToModel( Model model, Set<String> keys, Locale locale ) {
        final Map<String,String> langMap = new TreeMap<>();
        messageSource.getAllKeys().stream()
                .filter( key -> keys.contains( key.split( "\\." )[ 0 ] ) )
                .forEach( key -> {
                    final String msg = messageSource.getMessage( key, null, locale );
                    langMap.put( key, msg );
                } );

        model.addAttribute( "pricerMsgResources", langMap );
    }


    /**
     * Collectors.toMap rejects null values, so a key whose message resolves to null throws
     * NullPointerException.
     */
    public Map<String, String> getAllMessages( Locale locale ) {
        return messageSource.getAllKeys().stream()
                .collect( Collectors.toMap(
                        Function.identity(),
                        key -> messageSource.getMessage( key, null, locale )
                ) );
    }
}
