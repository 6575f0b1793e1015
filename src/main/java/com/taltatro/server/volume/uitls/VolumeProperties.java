/*
 * Reads volume settings once, when the class is first loaded, from properties/volume.properties
 * resolved against the working directory. Each accessor goes through getStrPro, which returns an
 * empty string when the file was missing or lacks the key. Integer settings then pass through
 * getIntPro, which turns a value that is not an integer into -1, and each accessor applies its own
 * default.
 */
package com.taltatro.server.volume.uitls;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

/************************************************
 * 描述:	卷配文件读取的辅助类
 ************************************************/
public class VolumeProperties
{
    private static String fileName = "properties/volume.properties";
    private static Properties confProperties = null;

    /**
     * Failures are caught and logged instead of failing class loading; a missing file leaves
     * confProperties null, so every lookup returns an empty string.
     */
    static
    {
        try
        {
            File file = new File(fileName);
            if (file.exists())
            {
                FileInputStream confPropertiesStream = new FileInputStream(fileName);
                confProperties = new Properties();
                confProperties.load(confPropertiesStream);
            }
            else
            {
                VolumeWithLog4j.logger.error("没找到卷配置文件：" + file.getPath());
            }
        }
        catch (Exception ee)
        {
            ee.printStackTrace();
            VolumeWithLog4j.logger.error("初始化卷配置文件出错，请检查文件后重新启动", ee);
        }
    }

    /**
     * 获取Volume服务端名
     *
     * @return
     */
    public static String VolumeServiceName()
    {
        String strKey = "volume.service.name";
        return getStrPro(strKey);
    }

    /**
     * 文件传送时的块长度
     *
     * @return
     */
    public static int blockLength()
    {
        int size = getIntPro("blockLength");
        // A missing, zero or non-numeric blockLength arrives here as -1 or 0 and becomes 32.
        if (size <= 0)
        {
            size = 32;
        }
        return size;
    }

    /**
     * 文件是否加密
     *
     * @return
     */
    public static boolean isFileEncry()
    {
        String encry = getStrPro("isFileEncry");
        // Only a value equal to true, ignoring case, enables this; a missing key yields an empty
        // string and so false.
        if (encry.compareToIgnoreCase("true") == 0)
        {
            return true;
        }
        return false;
    }

    /**
     * 文件是否只读
     *
     * @return
     */
    public static boolean isReadOnly()
    {
        String encry = getStrPro("isReadOnly");
        if (encry.compareToIgnoreCase("true") == 0)
        {
            return true;
        }
        return false;
    }

    /**
     * 历史文件备份的份数
     *
     * @return
     */
    public static int historyCopyCount()
    {
        // Returns -1 when the key is missing or not an integer, with no default applied.
        return getIntPro("historyCopyCount");
    }


    private static String getStrPro(String key)
    {
        String rs = null;
        try
        {
            if (confProperties != null)
            {
                rs = confProperties.getProperty(key);
            }
        }
        catch (Exception e)
        {
        }
        finally
        {
            if (rs == null)
                rs = "";
        }
        return rs;
    }

    private static int getIntPro(String key)
    {
        try
        {
            String value = getStrPro(key);
            return Integer.valueOf(value);
        }
        catch (Exception e)
        {
            return -1;
        }
    }
}
