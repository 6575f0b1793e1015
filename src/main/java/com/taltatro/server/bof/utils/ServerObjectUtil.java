/*
 * Turns database values into the string forms used by business objects: createBOByRS reads one
 * result-set row in a fixed column order into a BusinessObject, and the tansfer methods turn a
 * column value into a string by an attribute type name such as VTString or VTDate. The map-based
 * variant catches any failure, returns an empty string, and renders dates as epoch milliseconds.
 * The other variant lets cast failures reach the caller and keeps the toString text of dates. Clob
 * values are read in full through clobToString.
 */
package com.taltatro.server.bof.utils;

import com.taltatro.corba.omd.atm.AttributeDef;
import com.taltatro.corba.omd.data.AttributeValue;
import com.taltatro.corba.omd.data.BusinessObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ServerObjectUtil {

	private static ServerObjectUtil instance = null;

	private ServerObjectUtil(){

	}

	public static synchronized ServerObjectUtil getInstance(){
		if(instance == null){
			instance = new ServerObjectUtil();
		}
		return instance;
	}

	/**
	 * 方法描述: 通过结果集构造对象
	 * @param attrItems
	 * @param rs
	 * @return  BusinessObject
	 */
	public static BusinessObject createBOByRS(AttributeDef[] attrItems, ResultSet rs) throws SQLException
	{
		// Columns are read by position starting at 1, so the query must select the fixed columns
		// in exactly this order, followed by one column per attrItems entry; adding a column
		// shifts every later value.
		int index = 1;
		BusinessObject bo = new BusinessObject();

		bo.oid = rs.getString(index++);
		bo.revisionid = rs.getString(index++);
		bo.nameoid = rs.getString(index++);
		bo.btName = rs.getString(index++);

		// 额外信息
		bo.isLastR = rs.getInt(index++) != 0;
		// Each of the four flags is numeric, and any non-zero value is true; a SQL NULL reads as 0
		// and so as false.
		bo.isFirstR = rs.getInt(index++) != 0;
		bo.isLastV = rs.getInt(index++) != 0;
		bo.isFirstV = rs.getInt(index++) != 0;

		// 系统信息
		bo.creator = rs.getString(index++);
		// getTimestamp returns null for a NULL column, so a missing createTime, modifyTime or ts
		// throws NullPointerException here.
		bo.createTime = rs.getTimestamp(index++).getTime();
		bo.modifier = rs.getString(index++);
		bo.modifyTime = rs.getTimestamp(index++).getTime();
		bo.revisionRule = rs.getString(index++);
		bo.versionRule = rs.getString(index++);
		// getShort returns 0 for a NULL sequence column.
		bo.revisionSeq = rs.getShort(index++);
		bo.revisionValue = rs.getString(index++);
		bo.versionSeq = rs.getShort(index++);
		bo.versionValue = rs.getString(index++);
		bo.lctId = rs.getString(index++);
		bo.lcStatus = rs.getString(index++);
		bo.ts = rs.getTimestamp(index++).getTime();
		bo.id = rs.getString(index++);
		bo.name = rs.getString(index++);
		bo.description = rs.getString(index++);
		bo.owner = rs.getString(index++);
		bo.fromVersion = rs.getString(index++);

		// 属性
		ArrayList<AttributeValue> list = new ArrayList<AttributeValue>();
		// Attribute values are read as strings in attrItems order and paired with each
		// definition's name; after the 26 fixed columns, three attributes come from columns 27 to
		// 29.
		for (int i = 0; i < attrItems.length; i ++)
		{
			AttributeValue attrVal = new AttributeValue();
			attrVal.attrName = attrItems[i].name;
			attrVal.attrVal = rs.getString(index++);

			list.add(attrVal);
		}

		// Values read from the database go into hisAttrValList, and newAttrValList starts empty.
		bo.newAttrValList = new AttributeValue[0];
		bo.hisAttrValList = list.toArray(new AttributeValue[list.size()]);

		return bo;
	}

    public String tansferSystemDBDateToString(Map<String, String> attrType, String attributeName, Object value){
        // A null value gives an empty string before any type lookup; a name missing from attrType
        // gives a null type, whose equals call throws inside the try and also ends as an empty
        // string.
        if(value == null)
            return "";
        // 将各种类型转化为String类型
        String rsValue = "";
        String dType = attrType.get(attributeName);

        try
        {
            if (dType.equals("VTString")){
                rsValue = value.toString();
            }

            else if (dType.equals("VTInteger")){
                // Numeric types expect a BigDecimal; any other class fails the cast and, through
                // the catch below, produces an empty string.
                rsValue = ((BigDecimal) value).toString();
            }

            else if (dType.equals("VTLong")){
                rsValue = ((BigDecimal) value).toString();
            }

            else if (dType.equals("VTDouble")){
                rsValue = ((BigDecimal) value).toString();
            }

            else if (dType.equals("VTBoolean")){
                rsValue = (String) value;
            }

            else if (dType.equals("VTImage"))
            {
                rsValue = (String) value;
            }

            else if (dType.equals("VTDate")){
                // Dates become epoch milliseconds as text, so a Timestamp one second past the
                // epoch gives "1000"; a value of any other class leaves the result empty.
                if (value instanceof Date)
                {
                    long time = ((Date) value).getTime();
                    rsValue = Long.valueOf(time).toString();
                }
                else if (value instanceof Timestamp){
                    long time = ((Timestamp) value).getTime();
                    rsValue = Long.valueOf(time).toString();
                }
            }

            else if (dType.equals("VTTime")){
                // VTTime keeps the Timestamp toString form rather than milliseconds.
                rsValue = ((Timestamp) value).toString();
            }

            else if (dType.equals("VTDateTime")){
                if (value instanceof Date)
                {
                    long time = ((Date) value).getTime();
                    rsValue = Long.valueOf(time).toString();
                }
                else if (value instanceof Timestamp){
                    long time = ((Timestamp) value).getTime();
                    rsValue = Long.valueOf(time).toString();
                }
            }

            else if (dType.equals("VTNote")){
                rsValue = (String) value;
            }

            else if (dType.equals("VTFilePath")){
                rsValue = (String) value;
            }

            else if (dType.equals("VTClob")){
                rsValue = clobToString((Clob) value);
            }
            else {
                rsValue = (String) value;
            }
        }
        catch (Exception e)
        {
            rsValue = "";

            e.printStackTrace();
        }

        return rsValue;
    }

	/**
	 * 方法描述: 通过字段类型对不同值进行转换
	 * @param attrType
	 * @param value
	 */
	public String tansferTypeDBDateToString(String attrType, Object value)
	{
        // Null and empty-string values both give ""; with no catch here, a value of the wrong
        // class throws ClassCastException to the caller.
        if(value == null)
            return "";
        if(value.equals(""))
            return "";
		// 将各种类型转化为String类型
		String rsValue = "";

		if (attrType.equals("VTString"))
		{
			rsValue = String.valueOf(value);
		}

		else if (attrType.equals("VTInteger"))
		{
			rsValue = ((BigDecimal) value).toString();
		}

		else if (attrType.equals("VTLong"))
		{
			rsValue = ((BigDecimal) value).toString();
		}

		else if (attrType.equals("VTDouble"))
		{
			rsValue = ((BigDecimal) value).toString();
		}

		else if (attrType.equals("VTBoolean"))
		{
			rsValue = (String) value;
		}

		else if (attrType.equals("VTImage"))
		{
			rsValue = (String) value;
		}

		else if (attrType.equals("VTDate"))
		{
			// Unlike the map-based variant, dates keep their toString text, for example yyyy-mm-dd
			// for java.sql.Date, rather than milliseconds.
			if (value instanceof Date)
			{
				rsValue = ((Date) value).toString();
			}
			else if (value instanceof Timestamp)
			{
				rsValue = ((Timestamp) value).toString();
			}
		}

		else if (attrType.equals("VTTime"))
		{
			rsValue = ((Timestamp) value).toString();
		}

		else if (attrType.equals("VTDateTime"))
		{
			if (value instanceof Date)
			{
				rsValue = ((Date) value).toString();
			}
			else if (value instanceof Timestamp)
			{
				rsValue = ((Timestamp) value).toString();
			}
		}

		else if (attrType.equals("VTNote"))
		{
			rsValue = (String) value;
		}

		else if (attrType.equals("VTFilePath"))
		{
			rsValue = (String) value;
		}

		else if (attrType.equals("VTClob"))
		{
			rsValue = clobToString((Clob) value);
		}
		else
		{
			rsValue = (String) value;
		}

		return rsValue;
	}

	/**
	 * Reads the Clob's character stream one character at a time into a buffer; on a SQL or IO
	 * error the stack trace is printed and an empty string is returned, and any text already read
	 * is discarded.
	 */
	private String clobToString(Clob value) {
		String clobValue = "";
		try {
			Reader is = value.getCharacterStream();
			BufferedReader br = new BufferedReader(is);
			int c = br.read();
			StringBuffer sb = new StringBuffer();
			while (c != -1) {
				sb.append((char) c);
				c = br.read();
			}
			clobValue = sb.toString();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return clobValue;
	}

    public String tansferTypeDBDateToString(HashMap<String, String> bO_CONSTANTS,
											String attrType, Object value)
    {
        return null;
    }
}
