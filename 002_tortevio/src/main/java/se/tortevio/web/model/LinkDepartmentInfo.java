package se.tortevio.web.model;

import lombok.Data;

/**
 * A link department as the link pages offer it: its id and the text shown for it. The undefined
 * entry has an empty id and text, meaning no department.
 */
@Data
public class LinkDepartmentInfo {

    private String id;
    private String presentation;

    public static LinkDepartmentInfo undefined() {
        LinkDepartmentInfo info = new LinkDepartmentInfo();
        info.setId("");
        info.setPresentation("");
        return info;
    }
}
