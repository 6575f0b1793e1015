/*
 * Reads the current time from the database server, so callers use its clock and not their own
 * host's. It runs one query through HibernateTemplate.runExt on a raw JDBC connection and returns
 * epoch milliseconds. It falls back to the local time when the reply cannot be parsed.
 */
package com.taltatro.server.framework.timer;

import com.taltatro.corba.common.VCIError;
import com.taltatro.server.base.persistence.dao.HibernateCallbackExt;
import com.taltatro.server.base.persistence.dao.HibernateTemplate;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.hibernate.HibernateException;

public class TimeService {

	/**
	 * Returns the Object produced by the callback, cast and unboxed to long.
	 */
	public long getDBTime(){
		long dbtime= (long) new HibernateTemplate().runExt(new HibernateCallbackExt() {

			public Object execute(Connection cn) throws HibernateException,SQLException, VCIError {
				// Oracle query that formats SYSTIMESTAMP with three fractional digits, so the text
				// lines up field for field with the SimpleDateFormat pattern used to parse it.
				String sql="select to_char(SYSTIMESTAMP,'YYYY-MM-DD HH24:MI:SS.FF3') from dual";
				PreparedStatement pst=null;
				ResultSet rst=null;
				// Local time captured before the query. It is the fallback when parsing fails.
				long res=System.currentTimeMillis();
				try {
					 pst=cn.prepareStatement(sql);
					 rst=pst.executeQuery();
					 String pattern="yyyy-MM-dd HH:mm:ss.SSS";
					 SimpleDateFormat sdf = new SimpleDateFormat(pattern);
					 Date dbtime=new Date();
					// Dual yields one row. If none came back, dbtime keeps the local Date created
					// just above.
					while(rst.next()){
						String dbtimeStr = rst.getString(1);
						try {
							dbtime= sdf.parse(dbtimeStr);
						} catch (ParseException e) {
							dbtime=new Date(res);
						}
					}
					// Whichever Date won, the database time or a fallback, is turned into epoch
					// milliseconds here.
					res=dbtime.getTime();
				}finally{
					if(pst!=null){
						pst.close();
					}
					if(rst!=null){
						rst.close();
					}
				}
				return res;
				
			}
			
		});
		
		return dbtime;
		
	}
}
