<%@ page contentType="text/html;charset=UTF-8" import="java.io.File,java.util.Arrays,org.springframework.web.util.HtmlUtils,se.tortevio.basesupport.util.R3ServerFileUtil" %><%
    // The folders, then the files, of the folder the request names as dir, in the form the jQuery File Tree reads.
    // Only the poster images' folder and the folders under it are listed; without dir, the images' folder.
    File root = new File(R3ServerFileUtil.R3Folder.PRICER_HOME.getFolder(), "R3Server" + File.separator + "images").getCanonicalFile();
    String dir = request.getParameter("dir");
    File folder = dir == null ? root : new File(dir).getCanonicalFile();
    File[] files = folder.toPath().startsWith(root.toPath()) ? folder.listFiles() : null;
    if (files != null) {
        Arrays.sort(files);
        out.print("<ul class=\"jqueryFileTree\">");
        for (boolean folders : new boolean[] {true, false}) {
            for (File file : files) {
                if (file.isDirectory() == folders) {
                    String path = HtmlUtils.htmlEscape(file.getPath() + (folders ? File.separator : ""));
                    out.print("<li class=\"" + (folders ? "directory collapsed" : "file") + "\"><a href=\"#\" rel=\"" + path + "\">"
                            + HtmlUtils.htmlEscape(file.getName()) + "</a></li>");
                }
            }
        }
        out.print("</ul>");
    }
%>
