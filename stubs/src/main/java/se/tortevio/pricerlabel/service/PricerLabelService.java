// Stand-in for the ESL server's labels: the ESLs known from the data file labels.json (barcode,
// state, battery, priceStatus as the infrastructure reports them) and those linked here, with
// their links, link properties and IR keys. Commands meant for the labels (link, unlink, update,
// refresh) are not sent anywhere: each is recorded in the label's command list and leaves the
// label waiting for an update. The image of a label register is drawn from the linked item's data.
package se.tortevio.pricerlabel.service;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import lombok.Data;
import se.tortevio.Remote.RemoteItem;
import se.tortevio.basesupport.pojo.exception.InvalidBarcodeException;
import se.tortevio.basesupport.pojo.exception.LinkError;
import se.tortevio.basesupport.pojo.general.PropertyValue;
import se.tortevio.basesupport.pojo.globalenum.ResultCode;
import se.tortevio.basesupport.pojo.iteminfo.ItemId;
import se.tortevio.basesupport.pojo.iteminfo.ValidItemId;
import se.tortevio.basesupport.pojo.labelinfo.ESLBarcode;
import se.tortevio.basesupport.pojo.labelinfo.LinkInformation;
import se.tortevio.basesupport.pojo.labelinfo.ValidESLBarcode;
import se.tortevio.basesupport.pojo.link.LinkStatus;
import se.tortevio.basesupport.pojo.poster.PosterItem;
import se.tortevio.basesupport.pojo.transmission.TransmissionPriority;
import se.tortevio.basesupport.util.R3ServerFileUtil;
import se.tortevio.esl.item.ItemService;
import se.tortevio.esl.type.DeviceCapabilities;
import se.tortevio.esl.type.UnknownDeviceTypeException;
import se.tortevio.eslconfig.configpojo.ESLModel;
import se.tortevio.eslconfig.configpojo.ESLType;
import se.tortevio.poster.PosterService;
import se.tortevio.pricerlabel.plproductmanagement.ESLConfigurationService;
import se.tortevio.r3_3.remote.IRKey;
import se.tortevio.serverapi.LinkTrxGroup;
import se.tortevio.serverapi.ec.ConfigId;

@Service
public class PricerLabelService {

    /** An IR key is linked to this item id. */
    private static final String IR_KEY_ITEM = "-1";

    @Data
    public static class Label {
        private String barcode;
        private String state = "1";
        private String battery = "0";
        private String priceStatus = "1";
        private int plId;
        private ConfigId model;
        private LinkTrxGroup trxGroup = LinkTrxGroup.undefined();
        private final TreeMap<Integer, String> links = new TreeMap<>();
        private final Map<Integer, List<PropertyValue>> properties = new TreeMap<>();
        private Timestamp firstLinkTime;
        private Timestamp lastLinkTime;
        private Timestamp lastUpdateTime;
        private boolean failedUnlink;
        private final List<String> commands = new ArrayList<>();

        /** A failed ESL (state 6) stays failed until the base stations report it again. */
        void command(String command) {
            commands.add(command);
            state = "6".equals(state) ? state : "1";
            priceStatus = "1";
            lastUpdateTime = new Timestamp(System.currentTimeMillis());
        }
    }

    private final Map<String, Label> labels = new LinkedHashMap<>();
    private final Map<Long, ResultCode> linkStatuses = new HashMap<>();
    private final ESLConfigurationService catalogue;
    private String keyCode = "0000";
    private int nextPlId = 1;

    @Autowired
    private ItemService items;

    @Autowired
    private PosterService posters;

    public PricerLabelService(ESLConfigurationService catalogue) {
        this.catalogue = catalogue;
        for (Label label : R3ServerFileUtil.readDataFile("labels.json", Label.class)) {
            label.setPlId(nextPlId++);
            labels.put(label.getBarcode(), label);
        }
    }

    private ESLType type(String barcode) throws InvalidBarcodeException, UnknownDeviceTypeException {
        ESLType type = catalogue.getType(new ValidESLBarcode(barcode).getPLTypeId());
        if (type == null) {
            throw new UnknownDeviceTypeException("Unknown ESL type in " + barcode);
        }
        return type;
    }

    private ESLType linkType(String barcode) throws LinkError {
        try {
            return type(barcode);
        } catch (InvalidBarcodeException e) {
            throw new LinkError(ResultCode.ERROR_INVALID_BARCODE);
        } catch (UnknownDeviceTypeException e) {
            throw new LinkError(ResultCode.ERROR_INVALID_PL_PRODUCT);
        }
    }

    private Label label(String barcode) {
        return labels.computeIfAbsent(barcode, b -> {
            Label label = new Label();
            label.setBarcode(b);
            label.setPlId(nextPlId++);
            return label;
        });
    }

