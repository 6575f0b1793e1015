/*
 * Reads version rules from OMCacheProvider, writes a rule as an XML fragment, and fills a rule's
 * fields from a dom4j element using the same child element names. getXmlText and setVRValueFormDoc
 * share those tag names, so a fragment written by one can be read back by the other for six of its
 * fields.
 */
package com.taltatro.server.omd.common;

import com.taltatro.corba.omd.vrm.VersionRule;
import com.taltatro.corba.omd.vrm.VersionRuleService;
import com.taltatro.server.base.utility.OmdHelper;
import com.taltatro.server.cache.OMCacheProvider;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

public class VersionRuleHelper{
	private static VersionRuleService versionRuleService = null;
	
	private static VersionRuleHelper instance = null;
	
	/**
	 * Creates one shared instance lazily on first call; the public constructor still allows other
	 * instances.
	 */
	public static VersionRuleHelper getInstance(){
		if(instance==null)
			instance = new VersionRuleHelper();
		return instance;
	}
	
	public VersionRuleHelper(){

	}
	
	public VersionRule[] getVersionRules(){
		return OMCacheProvider.getVersionRules();
	}
	
	public VersionRule getVersionRuleByName(String name){
		return OMCacheProvider.getVersionRule(name);
	}
	
	public List<String> parseArrayToList(String[] array){
		List<String> list = new ArrayList<String>(array.length);
		for(String item : array){
			list.add(item);
		}
		return list;
	}

	/**
	 * Children are written in a fixed order: name, tag, jumpCharacter, initialValue, stepLength,
	 * prefixion, suffix, description, associated. Only tag and description pass through
	 * OmdHelper.escapeXml.
	 */
	public String getXmlText(VersionRule vr) {
		StringBuilder stb = new StringBuilder("<versionRule>");
		stb.append("<name>" + vr.name + "</name>");
		stb.append("<tag>" + OmdHelper.escapeXml(vr.tag) + "</tag>");
		stb.append("<jumpCharacter>" + vr.jumpCharacter + "</jumpCharacter>");
		
		stb.append("<initialValue>" + vr.initialValue + "</initialValue>");
		stb.append("<stepLength>" + vr.stepLength + "</stepLength>");
		stb.append("<prefixion>" + vr.prefixion + "</prefixion>");
		stb.append("<suffix>" + vr.suffix + "</suffix>");
		stb.append("<description>" + OmdHelper.escapeXml(vr.description) + "</description>");
		stb.append("<associated>" + vr.associated + "</associated>");
		stb.append("</versionRule>");
		return stb.toString();
	}

	/**
	 * Sets six fields from the child elements of the same names, and any missing child becomes ""
	 * so none is left null. Name, tag and description are not read from the element and keep their
	 * current values.
	 */
	public void setVRValueFormDoc(VersionRule vr, Element element) {
		String value = element.elementText("jumpCharacter");
		vr.jumpCharacter = value==null?"":value;
		
		value = element.elementText("initialValue");
		vr.initialValue = value==null?"":value;
		
		value = element.elementText("stepLength");
		vr.stepLength = value==null?"":value;
		
		value = element.elementText("prefixion");
		vr.prefixion = value==null?"":value;
		
		value = element.elementText("suffix");
		vr.suffix = value==null?"":value;
		
		value = element.elementText("associated");
		vr.associated = value==null?"":value;
		
	}
	
}
