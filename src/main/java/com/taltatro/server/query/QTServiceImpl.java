/*
 * Serves object queries by passing each call to a query delegate and wrapping what comes back in
 * the service's result types. Business-object and link-object lookups, paged or not, and raw SQL
 * queries all go to one ObjectQueryServiceDelegate. The V2 and V3 variants hand the delegate an
 * IntHolder for a count and pack that count beside the rows. Reference-path limit queries instead
 * build a new RefQueryDelegate for each call and turn anything thrown into a VCIError. The Ice
 * Current argument is accepted by every method but never read.
 */
package com.taltatro.server.query;

import com.taltatro.common.ServiceNames;
import com.taltatro.common.exception.VciExceptionTool;
import com.taltatro.common.qt.object.LeafValue;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.omd.data.BusinessObject;
import com.taltatro.corba.omd.data.LinkObject;
import com.taltatro.corba.query.data.BtmRefQueryOption;
import com.taltatro.corba.query.data.KV;
import com.taltatro.corba.query.data.RefPath;
import com.taltatro.server.query.delegate.ObjectQueryServiceDelegate;
import com.taltatro.server.query.delegate.RefQueryDelegate;
import com.taltatro.server.query.parsers.ParserFactory;
import com.taltatro.server.query.service.QTServiceImplPartationStrategy;
import com.zeroc.Ice.Current;

import org.omg.CORBA.IntHolder;

/**
 * 对象查询服务实现类：分页、带总数、引用列及SQL查询和引用路径查询交由ObjectQueryServiceDelegate、RefQueryDelegate处理
 */
public class QTServiceImpl extends QTServiceImplPartationStrategy {

	static {
		// 嵌套查询模板的值用本服务的解析器解析为子查询
		LeafValue.setParserFactory(ParserFactory.getInstance());
	}

	/**
	 * Obtained once from getInstance when the servant is created, then reused by every forwarded
	 * call.
	 */
	private ObjectQueryServiceDelegate delegate = ObjectQueryServiceDelegate.getInstance();

	/**
	 * Returns the OQSERVICE constant as this service's name.
	 */
	@Override
	public String getServiceName() {
		return ServiceNames.OQSERVICE;
	}

	@Override
	public BusinessObject[] findBTMObjectsByPage(String qtName, String qtText, int page, int pageSize, Current current) throws VCIError {
		return delegate.findBTMObjectsByPage(qtName, qtText, page, pageSize);
	}

	@Override
	public FindBTMObjectsByPageV2Result findBTMObjectsByPageV2(String qtName, String qtText, int page, int pageSize, Current current) throws VCIError {
		// The holder starts at 0 and keeps that value unless the delegate writes a count into it.
		// Whatever it holds afterwards is returned beside the rows.
		IntHolder count = new IntHolder(0);
		BusinessObject[] bos = delegate.findBTMObjectsByPageV2(qtName, qtText, page, pageSize, count);
		return new FindBTMObjectsByPageV2Result(bos, count.value);
	}

	@Override
	public FindBTMObjectsV2Result findBTMObjectsV2(String qtName, String qtText, Current current) throws VCIError {
		IntHolder count = new IntHolder(0);
		BusinessObject[] bos = delegate.findBTMObjectsV2(qtName, qtText, count);
		return new FindBTMObjectsV2Result(bos, count.value);
	}

	@Override
	public FindBTMObjectsV3Result findBTMObjectsV3(String qtName, String qtText, BtmRefQueryOption[] btmRefQueryOptions, Current current) throws VCIError {
		IntHolder count = new IntHolder(0);
		// The reference options go last in the delegate's parameter list, after the count holder,
		// which is a different order from this method's signature.
		BusinessObject[] bos = delegate.findBTMObjectsV3(qtName, qtText, count, btmRefQueryOptions);
		return new FindBTMObjectsV3Result(bos, count.value);
	}

	@Override
	public LinkObject[] findLTObjectsByPage(String qtName, String qtText, int page, int pageSize, Current current) throws VCIError {
		return delegate.findLTObjectsByPage(qtName, qtText, page, pageSize);
	}

	@Override
	public FindLTObjectsByPageV2Result findLTObjectsByPageV2(String qtName, String qtText, int page, int pageSize, Current current) throws VCIError {
		IntHolder count = new IntHolder(0);
		LinkObject[] los = delegate.findLTObjectsByPageV2(qtName, qtText, page, pageSize, count);
		return new FindLTObjectsByPageV2Result(los, count.value);
	}

	@Override
	public FindLTObjectsV2Result findLTObjectsV2(String qtName, String qtText, Current current) throws VCIError {
		IntHolder count = new IntHolder(0);
		LinkObject[] los = delegate.findLTObjectsV2(qtName, qtText, count);
		return new FindLTObjectsV2Result(los, count.value);
	}

	@Override
	public KV[][] queryBySql(String sql, Current current) throws VCIError {
		return delegate.queryBySql(sql);
	}

	@Override
	public String[][] queryBySqlWithoutKey(String sql, Current current) throws VCIError {
		return delegate.queryBySqlWithoutKey(sql);
	}

	@Override
	public String[][] queryBySqlAndValuesWithoutKey(String sql, String[] paramValues, Current current) throws VCIError {
		return delegate.queryBySqlAndValuesWithoutKey(sql, paramValues);
	}

	@Override
	public RefPath[] limitNumQuery(RefPath[] paths, int limit, Current current) throws VCIError {
		try {
			// A fresh delegate is built per call, so this servant keeps no reference-query state
			// of its own.
			return new RefQueryDelegate().limitNumQuery(paths, limit);
		} catch (Throwable e) {
			// Catching Throwable means runtime errors also reach the remote caller as a VCIError
			// instead of as an undeclared exception.
			throw getRefQueryError(e);
		}
	}

	@Override
	public RefPath[] limitNumQueryByToType(RefPath[] paths, String toType, int limit, Current current) throws VCIError {
		try {
			return new RefQueryDelegate().limitNumQuery(paths, toType, limit);
		} catch (Throwable e) {
			throw getRefQueryError(e);
		}
	}

	@Override
	public RefPath[] limitNumQueryByToTypes(RefPath[] paths, String[] toTypes, int limit, Current current) throws VCIError {
		try {
			return new RefQueryDelegate().limitNumQuery(paths, toTypes, limit);
		} catch (Throwable e) {
			throw getRefQueryError(e);
		}
	}

	/**
	 * A VCIError is returned unchanged. Anything else is wrapped in a new VCIError keyed by the
	 * RefQueryDelegate class name, whose two arguments are the exception's message string and its
	 * detail text.
	 */
	private VCIError getRefQueryError(Throwable e) {
		if (e instanceof VCIError) {
			return (VCIError) e;
		}
		return new VCIError(RefQueryDelegate.class.getName(),
				new String[] { VciExceptionTool.getExceptionStr(e), VciExceptionTool.getExceptionDetail(e) });
	}
}
