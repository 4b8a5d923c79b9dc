// Stand-in for the ESL server's store of ESL images: an image exists for the price register and
// the information view registers of a linked graphic ESL.
package se.tortevio.pricerlabel.service;

import org.springframework.stereotype.Service;

import se.tortevio.basesupport.pojo.globalenum.DmImageType;
import se.tortevio.basesupport.pojo.labelinfo.ValidESLBarcode;
import se.tortevio.eslconfig.configpojo.ESLModel;
import se.tortevio.pricerlabel.plproductmanagement.ESLConfigurationService;
import se.tortevio.serverapi.ec.ConfigId;

@Service
public class PricerLabelImageService {

    private final PricerLabelService labels;
    private final ESLConfigurationService catalogue;

    public PricerLabelImageService(PricerLabelService labels, ESLConfigurationService catalogue) {
        this.labels = labels;
        this.catalogue = catalogue;
    }

    public boolean imageExists(ValidESLBarcode barcode, int register, DmImageType type) throws Exception {
        ConfigId modelId = labels.getModelIdForLinkedESL(barcode);
        ESLModel model = modelId == null ? null : catalogue.getModel(modelId);
        return model != null && (register == 0 || model.getInfoViews().stream().anyMatch(v -> v.getConfigRegister() == register));
    }
}
