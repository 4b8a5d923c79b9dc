/*
 * Builds the item information page for one label barcode, and its print view, by loading item rows
 * and label status from PLInfoBean and placing them on the request. The nested enum lists the
 * page's columns with default visibility, which the page-configuration service turns into the
 * column setup handed to the bean. When price formatting is on, configured price fields in each
 * item row are replaced with formatted text before display.
 */
package se.tortevio.struts.dispatchaction;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.tortevio.basesupport.util.SystemParameters;
import se.tortevio.beans.PLInfoBean;
import se.tortevio.beans.utils.ClientUtils;
import se.tortevio.bootloader.PricerApplicationContextHolder;
import se.tortevio.commons.web.PageConfiguration;
import se.tortevio.commons.web.UiConfigurationEnum;
import se.tortevio.dbaccess.util.SystemParameter;
import se.tortevio.struts.actionForms.PLInfoActionForm;
import se.tortevio.struts.base.PricerDispatchAction;
import se.tortevio.web.service.PageConfigurationService;
import se.tortevio.web.service.UiConfigurationService;
import se.tortevio.web.util.NfcEncoder;
import se.tortevio.web.util.WebInstoreUIConfig;

public class PLInfoAction extends PricerDispatchAction {
	private static final Logger log = LogManager.getLogger(PLInfoAction.class);

	/**
	 * Each constant is one read-only column of the PlInfo page, all typed as columns with order 0;
	 * the constructor flag says whether the column is shown by default.
	 */
	public enum PlInfoPageConfiguration implements PageConfiguration {
		PLID(false),
		ITEMID(true),
		ITEM_NAME(true),
		PRICE(true),
		ITEMDPTIDREF(true),
		ESLTYPE(true),
		PLSTATE(true),
		MODEL(true),
		PLLOCATION(false),
		FACINGS(false),
		PLBATTERYSTATUS(true),
		FRAMETRANSMITTED(false),
		ESLWORKTIME(false),
		PRELOAD(false),
		FIRSTLINKTIME(true),
		LASTLINKTIME(true),
		LASTOKUPDATE(true),
		LASTUPDATETIME(true),
		PRICESTATUS(true),
		ROAMLEVEL(true),
		ROAMSWEEP(true),
		TIMEENTEREDINROAMING(true),
		GEO_LOCATION(false),
		HW_REVISION(false),
		SW_VERSION(false);

		private static final String PAGE_NAME = "PlInfo";
		private PageConfiguration.Type type = PageConfiguration.Type.COLUMN;
		private boolean visible;

		private PlInfoPageConfiguration(boolean visible) {
			this.visible = visible;
		}

		@Override
		public String getPageName() {
			return PAGE_NAME;
		}

		@Override
		public boolean isEditable() {
			return false;
		}

		@Override
		public boolean isItemData() {
			return false;
		}

		@Override
		public String getName() {
			return this.name();
		}

		@Override
		public Integer getOrder() {
			return 0;
		}

		@Override
		public Type getType() {
			return type;
		}

		@Override
		public boolean isVisible() {
			return visible;
		}
	}

	/**
	 * Open the web instore Item Information Tab
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward executeIt(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		log.debug("D100332 : Inside ItemInfo");

		PLInfoActionForm plinfo = (PLInfoActionForm) form;
		PLInfoBean plInfoBean = new PLInfoBean();
		// The request parameter takes priority; the form's barcode is used only when the parameter
		// is absent.
		String plBarcode = request.getParameter("hPlBarcode");
		if (plBarcode == null) {
			plBarcode = plinfo.getPlbarcods();
		}

		// Column settings for this enum come from the service and are given to the bean before it
		// loads any data for the barcode.
		plInfoBean.initColumns(PageConfigurationService.getInstance().getColumnConfiguration(PlInfoPageConfiguration.class));
		
		plinfo.setPLBarcode(plBarcode);
		
		List<Map<String, String>> hmItemInfo = plInfoBean.getItemInfo(plBarcode);
		if(UiConfigurationService.getInstance().getConfigurationBoolean(UiConfigurationEnum.PRICE_FORMATTING)){
			List<String> priceFields = WebInstoreUIConfig.getInstance().getPriceFields();
			// Rows are changed in place, so the hmItemInfo later placed on the request already
			// holds the formatted prices; fields a row lacks are skipped.
			for (Map<String, String> map : hmItemInfo){
				for (String field : priceFields){
					if (map.containsKey(field)){
						String formattedPrice = ClientUtils.formatPrice(map.get(field));
						map.put(field, formattedPrice);
					}
				}
			}
		}
		
		// Label details are fetched for the barcode first, then read back as a map.
		plInfoBean.fetchESLInfo(plBarcode);
		@SuppressWarnings("unchecked")
		Map<String, Object> hmPlInfo = plInfoBean.getHmPLInfo();

		// Action id 1 selects the print view and returns before the detail attributes below are
		// set; the print target setting picks the overlay forward when it equals "NewOverlay" in
		// any case, else the prints forward.
		if (plinfo.getActionIDs() == 1) {
			if(hmPlInfo.containsKey("MODEL"))
				request.setAttribute("PrintModel", hmPlInfo.get("MODEL"));
			request.setAttribute("plbarcode", plinfo.getPlbarcods());
			if(UiConfigurationService.getInstance().getConfigurationString(UiConfigurationEnum.ITEMINFO_PRINT_TARGET).equalsIgnoreCase("NewOverlay"))
				return mapping.findForward("printOverlay");
			else
				return mapping.findForward("prints");
		}
		request.setAttribute("registers", plInfoBean.getRegisters(plBarcode));
		request.setAttribute("hmItemInfo", hmItemInfo);
		request.setAttribute("hmPLInfo", hmPlInfo);
		request.setAttribute("roamInfoMap", plInfoBean.getRoamInfo());
		request.setAttribute("plBarcode", plBarcode);
		// The folder is the three characters at zero-based positions 9 to 11 of the barcode, so a
		// barcode shorter than 12 characters throws here.
		request.setAttribute("folder", plBarcode.substring(9, 12));
		request.setAttribute("linkProperties", plInfoBean.getLinkProperties(plBarcode));
		String casUrl = (String) PricerApplicationContextHolder.getBean(SystemParameter.class).getSystemParameters().get(SystemParameters.CUSTOMER_ACCESS_SERVER);
		String nfcTag = new NfcEncoder().encode(plBarcode);
		// The NFC link joins the customer access server address from the system parameters, "/n/"
		// and the encoded barcode.
		request.setAttribute("nfcUrl",casUrl + "/n/" + nfcTag);
		return mapping.findForward("success");
	}
}
