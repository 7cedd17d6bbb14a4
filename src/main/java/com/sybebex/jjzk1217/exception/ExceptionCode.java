/*
 * Error catalogue in which each constant pairs a code string with a readable description, and
 * toString joins the two into a single message. It groups errors for WeChat setup and callbacks,
 * user creation, recording, recognition and sharing.
 */
package com.sybebex.jjzk1217.exception;

/**
 * 异常枚举
 */
public enum ExceptionCode {
    /**
     * applicationInit
     */
    WECHAT_REG_ERROR("CX_WECHAT_0001", "微信注册源为空"),
    WECHAT_APPSECRET_NULL("CX_WECHAT_0004","secret为空"),
    /**
     * userAdd
     */
    ERROR_ADD_USER("CXO002","添加用户失败"),
    /**
     * 微信回调异常
     */
    AUTH_RESQ_NULL("CX_WECHAT_0002", "微信返回源为空"),
    AUTH_TOKEN_NULL("CX_WECHAT_0003", "微信ACCESSTOKEN为空"),

    /**
     * 录音部分异常抛出
     */
    MEDIARECORDER_IS_NULL("CX_MEDIARECORDER_IS_NULL","录音媒体插件为空"),
    VIEWHANDLER_IS_NULL("CX_VIEWHANDLER_IS_NULL","webView控制器为空"),
    STARTRECORDING_ERROR("CX_STARTRECORDING_ERROR","录音失败"),
    IFLYTEK_INIT_ERROR("IFLYTEK_INIT_ERROR","识别对象初始化失败"),

    /**
     * 分享部分异常抛出
     */
    SHARE_PARAMS_NULL("SHARE_PARAMS_NULL001","分享参数不能为空")
    ;
    /**
     * 异常码
     *
     */
    private String value;
    /**
     * 异常描述
     *
     */
    private String desc;

    /**
     * The constructor goes through the public setters. Those setters mutate a constant shared by
     * every user of the enum.
     */
    private ExceptionCode(String value, String desc) {
        this.setValue(value);
        this.setDesc(desc);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public String toString() {
        // For example, WECHAT_APPSECRET_NULL renders as "[CX_WECHAT_0004]" followed by its
        // description, which fits directly into BusinessException(Object).
        return "[" + value + "]" + desc;
    }
}
