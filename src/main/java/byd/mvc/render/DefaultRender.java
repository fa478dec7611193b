/*
 * Turns an action's return value into the HTTP response. A null return includes the request's own
 * view into the capturing PageResponseWrapper. The special return strings from FormStatics instead
 * close the window, redirect, forward to another view or render the view without scripts. Captured
 * output passes through writeAllHtml, which may splice the framework script tags in after the
 * first <head> tag before writing to the original response. initScript fills the placeholders of
 * the shared script field in place, so it has to run before any page is rendered for the tags to
 * carry the context path.
 */
package byd.mvc.render;

import byd.mvc.MvcConfig;
import byd.mvc.URIHandler;
import byd.mvc.wrapper.PageResponseWrapper;

import java.io.CharArrayWriter;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DefaultRender {

    /**
     * Two script tags in which {0} stands for the context path; after initScript runs, the field
     * holds the final markup.
     */
    private static String script = "\r\n<script type=\"text/javascript\" src=\"{0}/bydmvc/resource/js/BYDMVC.js?20081224-002\"></script>\r\n" +
            "<script type=\"text/javascript\" src=\"{0}/bydmvc/resource/js/validate.js?20090311-002\"></script>";

    /**
     * Returns false when this method has already finished the response or found no view file. It
     * returns true after the URI's view was written, a redirect was sent, a nojs view was
     * forwarded, or the value matched no case. Values are tested in order, so the exact "close"
     * and "closereload" checks come before any prefix test.
     */
    public static boolean renderView(String actionReturn, HttpServletRequest request, PageResponseWrapper responseWrapper) throws IOException, ServletException {
        if (actionReturn == null) {
            String viewTarget = URIHandler.getViewURI(request);
            // A missing view file sets 404 and returns without dispatching anything.
            if (!checkFileExist(request, viewTarget)) {
                responseWrapper.getOriginalResponse().setStatus(HttpServletResponse.SC_NOT_FOUND);
                return false;
            }
            request.getRequestDispatcher(viewTarget).include(request, responseWrapper);
            writeAllHtml(responseWrapper);

        } else {
            if (actionReturn.equals(FormStatics.ACTIONRETURN_CLOSERELOAD)) {
                closeReloadForm(responseWrapper.getOriginalResponse());
                return false;
            } else if (actionReturn.equals(FormStatics.ACTIONRETURN_CLOSE)) {
                closeForm(responseWrapper.getOriginalResponse());
                return false;
            } else if (actionReturn.startsWith(FormStatics.ACTIONRETURN_REDIRECT)) {
                // For example, "redirect:/list.do" redirects to "/list.do". The rest is passed as
                // is, so a relative path resolves against the current request URL.
                String redirectUrl = actionReturn.substring(FormStatics.ACTIONRETURN_REDIRECT.length());
                responseWrapper.getOriginalResponse().sendRedirect(redirectUrl);
            } else if (actionReturn.startsWith(FormStatics.ACTIONRETURN_FORWARD)) {
                // startsWith has passed, so indexOf is 0 here; "forward:/a/b.jsp" yields
                // "/a/b.jsp", which is then prefixed with MvcConfig.getViewPath().
                String viewUrl = actionReturn.substring(actionReturn.indexOf(FormStatics.ACTIONRETURN_FORWARD) + FormStatics.ACTIONRETURN_FORWARD.length());
                // Included into the wrapper, so the view gets the scripts like the URI's own view.
                request.getRequestDispatcher(MvcConfig.getViewPath() + viewUrl).include(request, responseWrapper);
                writeAllHtml(responseWrapper);
                return false;
            } else if (actionReturn.startsWith(FormStatics.ACTIONRETURN_NOJS)) {
                String viewTarget = URIHandler.getViewURI(request);
                if (!checkFileExist(request, viewTarget)) {
                    responseWrapper.setStatus(HttpServletResponse.SC_NOT_FOUND);
                    return false;
                }
                // forward goes to the original response rather than the wrapper, so the view is
                // never captured and no script tags are spliced in.
                request.getRequestDispatcher(viewTarget).forward(request, responseWrapper.getOriginalResponse());
            }

        }
        return true;
    }

    private static boolean checkFileExist(HttpServletRequest request, String viewTarget) {
        // getRealPath returns null when the container cannot map the path to the file system, and
        // that counts as not found.
        String realPath = request.getRealPath(viewTarget);
        if (realPath != null && new File(realPath).exists()) {
            return true;
        }
        return false;
    }

    public static void initScript(String contextPath) {
        // With contextPath "/app", each src becomes "/app/bydmvc/resource/js/...".
        script = MessageFormat.format(script, contextPath);
    }

    /**
     * Writes the captured page, with the scripts only when MvcConfig.isWriterJs() is set; null
     * captured content writes nothing.
     */
    private static void writeAllHtml(PageResponseWrapper responseWrapper) throws IOException {
        if(responseWrapper.getContent()==null){
            return;
        }
        // The text goes to the original response's writer, which is then closed, ending the
        // response body.
        PrintWriter writer = responseWrapper.getOriginalResponse().getWriter();
        writer.write(MvcConfig.isWriterJs() ? getAllHtml(responseWrapper.getContent()) : responseWrapper.getContent().toString());
        writer.close();
        writer.flush();
    }

    private static String getAllHtml(CharArrayWriter content) {
        String allHtml = content.toString();

        // The search runs on a lower-cased copy so "<HEAD>" also matches. Only a bare "<head>" tag
        // matches; a tag with attributes such as "<head lang=...>" leaves the page without
        // scripts.
        int allHtmlIndex = content.toString().toLowerCase().indexOf("<head>");
        if (allHtmlIndex == -1) {//未找到<head>标签时直接返回Html
            return content.toString();
        } else {//找到<head>标签时将JS脚本插入到<head>标签中
            // 6 is the length of "<head>". For "<html><head></head>", the index 6 becomes 12, and
            // the scripts go right after the tag.
            allHtmlIndex += 6;// 获取<head>标签结束位置
            return allHtml.substring(0, allHtmlIndex) + script + allHtml.substring(allHtmlIndex);
        }
    }


    /**
     * 向页面上写入脚本
     *
     * @param request  request
     * @param response response
     * @throws IOException IOException
     */
    private static void writeMvcJs(HttpServletRequest request, HttpServletResponse response)
            throws IOException {
        // Builds the same two script tags from the request's context path and writes them straight
        // to the response writer.
        final StringBuffer sb = new StringBuffer();
        sb.append(
                "<script type=\"text/javascript\" src=\"");
        sb.append(request.getContextPath()).append(
                "/bydmvc/resource/js/BYDMVC.js?20081224-002\"></script>\r\n");
        sb.append(
                "<script type=\"text/javascript\" src=\"");
        sb.append(request.getContextPath()).append(
                "/bydmvc/resource/js/validate.js?20090311-001\"></script>\r\n");
        response.getWriter().write(sb.toString());
    }

    /**
     * 关闭
     *
     * @param response HttpServletResponse
     */
    private static void closeForm(HttpServletResponse response) throws IOException {
        PrintWriter writer = response.getWriter();
        writer.write("<script>" +
                "if(window.opener){window.opener=null;}" +
                "window.close();" +
                "</script>");
        writer.flush();
        // flushBuffer commits the response so the closing script is sent at once.
        response.flushBuffer();

    }

    /**
     * 关闭并刷新
     *
     * @param response HttpServletResponse
     */
    private static void closeReloadForm(HttpServletResponse response) throws IOException {
        PrintWriter writer = response.getWriter();
        // Setting the opener's href to itself reloads the window that opened this one before this
        // one closes.
        writer.write("<script>" +
                "if(window.opener){window.opener.location.href=window.opener.location.href;}" +
                "window.opener=null;" +
                "window.close();" +
                "</script>");
        writer.flush();
        response.flushBuffer();
    }


}
