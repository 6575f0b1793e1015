/*
 * Holds the server-side state of one logged-in client: its token, user, department, roles, machine
 * details, client IP with that IP's secret grade, a last-request timestamp, and a cache of
 * extended attributes. The constructor fills every object field with an empty instance, so the
 * field accessors only fall back to "" or 0 once a setter has stored null. getExAttribute reads
 * the user, department, IP and timestamp fields and asks the framework service for security
 * switches. It caches the result, so values set after its first successful call do not reach the
 * cached entries.
 */
package com.taltatro.server.base.object;

import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.framework.data.DeptInfo;
import com.taltatro.corba.framework.data.MachineInfo;
import com.taltatro.corba.framework.data.RoleInfo;
import com.taltatro.corba.framework.data.UserInfo;
import com.taltatro.server.base.utility.ServerServiceProvider;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * Title: 本类用于客户端登录成功后服务端与该用户关联的会话对象。
 * </p>
 */
public class SessionInfo implements Serializable   
{
    /**
     * serialVersionUID for serializable
     */
    private static final long serialVersionUID = 7950268190988911233L;

    /**
     * 令牌
     */
    private String token = "";

    /**
     * 用户
     */
    private UserInfo user = null;

    /**
     * 所属部门
     */
    private DeptInfo dept = null;

    /**
     * 拥有的角色
     */
    private RoleInfo[] roles = null;
    
    /**
     * 机器信息
     */
    private MachineInfo machine;

    /**
     * 上一次的请求时间
     */
    private long lastRequestTs = 0;

    /**
     * 扩展属性。<br/>
     * 键：属性名<br/>
     * 值：属性值<br/>
     */
    private Map<String, String> mapExAttr;
      
    /**
     * 客户端IP
     */
    private String ip = "";
    
    /**
     * 客户端IP密级
     */
    private int ipSecret = 0;

    /**
     * 构造函数
     */
    public SessionInfo()
    {
        // Starting every reference field with an empty object or array lets the name, type and
        // role accessors return plain values even before login data is set.
        token = "";
        ip = "";
        ipSecret = 0;
        machine = new MachineInfo();
        user = new UserInfo();
        dept = new DeptInfo();
        roles = new RoleInfo[0];
        // The timestamp is taken in milliseconds at construction, so a new session counts as just
        // used.
        lastRequestTs = System.currentTimeMillis();
        mapExAttr = new HashMap<String, String>();
    }

    /**
     * 获取登陆令牌
     * @return
     */
    public String getToken()
    {
        return token;
    }

    /**
     * 设置登陆令牌
     * @param token
     */
    public void setToken(String token)
    {
        this.token = token;
    }
    
    /**
     * 更新时间（最后操作时刻）
     */
    public void updateTs()
    {
        // This only moves the timestamp; the LASTREQUEST.TS entry that getExAttribute cached keeps
        // its first value.
        lastRequestTs = System.currentTimeMillis();
    }

    /**
     * 获得用户的真实姓名
     * 
     * @return 如果没有找到，返回空字符串
     */
    public String getTrueName()
    {
    	// A null user gives "" here, while getUserType and getUserSecret give 0 in the same case.
    	if(user != null){
    		return this.user.trueName;
    	}else{
    		return "";
    	}
    }
    
    /**
     * 获得用户的OID
     * @return 如果没有找到，返回空
     */
    public String getUserOid(){
    	if(user != null){
    		return this.user.id;
    	}else{
    		return "";
    	}
    }
    
    /**
     * 获得用户名称
     * @return
     */
    public String getUserName()
    {
    	if(user != null){
    		return this.user.userName;
    	}else{
    		return "";
    	}
    }
    
    /**
     * 获得用户类型
     * @return 用户类型，如果没有找到，则返回0
     */
    public short getUserType()
    {
    	if(user != null){
    		return this.user.userType;
    	}else{
    		return 0;
    	}
    }    
  
    /**
     * 获得客户端机器的IP地址。
     * @return 返回客户端IP地址。
     */
    public String getIp() {
		return ip;
	}

    /**
	 * 设置客户端机器的IP地址
	 */
    public void setIp(String ip) {
		this.ip = ip;
	}
    
    /**
     * 获得平台所使用的语系
     * @return
     */
    public String getLanguage(){
    	if(machine != null){
    		return machine.language;
    	}else{
    		return "";
    	}
    }
            
    /**
     * 获得平台国别
     * @return
     */
    public String getCountry(){
    	if(machine != null){
    		return machine.country;
    	}else{
    		return "";
    	}
    }
    
    /**
     * 获得用户的密级
     * @return
     */
    public int getUserSecret(){
    	if(user != null){
    		return this.user.secretGrade;
    	}else{
    		return 0;
    	}
    }
    
	/**
	 * When the framework service reports the IP security switch as on, getExAttribute reports this
	 * value as CURRENTMACHINE.SECRET.
	 */
	public int getIpSecret()
	{
		return ipSecret;
	}

	public void setIpSecret(int ipSecret)
	{
		this.ipSecret = ipSecret;
	}

	/**
     * 获得拥有的所有角色名称
     * @return
     */
    public String[] getRoleNames()
    {
    	String[] names = new String[0];
    	// Both a null array and a zero-length one yield an empty array, so callers can loop
    	// without a null check.
    	if (roles != null && roles.length > 0)
    	{
    		names = new String[roles.length];
    		for (int i = 0; i < roles.length; i++)
    		{
    			// Names keep the order of the roles array; roles named "A" and "B" give ["A",
    			// "B"].
    			names[i] = roles[i].name;
    		}
    	}
    	else
    	{
    		names = new String[0];
    	}
    	return names;
    }

