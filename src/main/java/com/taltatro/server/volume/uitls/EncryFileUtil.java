/*
 * Recognises encrypted files by a 13-byte header. getEncryHeader builds the header expected for a
 * given file name, and both isEncryFile overloads read the first 13 bytes of the file and compare
 * them with it. A missing file, a file shorter than the header, or any IOException gives false.
 */
package com.taltatro.server.volume.uitls;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.CRC32;

import org.apache.axis.utils.StringUtils;

/************************************************
 * 描述:	加密文件相关的工具
 ************************************************/

public class EncryFileUtil
{
    /**
     * Five marker bytes followed by eight bytes holding the CRC of the file name.
     */
    public static int ENCRYHEADERSIZE = 13;

    public static boolean isEncryFile(String fileName)
    {
        File file = new File(fileName);
        if (!file.exists())
        {
            return false;
        }

        if (file.length() < ENCRYHEADERSIZE)
            return false;

        FileInputStream in = null;
        try
        {
            in = new FileInputStream(file);
            byte[] head = new byte[ENCRYHEADERSIZE];
            in.read(head, 0, ENCRYHEADERSIZE);
            in.close();

            byte[] ctHead = getEncryHeader(fileName);
            if (Arrays.equals(head, ctHead))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        catch (IOException e)
        {
            return false;
        }
    }

    public static boolean isEncryFile(File file)
    {
        if (!file.exists())
        {
            return false;
        }

        if (file.length() < ENCRYHEADERSIZE)
            return false;

        FileInputStream in = null;
        try
        {
            in = new FileInputStream(file);
            byte[] head = new byte[ENCRYHEADERSIZE];
            in.read(head, 0, ENCRYHEADERSIZE);
            in.close();

            byte[] ctHead = getEncryHeader(file.getPath());
            if (Arrays.equals(head, ctHead))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        catch (IOException e)
        {
            return false;
        }
    }

    public static byte[] getEncryHeader(String fileName)
    {
        if (StringUtils.isEmpty(fileName))
            return null;

        long crc = 0;
        File file = new File(fileName);
        String clearFlag = file.getName().toLowerCase();
        crc = getCRC(clearFlag);

        byte[] data = new byte[ENCRYHEADERSIZE];
        data[0] = 'V';
        data[1] = 'E';
        data[2] = 'H';
        data[3] = '1';
        data[4] = '#';

        // 后8个字节为文件名CRC，低字节在前
        long temp = crc;
        // Bytes 5 to 12 hold the CRC least significant byte first; for example, a CRC of 0x1234
        // gives 34 12 followed by six zero bytes.
        for (int i = 0; i < 8; i++)
        {
            data[5 + i] = new Long(temp & 0xff).byteValue();
            temp = temp >> 8;
        }

        return data;
    }

    private static long getCRC(String text)
    {
        byte[] b = text.getBytes();
        CRC32 c = new CRC32();
        c.reset();
        c.update(b, 0, b.length);
        // Casting to int sign-extends CRCs of 2^31 or more, so those headers end in four 0xFF
        // bytes instead of zeros; getBytes uses the platform default charset.
        long value = ((int) c.getValue());
        return value;
    }
}
