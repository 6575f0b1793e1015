/*
 * Stores a history record for a business object: it copies the object's oid, revision id, name oid
 * and type name into attributes, serializes the whole object with Java serialization into a
 * URL-encoded string, and creates a new object of the history type holding them. One shared
 * instance is created on first use and keeps the two delegates it works through. Serialization
 * errors and VCIError from saving are logged or printed and not rethrown.
 */
package com.taltatro.server.bof.histroy;

import com.taltatro.common.log.ServerWithLog4j;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.omd.data.AttributeValue;
import com.taltatro.corba.omd.data.BusinessObject;
import com.taltatro.server.bof.delegate.BOFactoryServerBODelegate;
import com.taltatro.server.bof.delegate.BOFactoryServerDelegate;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class BOHistroyService
{
    private static final String BTMNAME = "objecthistoryinfo";
    private static BOHistroyService service = null;
    private BOFactoryServerBODelegate boDelegate = BOFactoryServerBODelegate.getInstance();
    private BOFactoryServerDelegate serverDelegate = BOFactoryServerDelegate.getInstance();

    public static BOHistroyService getInstance()
    {
        if (service == null)
        {
            service = new BOHistroyService();
        }

        return service;
    }

    public void saveHistroy(BusinessObject bo)
    {
        if (bo != null)
        {
            List<AttributeValue> list = new ArrayList<AttributeValue>();
            list.add(new AttributeValue("hoid", bo.oid));
            list.add(new AttributeValue("hrevisionoid", bo.revisionid));
            list.add(new AttributeValue("hnameoid", bo.nameoid));
            list.add(new AttributeValue("btmtype", bo.btName));
            // Stays empty when serialization fails, so the record is still saved with an empty
            // history value.
            String s = "";
            try
            {
                s = getString(bo);
            }
            catch (Exception e)
            {
                ServerWithLog4j.logger.error(e);
            }
            list.add(new AttributeValue("plhistory", s));
            BusinessObject saveBo = null;
            try
            {
                saveBo = boDelegate.initBusinessObject(BTMNAME);
                saveBo.newAttrValList = list.toArray(new AttributeValue[0]);
                serverDelegate.createBusinessObject(saveBo, false, false);
            }
            catch (VCIError e)
            {
                e.printStackTrace();
            }

        }

    }

    private String getString(BusinessObject bo) throws Exception
    {
        // 实例化一个ByteArrayOutputStream对象，用来装载序列化后的字节
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 用ObjectOutputStream将对象序列化到ByteArrayOutputStream
        ObjectOutputStream ops = new ObjectOutputStream(baos);
        // writeObject 方法负责写入特定类的对象的状态，以便相应的 readObject 方法可以还原它
        ops.writeObject(bo);
        // ISO-8859-1 maps each byte to exactly one character, so no byte is lost in the string;
        // URL-encoding with UTF-8 then writes byte 0xE9 as %C3%A9, and reading it back needs both
        // steps reversed.
        String s = baos.toString("ISO-8859-1");
        // 关闭ObjectOutputStream
        ops.flush();
        ops.close();
        baos.close();
        // 编码
        return URLEncoder.encode(s, "UTF-8");
    }

}
