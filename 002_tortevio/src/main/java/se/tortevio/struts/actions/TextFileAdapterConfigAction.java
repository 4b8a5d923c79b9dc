/*
 * Shows and edits text-file adapter configurations, one per tab, through
 * TextFileAdapterConfigBean. A request can create or delete a tab, each only with a valid form
 * token and each ending in a redirect back to this page. Otherwise the current tab's configuration
 * is loaded, optionally updated from the submitted form, copied into the form and rendered.
 * updateRemoteConfigData moves form values and the encoded lengthData rows into the configuration,
 * and updateActionForm copies the stored configuration back into the form. A fresh token is saved
 * on each rendered page so that the next submit can pass isTokenValid.
 */
package se.tortevio.struts.actions;

import java.util.ArrayList;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionRedirect;

import se.tortevio.beans.TextFileAdapterConfigBean;
import se.tortevio.r3_3.remote.RemoteConfigData;
import se.tortevio.r3_3.remote.RemoteFieldProperty;
import se.tortevio.struts.actionForms.TextFileAdapterConfigActionForm;
import se.tortevio.struts.base.LoggedinAction;

public class TextFileAdapterConfigAction extends LoggedinAction {

  /**
   * These codes are compared with the form's getFieldType and getScanMethod values.
   */
  private static final int FILE_TYPE_VARIABLE_LENGTH = 0;
  private static final int FILE_TYPE_FIXED_LENGTH = 1;
  private static final int SCAN_METHOD_DIRECTORY = 0;
  private static final int SCAN_METHOD_FTP = 1;

  @Override
  public ActionForward executeLoggedin(ActionMapping mapping, ActionForm form, HttpServletRequest request,
      HttpServletResponse response) throws Exception {
    // A session without userId goes to the relogin forward before any bean work.
    String userId = (String) (request.getSession().getAttribute("userId"));
    if (userId == null)
      return mapping.findForward("relogin");

    TextFileAdapterConfigBean textFileBean = new TextFileAdapterConfigBean();
    // A create request with a valid token returns right after adding the tab, redirecting to the
    // new tab with an anchor so the browser scrolls to it.
    if (request.getParameterValues("newTab") != null && isTokenValid(request)) { // Adding new adapter configuration
      int newTabId = textFileBean.createNewTab();
      return new ActionRedirect("TextFileAdapterConfig?tab=" + newTabId + "#tab" + newTabId);
    }
    int currentTabId;
    Map<Integer, String> allTabs = textFileBean.getAllTextAdapters();
    // Without a tab parameter, the first adapter in the map's iteration order is shown, or 0 when
    // there are none; a non-numeric tab value makes Integer.parseInt throw.
    String[] tab = request.getParameterValues("tab");
    if (tab == null)
      currentTabId = allTabs.isEmpty() ? 0 : allTabs.entrySet().iterator().next().getKey();
    else
      currentTabId = Integer.parseInt(tab[0]);
    // After a delete, the redirect stays on the current tab unless that tab was the one deleted,
    // in which case it goes to the first remaining tab or to 0. With tabs 3 and 5 viewed on 3,
    // deleting 5 stays on 3, while deleting 3 moves to 5 if 5 comes first among the rest. With no
    // tabs, nothing is deleted.
    if (request.getParameterValues("deleteTab") != null && isTokenValid(request)) {
      int redirectTabId = currentTabId;
      if (!allTabs.isEmpty()) {
        int tabIdToDelete = Integer.parseInt(request.getParameterValues("deleteTab")[0]);
        textFileBean.deleteTab(tabIdToDelete);
        Map<Integer, String> remainingTabs = textFileBean.getAllTextAdapters();
        redirectTabId = currentTabId == tabIdToDelete
            ? (remainingTabs.isEmpty() ? 0 : remainingTabs.entrySet().iterator().next().getKey()) : currentTabId;
      }
      return new ActionRedirect("TextFileAdapterConfig?tab=" + redirectTabId + "#tab" + redirectTabId);
    }
    String[] parserData = request.getParameterValues("lengthData");
    TextFileAdapterConfigActionForm actionForm = (TextFileAdapterConfigActionForm) form;
    RemoteConfigData remoteConfigData = textFileBean.getConfiguration(currentTabId);
    if (remoteConfigData != null) {
      // Apply the submitted configuration when the update action is requested with a valid token
      if ((actionForm.getActionId() != null) && (actionForm.getActionId().trim().equals("101") && isTokenValid(request))) {
        updateRemoteConfigData(remoteConfigData, actionForm, parserData);
        // The bean's response text is kept on the form for the page to show.
        String updateResponse = textFileBean.updateConfiguration(remoteConfigData);
        actionForm.setUpdateResponse(updateResponse);
      }
      // This runs on every render that has a configuration, so after an update the form is
      // refilled from the configuration just written.
      updateActionForm(actionForm, remoteConfigData);
      // Refreshes this tab's label from the configuration alias, which after an update is the
      // alias just submitted.
      allTabs.put(currentTabId, remoteConfigData.getTabAlias());
    }
    request.setAttribute("itemProperties", textFileBean.getAllItemProperties());
    request.setAttribute("tabs", allTabs);
    request.setAttribute("tabId", currentTabId);
    saveToken(request);

    return mapping.findForward("success");
  }

