/*
 * Maps known server message codes to user texts. Any other code gets a generic try-again-later
 * text with the code in parentheses, e.g. 42 ends in (42).
 */
package com.bellatro.client.android.entity;

/** Texts of the server's message codes. */
public final class ErrorCode {

    public static String getMessage(int code) {
        switch (code) {
        case 1010001:
            return "手机号码格式不正确";
        case 1010002:
            return "该手机号已被其他账号绑定";
        case 1010003:
            return "验证码错误";
        case 1010004:
            return "该手机号已验证";
        default:
            return "操作失败，请稍后再试(" + code + ")";
        }
    }
}
