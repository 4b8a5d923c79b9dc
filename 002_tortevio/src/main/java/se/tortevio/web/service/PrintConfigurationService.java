/*
 * Passes web-layer calls to the printer configuration backends. Each backend call that can fail
 * logs an error line without the stack trace and a debug line with it, then rethrows the failure
 * wrapped in a RuntimeException. Backend entities for print hosts and sticker sizes are turned
 * into their remote objects before they are returned. Both dependencies are field-injected, and
 * the constructor publishes the instance statically.
 */
package se.tortevio.web.service;

import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import se.tortevio.Remote.Remotable;
import se.tortevio.commons.web.PrintHostConfiguration;
import se.tortevio.commons.web.PrintModelConfiguration;
import se.tortevio.commons.web.StickerSize;
import se.tortevio.eslconfig.configpojo.ESLModel;
import se.tortevio.printstickers.PrinterConfigurationService;
import se.tortevio.printstickers.PrinterConfigurationServiceInternal;
import se.tortevio.serverapi.print.RemotePrintHost;
import se.tortevio.serverapi.print.RemoteStickerSize;

@Service
public class PrintConfigurationService {
  private static final Logger log = LogManager.getLogger(PrintConfigurationService.class);
  private static PrintConfigurationService instance;

  @Autowired
  private PrinterConfigurationService printerConfigService;
  @Autowired
  private PrinterConfigurationServiceInternal internalPrintService;

  /**
   * The instance is published before Spring injects the fields, so a call through getInstance
   * during that window sees null dependencies.
   */
  public PrintConfigurationService() {
    instance = this;
  }

  public static PrintConfigurationService getInstance() {
    return instance;
  }

  public void savePrintConfiguration(List<? extends PrintHostConfiguration> printConfiguration) {
    try {
      printerConfigService.savePrinterConfiguration(printConfiguration);
    } catch (Exception e) {
      log.error("E70106 : Failed to save print configuration");
      log.debug("D70107 : Failed to save print configuration", e);
      // Keeps the original exception as the cause so the debug-level details are not lost to
      // callers.
      throw new RuntimeException("Failed to save print configuration", e);
    }
  }

  public List<RemotePrintHost> getPrintConfiguration() {
    try {
      List<? extends PrintHostConfiguration> configuration = printerConfigService.getPrinterConfiguration();
      // Each host configuration is converted through Remotable.getRemoteObject, so every element
      // returned by the backend must be Remotable.
      return configuration.stream().map(Remotable::getRemoteObject).collect(Collectors.toList());
    } catch (Exception e) {
      log.error("E70104 : Failed to load print configuration");
      log.debug("D70105 : Failed to load print configuration", e);
      throw new RuntimeException("Failed to load print configuration", e);
    }
  }

  public List<String> getPrinterNames() {
    try {
      return printerConfigService.getPrinterNames();
    } catch (Exception e) {
      log.error("E110001 : Failed to load printer names");
      log.debug("D110002 : Failed to load printer names", e);
      throw new RuntimeException("Failed to load printer names", e);
    }
  }

  public List<? extends StickerSize> getAllStickerSizes() {
    try {
      List<se.tortevio.jpa.entity.StickerSize> allStickers = printerConfigService.getAllStickerSizes();
      List<StickerSize> result = new LinkedList<>();
      for (se.tortevio.jpa.entity.StickerSize sticker : allStickers) {
        // A remote object that is not a RemoteStickerSize fails this cast, and the catch below
        // rethrows it like any other failure.
        result.add((RemoteStickerSize) sticker.getRemoteObject());
      }
      return result;
    } catch (Exception e) {
      log.error("E90120 : Failed to load Sticker sizes");
      log.debug("D90121 : Failed to load Sticker sizes", e);
      throw new RuntimeException("Failed to load Sticker sizes", e);
    }
  }

  /**
   * Returns null when no default print model is set.
   */
  public String getDefaultModel() {
    ESLModel model = printerConfigService.getDefaultPrintEslModel();
    return model == null ? null : model.getName();
  }

  public String getDefaultPrinterName() {
    // Returns null when no default print model configuration exists.
    PrintModelConfiguration defaultPrintModel = internalPrintService.getDefaultPrintModel();
    return defaultPrintModel == null ? null : defaultPrintModel.getPrinter();
  }
}
