// Stand-in for the ESL server's UI configuration entry: a category, a key and a list of values.
package se.tortevio.commons.web;

import java.util.List;

public interface UiConfiguration {

    enum Category {
        GENERAL, LINK, PRINT, SEARCH
    }

    Category getCategory();

    String getKey();

    List<String> getValue();

    UiConfiguration getDefaultValue();
}
