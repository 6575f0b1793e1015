/*
 * Resolves dotted reference paths of the form Type.attr.attr into SQL over the platform tables and
 * fills each path's RefValue array with the column value found for each given root object id.
 * Every public limitNumQuery turns RefPath input into PLMRefQueryPath objects: toQueryPath calls
 * generatePathInfo, which calls getCurrentType to build one MetaData per path level from cached
 * attribute and type definitions. The paths are then queried in batches of at most limit values.
 * Result rows are matched to inputs through the A_1_OID column. When a query returns nothing, the
 * query is run again for each child business type of the first-level type.
 */
package com.taltatro.server.query.delegate;

import com.taltatro.common.exception.VciExceptionTool;
import com.taltatro.common.log.ServerWithLog4j;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.omd.atm.AttributeDef;
import com.taltatro.corba.omd.btm.BizType;
import com.taltatro.corba.omd.ltm.LinkType;
import com.taltatro.corba.query.data.RefPath;
import com.taltatro.corba.query.data.RefValue;
import com.taltatro.omd.objects.OtherInfo;
import com.taltatro.server.base.utility.ServerServiceProvider;
import com.taltatro.server.cache.OMCacheProvider;
import com.taltatro.server.query.refquery.objects.FromItem;
import com.taltatro.server.query.refquery.objects.MetaData;
import com.taltatro.server.query.refquery.objects.PLMRefPathInfo;
import com.taltatro.server.query.refquery.objects.PLMRefQueryPath;
import com.taltatro.server.query.refquery.utils.PLMRefSQLHelper;
import com.taltatro.server.query.refquery.utils.RefQueryUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Stateless apart from its constants, so one instance can serve any number of calls; state is
 * passed between helpers through arguments such as toFromTypes and rsMaps.
 */
public class RefQueryDelegate {
	public static final String Other_Key = "btm";
	/**
	 * Upper-case result column that holds the root object ids; mapToDbIndex uses it to find the
	 * row belonging to each input oid.
	 */
	public static final String Root_key = "A_1_OID";
	/**
	 * Attribute names that mark the to and from end of a link; they are compared after
	 * lower-casing and trimming.
	 */
	public static final String ToOid = "t_oid";
	public static final String FromOid = "f_oid";

	/**
	 * Without a target type, each t_oid/f_oid step finds its end type by looking up the link
	 * record of the path's first value. Paths are grouped by their level-1 attribute and each
	 * group is queried on its own.
	 */
	public RefPath[] limitNumQuery(RefPath[] paths,int limit) throws Throwable{
		List<RefPath> results= new ArrayList<>();
		PLMRefQueryPath[] refPaths = toQueryPath(paths);
		Map<String, List<PLMRefQueryPath>> queryConditions = toQuerymode(refPaths);
		results = queryEachMode(queryConditions,limit);
		return results.toArray(new RefPath[results.size()]);
	}

	/**
	 * Same as the overload above, except that every t_oid/f_oid step takes toType from the cache
	 * instead of reading the link table.
	 */
	public RefPath[] limitNumQuery(RefPath[] paths, String toType,int limit) throws Throwable {
		List<RefPath> results= new ArrayList<>();
		PLMRefQueryPath[] refPaths = toQueryPath(paths, toType);
		Map<String, List<PLMRefQueryPath>> queryConditions = toQuerymode(refPaths);
		results = queryEachMode(queryConditions,limit);
	return results.toArray(new RefPath[results.size()]);		
	}

	/**
	 * toTypes[i] is the target type of the i-th value of paths[0]. Values are queried per type in
	 * batches of limit and returned in their original order.
	 */
	public RefPath[] limitNumQuery(RefPath[] paths, String[] toTypes, int limit) throws Throwable {
		List<RefPath> results = new ArrayList<>();
		results = mulTypeQueury(paths, toTypes, limit);
		return results.toArray(new RefPath[results.size()]);
	}

