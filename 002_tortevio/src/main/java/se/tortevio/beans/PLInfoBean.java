/*
 * Collects details about a shelf label, identified by its barcode, from application services and
 * reduces them to the columns set up by initColumns. initColumns must run first, because
 * getItemInfo, fetchESLInfo and getLinkProperties all read the column list or set. fetchESLInfo
 * rebuilds two maps, general info and roaming info. It turns state codes into message keys,
 * resolves model ids to names and reformats timestamps, and the getters expose the result.
 * getRegisters builds the register list for labels whose model has the DM display type, with the
 * active price register first.
 */
package se.tortevio.beans;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import se.tortevio.Remote.RemoteItem;
import se.tortevio.basesupport.pojo.exception.InvalidBarcodeException;
import se.tortevio.basesupport.pojo.general.PropertyValue;
import se.tortevio.basesupport.pojo.globalenum.DmImageType;
import se.tortevio.basesupport.pojo.labelinfo.ESLBarcode;
import se.tortevio.basesupport.pojo.labelinfo.ValidESLBarcode;
import se.tortevio.basesupport.pojo.poster.PosterConfiguration;
import se.tortevio.basesupport.pojo.prc.SystemDefinedItemProperty;
import se.tortevio.beans.cache.DMRegisterInfo;
import se.tortevio.bootloader.PricerApplicationContextHolder;
import se.tortevio.commons.enums.EslDisplayType;
import se.tortevio.commons.web.PageConfiguration;
import se.tortevio.esl.item.ItemService;
import se.tortevio.esl.type.DeviceCapabilities;
import se.tortevio.esl.type.DeviceCapabilityReader;
import se.tortevio.esl.type.UnknownDeviceTypeException;
import se.tortevio.eslconfig.configpojo.ESLModel;
import se.tortevio.eslconfig.configpojo.ESLType;
import se.tortevio.eslconfig.configpojo.ESLView;
import se.tortevio.poster.PosterConfigurationService;
import se.tortevio.pricerlabel.plproductmanagement.ESLConfigurationService;
import se.tortevio.pricerlabel.service.PricerLabelImageService;
import se.tortevio.pricerlabel.service.PricerLabelService;
import se.tortevio.serverapi.ec.ConfigId;
import se.tortevio.web.util.ApplicationContextUtil;

public class PLInfoBean {

    private static final Logger log = LogManager.getLogger(PLInfoBean.class);
    /**
     * The configured column names in page-configuration order; fetchESLInfo and getItemInfo walk
     * them in this order.
     */
    private List<String> columnNames;
    /**
     * The same names held as a set, for the membership tests in getLinkProperties.
     */
    private Set<String> columnNameSet;
    /**
     * Null until fetchESLInfo runs. Each call replaces this map and roamInfoMap with new
     * instances.
     */
    private Map<String, String> hmPLInfo = null;
    private Map<String, String> roamInfoMap = null;

    public void initColumns(List<PageConfiguration> config) {
        this.columnNames = config.stream().map(PageConfiguration::getName).collect(Collectors.toList());
        this.columnNameSet = new HashSet<>(columnNames);
    }

