/*
 * Exposes the link type service over Ice remoting. Each operation ignores the Ice Current call
 * context and passes its arguments to the LinkTypeServerDelegate singleton. It returns the
 * delegate's result or lets the delegate's PLException reach the caller. The only logic kept here
 * is in two places. The attribute query combines the cached link type with an AttributeDelegate
 * lookup. The system attribute queries read OmdHelper directly and never touch the delegate.
 */
package com.taltatro.server.omd.linktype;

import com.taltatro.corba.common.PLException;
import com.taltatro.corba.omd.atm.AttributeDef;
import com.taltatro.corba.omd.ltm.LinkType;
import com.taltatro.corba.omd.ltm.LinkTypeService;
import com.taltatro.server.base.utility.OmdHelper;
import com.taltatro.server.omd.attribpool.delegate.AttributeDelegate;
import com.taltatro.server.omd.linktype.delegate.LinkTypeServerDelegate;
import com.zeroc.Ice.Current;

public class LinkTypeServiceImpl implements LinkTypeService {

	@Override
	public boolean addLinkType(LinkType lt, Current current) throws PLException {
		// The delegate creates the physical table and updates the cache after storing the
		// definition, so a caller needs no separate createTable call.
		return LinkTypeServerDelegate.getInstance().addLinkType(lt);
	}

	@Override
	public boolean modifyLinkType(LinkType lt, Current current) throws PLException {
		return LinkTypeServerDelegate.getInstance().modifyLinkType(lt);
	}

	@Override
	public boolean deleteLinkType(LinkType lt, Current current) throws PLException {
		return LinkTypeServerDelegate.getInstance().deleteLinkType(lt);
	}

	@Override
	public boolean deleteLinkTypes(LinkType[] lts, Current current) throws PLException {
		return LinkTypeServerDelegate.getInstance().deleteLinkTypes(lts);
	}

	@Override
	public boolean modifyLTAttribute(String strLTName, String strAttrName, Current current) throws PLException {
		return LinkTypeServerDelegate.getInstance().modifyLTAttribute(strLTName, strAttrName);
	}

	@Override
	public LinkType[] getLinkTypes(Current current) throws PLException {
		// The delegate answers this from OMCacheProvider, so the result reflects the cache and not
		// a fresh read of storage.
		return LinkTypeServerDelegate.getInstance().getLinkTypes();
	}

	@Override
	public String getLTData(Current current) throws PLException {
		return LinkTypeServerDelegate.getInstance().getLTData();
	}

	@Override
	public String[] getLTNamesByAPName(String strAPName, Current current) throws PLException {
		return LinkTypeServerDelegate.getInstance().getLTNamesByAPName(strAPName);
	}

	@Override
	public String[] linkTypeConsistencyCheck(com.zeroc.Ice.Current current) throws PLException {
		return LinkTypeServerDelegate.getInstance().linkTypeConsistencyCheck();
	}

	@Override
	public String[] executeRepair(String[] sqlArray, com.zeroc.Ice.Current current) throws PLException {
		// The statements are passed through unchanged, and this layer does not check them.
		return LinkTypeServerDelegate.getInstance().executeRepair(sqlArray);
	}

	@Override
	public boolean addIndex(String ltName, String[] indexAttrs, com.zeroc.Ice.Current current) throws PLException {
		return LinkTypeServerDelegate.getInstance().addIndex(ltName, indexAttrs);
	}

	@Override
	public boolean dropIndex(String ltName, String[] indexAttrs, com.zeroc.Ice.Current current) throws PLException {
		return LinkTypeServerDelegate.getInstance().dropIndex(ltName, indexAttrs);
	}

	@Override
	public boolean createTable(String ltName, com.zeroc.Ice.Current current) throws PLException {
		return LinkTypeServerDelegate.getInstance().createTable(ltName);
	}

	@Override
	public boolean createView(com.zeroc.Ice.Current current) throws PLException {
		return LinkTypeServerDelegate.getInstance().createView();
	}

	@Override
	public boolean truncateTable(String ltName, com.zeroc.Ice.Current current) throws PLException {
		return LinkTypeServerDelegate.getInstance().truncateTable(ltName);
	}

	@Override
	public boolean deleteLtsAndTables(LinkType[] lts, com.zeroc.Ice.Current current) throws PLException {
		return LinkTypeServerDelegate.getInstance().deleteLtsAndTables(lts);
	}

	@Override
	public LinkType getLinkType(String strLTName, com.zeroc.Ice.Current current) throws PLException {
		return LinkTypeServerDelegate.getInstance().getLinkType(strLTName);
	}

	@Override
	public LinkType[] getLinkTypeByBtmName(String strBtmName, String direction, com.zeroc.Ice.Current current)
			throws PLException {
		return LinkTypeServerDelegate.getInstance().getLinkTypeByBtmName(strBtmName, direction);
	}

	@Override
	public boolean hasData(String strLTName, com.zeroc.Ice.Current current) throws PLException {
		return LinkTypeServerDelegate.getInstance().hasData(strLTName);
	}

	@Override
	public AttributeDef[] getAttributes(String ltName, com.zeroc.Ice.Current current) throws PLException {
		// The link type comes from the cache, so a change that has not yet reached the cache is
		// not seen here.
		LinkType lt = LinkTypeServerDelegate.getInstance().getLinkType(ltName);
		// A missing link type, or one whose name is null or empty, yields an empty array rather
		// than null, so callers can iterate the result without a null check.
		if (lt == null || lt.name == null || lt.name.equals("")) {
			return new AttributeDef[0];
		}
		// Each name listed in lt.attributes is resolved into its full AttributeDef.
		return AttributeDelegate.getInstance().getAttribItemsByNames(lt.attributes);
	}

	@Override
	public String[] getSysAttributeNames(com.zeroc.Ice.Current current) {
		// System attribute names come straight from OmdHelper, and unlike the other operations
		// this one declares no PLException.
		return OmdHelper.getLTSysAbItems();
	}

	@Override
	public AttributeDef[] getSysAttributeDefs(com.zeroc.Ice.Current current) {
		return OmdHelper.getLTSysAttribItems();
	}

	@Override
	public int getLTNameMaxLength(com.zeroc.Ice.Current current) {
		return OmdHelper.getLTNameMaxLength();
	}

}
