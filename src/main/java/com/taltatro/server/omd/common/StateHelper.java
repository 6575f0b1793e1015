/*
 * Reads state pools from OMCacheProvider, writes a pool as an XML fragment, and copies its image
 * path back from a dom4j element.
 */
package com.taltatro.server.omd.common;

import com.taltatro.corba.omd.stm.StatePool;
import com.taltatro.corba.omd.stm.StatePoolService;
import com.taltatro.server.base.utility.OmdHelper;
import com.taltatro.server.cache.OMCacheProvider;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

public class StateHelper{
	private static StatePoolService statePoolService = null;
	
	private static StateHelper instance = null;
	
	/**
	 * Creates one shared instance lazily on first call; the public constructor still allows other
	 * instances.
	 */
	public static StateHelper getInstance(){
		if(instance==null)
			instance = new StateHelper();
		return instance;
	}
	
	public StateHelper(){

	}
	
	public StatePool[] getStatePools(){
		return OMCacheProvider.getLifeStates();
	}
	
	public List<String> parseArrayToList(String[] array){
		List<String> list = new ArrayList<String>(array.length);
		for(String item : array){
			list.add(item);
		}
		return list;
	}

	/**
	 * Only tag and description pass through OmdHelper.escapeXml; name and imagePath are inserted
	 * as they are.
	 */
	public String getXmlText(StatePool statePool) {
		StringBuilder stb = new StringBuilder("<statePool>");
		stb.append("<name>" + statePool.name + "</name>");
		stb.append("<tag>" + OmdHelper.escapeXml(statePool.tag) + "</tag>");
		stb.append("<imagePath>" + statePool.imagePath + "</imagePath>");
		stb.append("<description>" + OmdHelper.escapeXml(statePool.description) + "</description>");
		stb.append("</statePool>");
		return stb.toString();
	}

	/**
	 * Copies only imagePath from the child element of that name; a missing child sets "" rather
	 * than null.
	 */
	public void setSPValueFormDoc(StatePool sp, Element element) {
		String value = element.elementText("imagePath");
		sp.imagePath = value==null?"":value;
		
	}
	
}
