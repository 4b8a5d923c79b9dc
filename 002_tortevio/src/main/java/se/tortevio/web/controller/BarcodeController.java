/*
 * Renders a barcode on request. Query parameters choose QR or Code128, the size and optional
 * colours; the library draws the image, which is streamed as PNG with six-hour caching headers.
 */
package se.tortevio.web.controller;

import com.onbarcode.barcode.AbstractBarcode;
import com.onbarcode.barcode.Code128;
import com.onbarcode.barcode.QRCode;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping(value = { "/renderBarcode" })
public class BarcodeController {

	// Cache lifetime in seconds: 60*60*6 = 21600.
	final int CACHE_DURATION = 60 * 60 * 6;

	@RequestMapping(value = { "" })
	public void execute(@RequestParam String value, @RequestParam(required = false) String type,
			@RequestParam int width, @RequestParam int height, @RequestParam(required = false) String bgColor,
			@RequestParam(required = false) String fgColor, HttpServletResponse response) throws Exception {

		AbstractBarcode barcode;
		// Any type other than qr, compared case-insensitively, including a missing type, gives
		// Code128 with its human-readable text turned off.
		if ("qr".equalsIgnoreCase(type)) {
			barcode = new QRCode();
		} else {
			Code128 cb = new Code128();
			cb.setShowText(false);
			barcode = cb;
		}
		barcode.setData(value);
		barcode.setBarcodeHeight(height);
		barcode.setBarcodeWidth(width);
		barcode.setAutoResize(true);
		// Colours go through Color.decode, so values such as #FF0000 or 0xFF0000 work. An
		// unparseable one throws NumberFormatException before any output is written.
		if (bgColor != null && !bgColor.isEmpty())
			barcode.setBackColor(Color.decode(bgColor));
		if (fgColor != null && !fgColor.isEmpty())
			barcode.setForeColor(Color.decode(fgColor));

		BufferedImage barcodeImage = barcode.drawBarcode();
		response.setContentType("image/png");
		// cache
		long now = System.currentTimeMillis();
		// addHeader appends, so two Cache-Control headers are sent. Expires adds the lifetime in
		// milliseconds: now + 21600000.
		response.addHeader("Cache-Control", "max-age=" + CACHE_DURATION);
		response.addHeader("Cache-Control", "must-revalidate");
		response.setDateHeader("Last-Modified", now);
		response.setDateHeader("Expires", now + CACHE_DURATION * 1000);

		OutputStream servletoutputstream = response.getOutputStream();
		ImageIO.write(barcodeImage, "png", servletoutputstream);
	}

}
