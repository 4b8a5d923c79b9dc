/*
 * Renders, in place of its body, a script that defines two parallel JavaScript arrays from the
 * configured barcode links. The barcodes array holds each key, and redirectTo holds the URL at the
 * same index. The links are also stored as beans in the request attribute "barcodeLinks" for the
 * page to use. Entries come from UiConfigurationService in the map's iteration order, which fixes
 * the order of both arrays.
 */
package se.tortevio.view.taglib;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;

import se.tortevio.beans.BarcodeNavigationLinkBean;
import se.tortevio.commons.web.UiConfigurationEnum;
import se.tortevio.web.service.UiConfigurationService;

public class NavigationTag extends BodyTagSupport {

	@Override
	public int doStartTag() throws JspException {
		HttpServletRequest request = (HttpServletRequest) pageContext
				.getRequest();
		Map<String, String> barcodeLinkMap = UiConfigurationService
				.getInstance().getConfigurationMap(
						UiConfigurationEnum.BARCODE_LINKS);

		List<BarcodeNavigationLinkBean> barcodeLinks = new ArrayList<BarcodeNavigationLinkBean>();
		for (Map.Entry<String, String> e : barcodeLinkMap.entrySet()) {
			BarcodeNavigationLinkBean b = new BarcodeNavigationLinkBean();
			b.setBarcodeKey(e.getKey());
			b.setRedirectToUrl(e.getValue());

			barcodeLinks.add(b);
		}

		request.setAttribute("barcodeLinks", barcodeLinks);
		// Populate JS map with all barcode keys and redirectTo
		String jsCode = "<script type=\"text/javascript\">\n";
		String barcodeKeys = "";
		String redirectTo = "";

		BarcodeNavigationLinkBean link = null;
		// Example with keys a, b, c: i=0 opens "var barcodes = new Array('a','", i=1 adds "b','",
		// and the last adds "c');", giving Array('a','b','c').
		for (int i = 0; i < barcodeLinks.size(); i++) {
			link = barcodeLinks.get(i);

			if (i == 0) {
				// A single link closes the arrays right away
				String separator = barcodeLinks.size() > 1 ? "','" : "');";
				barcodeKeys = "var barcodes = new Array('"
						+ link.getBarcodeKey() + separator;
				redirectTo = "var redirectTo = new Array('"
						+ link.getRedirectToUrl() + separator;
			} else if (i < barcodeLinks.size() - 1) {
				barcodeKeys = barcodeKeys + link.getBarcodeKey() + "','";
				redirectTo = redirectTo + link.getRedirectToUrl() + "','";
			} else {
				barcodeKeys = barcodeKeys + link.getBarcodeKey() + "');";
				redirectTo = redirectTo + link.getRedirectToUrl() + "');";
			}
		}

		jsCode = jsCode + "\n" + barcodeKeys + "\n" + redirectTo + "\n";
		// With no links both strings stay empty, so these fallbacks are the only definitions and
		// leave empty arrays.
		jsCode = jsCode + "if(!barcodes){\nvar barcodes=new Array();\n}";
		jsCode = jsCode + "if(!redirectTo){\nvar redirectTo=new Array();\n}"
				+ "</script>";

		JspWriter out;

		try {
			out = this.pageContext.getOut();
			out.write(jsCode);
		} catch (IOException e) {
			// Write failures surface as a JspException whose message names this tag.
			throw new JspException("NavigationTag: error when rendering data");
		}

		// The tag body is never evaluated.
		return BodyTagSupport.SKIP_BODY;
	}
}
