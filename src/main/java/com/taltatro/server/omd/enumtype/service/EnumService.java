/*
 * Stores enum types as rows of the plenumtype table, each holding a name, a label, audit times, a
 * ts version and the enum's definition as XML content. Add, modify and delete run plain JDBC
 * statements on the session connection from HibernateSessionFactory, and modify and delete match
 * on both oid and the old ts, so a stale copy changes nothing. The name, type and list reads pick
 * their SQL by database type, turn each row into an EnumType through
 * EnumServiceImplHelper.getEnum, then pass it through FilterSecretGrade, which copies it and trims
 * a secret-grade enum to the current session's level. The first getInstance call also inserts the
 * user and IP security enums if their names are missing.
 */
package com.taltatro.server.omd.enumtype.service;

import com.taltatro.omd.constants.OmdConstants;
import com.taltatro.common.log.ServerWithLog4j;
import com.taltatro.common.utility.ObjectUtility;
import com.taltatro.corba.common.PLException;
import com.taltatro.corba.omd.etm.EnumItem;
import com.taltatro.corba.omd.etm.EnumType;
import com.taltatro.server.base.object.SessionInfo;
import com.taltatro.server.base.persistence.dao.DbType;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.base.utility.OmdHelper;
import com.taltatro.server.base.utility.SessionUtils;
import com.taltatro.server.cache.ConfigCacheProvider;
import com.taltatro.server.omd.enumtype.EnumServiceImplHelper;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.DocumentException;
import org.dom4j.Element;

public class EnumService {

    private static final String ENUM_SECURITYENUM = "securityenum";
    private static final String ENUM_USERSECURITYENUM = "usersecurityenum";
    private static final String ENUM_IPSECURITYENUM = "ipsecurityenum";
    /**
     * Set on the first getInstance call and reused afterwards; creating it also runs checkSysEnum.
     */
    private static EnumService instance;

    /**  
     * @Title：getInstance 
     * @Description:获取单例 
     * @return EnumService
     */
    public static EnumService getInstance()
    {
        if (EnumService.instance == null)
        {
            EnumService.instance = new EnumService();
            // Runs right after construction, so the first caller pays for the existence queries
            // and any inserts of missing system enums.
            EnumService.instance.checkSysEnum();
        }
        return EnumService.instance;
    }
    
    /**
    * @Title: checkSysEnum
    * @Description:检查系统预定义的枚举值是否存在，不存在则新建
     */
    private void checkSysEnum() {
        try {
            // Each check has its own try, so a failure on the user enum still lets the IP enum be
            // checked; errors are only printed, and getInstance returns the instance either way.
            if(!checkRowIsExists(ENUM_USERSECURITYENUM)) {
				AddUserSecurityEnum();
			}
        }catch (Throwable e) {
            e.printStackTrace(); 
        }
        try {
        	if(!checkRowIsExists(ENUM_IPSECURITYENUM)) {
				AddIpSecurityEnum();
			}
        }catch (Throwable e) {
            e.printStackTrace(); 
        }
    }
    /**
     * 添加枚举项
     * @param emItem
     * @return boolean
     * @throws PLException
     * @throws SQLException
     * @throws IOException
     */
    public boolean addEmItem(EnumType emItem) throws PLException, SQLException, IOException {
        boolean flag = false;
        //--插入语句
        String insertSql = "insert into plenumtype values(?,?,?,?,?,?,?,?,xmltype(?))";
       Connection connection = HibernateSessionFactory.getSessionConnection();
        PreparedStatement pst = connection.prepareStatement(insertSql);

        //--设置自动生成的OID、名称和显示名称
        pst.setString(1, emItem.oid = ObjectUtility.getNewObjectID36());
        pst.setString(2, emItem.name);
        pst.setString(3, emItem.label);
        //--设置当前时间为版本号、创建时间、修改时间
        long time = Calendar.getInstance().getTimeInMillis();
        Timestamp ts = new Timestamp(time);
        pst.setTimestamp(4, ts);
        pst.setString(5, emItem.creator);
        pst.setTimestamp(6, ts);
        pst.setString(7, emItem.modifier);
        pst.setTimestamp(8, ts);
        //--根据配置属性拼接XML化的内容
        String xmlText = EnumServiceImplHelper.getInstance().getXmlText(emItem);
        pst.setString(9, xmlText);

        pst.executeUpdate();
        // ts is stored back as text in OmdConstants.tsDF format; modifyEmItem and deleteEmItem
        // later read it with Timestamp.valueOf, which accepts only the yyyy-mm-dd
        // hh:mm:ss[.fffffffff] form, so both formats must stay in step.
        emItem.ts = OmdConstants.tsDF.format(ts);
        emItem.createTime = time;
        emItem.modifyTime = time;
        pst.close();
        // true is reached only when no exception was thrown; a failed insert surfaces as
        // SQLException, never as false.
        flag = true;

        return flag;

    }

