/*
 * Parses properties/service.xml, relative to the working directory, into an ordered list of
 * ServiceTempl objects. ReadConf builds a fresh instance, walks the ServiceTempl children of the
 * root element and keeps only those carrying an entry attribute. getServiceTempls then returns
 * them as an array in document order.
 */
package com.taltatro.server.conf;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class ServiceConf {
    private static String _serviceConf  = "properties/service.xml";
    private List<ServiceTempl> _lstServiceTempl ;
    
    public ServiceConf(){
    _lstServiceTempl = new ArrayList<ServiceTempl>();
    }
    
    public ServiceTempl[] getServiceTempls() {
        // The array is newly allocated on each call, so replacing its elements leaves the stored
        // list unchanged.
        return _lstServiceTempl.toArray(new ServiceTempl[0]);
    }
/**
 * 添加服务模板
 * @param templ
 */
public void AddServiceTempl(ServiceTempl templ){
    // Null templates are ignored so the list never holds null entries.
    if(templ == null){
        return ;
    }
    this._lstServiceTempl.add(templ);
}
/**
 * 读取服务配置
 * @return
 */
    public static  ServiceConf ReadConf() {
        try {
            SAXReader reader = new SAXReader();
            // 禁止加载外部实体
            try {
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (SAXException e) {
                // If the parser rejects one of these features, parsing still continues with the
                // parser's defaults.
                e.printStackTrace();
            }
            // A missing or malformed file raises DocumentException, which makes ReadConf return
            // null.
            Document document = reader.read(new File(_serviceConf));
            Element root = document.getRootElement();// 获取根节点
            ServiceConf serviceConf = new ServiceConf();
            // Only direct children of the root named ServiceTempl are read; any other element is
            // ignored.
            Iterator<Element> it = root.elementIterator("ServiceTempl");// 遍历
            while (it.hasNext()) {
                ServiceTempl templ = new ServiceTempl();
                Element nodeTempl = it.next();
                Attribute attrDesc = nodeTempl.attribute("description");
                // description is optional; without it the template keeps its default empty string.
                if(attrDesc != null){
                templ.setDescription(attrDesc.getValue());
                }
                Attribute attrEntry = nodeTempl.attribute("entry");
                // A template without an entry cannot be instantiated, so it is dropped; for
                // example <ServiceTempl description="x"/> adds nothing.
                if(attrEntry == null){
                    continue;
                }
                templ.setEntry(attrEntry.getValue());
                serviceConf.AddServiceTempl(templ);
            }
            
            // A file with no usable templates still yields a non-null config with an empty list.
            return serviceConf; 
        } catch (DocumentException e) {
            e.printStackTrace();
        }

        return null;
    }
}
