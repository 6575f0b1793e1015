/*
 * Maps each LogType to the display label stored in log entries, returning an empty string for any
 * type not listed.
 */
package com.taltatro.server.log.utils;

import com.taltatro.corba.log.data.LogType;

public class LogTypeUtil {

    public static String getLabel(LogType type) {
        // A null type throws NullPointerException here, because a switch on an enum dereferences
        // its value.
        switch (type) {
            case Login:
                return "登录";
            case Logout:
                return "登出";
            case Grant:
                return "授权";
            case General:
                return "一般操作";
            case Integration:
                return "集成操作";
            case LockUser:
                return "锁定用户";
            case UnlockUser:
                return "解锁用户";
            case FileUpload:
                return "卷文件上传";
            case FileDownload:
                return "卷文件下载";
            default:
                return "";
        }
    }
}