    /**
     * 以字符串形式返回拥有的所有角色名称（用逗号隔开）
     * @return
     */
    public String getRoleNamesString()
    {
    	StringBuilder sbName = new StringBuilder();
    	if(roles != null)
    	{
	    	for(int i = 0;i<roles.length;i++)
	    	{
	    		// Checking the builder's length, not the index, avoids a leading comma; roles "A"
	    		// and "B" give "A,B".
	    		if(sbName.length() > 0)
	    		{
	    			sbName.append(",");
	    		}
	    		sbName.append(roles[i].name);
	    	}
    	}
    	return sbName.toString();
    }    
    
    /**
     * 设置机器信息
     * @param machine 机器信息
     */
    public void setMachine(MachineInfo machine)
    {
    	this.machine = machine;
    }
    
    /**
     * 返回机器信息
     * @return 机器信息
     */
    public MachineInfo getMachine()
    {
    	return machine;
    }
    
    /**
     * 设置用户信息
     */
    public void setUser(UserInfo user)
    {
    	this.user = user;
    }
    
    /**
     * 返回用户信息
     * @return
     */
    public UserInfo getUser()
    {
    	return user;
    }
    
    /**
     * 设置部门
     */
    public void setDepartment(DeptInfo dept)
    {
    	this.dept = dept;
    }
    
    /**
     * 返回部门
     * @return
     */
    public DeptInfo getDept()
    {
    	return dept;
    }
    
    /**
     * 返回部门名称
     * @return
     */
    public String getDeptName()
    {
    	if(dept != null){
    		return dept.name;
    	}else{
    		return "";
    	}
    }
    
    /**
     * 设置角色
     */
    public void setRoles(RoleInfo[] roles)
    {
    	this.roles = roles;
    }
    
    /**
     * 返回角色
     * @return
     */
    public RoleInfo[] getRoles()
    {
    	return roles;
    }
    
    /**
     * 以字符串形式返回扩展属性，各项为 属性名=属性值，用逗号隔开。
     * 首次调用时收集用户、部门及密级相关属性。
     * @return 返回扩展信息字符串
     */
    public String getExAttribute(){
    	// An empty map means the attributes have not been gathered yet. If a VCIError comes
    	// partway through, the entries already put stay, and later calls then skip the gathering
    	// because the map is no longer empty.
    	if(mapExAttr.isEmpty()){
    		try{
		    	boolean ipSecSwitch = ServerServiceProvider.getFrameService().ipSecuritySwitch();
		    	boolean userSecSwitch = ServerServiceProvider.getFrameService().userSecuritySwith();
		    	
		    	// Each switch is reported as the string "on" or "off".
		    	String ipSecSwitchVal = ipSecSwitch?"on":"off";
		    	String userSecSwitchVal = userSecSwitch?"on":"off";
		    		    	
		    	// This stores the timestamp as it stands on the first call and then keeps it
		    	// cached.
		    	mapExAttr.put("LASTREQUEST.TS", lastRequestTs+"");
		    	mapExAttr.put("IPSECRETSWITCH", ipSecSwitchVal);
		    	mapExAttr.put("USERSECRETSWITCH", userSecSwitchVal);
		    	// User and department entries are added only for non-null objects, so a session
		    	// whose user was set to null has no CURRENTUSER.ID and similar keys.
		    	if(user != null){
		    		mapExAttr.put("CURRENTUSER.ID",user.id);
		    		mapExAttr.put("CURRENTUSER.NAME",user.userName);
		    		mapExAttr.put("CURRENTUSER.SECRETGRADE",user.secretGrade+"");
		    		mapExAttr.put("CURRENTUSER.EMAIL",user.email);
		    	}
		    	if(dept != null){
		    		mapExAttr.put("CURRENTUSER.GROUPNUM",dept.num);
		    		mapExAttr.put("CURRENTUSER.GROUPNAME",dept.name);
		    	}
		    	// With the switch on, the machine secret is this session's ipSecret; otherwise it
		    	// is the grade the framework service keeps for this session's IP (0 when none).
		    	if(ipSecSwitch){
		    		mapExAttr.put("CURRENTMACHINE.SECRET",this.ipSecret+"");
		    	}else{
		    		// The service is called with the session IP, a short 0 and a new
		    		// UserEntityInfo, and its result is cast to int.
		    		int ipDefSecret = (int) ServerServiceProvider.getFrameService().getMachSecurity(this.ip, (short) 0, new com.taltatro.corba.common.data.UserEntityInfo());
		    		mapExAttr.put("CURRENTMACHINE.SECRET",ipDefSecret+"");
		    	}			    	
	        } catch (VCIError e)
	        {
	        	e.printStackTrace();
	        }
    	}else{
    		// Later calls refresh the time under the key LASTREQUESTTS, which differs from
    		// LASTREQUEST.TS, so from the second call on both keys appear in the output.
    		mapExAttr.put("LASTREQUESTTS", lastRequestTs+"");
    	}
    	StringBuilder sbParam = new StringBuilder();
    	
    	// The pairs come out in HashMap iteration order, not the order they were put, e.g.
    	// "IPSECRETSWITCH=on,USERSECRETSWITCH=off,..." in whatever sequence the map yields.
    	for(Map.Entry<String, String> item : mapExAttr.entrySet()){
    		if(sbParam.length() > 0){
    			sbParam.append(",");
    		}
    		sbParam.append(item.getKey()).append("=").append(item.getValue());
    	}
    	return sbParam.toString();
    }
    
}
