/*
 * Parses properties/service.xml with dom4j into a list of ServiceTempl entries, one per
 * ServiceTempl child of the root, kept in document order. Templates without an entry attribute are
 * dropped. ReadConf returns null when the document cannot be read.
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

/**
 * 服务配置文件
 */
public class ServiceConf {
	/**
	 * 服务配置文件路径
	 */
	private static String _serviceConf = "properties/service.xml";
	private List<ServiceTempl> _lstServiceTempl;

	public ServiceConf() {
		_lstServiceTempl = new ArrayList<ServiceTempl>();
	}

	/**
	 * 获取服务列表
	 * 
	 * @return
	 */
	public ServiceTempl[] getServiceTempls() {
		// Returns a new array each call. It is empty when no templates were added.
		return _lstServiceTempl.toArray(new ServiceTempl[0]);
	}

	/**
	 * 添加服务模板
	 * 
	 * @param templ
	 */
	public void AddServiceTempl(ServiceTempl templ) {
		// A null template is ignored rather than stored.
		if (templ == null) {
			return;
		}
		_lstServiceTempl.add(templ);
	}

	/**
	 * 读取服务配置文件
	 * 
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static ServiceConf ReadConf() {
		try {
			SAXReader reader = new SAXReader();
			// The relative path is resolved against the process working directory.
			Document document = reader.read(new File(_serviceConf));
			Element root = document.getRootElement();

			ServiceConf serviceConf = new ServiceConf();

			// Only direct children of the root with this element name are read.
			Iterator<Element> it = root.elementIterator("ServiceTempl");
			while (it.hasNext()) {
				ServiceTempl templ = new ServiceTempl();

				Element nodeTempl = it.next();
				Attribute attrName = nodeTempl.attribute("name");
				if (attrName != null) {
					templ.setName(attrName.getValue());
				}
				Attribute attrDesc = nodeTempl.attribute("description");
				if (attrDesc != null) {
					templ.setDescription(attrDesc.getValue());
				}

				Attribute attrEntry = nodeTempl.attribute("entry");
				// An element without entry is skipped even if it has a name. Name and description
				// are optional and stay unset when absent.
				if (attrEntry == null) {
					continue;
				}
				templ.setEntry(attrEntry.getValue());

				serviceConf.AddServiceTempl(templ);
			}
			return serviceConf;
		} catch (DocumentException e) {
			e.printStackTrace();
			return null;
		}
	}
}