    /**
     * 修改枚举项
     * @param emItem
     * @return boolean
     * @throws PLException
     * @throws SQLException
     * @throws IOException
     */
    public boolean modifyEmItem(EnumType emItem) throws PLException, SQLException, IOException {
        boolean flag = false;
        //--更新语句，根据OID和版本号确定需要修改的数据
        String sql = "update plenumtype t set t.name=?, t.label=?, t.ts=?, t.creator=?, t.createtime=?" +
                ", t.modifier=?, t.modifytime=?, t.content=xmltype(?) " +
                "where t.oid=? and t.ts = ?";
        Connection conn = HibernateSessionFactory.getSessionConnection();
        PreparedStatement pst = conn.prepareStatement(sql);

        //--设置名称和显示名称
        pst.setString(1, emItem.name);
        pst.setString(2, emItem.label);
        //--设置当前时间为版本号、修改时间
        long time = Calendar.getInstance().getTimeInMillis();
        Timestamp ts = new Timestamp(time);
        pst.setTimestamp(3, ts);
        pst.setString(4, emItem.creator);
        // createtime is rewritten from emItem.createTime, so the caller must carry the original
        // creation time; a value of 0 would store the epoch.
        pst.setTimestamp(5, new Timestamp(emItem.createTime));
        pst.setString(6, emItem.modifier);
        pst.setTimestamp(7, ts);
        //--根据配置属性拼接XML化的内容
        String xmlText = EnumServiceImplHelper.getInstance().getXmlText(emItem);
        pst.setString(8, xmlText);
        //--OID和原版本号条件
        pst.setString(9, emItem.oid);
        // The old ts is bound here, before emItem.ts is replaced below, so it still names the
        // version that was read.
        pst.setTimestamp(10, Timestamp.valueOf(emItem.ts));

        flag = pst.executeUpdate() > 0;
        // These fields are set whether or not a row matched, so after a false result the object
        // holds a ts that is not in the table.
        emItem.ts = OmdConstants.tsDF.format(ts);
        emItem.modifyTime = time;
        pst.close();
        return flag;
    }

    /**
     * 删除枚举项
     * @param emItems
     * @return
     * @throws PLException
     * @throws SQLException
     */
    public boolean deleteEmItems(EnumType[] emItems) throws PLException, SQLException {
        boolean flag = true;
        for (EnumType em : emItems) {
            // deleteEmItem is called before the && so every element is attempted even after a
            // false; the result is true only if each delete removed a row, and an empty array
            // gives true.
            flag = deleteEmItem(em) && flag;
        }
        return flag;

    }

    
    /**
     * 删除枚举项
     * @param em
     * @return
     * @throws PLException
     * @throws SQLException
     */
    public boolean deleteEmItem(EnumType em) throws PLException, SQLException {
        boolean flag = false;
        // The row is deleted only when both oid and ts match. A stale ts deletes nothing and
        // returns false.
        String sql = "delete from plenumtype where oid = ? and ts = ?";
        Connection connection = HibernateSessionFactory.getSessionConnection();
        PreparedStatement pst = connection.prepareStatement(sql);
        pst.setString(1, em.oid);
        // em.ts must be in JDBC timestamp form, or Timestamp.valueOf throws
        // IllegalArgumentException before the delete runs.
        String ts = em.ts;
        pst.setTimestamp(2, Timestamp.valueOf(ts));

        flag = pst.executeUpdate() > 0;
        pst.close();
        return flag;

    }

