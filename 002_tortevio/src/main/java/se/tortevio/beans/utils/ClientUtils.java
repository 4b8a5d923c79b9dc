package se.tortevio.beans.utils;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import se.tortevio.commons.web.UiConfigurationEnum;
import se.tortevio.util.ItemIdModifier;
import se.tortevio.web.service.UiConfigurationService;

public class ClientUtils {

	private static final Logger log = LogManager.getLogger(ClientUtils.class);
	
	
	private ClientUtils(){
		
	}
	
	/**
	 * Turns an integer price string in minor units into a decimal string. For a locale with 2
	 * fraction digits, "00123" becomes "1.23", "12" becomes "0.12" and "5" becomes "0.05".
	 */
	public static String formatPrice(String price){
		
		if (price == null || price.isEmpty()) {
			log.debug("D100350 : formatPrice: incoming price is empty or null!");
			return "";
		}		

		// Remove leading zeros
		price = ItemIdModifier.truncateLeadingZeros(price);
		
		
		// Get client computer's default locale
		Locale locale =  Locale.getDefault(Locale.Category.FORMAT);
		// Uses the JVM's default format locale, which is the locale of the machine running this
		// code.
		log.debug("D100354 : Default locale used in formatPrice : " + locale.getLanguage() + "_" + locale.getCountry());
		
		NumberFormat nf = NumberFormat.getCurrencyInstance(locale);
		int fraction = nf.getMaximumFractionDigits();
		String fractedPlPrice = "";
		String decimalSeparator = "";
		// For a locale with zero fraction digits no separator is added, so "123" stays "123".
		if (fraction > 0) {
			decimalSeparator = String.valueOf(DecimalFormatSymbols.getInstance(locale).getDecimalSeparator());
		}
		if (price.length() > fraction) {
			fractedPlPrice = price.substring(0, (price.length() - fraction)) + decimalSeparator
					+ price.substring(price.length() - fraction);
		} else if (price.length() == fraction) {
			fractedPlPrice = "0" + decimalSeparator + price;
		} else {
			String padding = "";
			for (int i = 0; i < (fraction - price.length()); i++) {
				padding += "0";
			}
			fractedPlPrice = "0" + decimalSeparator + padding + price;
		}
		
		return fractedPlPrice;
	}
	
	/** 
	 * Returns true if a String is present in a List<String>, false otherwise.
	 * 
	 * @param value: the String value.
	 * @param list: the List of String to go through.
	 * @return true if the String value is present in the List, false otherwise.
	 */
	public static boolean isStringValueInList(final String value, final List<String> list){
		// Throws NullPointerException when an element is null. A null value simply never matches.
		for( final String v : list){
			if( v.equals(value)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * To receieve image size
	 * @param fs
	 * @return
	 * @throws IOException
	 */
	public static int[] readHeader(InputStream fs) throws IOException {
		/**
		 * Width of image, in pixels.*
		 */
		int nwidth;

		/**
		 * Height of image in scan lines.*
		 */
		int nheight;

		// Reads a BMP file header (14 bytes) and the info header (40 bytes). Width is at offset 4
		// and height at offset 8 of the info header, stored little-endian. Each part is read in
		// full; a stream that ends early leaves zeros.
		int bflen = 14;

		byte[] bf = new byte[bflen];
		
		IOUtils.read(fs, bf, 0, bflen);

		int bilen = 40;

		byte[] bi = new byte[bilen]; // 40-byte BITMAPINFOHEADER

		IOUtils.read(fs, bi, 0, bilen);

		int bmpLength = 8;
		byte[] bc = new byte[bmpLength];

		// The next 8 bytes are read only to advance the stream and are never used.
		IOUtils.read(fs, bc, 0, bmpLength);


		nwidth = constructInt(bi, 4);
		nheight = constructInt(bi, 8);
		
		return new int[]{nwidth,nheight};
	}
	
	/**
	 * To receive image size
	 * @param in
	 * @param offset
	 * @return
	 */
	private static int constructInt(byte[] in, int offset) {
		// Assembles a little-endian 32-bit int: bytes 01 02 00 00 give 513.
		int nret = (in[offset + 3] & 0xff);
		nret = (nret << 8) | (in[offset + 2] & 0xff);
		nret = (nret << 8) | (in[offset + 1] & 0xff);
		nret = (nret << 8) | (in[offset + 0] & 0xff);
		return nret;
	}
	
	/**
	 * Function to get default batch name,
	 * get prefix and suffix format from UI properties
	 * @return String
	 */
	public static String getDefaultBatchName(){
		String dateConfig = "";
		String format = UiConfigurationService.getInstance().getConfigurationString(UiConfigurationEnum.DEFAULT_BATCH_NAME_SUFFIX);
		String prefix = UiConfigurationService.getInstance().getConfigurationString(UiConfigurationEnum.DEFAULT_BATCH_NAME_PREFIX);
    	// The suffix setting is a SimpleDateFormat pattern, so the name comes out as prefix, "_"
    	// and the formatted current time.
    	SimpleDateFormat sdf = new SimpleDateFormat(format);
		dateConfig = sdf.format(new Date());	
		
		return prefix+"_"+dateConfig;
	}
	
}
