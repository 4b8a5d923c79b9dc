// Stand-in for the ESL server's description of one field or column of a configurable web page.
package se.tortevio.commons.web;

public interface PageConfiguration {

    enum Type {
        FIELD, COLUMN
    }

    String getPageName();

    String getName();

    Type getType();

    Integer getOrder();

    boolean isVisible();

    boolean isItemData();

    boolean isEditable();
}
