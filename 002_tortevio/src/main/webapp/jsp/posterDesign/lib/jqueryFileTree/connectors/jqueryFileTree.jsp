<%@ page contentType="text/html;charset=UTF-8" import="java.io.File,java.util.Arrays,org.springframework.web.util.HtmlUtils" %><%
    // The folders, then the files, of the folder the request names as dir, in the form the jQuery File Tree reads.
    File[] files = new File(request.getParameter("dir")).listFiles();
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
