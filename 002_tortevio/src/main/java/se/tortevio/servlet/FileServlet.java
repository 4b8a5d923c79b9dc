/*
 * Streams a file from the server disk to an HTTP GET caller as a download. doGet accepts the call
 * when the session holds a userId, or when userId and password parameters pass UserService. It
 * then maps the numeric type parameter to a PricerFileStreamType. The type decides how the file is
 * found: either a name under the prc folder or the JasperReport folder, each bounded by
 * withinFolder, or a result path looked up by id from BackOfficeService. catFile writes headers
 * and copies the bytes, and every rejection goes out through printTextMessage as a short
 * plain-text body.
 */
package se.tortevio.servlet;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import se.tortevio.basesupport.util.R3ServerFileUtil;
import se.tortevio.bootloader.PricerApplicationContextHolder;
import se.tortevio.esl.backoffice.BackOfficeService;
import se.tortevio.esl.usermanagement.UserService;

/**
 * Pricer piped file servlet class
 */
public class FileServlet extends HttpServlet {

	private static final Logger log = LogManager.getLogger(FileServlet.class);
	private static final long serialVersionUID = 1L;

	
	/**
	 * Resolved once per servlet instance; the prc and JasperReport request paths and their
	 * withinFolder bounds are built beneath it.
	 */
	private final File pricerHome = R3ServerFileUtil.R3Folder.PRICER_HOME.getFolder();
	/**
	 * Helper enumeration class since different types of streams may have different mime types
	 *
	 */
	private enum PricerFileStreamType {
		/**
		 * Stream type Price Data file
		 */
		PRC_FILE(1, "application/prc", "attachment"),
		/**
		 * Stream type PFI Result file
		 */
		PFI_RESULT_FILE(2, "text/plain", "attachment"),
		/**
		 * Stream type Report PDF file
		 */
		REPORT_PDF_FILE(3, "application/pdf", "attachment"),
		
		/**
		 * Category 0 with an empty MIME type and disposition; doGet rejects it before any header
		 * is written from it.
		 */
		UNKNOWN(0, "", "");
		
		
		private final String mimeType;
		private final int category;
		private final String disposition;
		
		private PricerFileStreamType (int category, String mimeType, String disposition) {
			this.mimeType = mimeType;
			this.category = category;
			this.disposition = disposition;
		}
		
		public String getMimeType() {
			return mimeType;
		}
		
		public int getCategory() {
			return category;
		}

		public String getDisposition() {
			return disposition;
		}
		
		
		/**
		 * For example, 3 gives REPORT_PDF_FILE while 0, 4 or -1 give UNKNOWN, so the result is
		 * never null.
		 */
		public static PricerFileStreamType getPricerFileStreamType(int category) {
			switch(category) {
			case 1:
				return PricerFileStreamType.PRC_FILE;
			case 2:
				return PricerFileStreamType.PFI_RESULT_FILE;
			case 3:
				return PricerFileStreamType.REPORT_PDF_FILE;
			default:
				return PricerFileStreamType.UNKNOWN;
				
			}
		}
	}
	
    public FileServlet() throws RemoteException {
        super();
    }
    
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		PricerFileStreamType type;
		
		HttpSession session = request.getSession();
		
		if ((session.getAttribute("userId") == null)) {
			/* No user on the session: the client must send userId and password
			 * with the call, and they must be authorized.
			 */
			String userId = request.getParameter("userId");
			String password = request.getParameter("password");
			UserService service = PricerApplicationContextHolder.getBean(UserService.class);
			// Credentials are checked on each such call and are not put on the session here, so
			// later calls without a session user must send them again.
			if (userId == null || password == null || !service.isAuthorized(userId, password)) { // Check if authorized!
				printTextMessage(response, "Invalid call!");
				return;
			}
		}
			
		int category;
		// A missing type parameter also throws NumberFormatException, since parseInt rejects null.
		try {
			// Parse the requested stream type
			category = Integer.parseInt(request.getParameter("type"));
			
		} catch(NumberFormatException nfe) {
			log.warn("W100310 : Call got wrong type result error page! " + nfe.getMessage());
			printTextMessage(response, "Invalid call!");
			return;
		}
		
		// Based on catergory below we can determine how and if we can 
		// handle the request. 
		
		/**
		 * Based on type, we make some decisions for the category
		 */
		type = PricerFileStreamType.getPricerFileStreamType(category);
		
		if(type == null || type.equals(PricerFileStreamType.UNKNOWN)) {
			// Unknown or wrong stream type->show error!
			printTextMessage(response, "Invalid call!");
			return;
		}
		
