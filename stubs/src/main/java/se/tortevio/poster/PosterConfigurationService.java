// Stand-in for the ESL server's poster screens: each poster that called in, kept in memory with the
// time its configuration last changed; a barcode of another ESL type is no poster. A discovered
// poster is accepted when its configuration is saved for a reload. Reboots and network settings are
// recorded, not sent; only a connected poster with a known address takes them.
package se.tortevio.poster;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import se.tortevio.basesupport.pojo.exception.InvalidBarcodeException;
import se.tortevio.basesupport.pojo.exception.PosterConfigurationException;
import se.tortevio.basesupport.pojo.labelinfo.ESLBarcode;
import se.tortevio.basesupport.pojo.labelinfo.ValidESLBarcode;
import se.tortevio.basesupport.pojo.poster.PosterConfiguration;
import se.tortevio.basesupport.pojo.poster.PosterNetworkConfiguration;
import se.tortevio.basesupport.pojo.poster.PosterStatus;
import se.tortevio.commons.enums.EslDisplayType;
import se.tortevio.esl.type.UnknownDeviceTypeException;
import se.tortevio.eslconfig.configpojo.ESLType;
import se.tortevio.jpa.exception.PricerDBException;
import se.tortevio.pricerlabel.plproductmanagement.ESLConfigurationService;

@Service
public class PosterConfigurationService {

    private static final Logger log = LogManager.getLogger(PosterConfigurationService.class);

    private final Map<String, PosterConfiguration> posters = new LinkedHashMap<>();
    private final Map<String, Long> configChanged = new HashMap<>();

    @Autowired
    private PosterService posterService;

    @Autowired
    private ESLConfigurationService catalogue;

    public synchronized List<PosterConfiguration> getAllPosterConfigurations() {
        return new ArrayList<>(posters.values());
    }

    public synchronized PosterConfiguration getPosterConfiguration(ESLBarcode barcode) throws InvalidBarcodeException, UnknownDeviceTypeException {
        ESLType type = catalogue.getType(new ValidESLBarcode(barcode).getPLTypeId());
        if (type == null || type.getProduct().getDisplayType() != EslDisplayType.POSTER) {
            throw new UnknownDeviceTypeException("Not a poster: " + barcode);
        }
        return posters.get(barcode.getBarcode());
    }

    public synchronized void createPosterConfiguration(ESLBarcode barcode, String ipAddress, String posterVersion)
            throws InvalidBarcodeException, PricerDBException, UnknownDeviceTypeException {
        PosterConfiguration poster = new PosterConfiguration(barcode.getBarcode());
        poster.setIpAddress(ipAddress);
        poster.setPosterVersion(posterVersion);
        poster.setLastContact(new Date());
        posters.put(poster.getHwid().getBarcode(), poster);
    }

    /**
     * Stores the poster; one saved for a reload is accepted and told to load its page again.
     */
    public synchronized void updatePoster(PosterConfiguration poster, boolean persist) {
        String hwid = poster.getHwid().getBarcode();
        if (poster.isPosterReloadNeeded()) {
            poster.setPosterReloadNeeded(false);
            if (poster.getStatus() == PosterStatus.DISCOVERED || poster.getStatus() == PosterStatus.DISCONNECTED) {
                poster.setStatus(PosterStatus.CONNECTED);
            }
            configChanged.put(hwid, System.currentTimeMillis());
        }
        posters.put(hwid, poster);
    }

    public synchronized void deletePoster(ValidESLBarcode barcode) throws PricerDBException {
        posters.remove(barcode.getBarcode());
    }

    public synchronized void rebootPoster(ValidESLBarcode barcode) throws PosterConfigurationException {
        record(barcode, "reboot");
    }

    public synchronized void configureNetwork(ValidESLBarcode barcode, PosterNetworkConfiguration configuration) throws PosterConfigurationException {
        record(barcode, "network " + configuration);
    }

    private void record(ValidESLBarcode barcode, String command) throws PosterConfigurationException {
        PosterConfiguration poster = posters.get(barcode.getBarcode());
        if (poster == null || poster.getStatus() != PosterStatus.CONNECTED || poster.getIpAddress() == null) {
            throw new PosterConfigurationException("Poster " + barcode.getBarcode() + " cannot be reached");
        }
        log.info("Poster " + barcode.getBarcode() + " at " + poster.getIpAddress() + ": " + command + " recorded, not sent");
    }

    public synchronized boolean isPosterConfigChangedSinceTime(String posterId, Long time) {
        return configChanged.getOrDefault(posterId, 0L) >= time;
    }

    public boolean isPosterItemsChangedSinceTime(String posterId, Long time) {
        return posterService.isItemsChangedSinceTime(posterId, time);
    }

    public boolean isPosterTemplateChangedSinceTime(Integer templateId, Long time) {
        return posterService.isTemplateChangedSinceTime(templateId, time);
    }
}
