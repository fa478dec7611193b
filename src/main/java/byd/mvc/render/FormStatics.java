/*
 * Holds the special action return strings that DefaultRender.renderView tests: the two close
 * values by equality, and redirect, forward and nojs as prefixes.
 */
package byd.mvc.render;

/**
 * 表单预定义常量
 *
 */
public interface FormStatics {

    /**
     * 返回时的特殊标识 关闭当前窗口并刷新打开它的窗口
     */
    public final static String ACTIONRETURN_CLOSERELOAD = "closereload";


    /**
     * 返回时的特殊标识 关闭当前窗口
     */
    public final static String ACTIONRETURN_CLOSE = "close";

    /**
     * 返回时的特殊标识 跳转
     */
    public final static String ACTIONRETURN_REDIRECT = "redirect:";

    public final static String ACTIONRETURN_FORWARD = "forward:";

    public final static String ACTIONRETURN_NOJS = "nojs";

}
