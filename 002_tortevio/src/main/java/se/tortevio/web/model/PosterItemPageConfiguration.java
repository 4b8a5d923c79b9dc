/*
 * Enum of the two columns on the PosterItem page. Each column is read-only, is not item data, has
 * order 0 and has a fixed visibility, and its name is the constant's own name.
 */
package se.tortevio.web.model;

import se.tortevio.commons.web.PageConfiguration;

public enum PosterItemPageConfiguration implements PageConfiguration {
    ITEM_NAME(true),
    PRICE(true);

    private final static String PAGE_NAME = "PosterItem";

    /**
     * Every constant keeps COLUMN, since nothing in the enum assigns it again.
     */
    private Type type = Type.COLUMN;
    private boolean visible;

    PosterItemPageConfiguration(boolean visible) {
        this.visible = visible;
    }

    @Override
    public String getPageName() {
        return PAGE_NAME;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public boolean isItemData() {
        return false;
    }

    @Override
    public String getName() {
        return this.name();
    }

    @Override
    public Integer getOrder() {
        // All columns report the same order, so order alone does not tell them apart.
        return 0;
    }

    @Override
    public Type getType() {
        return type;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }
}