	/**
	 * Precondition: toTypes has at least as many entries as paths[0].values. Only paths[0].values
	 * are used as input values for every path.
	 */
	private List<RefPath> mulTypeQueury(RefPath[] paths, String[] toTypes, int limit) throws Throwable {
		RefValue[] rvs = paths[0].values;
		// Linked maps keep the types in first-seen order, so the batch concatenation order is
		// stable; posMap depends on that order.
		HashMap<String,List<RefValue>> map = new LinkedHashMap<String,List<RefValue>>();
		HashMap<String,List<Integer>> seqMap = new LinkedHashMap<String,List<Integer>>();
		for(int i=0;i<rvs.length;i++){
			String type = toTypes[i];
			List<RefValue> list = map.get(type);
			if(list == null){
				list = new ArrayList<RefValue>();
				map.put(type, list);
			}
			list.add(rvs[i]);
			
			List<Integer> seqList = seqMap.get(type);
			if(seqList == null){
				seqList = new ArrayList<Integer>();
				seqMap.put(type, seqList);
			}
			seqList.add(i);
		}
		//查询
		Iterator<String> itor = map.keySet().iterator();
		// count is the position of a value in the concatenation of all type groups; posMap maps
		// that position back to the value's original index.
		int count = 0;
		List<List<RefPath>> returnList =new ArrayList<List<RefPath>>();
		Map<Integer,Integer> posMap = new LinkedHashMap<Integer,Integer>();
		Map<ArrayList<RefValue>, String> queryMap = new LinkedHashMap<ArrayList<RefValue>, String>();
		while(itor.hasNext()){
			String cType = itor.next();
			List<RefValue> cList = map.get(cType);
			List<Integer> cSeqList = seqMap.get(cType);
			ArrayList<RefValue> midList = new ArrayList<RefValue>();
			for(int i=0;i<cList.size();i++){
				midList.add(cList.get(i));
				posMap.put(count, cSeqList.get(i));
				// A batch closes whenever count reaches a multiple of limit, even in the middle of
				// a type. Example: limit 2 and types [A,B,A] give A:[v0,v2] and B:[v1]. v2 closes
				// batch {A:[v0,v2]}, then B:[v1] becomes the final batch, and posMap is
				// {0:0,1:2,2:1}.
				if((count + 1) % limit == 0){
					queryMap.put(midList, cType);
					returnList.add(multiTypeQuery(queryMap, paths));
					queryMap = new LinkedHashMap<ArrayList<RefValue>, String>();
					midList = new ArrayList<RefValue>();
				}
				count++;
			}
			// Leftover values of this type wait in queryMap, so they can share one union query
			// with the values of the next types.
			queryMap.put(midList, cType);
			midList = new ArrayList<RefValue>();
			
		}
		if(queryMap.size() > 0){
			returnList.add(multiTypeQuery(queryMap, paths));
		}	
		
		List<RefPath> wrsList = null;
		// Appends each batch's values to the first batch's paths, path by path. This relies on
		// every batch returning its paths in the same order as paths.
		for(int i=0;i<returnList.size();i++){
			List<RefPath> rsList = returnList.get(i);
			if(i!=0){
			 for(int j=0;j<rsList.size();j++){
				 wrsList.get(j).values = ArrayUtils.addAll(wrsList.get(j).values, rsList.get(j).values);
			 }
			}else{
			 wrsList = rsList;
			}
		}
		// Undoes the grouping by type. Concatenated slot j moves to index posMap.get(j) and its
		// row is set to that index. With the example above, [r0,r2,r1] becomes [r0,r1,r2].
		for(int i=0;i<wrsList.size();i++){
			RefValue[] values = wrsList.get(i).values;
			RefValue[] newValues = new RefValue[values.length];
			for(int j=0;j<values.length;j++){
				newValues[posMap.get(j)] = values[j];
				newValues[posMap.get(j)].row = posMap.get(j);
			}
			wrsList.get(i).values = newValues;
		}
		return wrsList;
	}
	/**
	 * For each (values, type) entry, builds copies of all paths carrying those values, generates
	 * their SQL and joins the statements with union. crefPaths gets the later entries' values
	 * appended so that it holds every input value in the same order as the entries.
	 */
	public List<RefPath> multiTypeQuery(Map<ArrayList<RefValue>, String> queryMap,RefPath[] paths) throws Throwable{
		List<RefPath> list = null;
		Iterator<ArrayList<RefValue>> itor = queryMap.keySet().iterator();
		String allSql = "";
		boolean isFirst = true;
		PLMRefQueryPath[] crefPaths = null;
		while(itor.hasNext()){
			ArrayList<RefValue> next = itor.next();
			String type = queryMap.get(next);
			RefPath[] cpaths = new RefPath[paths.length];
			for(int i=0;i<paths.length;i++){
				RefPath cPath = new RefPath();
				cPath.path = paths[i].path;
				// Each entry gets fresh RefValue objects, because the result step overwrites the
				// value field in place.
				cPath.values = copyRefValues(next.toArray(new RefValue[next.size()]));
				cpaths[i] = cPath;
			}
			PLMRefQueryPath[] refPaths = toQueryPath(cpaths,type);
			String sql = PLMRefSQLHelper.generateSQL(refPaths);
			if(isFirst){
				allSql =sql;
				crefPaths = refPaths;
				isFirst=false;				
			}else{
				allSql = allSql + " union " + sql;
			 // Index i matches between crefPaths and refPaths because both are built from the same
			 // paths array in the same order.
			 for(int i=0;i<crefPaths.length;i++){
				 RefValue[] rfs1 = crefPaths[i].getPath().values;
				 RefValue[] rfs2 = refPaths[i].getPath().values;
				 RefValue[] mergedValues = new RefValue[rfs1.length+rfs2.length];
				 System.arraycopy(rfs1, 0, mergedValues, 0, rfs1.length);
				 System.arraycopy(rfs2, 0, mergedValues, rfs1.length, rfs2.length);
				 crefPaths[i].getPath().values = mergedValues;
			 }
			}
		}
		// Column names come from the first entry's query paths. All merged values are then filled
		// from the single union result.
		list = getMultiQueryResult(crefPaths,allSql);		
		return list;
	}

