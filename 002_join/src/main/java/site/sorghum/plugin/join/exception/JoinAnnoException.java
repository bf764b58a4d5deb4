/*
 * Runtime exception for join annotation errors; StrUtil.format fills the message's {} placeholders
 * from the arguments, and the code defaults to 500.
 */
package site.sorghum.plugin.join.exception;

import cn.hutool.core.util.StrUtil;

/**
 * @Description Join注解异常，错误信息支持使用{}占位
 */
public class JoinAnnoException extends RuntimeException {

    public JoinAnnoException() {
        super("Join注解异常");
        this.code = 500;
        this.msg = "Join注解异常";
    }

    public JoinAnnoException(String msg, Object... arguments) {
        super(StrUtil.format(msg, arguments));
        this.code = 500;
        this.msg = StrUtil.format(msg, arguments);
    }

    public JoinAnnoException(Integer code, String msg, Object... arguments) {
        super(StrUtil.format(msg, arguments));
        this.code = code;
        this.msg = StrUtil.format(msg, arguments);
    }

    /**
     * Returns this so construction and cause chaining fit in one throw expression; initCause
     * throws if a cause was already set.
     */
    public JoinAnnoException withCause(Throwable cause) {
        this.initCause(cause);
        return this;
    }

    private Integer code;
    private String msg;
}