    /**
     * 不删除内存数据的中的枚举项
     * @param em
     * @return boolean
     */
    public boolean deleteEmItemNoCache(EnumType em) throws PLException, SQLException {
        boolean flag = false;
        // Same delete as deleteEmItem, but the row count is ignored: the result is true whenever
        // no exception is thrown, even if nothing matched.
        String sql = "delete from plenumtype where oid = ? and ts = ?";
        Connection connection = HibernateSessionFactory.getSessionConnection();
        PreparedStatement pst = connection.prepareStatement(sql);
        pst.setString(1, em.oid);
        String ts = em.ts;
        pst.setTimestamp(2, Timestamp.valueOf(ts));

        pst.executeUpdate();
        pst.close();
        ServerWithLog4j.logger.debug(sql);
        flag = true;

        return flag;
    }

    /**
     * 获取枚举项集的实现
     * @param filter
     * @param start
     * @param rows
     * @return
     * @throws PLException
     * @throws SQLException
     * @throws DocumentException
     */
    public EnumType[] getEmItems(String filter, int start, int rows) throws PLException, SQLException, DocumentException {
        //--查询语句
        String sql = "";
        // On DM8 the content column is selected as is; other databases call getclobval() on the
        // XMLType to get CLOB text, and both expose it under the label content.
        switch (HibernateSessionFactory.getDbType()) {
            case DM8: // 达梦
                sql = "select oid, name, label, ts, creator, createtime, modifier, modifytime, content " +
                           "from plenumtype t ";
                break;
            default:
                sql ="select oid, name, label, ts, creator, createtime, modifier, modifytime, t.content.getclobval() content " +
                           "from plenumtype t ";
                break;
        }
      
        //根据过滤条件，构建查询语句
        if (StringUtils.isNotBlank(filter)) {
            // The filter is a name prefix: it is bound as filter + "%", so "Enum" matches "EnumA";
            // a null or blank filter selects every row, and % or _ typed inside it act as LIKE
            // wildcards.
            sql += " where t.name like ?";
        }
        // upper(name) makes the ordering case-insensitive.
        sql+=" ORDER BY upper(name)";
        ServerWithLog4j.logger.debug(sql);
        Connection connection = HibernateSessionFactory.getSessionConnection();
        PreparedStatement pst = connection.prepareStatement(sql);
        if (StringUtils.isNotBlank(filter)) {
            pst.setString(1, filter + "%");
        }
        ResultSet rs = pst.executeQuery();
        List<EnumType> ems = new ArrayList<>();
        //遍历查询结果，将XML内容解析为EnumType，保存在列表中
        while (rs.next()) {
            // Each row is parsed and then passed through FilterSecretGrade for the current
            // session, so the array holds copies, some with fewer items.
            EnumType em = EnumServiceImplHelper.getInstance().getEnum(rs);
            //判断枚举中是否包含密级，用来判断是否过滤成校基密级
            em = FilterSecretGrade(em);
            ems.add(em);
        }
        rs.close();
        pst.close();

        return ems.toArray(new EnumType[0]);



    }

