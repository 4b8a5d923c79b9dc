/*
 * Copies the seven PageConfiguration properties that the constructor reads into its own fields and
 * returns them from its getters. It also adds a custom flag that the source interface does not
 * have. No reference to the source object is kept, so later changes to that object are not
 * reflected here.
 */
package se.tortevio.web.util;

import se.tortevio.commons.web.PageConfiguration;

/**
 * Wrapper class for PageConfiguration
 */
public class PageConfigurationWrapper implements PageConfiguration {

    private String pageName;
    private String name;
    private Type type;
    private Integer order;
    private boolean visible;
    private boolean itemData;
    private boolean editable;
    
    public PageConfigurationWrapper(PageConfiguration pc, boolean custom) {
        // Delegates the copying to the one-argument constructor, then sets the custom flag.
        this(pc);
        this.custom  = custom;
    }
    
    /**
     * A null pc throws on the first getter call.
     */
    public PageConfigurationWrapper(PageConfiguration pc) {
        this.name = pc.getName();
        this.pageName = pc.getPageName();
        this.type = pc.getType();
        this.order = pc.getOrder();
        this.visible = pc.isVisible();
        this.itemData = pc.isItemData();
        this.editable = pc.isEditable();
    }

    @Override
    public String getPageName() {
        return pageName;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Type getType() {
        return type;
    }

    @Override
    public Integer getOrder() {
        return order;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public boolean isItemData() {
        return itemData;
    }
    
    @Override
    public boolean isEditable() {
        return editable;
    }
    
    /**
     * Defaults to false, so wrappers built with the one-argument constructor report that they are
     * not custom.
     */
    private boolean custom = false;
    public boolean isCustom(){
        return custom;
    }
}