	/**
	 * Field-by-field copy of row and value, so changes to the copies never reach the source
	 * objects.
	 */
	private RefValue[] copyRefValues(RefValue[] refValues) {
		
		RefValue[] copyRefValues = new RefValue[refValues.length];
		for (int i = 0; i < refValues.length; i++) {
			RefValue copyRefValue=new RefValue();
			copyRefValue.row=refValues[i].row;
			copyRefValue.value=refValues[i].value;
			copyRefValues[i]=copyRefValue;
		}
		return copyRefValues;
	}

	/**
	 * Same result mapping as query, but runs SQL that was built in advance. datas is read as
	 * upper-case column name mapped to a list of row values, with index i of every list belonging
	 * to the same row.
	 */
	private List<RefPath> getMultiQueryResult(PLMRefQueryPath[] refpaths,String sql) throws SQLException{
		String[] cnames = PLMRefSQLHelper.generateResultSetMetaData(refpaths);
		Map<String, Object> datas = RefQueryUtils.executeQuery(sql, cnames);
		// 使用子类btm进行二次查询
		try {
			// An empty result triggers the child-type retry. Failures there are only printed, and
			// the empty result is kept.
			if (datas == null || datas.isEmpty()) {
				datas = queryAllChildBtmData(refpaths, cnames);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		// 子类btm二次查询结束
		List<RefPath> returnRefPaths = new ArrayList<RefPath>();
		for (PLMRefQueryPath o : refpaths) {
			// Paths without a select key are returned unchanged.
			if(o.getSelectKey()!=null){
			List<Object> values = (List<Object>) datas.get(o.getSelectKey().toUpperCase());
			RefValue[] refValues = o.getPath().values;
			for (int valueIndex = 0; valueIndex < refValues.length; valueIndex++) {
				// When this path's column has no rows at all, non-root paths get an empty string
				// for every value.
				if(values==null||values.size()==0){
				 if(o.getSelectKey().toUpperCase().equals(Root_key)){
					int real = mapToDbIndex(refValues[valueIndex].value, datas);
					if (real == -1) {
						continue;
					} else {
						refValues[valueIndex].value = values.get(real) instanceof String ? (String) values.get(real)
								: String.valueOf(values.get(real));
					}
				 }else{
					 refValues[valueIndex].value = "";
				 }
				}else{
					// Finds the input oid's row in the A_1_OID column and takes this column's
					// entry from the same row. Example: an oid found at index 3 takes element 3 of
					// this column's list. Values that are not Strings are converted with
					// String.valueOf.
					int real = mapToDbIndex(refValues[valueIndex].value, datas);
					if (real == -1) {
						// If the oid is not found, root-key paths keep their oid and all other
						// paths are blanked.
						if(!o.getSelectKey().toUpperCase().equals(Root_key)){
							refValues[valueIndex].value = "";
						}else{
							//do nothing
						}
						continue;
					} else {
						refValues[valueIndex].value = values.get(real) instanceof String ? (String) values.get(real)
								: String.valueOf(values.get(real));
					}
				}
			}
			returnRefPaths.add(o.getPath());
			}else{
				returnRefPaths.add(o.getPath());
			}
		}
		return returnRefPaths;
	}
	/**
	 * Groups paths by the name of their level-1 attribute. A HashMap is used, so the order of the
	 * groups is unspecified.
	 */
	private Map<String, List<PLMRefQueryPath>> toQuerymode(
			PLMRefQueryPath[] refPaths) {
		Map<String, List<PLMRefQueryPath>> queryItems =new HashMap<>();
		for (int i=0;i<refPaths.length;i++) {
			MetaData firstLevelO = refPaths[i].getLevel(1);
			if(queryItems.get(firstLevelO.getAttributeDef().name)==null){
				List<PLMRefQueryPath> levelRefPaths =new ArrayList<>();
				levelRefPaths.add(refPaths[i]);
				queryItems.put(firstLevelO.getAttributeDef().name,levelRefPaths);
			}else{
			List<PLMRefQueryPath> levelRefPaths = queryItems.get(firstLevelO.getAttributeDef().name);
			levelRefPaths.add(refPaths[i]);
			}
		}
		return queryItems;
	}
	/**
	 * The value count of the first path in a group decides the strategy: below limit, one query;
	 * otherwise, split queries. SQLExceptions are logged and rethrown as VCIError.
	 */
	private List<RefPath> queryEachMode(Map<String, List<PLMRefQueryPath>> queryConditions,int limit) throws VCIError {
		List<RefPath> results= new ArrayList<>();
		Iterator<Map.Entry<String, List<PLMRefQueryPath>>> itrator = queryConditions.entrySet().iterator();
		while(itrator.hasNext()){
			List<PLMRefQueryPath> refPathLists = itrator.next().getValue();
			int maxNum = 0;
			try {
				if(refPathLists==null||refPathLists.size()==0){
					
				}else{
					for(int n=0;n<1;n++){
						maxNum = refPathLists.get(n).getPath().values.length;
					}
				}
				if(maxNum<limit){
					results.addAll(query(refPathLists));
					results.toArray(new RefPath[results.size()]);
				}else{
					results.addAll(splitValuesQuery(maxNum, refPathLists, limit));
				}
			} catch (SQLException e) {
				ServerWithLog4j.logger.error(e.getMessage(), e);
				throw new VCIError(RefQueryDelegate.class.getName(),
						new String[] { VciExceptionTool.getExceptionStr(e), VciExceptionTool.getExceptionDetail(e) });
			}

		}
		return results;
	}
	
	/**
	 * Uses the first path's values as the input for every path in the group. Example: maxNum 5 and
	 * limit 2 give batches at offsets 0, 2 and 4 with lengths 2, 2 and 1.
	 */
	private List<RefPath> splitValuesQuery(int maxNum, List<PLMRefQueryPath> refPathLists,int limit) throws SQLException {
		List<RefPath> results= new ArrayList<>();
		// Snapshot taken before the loop replaces each path's values array with a batch slice.
		RefValue[] valuesNew = new RefValue[maxNum];
		System.arraycopy(refPathLists.get(0).getPath().values, 0, valuesNew, 0, maxNum);
		Map<RefPath, List<RefValue>> rsMaps = new HashMap<>();
		for (int i = 0; i * limit < maxNum; i++) {
			int length = maxNum-i*limit;
			if (length < limit) {
				for(int j=0;j <  refPathLists.size();j++){
					refPathLists.get(j).getPath().values = getEachSplitValueCopy(length, limit, i,
							valuesNew);
				}
			} else {
				for(int j=0;j <  refPathLists.size();j++){
					refPathLists.get(j).getPath().values = getEachSplitValueCopy(limit, limit, i, valuesNew);
				}
			}
			// query writes results into each path's values in place, and getEachSplitResult then
			// reads those arrays.
			query(refPathLists);
			getEachSplitResult(refPathLists, rsMaps);
		}
		for (int n = 0; n < refPathLists.size(); n++) { 
			RefPath key = refPathLists.get(n).getPath();
			// Replaces each path's last batch slice with the full collected list, in batch order.
			key.values = rsMaps.get(key).toArray(new RefValue[maxNum]);
			results.add(refPathLists.get(n).getPath());
		}

		return results;
	
	}

	/**
	 * Builds one SQL statement for the whole group, together with the matching result column
	 * names, then maps the rows back onto the paths in place.
	 */
	private List<RefPath> query(List<PLMRefQueryPath> refPathLists) throws SQLException {
		PLMRefQueryPath[] refpaths = refPathLists.toArray(new PLMRefQueryPath[refPathLists.size()]);
		String sql = PLMRefSQLHelper.generateSQL(refpaths);
		String[] cnames = PLMRefSQLHelper.generateResultSetMetaData(refpaths);
		Map<String, Object> datas = RefQueryUtils.executeQuery(sql, cnames);
		// 使用子类btm进行二次查询
		try {
			// Retries with child business types when the first query finds nothing. Errors there
			// are printed and ignored.
			if (datas == null || datas.isEmpty()) {
				datas = queryAllChildBtmData(refpaths, cnames);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		// 子类btm二次查询结束
		List<RefPath> returnRefPaths = new ArrayList<RefPath>();
		for (PLMRefQueryPath o : refpaths) {
			if(o.getSelectKey()!=null){
			List<Object> values = (List<Object>) datas.get(o.getSelectKey().toUpperCase());
			RefValue[] refValues = o.getPath().values;
			for (int valueIndex = 0; valueIndex < refValues.length; valueIndex++) {
				// When the column has no rows, non-root values become empty strings.
				if(values==null||values.size()==0){
				 if(o.getSelectKey().toUpperCase().equals(Root_key)){
					int real = mapToDbIndex(refValues[valueIndex].value, datas);
					if (real == -1) {
						continue;
					} else {
						refValues[valueIndex].value = values.get(real) instanceof String ? (String) values.get(real)
								: String.valueOf(values.get(real));
					}
				 }else{
					 refValues[valueIndex].value = "";
				 }
				}else{
					// Locates the oid's row through A_1_OID. Unmatched root values keep the oid,
					// while other unmatched values are blanked.
					int real = mapToDbIndex(refValues[valueIndex].value, datas);
					if (real == -1) {
						if(!o.getSelectKey().toUpperCase().equals(Root_key)){
							refValues[valueIndex].value = "";
						}else{
							//do nothing
						}
						continue;
					} else {
						refValues[valueIndex].value = values.get(real) instanceof String ? (String) values.get(real)
								: String.valueOf(values.get(real));
					}
				}
			}
			returnRefPaths.add(o.getPath());
			}else{
				returnRefPaths.add(o.getPath());
			}
		}
		return returnRefPaths;
	}

	/**
	 * Appends this batch's values to each path's running list, creating the list on the first
	 * batch.
	 */
	private Map<RefPath, List<RefValue>> getEachSplitResult(List<PLMRefQueryPath> refPathLists,
			Map<RefPath, List<RefValue>> rsMaps) {
		for (int n = 0; n < refPathLists.size(); n++) {
			RefPath key = refPathLists.get(n).getPath();
			if (rsMaps.get(key) == null) {
				List<RefValue> valueObjects = new ArrayList<RefValue>();
				valueObjects.addAll(Arrays.asList(key.values));
				rsMaps.put(key, valueObjects);
			} else {
				rsMaps.get(key).addAll(Arrays.asList(key.values));
			}
		}
		return rsMaps;
	}

	/**
	 * Copies length entries starting at batch*limit into new RefValue objects, so the snapshot is
	 * never overwritten by query.
	 */
	private RefValue[] getEachSplitValueCopy(int length, int limit, int batch, RefValue[] valuesNew) {

		RefValue[] eachbatch = new RefValue[length];
		for (int c = 0; c < length; c++) {
			RefValue temp = new RefValue();
			temp.row = valuesNew[batch * limit + c].row;
			temp.value = valuesNew[batch * limit + c].value;
			eachbatch[c] = temp;
		}
		return eachbatch;
	}
	
	/**
	 * Returns -1 when the oid is absent. indexOf uses equals, so a stored id only matches if it is
	 * a String equal to oid.
	 */
	private int mapToDbIndex(String oid, Map<String, Object> dbdatas) {
		List<Object> dbvalues = (List<Object>) dbdatas.get(RefQueryDelegate.Root_key);
		return dbvalues.indexOf(oid);
		
	}


	/**
	 * Level 1 is looked up among the attributes of the type named by the first segment; deeper
	 * levels are looked up by global attribute name.
	 */
	private PLMRefPathInfo generatePathInfo(RefPath path, Map<String, String> toFromTypes) throws Throwable {
		AttributeDef[] leveloneattrs = getAllAttributeByTypeName(path.path.split("\\.")[0]);
		PLMRefPathInfo pathInfo = new PLMRefPathInfo();
		List<MetaData> metas = new ArrayList<>();
		// 屏蔽类型id 查询条件
		String[] cascade = path.path.split("\\.");
		for (int i = 0; i < cascade.length; i++) {
			// Skips segment 0, the type, and, for paths with three or more segments, the last one.
			// Example: A.b.c yields MetaData for b only, while A.b yields b.
			if (i == 0 || (i >1 && i==cascade.length-1))
				continue;
			AttributeDef currentAttribute = null;
			if (i == 1) {
				for (AttributeDef attribute : leveloneattrs) {
					if (attribute.name.equals(cascade[i])) {
						currentAttribute = attribute;
						break;
					}
				}
			}
			if (i > 1) {
				currentAttribute = getCurrentAttribute(cascade[i]);
			}
			getCurrentType(currentAttribute, null, path, toFromTypes, i,metas);
		}
		pathInfo.setMd(metas.toArray(new MetaData[metas.size()]));
		return pathInfo;
	}

	/**
	 * A BizType becomes a type level and anything else is cast to LinkType. The query flag is
	 * taken from info only on the link branch.
	 */
	private void generateMetaData(List<MetaData> metas, AttributeDef currentAttr, Object type, int level,
			OtherInfo info) {
		MetaData meta = new MetaData();
		meta.setAttribItem(currentAttr);
		if (type instanceof BizType) {
			meta.setRefType((BizType) type);
			meta.setType(true);
		} else {
            if(info != null){
            	meta.setQueryEnum(info.getRefFlag());
            }
			meta.setRefLink((LinkType) type);
			meta.setType(false);
		}
		meta.setLevel(level);
		metas.add(meta);
	}
	
	/**
	 * Unlike the other overload, this resolves level 1 by global attribute name as well.
	 */
	private PLMRefPathInfo generatePathInfo(RefPath path, String toType, Map<String, String> toFromTypes)
			throws Throwable {
		PLMRefPathInfo pathInfo = new PLMRefPathInfo();
		List<MetaData> metas = new ArrayList<>();
		// 屏蔽类型id 查询条件
		String[] cascade = path.path.split("\\.");
		for (int i = 0; i < cascade.length; i++) {
			if (i == 0 || (i >1 && i==cascade.length-1)) 
				continue;
			AttributeDef currentAttr = null;
			currentAttr = getCurrentAttribute(cascade[i]);

			getCurrentType(currentAttr, toType, path, toFromTypes, i,metas);
		}
		pathInfo.setMd(metas.toArray(new MetaData[metas.size()]));
		return pathInfo;
	}

	/**
	 * The level is the segment count minus one, for example 2 for A.b.c. toFromTypes is shared by
	 * all paths in one call, so paths with a common prefix reuse an end type that has already been
	 * resolved.
	 */
	private PLMRefQueryPath[] toQueryPath(RefPath[] paths, String toType) throws Throwable {
		List<PLMRefQueryPath> refPaths = new ArrayList<>();
		Map<String, String> toFromTypes = new HashMap<>();
		for (RefPath path : paths) {
			int level = path.path.split("\\.").length;
			PLMRefQueryPath refPath = new PLMRefQueryPath();
			refPath.setPath(path);
			refPath.setLevel(level - 1);
			PLMRefPathInfo info = generatePathInfo(path, toType, toFromTypes);
			refPath.setPathInfo(info);
			refPaths.add(refPath);
		}
		return refPaths.toArray(new PLMRefQueryPath[refPaths.size()]);
	}

	private PLMRefQueryPath[] toQueryPath(RefPath[] paths) throws Throwable {
        List<PLMRefQueryPath> refPaths = new ArrayList<>();
        Map<String, String> toFromTypes = new HashMap<>();
        for (RefPath path : paths) {
            int level = path.path.split("\\.").length;
            PLMRefQueryPath refPath = new PLMRefQueryPath();
            refPath.setPath(path);
            refPath.setLevel(level - 1);
            PLMRefPathInfo info = generatePathInfo(path, toFromTypes);
            refPath.setPathInfo(info);
            refPaths.add(refPath);
        }
        return refPaths.toArray(new PLMRefQueryPath[refPaths.size()]);
    }

	/**
	 * 根据toType缓存直接确定 to类型
	 * 
	 * @throws VCIError
	 */
	private Object getCurrentType(AttributeDef attribute, String toType, RefPath path, Map<String, String> toFromTypes,
			int level, List<MetaData> metas) throws VCIError {
		// Picks the type referenced at this level and records it as MetaData in metas.
		Object retrun = null;
		BizType btmItem = null;
		LinkType linkItem = null;
		try {
			if (attribute.name.toLowerCase().trim().equals(ToOid)
					|| attribute.name.toLowerCase().trim().equals(FromOid)) {
				// A non-empty toType overrides any lookup for link ends.
				if (toType != null && !toType.equals("")) {
					btmItem = OMCacheProvider.getBizType(toType);
					retrun = btmItem;
				} else {
					// The resolved end type is cached by path prefix, so it is looked up once per
					// prefix.
					String key = getIndentifier(level, path);
					if (toFromTypes.get(key) == null) {
						// The segment before t_oid/f_oid names the link attribute, and its other
						// info gives the link type name.
						String linkTypeName = path.path.split("\\.")[level - 1];
						AttributeDef attributeItem = getCurrentAttribute(linkTypeName);
						OtherInfo info = OtherInfo.getOtherInfoByText(attributeItem.other);
						// Only the first value's oid is used, so all values on this path are
						// treated as having the same end type.
						String oid = path.values[0].value;
						String typeName = attribute.name.toLowerCase().trim().equals(FromOid)
								? searchType(info.getRefTypeName(), oid, false)
								: searchType(info.getRefTypeName(), oid, true);
						btmItem = OMCacheProvider.getBizType(typeName);
						toFromTypes.put(key, typeName);
						retrun = btmItem;
						// Returns early so that the link attribute's info reaches the MetaData.
						generateMetaData(metas, attribute, retrun, level, info);
						return retrun;
					} else {
						btmItem = OMCacheProvider
								.getBizType(toFromTypes.get(key));
						retrun = btmItem;
					}
				}
			} else {
				OtherInfo info = OtherInfo.getOtherInfoByText(attribute.other);
				// A refFlag of 0 means the attribute refers to a business type; any other value
				// means it refers to a link type.
				if (info.getRefFlag() == 0) {
					btmItem = ServerServiceProvider.getOMDService().getBTMService()
							.getBizTypeByName(info.getRefTypeName());
					retrun = btmItem;
				} else {
					linkItem = ServerServiceProvider.getOMDService().getLinkTypeService()
							.getLinkType(info.getRefTypeName());
					retrun = linkItem;
				}
			}
			generateMetaData(metas, attribute, retrun, level, null);
			return retrun;
		} catch (Throwable e) {
			// Any failure, including cache or service errors, is wrapped into a VCIError with an
			// empty name.
			throw new VCIError("", new String[] { VciExceptionTool.getExceptionStr(e), VciExceptionTool.getExceptionDetail(e) });
		}
	}

	/**
	 * Joins segments 0 to i with dots. Example: A.b.t_oid.c with i=2 gives A.b.t_oid.
	 */
	private String getIndentifier(int i, RefPath path) {
		String[] s = path.path.split("\\.");
		String results = "";
		for (int j = 0 ;j <= i; j++) {
			results += s[j];
			results += ".";
		}
		return results.substring(0, results.lastIndexOf("."));
	}

	/**
	 * Reads the t_btwname or f_btwname column of the link's platformlt_ table for the given oid
	 * and returns the string form of what the result map holds under that column name.
	 */
	private String searchType(String link, String oid, boolean to) throws SQLException {
		StringBuilder searchSQL = new StringBuilder();
		Object o = null;
		// 转义单引号，防止oid拼接进SQL时被注入
		String safeOid = oid == null ? null : oid.replace("'", "''");
		if (to) {
			searchSQL.append(" select t_btwname from ").append("platformlt_").append(link)
					.append(" where oid in ('").append(safeOid).append("')");
			Map<String, Object> toTypes = RefQueryUtils.executeQuery(searchSQL.toString(),
					new String[] { "t_btwname" });
			o = toTypes.get("t_btwname");
		} else {
			searchSQL.append(" select f_btwname from ").append("platformlt_").append(link)
					.append(" where oid in ('").append(safeOid).append("')");
			Map<String, Object> toTypes = RefQueryUtils.executeQuery(searchSQL.toString(),
					new String[] { "f_btwname" });
			o = toTypes.get("f_btwname");
		}

		return o.toString();
	}

	/**
	 * 根据属性名称查询出属性定义
	 * 
	 * @param name
	 * @return
	 * @throws Throwable
	 */
	private AttributeDef getCurrentAttribute(String name) throws Throwable {
		// t_oid/f_oid get a new AttributeDef that carries only the canonical lower-case name; all
		// other names come from the attribute cache.
		AttributeDef currentAttr = null;
		if (name.toLowerCase().trim().equals(ToOid) || name.toLowerCase().trim().equals(FromOid)) {
			AttributeDef attribute = new AttributeDef();
			attribute.name = name.toLowerCase().trim().equals(ToOid) ? ToOid : FromOid;
			currentAttr = attribute;
		} else {
			currentAttr = getAttributeByName(name);
		}
		return currentAttr;
	}

	private AttributeDef getAttributeByName(String name) throws Throwable {
		return OMCacheProvider.getAttribute(name);
		
	}

	/**
	 * 根据类型名称查询其所有包含的属性定义
	 * 
	 * @param typeName
	 * @return
	 * @throws Throwable
	 */
	private AttributeDef[] getAllAttributeByTypeName(String typeName) throws Throwable {
		// Resolves every name in the type's apNameArray through the cache, keeping the declared
		// order.
		BizType typeItem = OMCacheProvider.getBizType(typeName);
		String[] attributeNames = typeItem.apNameArray;
		List<AttributeDef> attributes = new ArrayList<AttributeDef>();
		for (String s : attributeNames) {
				attributes.add(getAttributeByName(s));
		}
		return attributes.toArray(new AttributeDef[attributes.size()]);
	}
	/**
	 * 查询子类对象的属性对应数据
	 */
	private Map<String, Object> queryAllChildBtmData(PLMRefQueryPath[] refpaths, String[] cnames) {
		// Sets each child type in turn as the ref type of every from item, and returns the first
		// result that is non-empty or null.
		Map<String, Object> datas = new HashMap<>();
		try {
			List<FromItem> fromItemList = PLMRefSQLHelper.generateFromItemList(refpaths);
			BizType[] bits = getChildBtm(fromItemList);
			if (bits != null && bits.length > 0) {
				for (BizType bit : bits) {
					for (FromItem fi : fromItemList)
						fi.getMeta().setRefType(bit);
					String sql = PLMRefSQLHelper.generateSQL(refpaths, fromItemList);
					datas = RefQueryUtils.executeQuery(sql, cnames);
					if (datas == null || !datas.isEmpty())
						return datas;
				}
			}
		}
		catch (Exception e){
			// Errors are logged and the last result is returned, which may be the initial empty
			// map.
			ServerWithLog4j.logger.error("二次查询时发生异常！",e);
		}
		return datas;
	}
	/**
	 * 查询子类的BtmItem对象
	 * */
	private static BizType[] getChildBtm(List<FromItem> fromitems) {
		// Takes the name of the first level-1 from item's business type or link type; it stays
		// empty if no level-1 item exists.
		String btmName = "";
		for (FromItem item : fromitems) {
			if (!(item.getLevel() == 1))
				continue;
			else {
				if (item.getMeta().isType()) {
					btmName = item.getMeta().getRefType().name;
				} else {
					btmName = item.getMeta().getRefLink().name;
				}
				break;
			}
		}
		try
		{
			BizType[] childBtms = ServerServiceProvider.getOMDService().getBTMService().getChildrenBizTypes(btmName);
			return childBtms;
		} catch (Throwable e) {
			// Returns null when the child lookup fails, and the caller then skips the retry.
			ServerWithLog4j.logger.error("查询子对象异常！",e);
		}
		return null;
	}
}
