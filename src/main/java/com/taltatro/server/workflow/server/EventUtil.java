/*
 * Scans each jar on the class loader's URL list for entries whose path contains
 * properties/eventConf and ends in .properties, and returns their entry names sorted ascending.
 * Each match is first tagged with "##" and its jar URI, the sort compares only the part before the
 * tag, and the tag is stripped afterward. The class must be loaded by a URLClassLoader; otherwise
 * the cast fails, the exception is printed and an empty list comes back.
 */
package com.taltatro.server.workflow.server;

import com.taltatro.server.workflow.common.resouce.EventProperties;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

public class EventUtil {

	/**
	 * Runs the scan and prints the value of one event property.
	 */
	public static void main(String[] args) {
		EventUtil eu = new EventUtil();
		eu.getAlleventConfName();
		System.out.println(EventProperties.getStringProperty("workflow.event.type.trainsition"));
		
		
	}

	/**
	 * Separator between entry name and jar URI; an entry name that itself contains "##" would be
	 * split at that earlier point.
	 */
	private static String SPLIT_CHAR = "##";

	public List<String> getAlleventConfName() {

		List<String> nameList = new ArrayList<String>();
		try {

			URLClassLoader loader = (URLClassLoader) this.getClass().getClassLoader();

			URL[] urls = loader.getURLs();

			for(URL url:urls){
				URI uri = url.toURI();
				String uriToString = uri.toString();
				// Only URLs whose text ends in .jar are opened, so class-path directories are
				// never scanned.
				if (uriToString.endsWith(".jar")) {
					JarFile jar = new JarFile(new File(uri));
					Enumeration<JarEntry> entrys = jar.entries();

					while (entrys.hasMoreElements()) {
						JarEntry entry = entrys.nextElement();
						ZipEntry zip = entry;

						String zipName = zip.getName();

						if (zipName.contains("properties/eventConf") && zipName.endsWith(".properties")) {

							nameList.add(zipName + SPLIT_CHAR + uriToString);

						}

					}
				}
			}



			// 被读取的配置文件名称升序排序 按命名规则命名 确定读取的顺序
			Collections.sort(nameList, new Comparator<String>() {
				// Orders by entry name alone, so properties/eventConf_a.properties precedes
				// properties/eventConf_b.properties whatever jars they come from. The same name
				// found in two jars appears twice.
				@Override
				public int compare(String o1, String o2) {
					int index1 = o1.indexOf(SPLIT_CHAR);
					int index2 = o2.indexOf(SPLIT_CHAR);
					String str1 = o1.substring(0, index1);
					String str2 = o2.substring(0, index2);
					return str1.compareTo(str2);
				}
			});

			int splitCharLen = SPLIT_CHAR.length();
			List<String> list = new ArrayList<String>();
			String zipName;
			for (String name : nameList) {
				int index = name.indexOf(SPLIT_CHAR);
				zipName = name.substring(0, index);
				String URIStr = name.substring(index + splitCharLen);
				list.add(zipName);
			}
			nameList = list;

			return nameList;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nameList;
	}

}