		File target = null;
		String fileName;
		String filePath;
		List<Map<String, Object>> pfiFileList;
		// Labelled so the PFI loop can leave the whole switch with break search at the first
		// matching id.
		search: switch(type) {
		case PRC_FILE:
			fileName = request.getParameter("file");
			filePath = pricerHome.getAbsolutePath() + 
					File.separator + "R3Server" +
					File.separator + "prc" +
					File.separator+ fileName;
			
			target = new File(filePath);
			// A name such as ../Reports/x.pdf canonicalizes outside the prc folder, so target
			// becomes null and the caller gets Unknown target file.
			target = withinFolder(target, new File(pricerHome, "R3Server" + File.separator + "prc"));
			break;
			
		case PFI_RESULT_FILE:
			// The result file path is looked up by PFI id
			BackOfficeService boService = PricerApplicationContextHolder.getBean(BackOfficeService.class);
			pfiFileList = boService.getLegacyPfiInfo();
			// If no record's id equals the id parameter, including when that parameter is absent,
			// target stays null and the missing-file branch runs.
			for(Map<String, Object> pfi : pfiFileList) {
				String idString = pfi.get("id").toString();
				if(idString.equals(request.getParameter("id"))) {
					target = new File((String) pfi.get("resultFilePath"));
					break search;
				}
			}
			break;
			
		case REPORT_PDF_FILE:
			fileName = request.getParameter("file");
			filePath = pricerHome.getAbsolutePath() + 
					File.separator + "R3Server" + 
					File.separator + "Reports" + 
					File.separator + "JasperReport" + 
					File.separator + fileName;
			
			target = new File(filePath);
			target = withinFolder(target, new File(pricerHome,
					"R3Server" + File.separator + "Reports" + File.separator + "JasperReport"));
			break;
		default:
			break;
		}
		
		// Reached with null for a path outside its folder or for an unmatched PFI id; exists()
		// covers a path that names no file.
		if(target != null && target.exists()) {
			catFile(target, type, response);
		} else {
			log.error("E100314 : Trying to fetch file that we can not find at: " + (target != null ? target.getAbsolutePath() : null));
			printTextMessage(response, "Unknown target file!");
		}
	}
	
	// Returns the file only if it lies inside the folder, otherwise null
	private static File withinFolder(File file, File folder) {
		try {
			String folderPath = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(folderPath) ? file : null;
		} catch (IOException e) {
			return null;
		}
	}
	
	/**
	 * Headers are set before getWriter, and closing the writer ends the response, so callers
	 * return right after this call.
	 */
	private void printTextMessage(HttpServletResponse response, String message) {
			PrintWriter out = null;
			response.setContentLength(message.length());
			response.setContentType("text/plain");
			response.setHeader("Content-Disposition", "inline");
			
			try {
				out = response.getWriter();
				out.println(message);
			} catch (IOException e) {
				log.warn("W100311 : Failed to get PrintWriter from response! " + e.getMessage(), e);
				return;
			}finally{
				if (out != null) {
					out.close();
				}
				}
	}
	
	/**
	 * Returns true after a full copy and false when reading or writing throws; doGet ignores the
	 * result.
	 */
	private boolean catFile(File file, PricerFileStreamType type, HttpServletResponse response) {
		BufferedInputStream in = null; 
		OutputStream out = null;

		int length = 0;
		int buflen = 8 * 1024;
		byte[] buf = new byte[buflen];
		response.setContentLength((int) file.length());
		response.setContentType(type.getMimeType());
		// Locale.ENGLISH keeps day and month names in English whatever the server locale is;
		// Expires gets the current time in GMT.
		DateFormat df = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.ENGLISH);
		df.setTimeZone(TimeZone.getTimeZone("GMT"));
		response.setHeader("Expires", df.format(new Date()));

		response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate");
		String contentDisposition = "";
		// For a PDF named a b.pdf the header becomes attachment; filename*=UTF-8''a+b.pdf, since
		// URLEncoder turns spaces into plus signs; on failure only the disposition is sent.
		try {
			contentDisposition =
			         "; filename*=UTF-8''" + URLEncoder.encode(file.getName(), "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			// just log error, we don't know how to handle this!
			log.error("E90158 : encoding for contentDisposition didn't went well", ex);
		}
		response.setHeader("Content-Disposition", type.getDisposition() + contentDisposition);

		try {
			in = new BufferedInputStream(new FileInputStream(file));
			out = response.getOutputStream();
			// Only the count actually read, up to 8 KiB, is written each round; -1 ends the loop
			// at end of file.
			while ((length = in.read(buf, 0, buflen)) != -1)
				out.write(buf, 0, length);
			return true;
		} catch (IOException e) {
			log.error("E100312 : Caught exception while piping file " + file.getAbsolutePath() + " " + e.getMessage(), e);
			return false;
		} finally {
			// Runs on success and on failure; a failure while closing is only logged.
			try {
				if(in != null) {
					in.close();
				}
				if(out != null) {
					out.close();
				}
			} catch (IOException e) {
				log.error("E100313 : Caught exception while closing outputstream " + file.getAbsolutePath() + " " + e.getMessage(), e);
			}
		}
	}
}