    /**
     * 校验数据库中是否已经有此记录
     * @param name
     * @return
     * @throws PLException
     */
    public boolean checkRowIsExists(String name) throws PLException, SQLException {
       //--查询语句
        String sql = "select count(name) count from plenumtype t where t.name = ?";
        Connection connection = HibernateSessionFactory.getSessionConnection();
        PreparedStatement pst = connection.prepareStatement(sql);
        pst.setString(1, name);
        ResultSet rs = pst.executeQuery();
        // An aggregate count returns one row, so the result comes from count > 0; the false after
        // the if covers a result with no row.
        if (rs.next()) {
            int count = rs.getInt("count");
            rs.close();
            pst.close();
            if (count > 0) {
                return true;
            } else {
                return false;
            }
        }
        rs.close();
        pst.close();
        return false;
    }

    /** 根据VCI类型获取枚举值集合
     * @param type 目标类型
     * @return EnumType[]
     * @throws PLException
     */
    public EnumType[] getEmItemsByType(String type) throws PLException, SQLException, DocumentException {
        //--查询语句
        String sql = "";
        // extractvalue matches the type element inside the stored XML, for example "Integer" for
        // the system enums built below.
        switch (HibernateSessionFactory.getDbType()) {
            case DM8: // 达梦
                sql ="select oid, name, label, ts, creator, createtime, modifier, modifytime, content " +
                           "from plenumtype t where extractvalue(content, '/enum/type') = ? " +
                           "order by name";
                break;
            default:
                sql ="select oid, name, label, ts, creator, createtime, modifier, modifytime, t.content.getclobval() content " +
                           "from plenumtype t where extractvalue(content, '/enum/type') = ? " +
                           "order by name";
                break;
        }
        
        Connection connection = HibernateSessionFactory.getSessionConnection();
        PreparedStatement pst = connection.prepareStatement(sql);
        pst.setString(1, type);
        ResultSet rs = pst.executeQuery();
        List<EnumType> ems = new ArrayList<>();
        //遍历查询结果，将XML内容解析为EnumType，保存在列表中
        while (rs.next()) {
            EnumType em = EnumServiceImplHelper.getInstance().getEnum(rs);
            //判断枚举中是否包含密级，用来判断是否过滤成校基密级
            em = FilterSecretGrade(em);
            ems.add(em);
        }
        rs.close();
        pst.close();

        return ems.toArray(new EnumType[0]);



    }
    
    /**  
     * @Title：getCloneEnumType 
     * @Description:获取枚举值的浅拷贝类 
     * @param ei
     * @return EnumType
     */
    public EnumType getCloneEnumType(EnumType ei)
    {
        // The new object gets its own items array but shares the EnumItem objects, so replacing
        // res.items leaves ei unchanged while editing an item's fields affects both.
        EnumType res = new EnumType();
        res.oid = ei.oid;
        res.ts = ei.ts;
        res.creator = ei.creator;
        res.createTime = ei.createTime;
        res.modifier = ei.modifier;
        res.modifyTime = ei.modifyTime;
        res.name = ei.name;
        res.label = ei.label;
        res.type = ei.type;   
        res.length = ei.length;
        // ei.items must not be null here.
        EnumItem[] childs = new EnumItem[ei.items.length];
        for(int i = 0; i < childs.length; i++)
        {
            childs[i] = ei.items[i];
        }
        res.items = childs;
        return res;
    }
    
