/*
 * Routes the Ice runtime's Logger interface to an SLF4J logger named by the constructor argument.
 * print and info both log at info level, while debug and trace both log at debug level with the
 * category put in front of the message.
 */
package com.taltatro.server.base.log;

import com.zeroc.Ice.Logger;

import org.slf4j.LoggerFactory;

/** ICE LOG接口的实现，日志输出转交给slf4j。 */
public class PltLogger
    implements Logger
{
    private final org.slf4j.Logger logger;

    public PltLogger(String prx)
    {
        logger = LoggerFactory.getLogger(prx);
    }

    public void info(String message)
    {
        logger.info(message);
    }

    public void print(String message)
    {
        logger.info(message);
    }

    public void debug(String category, String message)
    {
        logger.debug(category + " " + message);
    }

    public void trace(String category, String message)
    {
        logger.debug(category + " " + message);
    }

    public void warning(String message)
    {
        logger.warn(message);
    }

    public void error(String message)
    {
        logger.error(message);
    }

    /**
     * The prefix becomes the name of a new SLF4J logger rather than text added to messages, and
     * getPrefix returns that name.
     */
    public Logger cloneWithPrefix(java.lang.String prefix)
    {
        return new PltLogger(prefix);
    }

    /**
     * @return 日志记录器名称
     */
    public java.lang.String getPrefix()
    {
        return logger.getName();
    }
}
