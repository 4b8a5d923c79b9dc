// Stand-in for the ESL server's poster screens, in memory.
package se.tortevio.poster;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Service;

import se.tortevio.basesupport.pojo.exception.InvalidBarcodeException;
import se.tortevio.basesupport.pojo.labelinfo.ESLBarcode;
import se.tortevio.basesupport.pojo.poster.PosterConfiguration;
import se.tortevio.esl.type.UnknownDeviceTypeException;

@Service
public class PosterConfigurationService {

    private final Map<String, PosterConfiguration> posters = new HashMap<>();

    public synchronized PosterConfiguration getPosterConfiguration(ESLBarcode barcode) throws InvalidBarcodeException, UnknownDeviceTypeException {
        return posters.get(barcode.getBarcode());
    }
}