    public synchronized List<Label> getLabels() {
        return new ArrayList<>(labels.values());
    }

    public synchronized LinkStatus link(ItemId itemId, ESLBarcode barcode, LinkInformation info) throws LinkError {
        ESLType type = linkType(barcode.getBarcode());
        if (Boolean.TRUE.equals(info.getItemMustExist()) && items.getItemRemote(itemId.getItemId()) == null) {
            throw new LinkError(ResultCode.ERROR_ITEM_DOES_NOT_EXIST);
        }
        ESLModel model = type.getProduct().getAllModels().stream()
                .filter(m -> info.getModelId() != null ? m.getId().equals(info.getModelId())
                        : info.getModelName() != null ? m.getName().equals(info.getModelName()) : m.isDefault())
                .findFirst().orElseThrow(() -> new LinkError(ResultCode.ERROR_INVALID_MODEL));
        Label existing = labels.get(barcode.getBarcode());
        if (existing != null && existing.getLinks().containsValue(IR_KEY_ITEM)) {
            throw new LinkError(ResultCode.ERROR_INVALID_USE_OF_IR_KEY);
        }
        if (existing != null && !existing.getLinks().isEmpty() && !model.getId().equals(existing.getModel())) {
            throw new LinkError(ResultCode.ERROR_MODEL_CHANGE_NOT_ALLOWED);
        }
        Map<Integer, String> links = existing == null ? new TreeMap<>() : existing.getLinks();
        Integer position = info.getLinkOrder();
        ResultCode result = ResultCode.SUCCESS;
        if (position != null && !model.isMultiItemSupported()) {
            throw new LinkError(ResultCode.ERROR_ILLEGAL_LINK_POSITION_SPECIFIED_FOR_NON_MULTI_ITEM);
        } else if (position != null && !model.getLinkPositions().contains(position)) {
            throw new LinkError(ResultCode.ERROR_INVALID_LINK_POSITION_PROVIDED);
        } else if (position != null && links.containsKey(position)) {
            throw new LinkError(ResultCode.ERROR_MULTI_ITEM_POSITION_ALREADY_LINKED);
        } else if (position == null && model.isMultiItemSupported()) {
            position = model.getLinkPositions().stream().filter(p -> !links.containsKey(p)).findFirst()
                    .orElseThrow(() -> new LinkError(ResultCode.ERROR_MULTI_ITEM_LINK_ESL_FULL_NO_LINK_POSITION_PROVIDED));
        } else if (position == null) {
            position = model.getLinkPositions().iterator().next();
            if (itemId.getItemId().equals(links.get(position))) {
                throw new LinkError(ResultCode.ERROR_LABEL_ALREADY_LINKED);
            }
            result = links.containsKey(position) ? ResultCode.SUCCESS_LABEL_RELINKED_TO_NEW_ITEM : ResultCode.SUCCESS;
        }
        Label label = label(barcode.getBarcode());
        Timestamp now = new Timestamp(System.currentTimeMillis());
        label.setModel(model.getId());
        label.getLinks().put(position, itemId.getItemId());
        label.getProperties().put(position, info.getEslProperties().stream().filter(p -> p.getValue() != null).collect(Collectors.toList()));
        label.setTrxGroup(info.getLinkTrxGroup() != null ? info.getLinkTrxGroup() : LinkTrxGroup.undefined());
        label.setFirstLinkTime(label.getFirstLinkTime() != null ? label.getFirstLinkTime() : now);
        label.setLastLinkTime(now);
        label.setFailedUnlink(false);
        label.command("link " + itemId.getItemId() + " at position " + position);
        long id = linkStatuses.size() + 1;
        linkStatuses.put(id, result);
        return new LinkStatus(id, result);
    }

    public synchronized ResultCode getLinkStatus(long id) {
        return linkStatuses.get(id);
    }

    public synchronized LinkStatus unlink(ESLBarcode barcode, LinkTrxGroup trxGroup, Integer linkOrder, int timeout) throws LinkError {
        linkType(barcode.getBarcode());
        Label label = labels.get(barcode.getBarcode());
        if (label == null || label.getLinks().isEmpty() || (linkOrder != null && !label.getLinks().containsKey(linkOrder))) {
            throw new LinkError(ResultCode.ERROR_NO_LINK);
        }
        unlink(label, linkOrder);
        return new LinkStatus(0, ResultCode.SUCCESS);
    }

