/*
 * Lets a user browse folders below a fixed home folder, keeping the current position in the
 * session between requests. selectFile moves that position and forwards to a page, while listFile
 * makes the same move and writes the result as JSON straight to the response. Both take a select
 * parameter that is "-1" to go up or a name to go into, and a clear flag that first resets to
 * home.
 */
package se.tortevio.struts.dispatchaction;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.tortevio.basesupport.util.R3ServerFileUtil;
import se.tortevio.beans.prc.RemoteFile;
import se.tortevio.beans.prc.SelectionFile;
import se.tortevio.struts.base.PricerDispatchAction;

public class FileSelectionAction extends PricerDispatchAction {
	private static final Logger log = LogManager.getLogger(FileSelectionAction.class);

	/**
	 * Root folder taken once in the constructor; it bounds both the move-up and the move-into
	 * branches.
	 */
	private File pricerHome = null;

	public FileSelectionAction() {
		pricerHome = R3ServerFileUtil.R3Folder.PRICER_HOME.getFolder();
	}

	/**
	 * Canonical paths resolve ".." and links before comparing, and the trailing separator keeps a
	 * sibling such as /opt/pricer2 from matching a home of /opt/pricer; a path that cannot be
	 * resolved counts as outside.
	 */
	private boolean isInsidePricerHome(File file) {
		try {
			String home = pricerHome.getCanonicalPath();
			String path = file.getCanonicalPath();
			String prefix = home.endsWith(File.separator) ? home : home + File.separator;
			return path.equals(home) || path.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	public ActionForward selectFile(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		File currentFile = null;

		String target = getParameter(request, RequestVariable.DEFAULT_SELECT);
		String clear = getParameter(request, RequestVariable.CLEAR);

		currentFile = (File) getSessionAttribute(request, ResponseVariable.FILE_SELECTION_CURRENT_FILE);
		// A missing session value or clear=true restarts at the home folder before any move is
		// applied.
		if (currentFile == null || (clear != null && Boolean.parseBoolean(clear))) {
			currentFile = new SelectionFile(pricerHome.getAbsolutePath());
		}

		if (target != null && !target.isEmpty()) {
			if (target.equals("-1")) {
				// Moving up needs the current path to be longer than the home path: with home
				// /opt/pricer and current /opt/pricer/config the parent is taken, but at
				// /opt/pricer itself nothing changes.
				if (currentFile.getAbsolutePath().length() > pricerHome.getAbsolutePath().length()) {
					currentFile = new SelectionFile(currentFile.getParent());
				}
			} else {
				File selected = new SelectionFile(currentFile, target);
				if (isInsidePricerHome(selected)) {
					currentFile = selected;
				}
			}
		}

		// The move-up flag is set only when the position differs from home and is simply absent
		// otherwise.
		if (!currentFile.equals(pricerHome)) {
			setRequestAttribute(request, ResponseVariable.FILE_SELECTION_CAN_MOVE_UP, Boolean.valueOf(true));
		}

		setSessionAttribute(request, ResponseVariable.FILE_SELECTION_CURRENT_FILE, currentFile);

		return mapping.findForward("success");
	}

	public ActionForward listFile(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		File currentFile = null;

		String target = getParameter(request, RequestVariable.DEFAULT_SELECT);
		String clear = getParameter(request, RequestVariable.CLEAR);

		currentFile = (File) getSessionAttribute(request, ResponseVariable.FILE_SELECTION_CURRENT_FILE);
		if (currentFile == null || (clear != null && Boolean.parseBoolean(clear))) {
			currentFile = new File(pricerHome.getAbsolutePath());
		}

		if (target != null && !target.isEmpty()) {
			if (target.equals("-1")) {
				if (currentFile.getAbsolutePath().length() > pricerHome.getAbsolutePath().length()) {
					currentFile = new File(currentFile.getParent());
				}
			} else {
				File selected = new File(currentFile, target);
				if (isInsidePricerHome(selected)) {
					currentFile = selected;
				}
			}
		}

		setSessionAttribute(request, ResponseVariable.FILE_SELECTION_CURRENT_FILE, currentFile);

		// The second argument tells the client whether moving up is possible, matching the flag
		// selectFile puts on the request.
		RemoteFile result = new RemoteFile(currentFile, !currentFile.equals(pricerHome));

		ObjectMapper mapper = new ObjectMapper();
		try {
			mapper.writeValue(response.getOutputStream(), result);
			response.getOutputStream().flush();
		} catch (IOException e) {
			log.error("E80093 : Failed to get poster items as json", e);
		}
		// Null tells Struts the response is already written, so no forward follows.
		return null;
	}
}
