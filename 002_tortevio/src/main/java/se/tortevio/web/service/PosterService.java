/*
 * Web-side service over the poster backend. It loads a poster's items together with their linked
 * item properties, formatting price fields, records each poster contact, saves, loads and deletes
 * templates, and creates poster configurations. Template calls log a RuntimeException and return
 * null or false in its place. The constructor stores the bean in a static field for code that
 * cannot get it injected.
 */
package se.tortevio.web.service;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import se.tortevio.Remote.RemoteItem;
import se.tortevio.basesupport.pojo.exception.InvalidBarcodeException;
import se.tortevio.basesupport.pojo.labelinfo.ESLBarcode;
import se.tortevio.basesupport.pojo.poster.PosterConfiguration;
import se.tortevio.basesupport.pojo.poster.PosterItem;
import se.tortevio.basesupport.pojo.poster.PosterStatus;
import se.tortevio.basesupport.pojo.poster.template.PosterTemplateBase;
import se.tortevio.basesupport.util.SystemParameters;
import se.tortevio.beans.utils.ClientUtils;
import se.tortevio.commons.web.UiConfigurationEnum;
import se.tortevio.esl.item.ItemService;
import se.tortevio.esl.type.UnknownDeviceTypeException;
import se.tortevio.jpa.exception.PricerDBException;
import se.tortevio.poster.PosterConfigurationService;
import se.tortevio.serverapi.ec.ConfigId;

@Service("PosterServiceWeb")
public class PosterService  {
  private static final Logger log = LogManager.getLogger(PosterService.class);
  private static PosterService instance;

  private final PosterConfigurationService posterConfigService;
  private final se.tortevio.poster.PosterService posterService;
  private final SystemParametersService systemParametersService;
  private final UiConfigurationService uiConfigurationService;
  private final ItemService itemService;

  @Autowired
  public PosterService(PosterConfigurationService posterConfigService, se.tortevio.poster.PosterService posterService,
                              SystemParametersService systemParametersService, UiConfigurationService uiConfigurationService,
                              ItemService itemService) {
    this.posterConfigService = posterConfigService;
    this.posterService = posterService;
    this.systemParametersService = systemParametersService;
    this.uiConfigurationService = uiConfigurationService;
    this.itemService = itemService;
    instance = this;
  }

  /**
   * Parses the poster id as a barcode, fetches that poster's items, loads the linked item for each
   * one and copies the item's properties, with prices formatted, onto the poster item.
   */
  public List<PosterItem> getPosterItems(String posterId) throws UnknownDeviceTypeException, InvalidBarcodeException {
    List<PosterItem> posterItems = posterService.getPosterItems(new ESLBarcode(posterId));
    List<RemoteItem> linkedItems = new ArrayList<>();
    // PRICE_FIELDS is a comma-separated list of property names split without trimming. Example:
    // "price, promo" gives "price" and " promo", so a key "promo" would not match.
    Set<String> priceFields = new HashSet<>(Arrays.asList(
        ((String) systemParametersService.getSystemParameter(SystemParameters.PRICE_FIELDS)).split(",")));
    boolean usePriceFormatting = uiConfigurationService.getConfigurationBoolean(UiConfigurationEnum.PRICE_FORMATTING);

    for (PosterItem posterItem : posterItems) {
      RemoteItem item = itemService.getItemRemote(posterItem.getItemId());

      for (Map.Entry<String, String> e : item.getItemProperties().entrySet()) {
        // Formatting happens only when the UI price-formatting switch is on. setValue writes the
        // formatted text back into the item's own property map.
        if (usePriceFormatting && priceFields.contains(e.getKey())) {
          e.setValue(ClientUtils.formatPrice(e.getValue()));
        }
      }

      linkedItems.add(item);
    }

    // linkedItems was filled in the same order as posterItems, one item each, so index i pairs
    // each poster item with its own linked item.
    for (int i = 0; i < posterItems.size(); i++) {
      posterItems.get(i).setItemProperties(linkedItems.get(i).getItemProperties());
    }
    return posterItems;
  }

  public static PosterService getInstance() {
    return instance;
  }

  /**
   * Stamps the current time and the caller's address. A FAILED poster becomes CONNECTED, and every
   * other status stays as it is before the update is stored.
   */
  public void updateLastContact(PosterConfiguration posterConfiguration, String ipAddress) throws RemoteException {
    posterConfiguration.setLastContact(new Date());
    posterConfiguration.setIpAddress(ipAddress);

    if (posterConfiguration.getStatus() == PosterStatus.FAILED) {
      posterConfiguration.setStatus(PosterStatus.CONNECTED);
    }

    posterConfigService.updatePoster(posterConfiguration, true);
  }

  /**
   * Returns null when the backend throws a RuntimeException, so callers must treat null as a
   * failure.
   */
  public PosterTemplateBase saveTemplate(PosterTemplateBase template) {
    try {
      return posterService.savePosterTemplate(template, false);
    } catch (RuntimeException ex) {
      log.error("L67318 : Failed to save poster design.", ex);
      return null;
    }
  }

  /**
   * Returns false both when the backend reports false and when it throws a RuntimeException.
   */
  public boolean deleteTemplate(int templateId) {
    try {
      return posterService.deletePosterTemplate(templateId);
    } catch (RuntimeException ex) {
      log.error("L52254 : Failed to save poster design.", ex);
      return false;
    }
  }

  /**
   * A template with the same id is the one being checked, so keeping its own name is no clash.
   * Example: a saved template {3, "Sale"} checked against {3, "Sale"} gives false, and against {4,
   * "Sale"} gives true.
   */
  public boolean templateNameExists(PosterTemplateBase posterTemplate) {
    for (PosterTemplateBase savedPosterTemplate : getTemplateList()) {
      if (!savedPosterTemplate.getId().equals(posterTemplate.getId()) && savedPosterTemplate.getName().equals(posterTemplate.getName())) {
        return true;
      }
    }

    return false;
  }


  public PosterTemplateBase loadTemplate(Integer templateId) {
    try {
      return posterService.loadPosterTemplate(templateId);
    } catch (RuntimeException ex) {
      log.error("L52253 : Failed to load poster design.", ex);
      return null;
    }
  }

  public Collection<PosterTemplateBase> getTemplateList() {
    return posterService.getAllPosterTemplates();
  }

  /**
   * Returns the first template in the backend's collection order whose model id matches, or null
   * if none does.
   */
  public PosterTemplateBase loadTemplateByModelId(ConfigId modelId) {
    return getTemplateList()
        .stream()
        .filter(template -> template.getModelId().equals(modelId.getId()))
        .findFirst()
        .orElse(null);
  }

  public void createPosterConfiguration(ESLBarcode eslBarcode, String remoteAddr, String posterVersion)
      throws InvalidBarcodeException, PricerDBException, UnknownDeviceTypeException {
    posterConfigService.createPosterConfiguration(eslBarcode, remoteAddr, posterVersion);
  }

  /**
   * Unlike the String overload, returns the backend's items without adding linked item properties.
   */
  public List<PosterItem> getPosterItems(ESLBarcode barcode) throws InvalidBarcodeException, UnknownDeviceTypeException {
    return posterService.getPosterItems(barcode);
  }
}