    /**  
     * @Title：FilterSecretGrade 
     * @Description:过滤密级 
     * @param ei
     * @throws SQLException 
     */
    public EnumType FilterSecretGrade(EnumType ei) throws PLException, SQLException
    {
        // The copy is made before any check, so even unfiltered results are copies of the input.
        EnumType em = getCloneEnumType(ei);
        int userType = 0;
        SessionInfo session = SessionUtils.getSession();
        if(session!=null) {
        	userType = session.getUserType();
            String curUserName = session.getUserName();
            // No session, a user named "developer", or a user type of 1 or less leave the enum
            // unfiltered.
            if((curUserName != null && curUserName.equals("developer"))||userType<=1) {
            	return em;
            }
        }else {
        	return em;
        }
       
        //--只对密级枚举按IP密级和用户密级的开关进行过滤，两个开关都关闭时不过滤
        if (em.name.isEmpty() || !em.name.trim().equals("Enumsecretgrade") || em.items == null || em.items.length <= 0) {
            return em;
        }

        try {
            int compareSecret = 0;
            boolean ipSecuritySwitch = ConfigCacheProvider.isIpSecurity();
            boolean userSecuritySwith = ConfigCacheProvider.isUserSecurity();
            //--IF(ip=Y && user=Y)那么过滤为不高于min(ip, user)
            SessionInfo sInfo = SessionUtils.getSession();

            // The limit depends on two switches, and a session level of 0 is replaced by 10; e.g.
            // IP on and user on, IP level 0 and user level 20 give min(10, 20) = 10.
            if (ipSecuritySwitch) {
                int machineSecret = sInfo.getIpSecret();
                if (machineSecret == 0) {
                    machineSecret = 10;
                }
                if (userSecuritySwith) {
                    int userSecret = sInfo.getUserSecret();
                    if (userSecret == 0) {
                        userSecret = 10;
                    }
                    compareSecret = Math.min(machineSecret, userSecret);
                } else {
                    //--IF(ip=Y && user=N)那么过滤为不高于ip密级
                    compareSecret = machineSecret;
                }
            } else {
                //--IF(ip=N && user=N)那么不过滤
                if (!userSecuritySwith) {
                    return em;
                }
                //--IF(ip=N && user=Y)那么过滤为不高于用户密级
                int userSecret = sInfo.getUserSecret();
                if (userSecret == 0) {
                    userSecret = 10;
                }
                compareSecret = userSecret;
            }

            EnumItem[] children = em.items;
            List<EnumItem> revisedEnumChild = new ArrayList<>();
            for (EnumItem enumItem : children) {
                // Item values must be integer strings; a non-numeric value throws
                // NumberFormatException, caught below before em.items is replaced, so the copy
                // comes back with all its items.
                Integer enumIntValue = Integer.parseInt(enumItem.value);
                //--保留不高于比较密级的枚举项
                if (compareSecret >= enumIntValue) {
                    revisedEnumChild.add(enumItem);
                }
            }

            em.items = revisedEnumChild.toArray(new EnumItem[0]);
            return em;
        } catch (Exception e) {
            e.printStackTrace();
            return em;
        }
    }
    
	/**
	 * 取得枚举值
	 * 
	 * @param name
	 *            枚举值名称
	 * @return
	 * @throws PLException
	 * @throws SQLException
	 * @throws DocumentException
	 */
	public EnumType getEmItemByName(String name) throws PLException, SQLException, DocumentException {
         //--查询语句
        String sql = "";
        switch (HibernateSessionFactory.getDbType()) {
            case DM8: // 达梦
                sql ="select oid, name, label, ts, creator, createtime, modifier, modifytime, content " +
                           "from plenumtype t where name = ?";
                break;
            default:
                sql ="select oid, name, label, ts, creator, createtime, modifier, modifytime, t.content.getclobval() content " +
                           "from plenumtype t where name = ?";
                break;
        }
        Connection connection = HibernateSessionFactory.getSessionConnection();
        PreparedStatement pst = connection.prepareStatement(sql);
        pst.setString(1, name);
        ResultSet rs = pst.executeQuery();
        EnumType em = null;
        // If several rows share the name, the last one read wins.
        while (rs.next()) {
            em = EnumServiceImplHelper.getInstance().getEnum(rs);
        }
        // With no matching row an empty enum with length 0 and no items is returned instead of
        // null, still passed through the filter.
        if (em == null) {
            em = new EnumType();
            em.length = 0;
            em.items = new EnumItem[0];
        }
        rs.close();
        rs=null;
        pst.close();
        pst=null;
        //判断枚举中是否包含密级，用来判断是否过滤成校基密级
        return FilterSecretGrade(em);
	}

	/**
	 * 预留接口，始终返回 true
	 * @param userName
	 * @return
	 * @throws PLException
	 */
	public boolean xml2DB(String userName) throws PLException {

		// userName is not used; the method always returns true.
		return true;
	}