  /**
   * Writes the form into the configuration and rebuilds its whole field-property list from
   * parserData, replacing the earlier list; a null parserData leaves the list empty.
   */
  private void updateRemoteConfigData(RemoteConfigData remoteConfigData, TextFileAdapterConfigActionForm actionForm, String[] parserData)
      throws Exception {
    // This must come before copyProperties. Copying the stored FTP values into the form first
    // means the copy back writes them unchanged, not the submitted ones.
    if (actionForm.getScanMethod() != SCAN_METHOD_FTP) {
      // If Scan method is not FTP, then ignore FTP settings provided
      actionForm.setFtpDirectory(remoteConfigData.getFtpDirectory());
      actionForm.setFtpUsername(remoteConfigData.getFtpUsername());
      actionForm.setFtpPassword(remoteConfigData.getFtpPassword());
    }

    BeanUtils.copyProperties(remoteConfigData, actionForm);
    // Build the field properties from the submitted parser data
    ArrayList<RemoteFieldProperty> fieldProperties = new ArrayList<RemoteFieldProperty>();
    if (parserData != null) {
      for (String data : parserData) {
        RemoteFieldProperty remoteFieldProperty = new RemoteFieldProperty();
        // Each row must split into exactly five parts on "=", or it is skipped. Because split
        // drops trailing empty strings, a row whose last part is empty also gives fewer than five
        // parts and is skipped.
        String fields[] = data.split("=");
        // Fixed-length rows are property=start=end=numeric=ignoreDotComma. For example,
        // "PRICE=10=17=true=false" gives property PRICE, expression "10-17", numeric true and an
        // empty separator.
        if (actionForm.getFieldType() == FILE_TYPE_FIXED_LENGTH && fields.length == 5) {
          remoteFieldProperty.setItemProperty(fields[0]);
          remoteFieldProperty.setFieldExpression(fields[1] + "-" + fields[2]);
          remoteFieldProperty.setNumeric(fields[3].trim().equalsIgnoreCase("TRUE") ? true : false);
          remoteFieldProperty.setIgnoreDotComma(fields[4].trim().equalsIgnoreCase("TRUE") ? true : false);
          remoteFieldProperty.setSicSeparator("");
          fieldProperties.add(remoteFieldProperty);
        } else if (actionForm.getFieldType() == FILE_TYPE_VARIABLE_LENGTH && fields.length == 5) {
          remoteFieldProperty.setFieldExpression(fields[0]);
          remoteFieldProperty.setItemProperty(fields[1]);
          remoteFieldProperty.setSicSeparator(fields[2]);
          remoteFieldProperty.setNumeric(fields[3].trim().equalsIgnoreCase("TRUE") ? true : false);
          remoteFieldProperty.setIgnoreDotComma(fields[4].trim().equalsIgnoreCase("TRUE") ? true : false);
          fieldProperties.add(remoteFieldProperty);
        }
      }
    }
    remoteConfigData.setFieldProperties(fieldProperties);
  }

  /**
   * Fills the form from the configuration. The pre- and post-processing flags become "yes" when a
   * non-blank file name is stored, and "no" with an empty name otherwise.
   */
  private void updateActionForm(TextFileAdapterConfigActionForm actionForm, RemoteConfigData remoteConfigData) throws Exception {
    BeanUtils.copyProperties(actionForm, remoteConfigData);

    if ((remoteConfigData.getPreProcessingFileName() != null) && !remoteConfigData.getPreProcessingFileName().trim().equals("")) {
      actionForm.setPreLaunchingRequired("yes");
      actionForm.setPreProcessingFileName(remoteConfigData.getPreProcessingFileName());
    } else {
      actionForm.setPreLaunchingRequired("no");
      actionForm.setPreProcessingFileName("");
    }

    if ((remoteConfigData.getPostProcessingFileName() != null) && !remoteConfigData.getPostProcessingFileName().trim().equals("")) {
      actionForm.setPostLaunchingRequired("yes");
      actionForm.setPostProcessingFileName(remoteConfigData.getPostProcessingFileName());
    } else {
      actionForm.setPostLaunchingRequired("no");
      actionForm.setPostProcessingFileName("");
    }
    // Handle FileNamePattern
    actionForm.setFileNamePattern(remoteConfigData.getFileNamePattern());
    // Handle FieldProperties
    ArrayList fieldProperties = remoteConfigData.getFieldProperties();
    // Field properties go to the fixed or the variable list according to field type, and only when
    // the list is non-empty, so an empty list leaves the form's previous list in place. The
    // separator is copied only for variable-length files.
    if (actionForm.getFieldType() == FILE_TYPE_FIXED_LENGTH) {
      if ((fieldProperties != null) && (fieldProperties.size() > 0)) {
        actionForm.setFixedFieldProperties(fieldProperties);
      }
    } else if (actionForm.getFieldType() == FILE_TYPE_VARIABLE_LENGTH) {
      if ((fieldProperties != null) && (fieldProperties.size() > 0)) {
        actionForm.setVariableFieldProperties(fieldProperties);
      }
      actionForm.setFieldSeperator(remoteConfigData.getFieldSeperator());
    }
  }
}
