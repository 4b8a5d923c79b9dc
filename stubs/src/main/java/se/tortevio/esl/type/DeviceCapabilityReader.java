// Stand-in for the ESL server's reader of ESL capabilities: the ESL type of the barcode looked up
// in the ESL catalogue.
package se.tortevio.esl.type;

import org.springframework.stereotype.Service;

import se.tortevio.basesupport.pojo.exception.InvalidBarcodeException;
import se.tortevio.basesupport.pojo.labelinfo.ValidESLBarcode;
import se.tortevio.eslconfig.configpojo.ESLType;
import se.tortevio.pricerlabel.plproductmanagement.ESLConfigurationService;

@Service
public class DeviceCapabilityReader {

    private final ESLConfigurationService catalogue;

    public DeviceCapabilityReader(ESLConfigurationService catalogue) {
        this.catalogue = catalogue;
    }

    public DeviceCapabilities getDeviceCapabilities(ValidESLBarcode barcode) throws InvalidBarcodeException {
        return new DeviceCapabilities(getDefaultDriver(barcode));
    }

    public DeviceCapabilities.Driver getDefaultDriver(ValidESLBarcode barcode) throws InvalidBarcodeException {
        ESLType type = catalogue.getType(barcode.getPLTypeId());
        if (type == null) {
            throw new InvalidBarcodeException("Unknown ESL type " + barcode.getPLTypeId());
        }
        return new DeviceCapabilities.Driver(type.getEslTypeId(), type.getProduct().getDisplayType());
    }
}
