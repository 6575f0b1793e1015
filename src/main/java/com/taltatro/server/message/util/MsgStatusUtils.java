/*
 * Maps a status name to a PLMsgStatus, ignoring case, and falls back to Created for blank or
 * unrecognized input.
 */
package com.taltatro.server.message.util;

import com.taltatro.corba.message.data.PLMsgStatus;

import org.apache.commons.lang3.StringUtils;

/**
 * 文件名: MsgStatusUtils.java<br>
 * 功能描述: 转换消息状态用的工具类<br>
 * 
 */
public class MsgStatusUtils {
    /**
     * 方法描述: 工具方法，将字符串换成消息状态标识符<br>
     * 
     */
    public static PLMsgStatus getStatus(String s) {
        PLMsgStatus temp = PLMsgStatus.Created;
        // Blank covers null, empty and whitespace-only strings, so null never reaches toLowerCase
        // below.
        if (StringUtils.isBlank(s)) {
            return temp;
        }

        // Lower-casing lets "READED" and "Readed" both match the "readed" case.
        switch (s.toLowerCase()) {
            case "created":
                temp = PLMsgStatus.Created;
                break;
            case "readed":
                temp = PLMsgStatus.Readed;
                break;
            case "completed":
                temp = PLMsgStatus.Completed;
                break;
            case "valid":
                temp = PLMsgStatus.Valid;
                break;
            case "invalid":
                temp = PLMsgStatus.Invalid;
                break;
            // Unknown names such as "deleted" yield Created rather than an error.
            default:
                temp = PLMsgStatus.Created;
                break;
        }
        return temp;
    }
}
