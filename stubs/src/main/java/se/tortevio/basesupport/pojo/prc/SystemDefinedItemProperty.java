// Stand-in for the ESL server's built-in properties of a link between an item and an ESL.
package se.tortevio.basesupport.pojo.prc;

public enum SystemDefinedItemProperty {
    FACINGS, PL_LOCATION, ACCESS_CODE, GEO_LOCATION_BLE, GEO_LOCATION_IR, GEO_LOCATION_MANUAL;

    public String getName() {
        return name();
    }

    public ItemPropertyId.ItemPropertyType getType() {
        return ItemPropertyId.ItemPropertyType.STRING;
    }

    public boolean isVisibleInWebGui() {
        return true;
    }
}