	/**
	 * Same insert as addEmItem, but the generated oid, ts and times are not written back into
	 * emItem, so the caller cannot use it for a later modify or delete.
	 */
	public boolean addEmItemNoCache(EnumType emItem) throws PLException, SQLException, IOException {
		boolean flag = false;
		//--插入语句
		String insertSql = "insert into plenumtype values(?,?,?,?,?,?,?,?,xmltype(?))";
		Connection connection = HibernateSessionFactory.getSessionConnection();
		PreparedStatement pst = connection.prepareStatement(insertSql);
	
		//--设置自动生成的OID、名称和显示名称
		pst.setString(1, ObjectUtility.getNewObjectID36());
		pst.setString(2, emItem.name);
		pst.setString(3, emItem.label);
		//--设置当前时间为版本号、创建时间、修改时间
		long time = Calendar.getInstance().getTimeInMillis();
		Timestamp ts = new Timestamp(time);
		pst.setTimestamp(4, ts);
		pst.setString(5, emItem.creator);
		pst.setTimestamp(6, ts);
		pst.setString(7, emItem.modifier);
		pst.setTimestamp(8, ts);
		//--根据配置属性拼接XML化的内容
		String xmlText = EnumServiceImplHelper.getInstance().getXmlText(emItem);
		pst.setString(9, xmlText);
	
		pst.executeUpdate();
		pst.close();
		flag = true;

		return flag;
	}
	
	/**
	 * 根据XML元素重置枚举项属性
	 * 
	 * @param em
	 * @param element
	 */
	public void setEnumValueFormDoc(EnumType em, Element element) {
		// Reads the layout getXmlText writes: missing type or child texts become "", a missing
		// length becomes 0, and a non-numeric length throws NumberFormatException.
		String value = element.elementText("type");
		em.type = value == null ? "" : value;
		value = element.elementText("length");
		em.length = value == null ? 0 : Integer.valueOf(value);
		// elements("child") returns only direct child elements named child, in document order,
		// which sets the order of em.items.
		List<Element> children = element.elements("child");

		List<EnumItem> ecList = new ArrayList<EnumItem>();
		for (Element child : children) {
			EnumItem ec = new EnumItem();
			value = child.elementText("name");
			ec.name = value == null ? "" : value;
			value = child.elementText("value");
			ec.value = value == null ? "" : value;
			value = child.elementText("description");
			ec.description = value == null ? "" : value;
			ecList.add(ec);
		}
		em.items = ecList.toArray(new EnumItem[0]);
	}

	public EnumType getEnumTypeByOid(String oid) throws PLException, SQLException, IOException, DocumentException {
        //--查询语句
        String sql = "";
        switch (HibernateSessionFactory.getDbType()) {
            case DM8: // 达梦
                sql = "select oid, name, label, ts, creator, createtime, modifier, modifytime, content " +
                                "from plenumtype t where t.oid =?";
                break;
            default:
                sql ="select oid, name, label, ts, creator, createtime, modifier, modifytime, t.content.getclobval() content " +
                                "from plenumtype t where t.oid =?";
                break;
         }
       
        Connection connection = HibernateSessionFactory.getSessionConnection();
        PreparedStatement pst = connection.prepareStatement(sql);
        pst.setString(1, oid);
        
		ResultSet rs = pst.executeQuery();
	    EnumType em = null;
        while (rs.next()) {
            // Unlike the name and type reads, this result is not passed through FilterSecretGrade.
            em = EnumServiceImplHelper.getInstance().getEnum(rs);
        }
        rs.close();
        pst.close();
        // No matching row gives a new EnumType with default fields rather than null.
        if (em == null) {
            em = new EnumType();
        }
		return em;
	}

