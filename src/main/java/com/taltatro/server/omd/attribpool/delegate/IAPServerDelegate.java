/*
 * Declares the attribute-pool operations a server delegate offers: adding, modifying and deleting
 * definitions, lookups by name, filter or meta-model name, and loading XML data into the database.
 */
package com.taltatro.server.omd.attribpool.delegate;

import com.taltatro.corba.common.PLException;
import com.taltatro.corba.omd.atm.AttributeDef;

/**
 * <p> Description:[属性池的服务端代理]</p>
 */
public interface IAPServerDelegate {

	boolean addAttribItem(AttributeDef abItem) throws PLException;
	
	/**
	 * AttributeDelegate ignores start and rows, and a null or empty filter returns all attributes.
	 */
	AttributeDef[] getAttribItems(String filter,int start,int rows) throws PLException;
	
    boolean checkRowIsExists(String id) throws PLException; 

	boolean modifyAbItem(AttributeDef abItem) throws PLException;

	boolean deleteAbItems(AttributeDef[] abItem) throws PLException;

	boolean deleteAbItem(AttributeDef abItem) throws PLException;

	AttributeDef[] getAttribItemsByNames(String[] attNames) throws PLException;

	AttributeDef getAttribItemByName(String abName) throws PLException;

	/**
	 * AttributeDelegate returns "VTString" when no attribute has that name.
	 */
	String getAttribItemDataType(String abName) throws PLException;
	
	String getAPData() throws PLException;

	String[] getAPNamesByEMName(String emName) throws PLException;

	boolean xml2DB(String userId) throws PLException;
	
	AttributeDef[] getAttribItemsOutNames(String[] abNameArray, String text) throws PLException;
}