    /** An ESL that has failed (state 6) cannot confirm the unlink: it stays listed as a failed unlink. */
    private void unlink(Label label, Integer linkOrder) {
        if (linkOrder == null) {
            label.getLinks().clear();
            label.getProperties().clear();
        } else {
            label.getLinks().remove(linkOrder);
            label.getProperties().remove(linkOrder);
        }
        if (label.getLinks().isEmpty()) {
            label.setModel(null);
            label.setFailedUnlink("6".equals(label.getState()));
        }
        label.command(linkOrder == null ? "unlink" : "unlink position " + linkOrder);
    }

    public synchronized void unlinkAll() {
        labels.values().stream().filter(l -> !l.getLinks().isEmpty() && !l.getLinks().containsValue(IR_KEY_ITEM))
                .forEach(l -> unlink(l, null));
    }

    public synchronized void removeFailedUnlink(ESLBarcode barcode) throws InvalidBarcodeException, UnknownDeviceTypeException {
        type(barcode.getBarcode());
        Label label = labels.get(barcode.getBarcode());
        if (label != null && label.isFailedUnlink()) {
            labels.remove(barcode.getBarcode());
        }
    }

    public synchronized void removeAllFailedUnlink() {
        labels.values().removeIf(Label::isFailedUnlink);
    }

    public synchronized Map<Integer, String> getLinkedItemIdsChecked(ESLBarcode barcode) throws InvalidBarcodeException, UnknownDeviceTypeException {
        type(barcode.getBarcode());
        Label label = labels.get(barcode.getBarcode());
        return label == null ? new TreeMap<>() : new TreeMap<>(label.getLinks());
    }

    public synchronized Map<Integer, ValidItemId> getLinkedItemIds(String barcode) {
        Label label = labels.get(barcode);
        if (label == null || label.getLinks().isEmpty()) {
            return null;
        }
        Map<Integer, ValidItemId> linked = new TreeMap<>();
        label.getLinks().forEach((position, itemId) -> linked.put(position, new ValidItemId(itemId)));
        return linked;
    }

    public synchronized Set<String> getLinkedItemIdSet() {
        return labels.values().stream().flatMap(l -> l.getLinks().values().stream()).filter(i -> !IR_KEY_ITEM.equals(i))
                .collect(Collectors.toCollection(TreeSet::new));
    }

    public synchronized ConfigId getModelIdForLinkedESL(ValidESLBarcode barcode) throws InvalidBarcodeException, UnknownDeviceTypeException {
        type(barcode.getBarcode());
        Label label = labels.get(barcode.getBarcode());
        return label == null ? null : label.getModel();
    }

    /** Links a poster screen to its items, in order, with a model of its product; the poster service keeps the items it shows. */
    public synchronized void updatePosterItems(List<PosterItem> posterItems, ESLBarcode barcode, ConfigId modelId) throws InvalidBarcodeException, LinkError, UnknownDeviceTypeException {
        if (type(barcode.getBarcode()).getProduct().getAllModels().stream().noneMatch(m -> m.getId().equals(modelId))) {
            throw new LinkError(ResultCode.ERROR_INVALID_MODEL);
        }
        Label label = label(barcode.getBarcode());
        label.getLinks().clear();
        label.getProperties().clear();
        for (PosterItem item : posterItems) {
            // An item named by a supplementary id is linked under its item id.
            List<String> found = items.getItemRemote(item.getItemId()) == null ? items.supplementaryItemSearch(item.getItemId()) : List.of();
            item.setItemId(found.size() == 1 ? found.get(0) : item.getItemId());
            label.getLinks().put(label.getLinks().size(), item.getItemId());
        }
        label.setModel(modelId);
        label.command("poster items " + label.getLinks().values());
        posters.setPosterItems(barcode.getBarcode(), posterItems, modelId.getId());
    }

    public synchronized Map<Integer, Collection<PropertyValue>> getLinkProperties(ESLBarcode barcode) throws InvalidBarcodeException, UnknownDeviceTypeException {
        type(barcode.getBarcode());
        Map<Integer, Collection<PropertyValue>> properties = new TreeMap<>();
        Label label = labels.get(barcode.getBarcode());
        if (label != null) {
            label.getProperties().forEach((position, values) -> properties.put(position, new ArrayList<>(values)));
        }
        return properties;
    }

    /** The ESL's own values: state, battery, id, and the link properties of its first position. */
    public synchronized Map<String, String> getPLProperties(String barcode) {
        Label label = labels.get(barcode);
        if (label == null) {
            return null;
        }
        Map<String, String> values = new HashMap<>();
        values.put("PLSTATE", label.getState());
        values.put("PLBATTERYSTATUS", label.getBattery());
        values.put("PLID", String.valueOf(label.getPlId()));
        label.getProperties().values().stream().findFirst().ifPresent(p -> p.forEach(v -> values.put(v.getId().getName().replace("PL_", "PL"), v.getValue())));
        return values;
    }