	private int getUserType(String userId) throws PLException, SQLException {
		String sql = "select plusertype from pluser t where t.pluid=?";
		Connection connection = HibernateSessionFactory.getSessionConnection();
		PreparedStatement pst = connection.prepareStatement(sql);
		pst.setString(1, userId);
		ResultSet rs = pst.executeQuery();
		// 2 is the result when no pluser row has this id.
		int userType = 2;
		if (rs.next()) {
			userType = rs.getInt("plusertype");
		}
		rs.close();
		pst.close();
		return userType;
	}
	


	/**
	 * Builds the enum in memory and inserts it through addEmItem; returns null when the insert
	 * reports false or throws anything, and the stack trace is printed.
	 */
	private EnumType AddSecurityEnum() {
		EnumType em = new EnumType();
		em.name = ENUM_SECURITYENUM;
		em.label = "密级";
		em.type = "Integer";
		em.length = 10;
		EnumItem[] items;
		items  = new EnumItem[7];
		em.items = items;
		items[0] = new EnumItem("公开", "1", "公开");
		items[1] = new EnumItem("内部", "2", "内部");
		items[2] = new EnumItem("秘密", "3", "秘密");
		items[3] = new EnumItem("机密", "4", "机密");		
		items[4] = new EnumItem("绝密", "5", "绝密");


		try {
			if (!addEmItem(em))
			{
				return null;
			}
			return em;
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * The IP enum uses the same three items as the user enum below; insert failures give null and
	 * are only printed.
	 */
	private EnumType AddIpSecurityEnum() {
		EnumType em = new EnumType();
		em.name = ENUM_IPSECURITYENUM;
		em.label = "IP密级枚举";
		em.type = "Integer";
		em.length = 10;
		EnumItem[] items;
		items  = new EnumItem[3];
		em.items = items;
		items[0] = new EnumItem("公开", "10", "公开");
		items[1] = new EnumItem("秘密", "20", "秘密");
		items[2] = new EnumItem("机密", "30", "机密");		


		try {
			if (!addEmItem(em))
			{
				return null;
			}
			return em;
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Called by checkSysEnum when no row named usersecurityenum exists; a null result is ignored
	 * there.
	 */
	private EnumType AddUserSecurityEnum() {
		EnumType em = new EnumType();
		em.name = ENUM_USERSECURITYENUM;
		em.label = "用户密级枚举";
		em.type = "Integer";
		em.length = 10;
		EnumItem[] items;
		items  = new EnumItem[3];
		em.items = items;
		items[0] = new EnumItem("公开", "10", "公开");
		items[1] = new EnumItem("秘密", "20", "秘密");
		items[2] = new EnumItem("机密", "30", "机密");		


		try {
			if (!addEmItem(em))
			{
				return null;
			}
			return em;
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
    /**
	 * 将enumType转换成xml格式的数据
	 * @param emItem
	 * @return
	 */
	public String getXmlText(EnumType emItem) {
		// Only label and each child's name and description go through OmdHelper.escapeXml, so
		// name, type and value must hold no XML markup characters; addEmItem and modifyEmItem use
		// EnumServiceImplHelper's getXmlText, not this method.
		StringBuilder stb = new StringBuilder("<enum>");
		stb.append("<name>" + emItem.name + "</name>");
		stb.append("<label>" + OmdHelper.escapeXml(emItem.label) + "</label>");
		stb.append("<type>" + emItem.type + "</type>");
		stb.append("<length>" + emItem.length + "</length>");
		// For the user enum this yields
		// <enum><name>usersecurityenum</name>…<type>Integer</type><length>10</length> and then
		// three child elements with values 10, 20 and 30.
		for (EnumItem ec : emItem.items) {
			stb.append("<child>");
			stb.append("<name>" + OmdHelper.escapeXml(ec.name) + "</name>");
			stb.append("<value>" + ec.value + "</value>");
			stb.append("<description>" + OmdHelper.escapeXml(ec.description) + "</description>");
			stb.append("</child>");
		}
		stb.append("</enum>");
		return stb.toString();
	}
}
