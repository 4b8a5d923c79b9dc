/*
 * Keeps one shared copy of the ESL configuration: products, models keyed by ConfigId, a map from
 * type id to ESLType and the IR key flag. The copy lives in static fields and is reloaded from
 * ESLConfigurationService only when that service reports a higher configuration version. The
 * constructor checks for a new version, and getEslTypeIdToEslModels and hasIRKeyConfig check again
 * before they read. The other lookups read whatever the last reload stored. Barcode lookups go
 * from the barcode's type id to its ESLType, then to that type's product, then to the product's
 * models.
 */
package se.tortevio.web.service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import se.tortevio.basesupport.pojo.labelinfo.ValidESLBarcode;
import se.tortevio.eslconfig.configpojo.ESLModel;
import se.tortevio.eslconfig.configpojo.ESLProduct;
import se.tortevio.eslconfig.configpojo.ESLType;
import se.tortevio.pricerlabel.plproductmanagement.ESLConfigurationService;
import se.tortevio.serverapi.ec.ConfigId;

/**
 * Request scope makes a new instance for each HTTP request, so the constructor's version check
 * runs once per request, while the static cache outlives every instance.
 */
@Service
@Scope("request")
public class ModelServiceImpl implements ModelService {
  private static final Logger log = LogManager.getLogger(ModelServiceImpl.class);

  private static final Object lock = new Object();
  private static List<ESLProduct> allProducts;
  private static volatile Map<ConfigId, ESLModel> allModels = new HashMap<>();
  private static Map<Integer, ESLType> eslTypeIdToESLType = new HashMap<>();
  /**
   * Starts at 0, so the first check loads data as soon as the service reports any version above 0.
   * Example: the service reports 5, the stored value is 0, so everything reloads; a later report
   * of 5 skips the reload.
   */
  private static long configVersion = 0;
  private static boolean hasIRKeyConfig = false;

  private final ESLConfigurationService eslConfigService;

  @Autowired
  public ModelServiceImpl(ESLConfigurationService eslConfigService) {
    this.eslConfigService = eslConfigService;
    updateModelStore();
  }

  /**
   * Reloads everything only when the configuration version has grown. Writers hold the lock;
   * readers outside it see either the old or the new models, since the map is replaced whole.
   */
  private void updateModelStore() {
    synchronized (lock) {
      long newVersion = eslConfigService.getConfigVersion();
      if (newVersion > configVersion) {
        configVersion = newVersion;
        allProducts = eslConfigService.getAllProducts();
        Map<ConfigId, ESLModel> models = new HashMap<>();
        for (ESLModel model : eslConfigService.getAllModels()) {
          models.put(model.getId(), model);
        }
        allModels = models;
        eslTypeIdToESLType = eslConfigService.getEslTypeIdToESLType();
        hasIRKeyConfig = eslConfigService.hasIRKeyConfig();
      }
    }
  }

  @Override
  public List<ESLModel> getCompatibleModels(String barcode) {
    try {
      // A barcode that cannot be parsed throws here and ends in the catch below. An unknown type
      // id gives null from the map.
      ESLType eslType = eslTypeIdToESLType.get(new ValidESLBarcode(barcode).getPLTypeId());

      if (eslType != null) {
        ESLProduct product = eslType.getProduct();
        if (product != null) {
          return product.getAllModels();
        }
      }
    } catch (Exception e) {
      log.info("I70132 : invalid barcode specified.");
    }
    // One result covers three cases: a parse failure, an unknown type and a type with no product.
    // Each of them gets a new empty list.
    return new ArrayList<>();
  }

  @Override
  public Map<Integer, List<ESLModel>> getEslTypeIdToEslModels() {
    updateModelStore();

    // Every type id in the cache becomes a key, including types with no product, which map to an
    // empty list rather than being left out.
    Map<Integer, List<ESLModel>> ret = new HashMap<>();

    for (Map.Entry<Integer, ESLType> entry : eslTypeIdToESLType.entrySet()) {
      ESLType eslType = entry.getValue();
      List<ESLModel> models = new ArrayList<>();
      if (eslType != null) {
        ESLProduct product = eslType.getProduct();
        if (product != null) {
          models.addAll(product.getAllModels());
        }
      }

      ret.put(entry.getKey(), models);
    }

    return ret;
  }

  @Override
  public ESLModel getModelById(int modelId) {
    // Returns null when no loaded model has this id.
    return allModels.get(new ConfigId(modelId));
  }

  @Override
  public ESLModel getModelById(ConfigId configId) {
    return getModelById(configId.getId());
  }

  @Override
  public Collection<ESLProduct> getAllProducts() {
    // Callers get a read-only view of the product list from the last reload.
    return Collections.unmodifiableCollection(allProducts);
  }

  @Override
  public boolean hasIRKeyConfig() {
    updateModelStore();
    return hasIRKeyConfig;
  }
}