    /** What the server knows of the ESL: model, type, link and update times, price status. */
    public synchronized Map<String, Object> getPlInformation(String barcode) {
        Label label = labels.get(barcode);
        Map<String, Object> info = new HashMap<>();
        if (label != null) {
            info.put("MODEL", label.getModel());
            info.put("ESLTYPE", barcode.substring(12, 16));
            info.put("FIRSTLINKTIME", label.getFirstLinkTime());
            info.put("LASTLINKTIME", label.getLastLinkTime());
            info.put("LASTUPDATETIME", label.getLastUpdateTime());
            info.put("PRICESTATUS", label.getPriceStatus());
            info.put("FRAMETRANSMITTED", label.getCommands().size());
        }
        return info;
    }

    /** The price image is in register 0; information views have their own registers. */
    public int getActiveRegisterForPL(ValidESLBarcode barcode, ESLType type, DeviceCapabilities capabilities) {
        return 0;
    }

    public synchronized void forcedUpdate(ValidESLBarcode barcode, TransmissionPriority priority) {
        label(barcode.getBarcode()).command("forced update (" + priority + ")");
    }

    public synchronized void forceUpdateAll(TransmissionPriority priority) {
        labels.values().forEach(l -> l.command("forced update (" + priority + ")"));
    }

    public synchronized void refreshAllLabels(boolean all) {
        labels.values().stream().filter(l -> all || !l.getLinks().isEmpty()).forEach(l -> l.command("refresh"));
    }

    public synchronized void itemChanged(String itemId) {
        labels.values().stream().filter(l -> l.getLinks().containsValue(itemId)).forEach(l -> l.command("item update " + itemId));
    }

    /** Draws the register's content as the renderer would: the linked item's name and price, or the barcode alone. */
    public byte[] readLatestOkImage(String barcode, int register) throws InvalidBarcodeException, UnknownDeviceTypeException {
        Map<Integer, String> links = getLinkedItemIdsChecked(new ESLBarcode(barcode));
        BufferedImage image = new BufferedImage(200, 80 * Math.max(1, links.size()), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        g.drawString(barcode + " / " + register, 5, 15);
        int y = 15;
        for (String itemId : links.values()) {
            RemoteItem item = items.getItemRemote(itemId);
            Map<String, String> values = item == null ? Map.of("ITEMID", itemId) : item.getItemProperties();
            g.drawString(values.getOrDefault("ITEM_NAME", itemId), 5, y += 25);
            g.drawString(values.getOrDefault("PRICE", ""), 5, y += 25);
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return png.toByteArray();
    }

    public synchronized List<IRKey> getAllLinkedIRKeys() {
        return labels.values().stream().filter(l -> l.getLinks().containsValue(IR_KEY_ITEM))
                .map(l -> new IRKey(l.getBarcode(), l.getTrxGroup().getSpecifiedLinkDepartment())).collect(Collectors.toList());
    }

    public synchronized Map<String, String> getIRKeyInfo(String barcode) throws InvalidBarcodeException {
        Label label = labels.get(barcode);
        if (label == null || !label.getLinks().containsValue(IR_KEY_ITEM)) {
            throw new InvalidBarcodeException("No IR key " + barcode);
        }
        Map<String, String> info = new LinkedHashMap<>();
        info.put("irkey.info.barcode", barcode);
        info.put("irkey.info.department", java.util.Objects.toString(label.getTrxGroup().getSpecifiedLinkDepartment(), ""));
        info.put("irkey.info.linked", String.valueOf(label.getLastLinkTime()));
        info.put("irkey.info.commands", String.join(", ", label.getCommands()));
        return info;
    }

    public synchronized void insertIRKey(String barcode, LinkTrxGroup trxGroup) throws InvalidBarcodeException {
        if (barcode.isEmpty()) {
            throw new InvalidBarcodeException("Empty IR key barcode");
        }
        Label label = label(barcode);
        label.getLinks().put(0, IR_KEY_ITEM);
        label.setTrxGroup(trxGroup);
        label.setLastLinkTime(new Timestamp(System.currentTimeMillis()));
        label.command("link IR key");
    }

    public synchronized void removeIRKey(String barcode, LinkTrxGroup trxGroup) throws InvalidBarcodeException {
        getIRKeyInfo(barcode);
        labels.remove(barcode);
    }

    public synchronized void forceUpdateIRKey(String barcode) throws InvalidBarcodeException {
        getIRKeyInfo(barcode);
        labels.get(barcode).command("forced update");
    }

    public synchronized String getDefaultKeyCode() {
        return keyCode;
    }

    public synchronized void updateESLKeyCode(String keyCode) {
        this.keyCode = keyCode;
        labels.values().forEach(l -> l.command("key code " + keyCode));
    }
}