    /**
     * Builds one map per item linked to the label, holding only configured columns that have a
     * non-null value. A bad barcode or unknown device type is logged through java.util.logging,
     * and an empty list is returned.
     */
    public List<Map<String, String>> getItemInfo(String plBarcode) {
        List<Map<String, String>> result = new ArrayList<>();
        List<RemoteItem> items = null;
        try {
            ItemService itemService = PricerApplicationContextHolder.getBean(ItemService.class);
            items = itemService.getLinkedItems(new ESLBarcode(plBarcode));
        } catch (InvalidBarcodeException | UnknownDeviceTypeException ex) {
            java.util.logging.Logger.getLogger(PLInfoBean.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (items == null) {
            return result;
        }
        for (RemoteItem item : items) {
            Map<String, String> map = new HashMap<>();
            Map<String, String> itemProperties = item.getItemProperties();
            for (String columnName : columnNames) {
                String value = itemProperties.get(columnName);
                if (value != null) {
                    map.put(columnName, item.getItemProperties().get(columnName));
                }
            }
            result.add(map);
        }
        return result;
    }

    /**
     * Rewrites a millisecond timestamp string without the milliseconds. A value that formats to
     * the epoch-start string becomes empty. Missing or blank values are left alone; an unparseable
     * value is logged and written back unchanged.
     */
    private void formatTime(Map<String, String> map, String key) {
        Object value = map.get(key);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        SimpleDateFormat newsdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (value != null) {
            String time = value.toString();
            if (!time.trim().isEmpty()) {
                try {
                    Date date = sdf.parse(time);
                    time = newsdf.format(date);
                    if (time.equalsIgnoreCase("1970-01-01 00:00:00")) {
                        time = "";
                    }
                } catch (ParseException e) {
                    log.error("E18512 : Failed to format date", e);
                }
                map.put(key, time);
            }
        }
    }
    
    /**
     * Registers are returned only when the label's model has the DM display type. Info-view
     * registers are added first, and then the active price register is inserted at index 0,
     * flagged true. Any exception is swallowed and returns whatever was added so far, which can be
     * an empty or partial list.
     */
    public Collection<DMRegisterInfo> getRegisters(String plBarcode) {
        List<DMRegisterInfo> registers = new ArrayList<>();
        try {
            PricerLabelService plService = PricerApplicationContextHolder.getBean(PricerLabelService.class);
            ConfigId modelId = plService.getModelIdForLinkedESL(new ValidESLBarcode(plBarcode));
            if (modelId != null) {
                ESLModel model = ApplicationContextUtil.getModelService().getModelById(modelId);
                if (model.getProduct() != null && model.getProduct().getDisplayType() == EslDisplayType.DM) {
                    for (ESLView view : model.getInfoViews()) {
                        registers.add(new DMRegisterInfo(view.getConfigRegister(), eslHasImage(plBarcode, view.getConfigRegister())));
                    }

                    int activeRegister = getActivePriceRegister(plBarcode);
                    DMRegisterInfo priceRegisterInfo = new DMRegisterInfo(activeRegister, eslHasImage(plBarcode, activeRegister), true);
                    registers.add(0, priceRegisterInfo);
                }
            }
        }
        catch (Exception e) {
        }
        return registers;
    }

    /**
     * The register is resolved in a chain: device capabilities, the default driver's type, the
     * configured ESL type, and finally the label service's active register for that type.
     */
    private int getActivePriceRegister(String eslBarcode) throws InvalidBarcodeException {
        ValidESLBarcode barcode = new ValidESLBarcode(eslBarcode);

        DeviceCapabilities devcaps = PricerApplicationContextHolder.getBean(DeviceCapabilityReader.class).getDeviceCapabilities(barcode);
        ESLType eslType = PricerApplicationContextHolder.getBean(ESLConfigurationService.class).getType(devcaps.getDefaultDriver().getType());
        return PricerApplicationContextHolder.getBean(PricerLabelService.class).getActiveRegisterForPL(barcode, eslType, devcaps);
    }

    /**
     * Checks for the latest stored image of the register. An unparseable barcode is logged, and
     * every failure returns false.
     */
    public boolean eslHasImage(String plBarcode, int register) {
        try {
            ValidESLBarcode barcode = new ValidESLBarcode(plBarcode);
            return PricerApplicationContextHolder.getBean(PricerLabelImageService.class).imageExists(barcode, register, DmImageType.Latest);
        }
        catch (InvalidBarcodeException e) {
            log.error("E36997 : Unable to parse barcode: " + plBarcode, e);
            return false;
        }
        catch (Exception e) {
            return false;
        }
    }

    public Map getHmPLInfo() {
        return hmPLInfo;
    }

    public Map<String, String> getRoamInfo() {
        return roamInfoMap;
    }

    /**
     * If the property lookup returns null, this method returns with both maps empty. If a later
     * lookup throws, hmPLInformation may stay empty and display null, and processing continues
     * with what was fetched. If getPLInfo itself throws, the empty initial map is used.
     */
    public void fetchESLInfo(String plBarcode) {
        Map<String, String> hmPLProperties = new HashMap<String, String>();
        Map<String, Object> hmPLInformation = new HashMap<String, Object>();
        EslDisplayType display = null;
        hmPLInfo = new HashMap<String, String>();
        roamInfoMap = new LinkedHashMap<String, String>();
        try {
            hmPLProperties = PricerApplicationContextHolder.getBean(ItemService.class).getPLInfo(plBarcode);
            if (hmPLProperties == null) {
                return;
            }
            hmPLInformation = PricerApplicationContextHolder.getBean(PricerLabelService.class).getPlInformation(plBarcode);
            display = PricerApplicationContextHolder.getBean(DeviceCapabilityReader.class).getDefaultDriver(new ValidESLBarcode(plBarcode)).getDisplayType();

        } catch (Exception e) {
            log.error("E100056 : Error in get item: " + e.getMessage());
            log.debug("D100057 : Error in get item: ", e);
        }
        // The state codes 0, 1, 2 and 6 become message keys. Any other value is stored as its raw
        // text.
        String eslState = hmPLProperties.get("PLSTATE");
        
        if (eslState != null) {
            switch (eslState.trim()) {
                case "0":
                    eslState = "plstate.Ok";
                    break;
                case "1":
                    eslState = "plstate.WaitingForUpdate";
                    break;
                case "2":
                    eslState = "plstate.Roaming";
                    break;
                case "6":
                    eslState = "plstate.Failed";
                    break;
                default:
                    break;
            }

            hmPLInfo.put("i18.PLSTATE", eslState);
        }

        // Each configured column is handled in one of two ways. A column found in the label
        // properties gives battery status, roaming fields and the PLID, PLLOCATION and FACINGS
        // values. Any other column is looked up in the label information map.
        Iterator iterator = columnNames.iterator();
        while (iterator.hasNext()) {
            String columnName = (String) iterator.next();
            columnName = columnName.trim();
            if (hmPLProperties.containsKey(columnName)) {
                log.trace("L100053 : " + columnName + ": " + hmPLProperties.get(columnName));
                if (columnName.equalsIgnoreCase("PLBATTERYSTATUS")) {
                    String batteryStatus = "batteryStatus.Unknown";
                    String batStatus = hmPLProperties.get(columnName);
                    // A missing battery value counts as "2", which maps to the unknown key, just
                    // as any code other than 0 or 1 does.
                    if (batStatus == null) {
                        batStatus = "2";
                    }

                    if (batStatus.trim().equals("1")) {
                        batteryStatus = "batteryStatus.NotOk";
                    } else if (batStatus.trim().equals("0")) {
                        batteryStatus = "batteryStatus.Ok";
                    }
                    hmPLInfo.put("i18.PLBATTERYSTATUS", batteryStatus);
                } else if (columnName.equalsIgnoreCase("PLSTATE")) {

                    // PLSTATE has already been translated above, so it is skipped here.
                    continue;
                } else if ("plstate.Roaming".equalsIgnoreCase(eslState)) {
                    if (columnName.equalsIgnoreCase("ROAMLEVEL")) {
                        this.roamInfoMap.put(columnName, hmPLProperties.get(columnName));
                    } else if (columnName.equalsIgnoreCase("ROAMSWEEP")) {
                        this.roamInfoMap.put(columnName, hmPLProperties.get(columnName));
                    } else if (columnName.equalsIgnoreCase("TIMEENTEREDINROAMING")) {
                        this.roamInfoMap.put(columnName, hmPLProperties.get(columnName));
                    } else if (columnName.equalsIgnoreCase("LASTOKUPDATE")) {
                        this.roamInfoMap.put(columnName, hmPLProperties.get(columnName));
                    }
                }
                if (columnName.equalsIgnoreCase("PLID") || columnName.equalsIgnoreCase("PLLOCATION")
                        || columnName.equalsIgnoreCase("FACINGS")) {

                    if (hmPLProperties.containsKey(columnName)) {
                        this.hmPLInfo.put(columnName, hmPLProperties.get(columnName));
                    } else if (hmPLInformation.containsKey(columnName)) {
                        this.hmPLInfo.put(columnName, hmPLInformation.get(columnName).toString());
                    } else {
                        this.hmPLInfo.put(columnName, "");
                    }
                }
            } else {
                // In the roaming state, PRICESTATUS and LASTUPDATETIME come from the information
                // map into roamInfoMap, and the continue keeps them out of hmPLInfo. A missing
                // price status counts as not OK.
                if ("plstate.Roaming".equalsIgnoreCase(eslState)) {
                    if (columnName.equalsIgnoreCase("PRICESTATUS")) {
                        String viewState = (String) hmPLInformation.get(columnName);

                        if (viewState == null) {
                            viewState = "pricestatus.NotOk";
                        } else if (viewState.trim().equals("0")) {
                            viewState = "pricestatus.Ok";
                        } else if (viewState.trim().equals("1")) {
                            viewState = "pricestatus.NotOk";
                        }

                        this.roamInfoMap.put("i18.PRICESTATUS", viewState);
                        continue;
                    } else if (columnName.equalsIgnoreCase("LASTUPDATETIME")) {
                        Timestamp timestamp = (Timestamp) hmPLInformation.get("LASTUPDATETIME");
                        if (timestamp != null) {
                            this.roamInfoMap.put(columnName, timestamp.toString());
                        }
                        continue;
                    }
                }
                // The label counts as having a geo location when any of the BLE, IR or manual geo
                // properties is present.
                if (columnName.equalsIgnoreCase("GEO_LOCATION")) {
                    boolean hasGeoLocation = hmPLProperties.containsKey(SystemDefinedItemProperty.GEO_LOCATION_BLE.getName()) ||
                                             hmPLProperties.containsKey(SystemDefinedItemProperty.GEO_LOCATION_IR.getName()) ||
                                             hmPLProperties.containsKey(SystemDefinedItemProperty.GEO_LOCATION_MANUAL.getName());
                    this.hmPLInfo.put("i18.GEO_LOCATION", hasGeoLocation ? "geoStatus.Yes" : "geoStatus.No");
                } else if (columnName.equalsIgnoreCase("MODEL")) {
                    if (hmPLInformation.get(columnName) == null) {
                        this.hmPLInfo.put(columnName, "");
                    } else {

                        // MODEL holds a ConfigId, which is replaced by the model's name.
                        ConfigId modelId = (ConfigId) hmPLInformation.get(columnName);
                        this.hmPLInfo.put("MODEL", ApplicationContextUtil.getModelService().getModelById(modelId).getName());
                    }
                } else {
                    if (hmPLInformation.get(columnName) == null) {

                        this.hmPLInfo.put(columnName, "");
                    } else {
                        this.hmPLInfo.put(columnName, hmPLInformation.get(columnName).toString());
                    }
                }
            }
           
        }
        
         // When the label is not roaming, the general branch above can put these roaming-only
         // columns into hmPLInfo; removing them here keeps them only in roamInfoMap.
         hmPLInfo.remove("ROAMLEVEL");
         hmPLInfo.remove("ROAMSWEEP");
         hmPLInfo.remove("TIMEENTEREDINROAMING");
         hmPLInfo.remove("PRICESTATUS");
         hmPLInfo.remove("LASTUPDATETIME");
         
         // The key is always present afterwards. If no state was found, the value is null and the
         // loop at the end turns it into "".
         String plState = hmPLInfo.remove("i18.PLSTATE");
         hmPLInfo.put("i18.PLSTATE", plState);
         
         //add poster fields
         if (display == EslDisplayType.POSTER) {
             try {
                 PosterConfiguration posterConfiguration = PricerApplicationContextHolder.getBean(PosterConfigurationService.class).getPosterConfiguration(new ESLBarcode(plBarcode));
                 hmPLInfo.put("POSTER_ALIAS", posterConfiguration.getAlias());
                 hmPLInfo.put("POSTER_IP", posterConfiguration.getIpAddress());
                 hmPLInfo.put("POSTER_LAST_CONTACT", posterConfiguration.getLastContact().toString());
                 hmPLInfo.put("POSTER_STATUS", posterConfiguration.getStatus().toString());

                 hmPLInfo.remove("i18.PLBATTERYSTATUS");

             } catch (InvalidBarcodeException e) {
                 log.debug("D70218 : Error in get PosterConfiguration: ", e);
             } catch (UnknownDeviceTypeException e) {
                 log.debug("L44577 : Error in get PosterConfiguration: ", e);
             }
         }

        // Timestamps are formatted last, after both maps are fully populated, so the poster
        // contact time is formatted as well.
        formatTime(roamInfoMap, "TIMEENTEREDINROAMING");
        formatTime(roamInfoMap, "LASTUPDATETIME");
        formatTime(roamInfoMap, "LASTOKUPDATE");
        formatTime(hmPLInfo, "FIRSTLINKTIME");
        formatTime(hmPLInfo, "LASTLINKTIME");
        formatTime(hmPLInfo, "LASTOKUPDATE");
        formatTime(hmPLInfo, "LASTUPDATETIME");
        formatTime(hmPLInfo, "POSTER_LAST_CONTACT");
        
        //Replace null values with empty string.
         for(Map.Entry<String, String> entry : hmPLInfo.entrySet()){
            // Callers of getHmPLInfo get "" instead of null for every value.
            if(entry.getValue() == null){
                entry.setValue("");
            }
        }
    }
    
    /**
     * Removes, in place from each register's collection, every property whose name is not a
     * configured column. It relies on initColumns having filled columnNameSet and on the returned
     * collections supporting iterator removal.
     */
    public Map<Integer, Collection<PropertyValue>> getLinkProperties(final String plBarcode) 
    		throws UnknownDeviceTypeException, InvalidBarcodeException {
    	final Map<Integer, Collection<PropertyValue>> linkProperties = PricerApplicationContextHolder.getBean(PricerLabelService.class)
    		.getLinkProperties(new ESLBarcode(plBarcode));
    	linkProperties.values().forEach(propertyList -> {
    		Iterator<PropertyValue> it = propertyList.iterator();
    		while (it.hasNext()) {
    			PropertyValue propertyValue = it.next();
    			if (!columnNameSet.contains(propertyValue.getId().getName())) {
    				it.remove();
    			}
    		}
    	});
    	return linkProperties;
    }
}
