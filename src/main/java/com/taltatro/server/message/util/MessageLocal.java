/*
 * Turns a PLException into display text by looking up its code in the MessageManagement resource
 * for the JVM default locale. It then fills that pattern's placeholders from the exception's
 * messages.
 */
package com.taltatro.server.message.util;

import com.taltatro.common.exception.LocaleCommonDisplay;
import com.taltatro.corba.common.PLException;

import java.text.MessageFormat;
import java.util.Locale;

/**
 * 消息读取国际化文件<br>
 *
 */
public class MessageLocal {
    /**
     * 消息管理相关操作的国际化文件名
     */
    public static final String MESSAGE_LOCAL_FILENAME = "MessageManagement";

    /**
     * 方法描述:获取语言环境的信息 <br>
     *
     * @param error
     * @return 返回
     */
    public String getLocaleMessage(PLException error) {
        String message = LocaleCommonDisplay.getI18nString(error.code, MESSAGE_LOCAL_FILENAME, Locale.getDefault());
        // MessageFormat treats the looked-up text as a pattern, so placeholders like {0} take the
        // message values by position.
        message = MessageFormat.format(message, error.messages);
        return message;
    }
}
