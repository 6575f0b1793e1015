/*
 * Serves user, department, role, password-strategy, password-combination and secret-grade
 * management, and handles logging in and out. checkLogin either runs the local checks (account
 * found, frozen, super user, lock window, password match, password strategy) or hands the check to
 * a class named by configuration; loginByToken does the same through a configured token verifier.
 * Each login state that lets the user in goes through createToken, which fills the SessionInfo and
 * stores it in SessionCacheUtil under a new id that logoff later removes. Most reads come from
 * OrgCacheProvider; writes go through a service, then refresh DeptCacheUtil, RoleCacheUtil or
 * UserCacheUtil and record an operation log through LogUtils. Failures are rethrown as PLException
 * carrying a numeric code string, usually without the original cause.
 */
package com.taltatro.server.framework.delegate;

import com.taltatro.common.log.ServerWithLog4j;
import com.taltatro.common.utility.ObjectUtility;
import com.taltatro.corba.common.PLException;
import com.taltatro.corba.common.data.UserEntityInfo;
import com.taltatro.corba.framework.data.CombinationInfo;
import com.taltatro.corba.framework.data.CombinationValueInfo;
import com.taltatro.corba.framework.data.DeptInfo;
import com.taltatro.corba.framework.data.LoginResult;
import com.taltatro.corba.framework.data.LoginState;
import com.taltatro.corba.framework.data.PasswordStrategyInfo;
import com.taltatro.corba.framework.data.RoleInfo;
import com.taltatro.corba.framework.data.SecretGradeInfo;
import com.taltatro.corba.framework.data.UserDeptRoleIds;
import com.taltatro.corba.framework.data.UserInfo;
import com.taltatro.corba.framework.data.UserLogonInfo;
import com.taltatro.corba.pllog.data.LogType;
import com.taltatro.server.base.delegate.BaseDelegate;
import com.taltatro.server.base.delegate.UserEntityDelegate;
import com.taltatro.server.base.log.LogUtils;
import com.taltatro.server.base.object.SessionInfo;
import com.taltatro.server.base.utility.SessionUtils;
import com.taltatro.server.cache.OrgCacheProvider;
import com.taltatro.server.common.ThreeDES;
import com.taltatro.server.framework.cache.DeptCacheUtil;
import com.taltatro.server.framework.cache.RoleCacheUtil;
import com.taltatro.server.framework.cache.SessionCacheUtil;
import com.taltatro.server.framework.cache.UserCacheUtil;
import com.taltatro.server.framework.interfac.SingleLogonInterface;
import com.taltatro.server.framework.interfac.TokenLogonInterface;
import com.taltatro.server.framework.systemConfig.security.SecretGrade;
import com.taltatro.server.framework.systemConfig.security.SecretGradeService;
import com.taltatro.server.framework.systemConfig.stafforgmanage.combination.Combination;
import com.taltatro.server.framework.systemConfig.stafforgmanage.combination.CombinationService;
import com.taltatro.server.framework.systemConfig.stafforgmanage.combination.CombinationValue;
import com.taltatro.server.framework.systemConfig.stafforgmanage.combination.CombinationValueService;
import com.taltatro.server.framework.systemConfig.stafforgmanage.dept.Department;
import com.taltatro.server.framework.systemConfig.stafforgmanage.dept.DepartmentService;
import com.taltatro.server.framework.systemConfig.stafforgmanage.passwordStrategy.PasswordStrategy;
import com.taltatro.server.framework.systemConfig.stafforgmanage.passwordStrategy.PasswordStrategyService;
import com.taltatro.server.framework.systemConfig.stafforgmanage.role.Role;
import com.taltatro.server.framework.systemConfig.stafforgmanage.role.RoleService;
import com.taltatro.server.framework.systemConfig.stafforgmanage.session.VciSessionInfoDAOImpl;
import com.taltatro.server.framework.systemConfig.stafforgmanage.session.VciSessionInfoDO;
import com.taltatro.server.framework.systemConfig.stafforgmanage.user.User;
import com.taltatro.server.framework.systemConfig.stafforgmanage.user.UserLogon;
import com.taltatro.server.framework.systemConfig.stafforgmanage.user.UserService;
import com.taltatro.server.framework.utils.ObjectConvert;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Delegate with no fields of its own; the secret-grade methods pass the inherited userEntity to
 * SecretGradeService, so those methods depend on which constructor was used.
 */
public class RightManagementDelegate extends BaseDelegate {
    public RightManagementDelegate() {
        super();
    }
    /**
     * Hands the caller's identity to BaseDelegate; SecretGradeService in this class is built from
     * that inherited userEntity.
     */
    public RightManagementDelegate(UserEntityInfo userEntityInfo) {
        super(userEntityInfo);
    }
    
    /**
     * 根据用户名称获取用户对象
     * @return 
     */
    public UserInfo getUserObjectByUserName(String userName) throws PLException {
    	// Reads OrgCacheProvider directly, so unlike fetchUserInfoByName there is no special
    	// handling of the "developer" name here.
    	return OrgCacheProvider.getUser(userName);
    }

    /**
     * 通过令牌登录
     * @return 
     */
    public LoginResult loginByToken(String token,SessionInfo session) throws PLException {
    	// The three early returns below hand back this LoginResult with its default state and
    	// write no login log.
    	LoginResult result = new LoginResult();
    	SystemCfgDelegate cfg = new SystemCfgDelegate();
    	// The configured value is a fully qualified class name; with none set, token login is
    	// switched off and the default result is returned.
    	String tokenClass=cfg.getConfigValue("tokenLogonClass");
    	try {
    		//没有设置登录验证接口，直接返回
    		if(tokenClass==null || tokenClass.equals("")) {    			
    			return result;
    		}
    		@SuppressWarnings({ "unchecked", "rawtypes" })
    		Class cls= Class.forName(tokenClass);
    		if(cls==null) {
    			return result;
    		}
    		// The class needs a public no-argument constructor and must implement
    		// TokenLogonInterface; otherwise reflection or the cast throws and the call ends with
    		// code 120406.
    		TokenLogonInterface logon=(TokenLogonInterface)cls.getConstructor().newInstance();
    		if(logon==null) {
    			return result;
    		}
    		// The verifier turns the token into a user name; a null or empty name ends as
    		// AccountNotFound without writing a login log.
    		String userName=logon.verifyToken(token);
    		if(userName==null || userName.isEmpty()) {
    			result.state=LoginState.AccountNotFound;
    			return result;
    		}
    		// Goes through fetchUserInfoByName, so a verifier returning "developer" in any letter
    		// case gets the built-in developer record instead of a cached user.
    		UserInfo user = fetchUserInfoByName(userName);
    		if (user != null && !StringUtils.isBlank(user.id)) {
    			// Only status 1 counts as frozen here, while checkLogin treats any non-zero status
    			// as frozen; any other status gets a token at once, with no lock or
    			// password-strategy checks.
    			if (user.status == 1)
    				result.state = LoginState.Freeze;
    			else {
    				result.state = LoginState.Normal;
    				result.token = createToken(user,session);
    			}
    		} else {
    			result.state = LoginState.AccountNotFound;
    		}
    		// The log entry takes its user name from the session passed in, not from the user
    		// record found above.
    		saveLoginLog(result.state,session);
    		return result;
    	} catch(Exception e) {
    		ServerWithLog4j.logger.error(e);
    		throw new PLException("120406",new String[0]);
    	} catch(Throwable e) {
    		ServerWithLog4j.logger.error(e);
    		throw new PLException("120406",new String[0]);
    	}
    }
    /**
     * 根据用户名和密码登录
     * 
     * @param userName 用户名
     * @param password 密码(加密后)
     * @param session 会话信息
     * @return 登录结果
     * @throws PLException
     */
    public LoginResult checkLogin(String userName,String password,SessionInfo session) throws PLException {
        // The state starts as Error with auxInfo -1, so any path that sets nothing (for example
        // the external verifier rejecting the user) reports Error.
        LoginResult result = new LoginResult();
        try {
        	UserInfo user=null;
        	String token="";
        	result.state = LoginState.Error;
            result.auxInfo = -1;
    		SystemCfgDelegate cfg = new SystemCfgDelegate();
    		// With logonClass unset the local account checks run; otherwise the configured
    		// SingleLogonInterface decides and the local password and strategy checks are skipped.
    		String startClass=cfg.getConfigValue("logonClass");
    		if(startClass==null || startClass.equals("")) {
	            // Goes through fetchUserInfoByName, so "developer" in any case is checked against
	            // the built-in record rather than the cache.
	            user = fetchUserInfoByName(userName);
	            // 用户不存在
	            if( user == null || StringUtils.isBlank(user.id)) {
	            	result.state = LoginState.AccountNotFound;
	            }else {
		            // 用户冻结
		            if (user.status != 0) {
		            	result.state = LoginState.Freeze;
		            }else {
				        // Accounts named in the three super-user configuration keys skip the lock
				        // counter and the password strategy; only the password comparison decides
				        // their state.
				        if (isSuperUser(user.userName)) {
				            // The caller passes the password already encoded, so it is compared as
				            // a string with the stored value.
				            if (user.pwd.equals(password)) {
				            	result.state = LoginState.Normal;
				            } else {
				            	result.state = LoginState.Error;
				            }
				        }else {
				        	//获取到的密码策略
				        	PasswordStrategyInfo psi=null;
				        	try {
				        		// A failure to load the strategy is printed and treated as no
				        		// strategy, so the login continues without lock or policy checks.
				        		psi = fetchPasswordStrategyByUserId(user.id);
				        	} catch (PLException e) {
								e.printStackTrace();
								psi=null;
							}
				        	// fetchPasswordStrategyByUserId returns an empty PasswordStrategyInfo
				        	// rather than null when the user has none; a blank id is normalised to
				        	// null so the helpers below see "no strategy".
				        	if (psi==null || StringUtils.isBlank(psi.id)) {
				        		psi=null;
				            }
				            //用户锁定判断
				            if (checkUserIsLocking(user, psi, result)) {
				            }else {   
				                //密码 校验
				                if (!user.pwd.equals(password)) {
				                	// A wrong password goes to the retry counter logic, which sets
				                	// Error or Locked and may record the failed attempt.
				                	updateUserLoginErrorInfo(user,psi,result);
				                }else {
				                    //校验密码策略
				                	checkPasswordStrategy(user,psi,result);
				                }
				            }
				        }
		            }
	            }
    		}else {
    			@SuppressWarnings({ "unchecked", "rawtypes" })
				Class cls= Class.forName(startClass);
    			SingleLogonInterface logon=(SingleLogonInterface)cls.getConstructor().newInstance();
    			// Only when the external check passes is the local record looked up; a false
    			// result leaves the initial Error state and no token.
    			boolean rs=logon.verifyUserExist(userName, password);
    			if(rs) {
    				user = fetchUserInfoByName(userName);
    				if( user == null || StringUtils.isBlank(user.id)) {
    					result.state = LoginState.Error;
    	            }else {
    	            	result.state = LoginState.Normal;
    	            }
    			}
    		}
            
            // Password-related states still receive a token alongside Normal, so callers must read
            // result.state and not treat a non-empty token as a plain success.
            if (result.state==LoginState.Normal || result.state==LoginState.InitialPW || result.state==LoginState.PWExpired 
            	|| result.state==LoginState.PWWillExpire || result.state==LoginState.PWPolicyUpdated){
            	// createToken returns an empty string when the user has no id, the session is null
            	// or a department or role lookup fails.
            	token = createToken(user,session);
            }else {
            	token = "";
            }
            result.token = token;
            // Every outcome that reaches this point is logged, including AccountNotFound and
            // Freeze.
            saveLoginLog(result.state,session);
            return result;
        }catch(Exception e) {
            ServerWithLog4j.logger.error(e);
            // Unlike loginByToken, the exception message is passed along as the PLException
            // argument.
            throw new PLException("120406",new String[] {e.getMessage()});
        }catch(Throwable e) {
            ServerWithLog4j.logger.error(e);
            throw new PLException("120406",new String[] {e.getMessage()});
        }
    }
    
    /**
     * 检查是否是锁定状态
     * @param user 用户信息
     * @param psi 密码策略
     * @param result 用户登录信息
     * @return true：锁定状态，false：未锁定
     */
    private boolean checkUserIsLocking(UserInfo user,PasswordStrategyInfo psi,LoginResult result) {
    	// With no strategy there is no retry limit or lock time, so the user is never reported as
    	// locked.
    	if (psi==null) return false;
        short defaultWrongNum = psi.retryTime;
        short defaultLlockTime = psi.lockTime;
   	
    	UserService userSrv=new UserService();
    	
        UserLogon userLogon=userSrv.getUserLogonObj(user.id);
        // The stored wrong-attempt count plus one counts the attempt now being made; the last
        // logon time is shifted by one millisecond before the gap is taken.
        int wrongNum=userLogon.getPlWrongNum()+1;
        long lastLogonTime=userLogon.getPlLogonTime().getTime()+1;
        
        // The current time comes from UserService rather than this JVM's clock, so the gap is
        // measured against the same clock that recorded the logon time.
        long systemTime = userSrv.getSystemTime();
        // Gap in whole minutes. Example: retryTime 5, lockTime 30, stored count 5 gives wrongNum
        // 6; last attempt 10 minutes ago gives timeGap 10, so 6 > 5 and 10 < 30 lock the account
        // with auxInfo 20 minutes left.
        long timeGap = compare_time(lastLogonTime, systemTime, true);
        
        // Uses a strict greater-than, while updateUserLoginErrorInfo uses greater-or-equal; with
        // retryTime 5 and 4 stored failures, wrongNum 5 is not locked here, so the password is
        // still compared.
        if(wrongNum>defaultWrongNum && timeGap<defaultLlockTime){
        	result.state = LoginState.Locked;
        	result.auxInfo=(int)(defaultLlockTime-timeGap);
            return true;
        }else{
            return false;
        }
    }
    
    public void logoff(String token) throws PLException {
    	// A blank token falls back to the one on the current request's session; if that is blank
    	// too, nothing is cleared or logged.
    	if(StringUtils.isBlank(token)) {
    		token=SessionUtils.getToken();
    	}
    	if(StringUtils.isBlank(token)) {
    		return;
    	}
    	// The user name always comes from the current session, even when an explicit token was
    	// passed in.
    	String userName=SessionUtils.getUserName();
    	//将缓存数据清除
    	SessionCacheUtil.getInstance().delObject(token);
    	//记录注销日志
    	UserEntityInfo userEnt=new UserEntityInfo();
    	// modules is set to an empty string before the entity is handed to the logout log.
    	userEnt.userName=userName;
    	userEnt.modules="";
    	LogUtils.saveLogoutLog(userName, userEnt);
    }
    
    private void saveLoginLog(LoginState state,SessionInfo session) throws PLException{
    	// Maps each login state to a success flag and a message; states not listed, such as
    	// AccountNotFound, reach the default branch and keep success false.
    	String message="";
        boolean success=false;
        switch(state) {
	        case Normal:
	        	success=true;
	        	message="登录成功";
	        	break;
	        case Error:
	        	success=false;
	        	message="输入信息错误";
	        	break;
	        case Freeze:
	        	success=false;
	        	message="账号被冻结，禁止登录";
	        	break;
	        case Locked:
	        	success=false;
	        	message="登录错误次数过多，账号被锁定";
	        	break;
	        case InitialPW:
	        	// The four password states count as successful logins in the log, matching the
	        	// states that receive a token in checkLogin.
	        	success=true;
	        	message="账号密码为初始密码，需要修改后才能登录";
	        	break;
	        case PWWillExpire:
	        	success=true;
	        	message="密码将过期";
	        	break;
	        case PWExpired:
	        	success=true;
	        	message="密码已过期";
	        	break;
	        case PWPolicyUpdated:
	        	success=true;
	        	message="密码策略已经修改，需修改账号密码";
	        	break;
	        case Other:
	        	success=false;
	        	message="未知错误信息";
	        	break;
	        default:
	        	message ="未知错误信息";
	        	break;
		}
        UserEntityInfo userEnt=new UserEntityInfo();
        // The logged user name is whatever the session carries, not the account that was checked.
        userEnt.userName=session.getUserName();
        // Module name set through the setter, unlike logoff which assigns the field directly.
        userEnt.setModules("登录");
        LogUtils.saveLoginLog(success, message,userEnt);
    }

    /**
     * 根据用户信息创建token
     * @param user 用户
     * @return 令牌
     */
    private String createToken(UserInfo user,SessionInfo session) {		String token = "";
        try {
			String ip=session.getIp();
			// The machine secret for the client IP is stored on the session only when an IP is
			// present.
			if(!StringUtils.isBlank(ip)) {
				MachineSecretDelegate msd=new MachineSecretDelegate();
				session.setIpSecret(msd.getMachineSecret(ip));
			}
            // Both conditions must hold; otherwise the session is left without user data and the
            // empty token is returned.
            if (isValid(user) && session != null) {
            	session.setUser(user);
                // fetchDeptByUserId returns an empty DeptInfo rather than null when the user has
                // no department, so the session always gets a department object on this path.
                DeptInfo dept = fetchDeptByUserId(user.id);
                session.setDepartment(dept);
                RoleInfo[] roles = fetchRoleInfoByUserId(user.id);
                session.setRoles(roles);
                // The token is only assigned after both lookups succeed, so a failing lookup
                // leaves it empty and nothing is cached.
                token = ObjectUtility.getNewObjectID36();
                //将信息缓存
                SessionCacheUtil.getInstance().setObject(token, session);
            }
        } catch (PLException e) {
            // Only PLException is caught; it is printed and the empty token is returned, which the
            // login methods still report with the state they chose.
            e.printStackTrace();
        }
        
        return token;
	}

    /**
     * 检查用户信息是否有效
     * @param user 检查
     */
    private boolean isValid(UserInfo user) {
        // A user counts as valid only when the object exists and its id is not blank.
        if ( user != null && !StringUtils.isBlank(user.id)) {
            return true;
        }
        
        return false;
    }
    
    /**
     * 更新用户登录错误次数信息
     * @param user 用户信息
     * @param psi 策略信息
     * @param result 结果信息
     */
    private void updateUserLoginErrorInfo(UserInfo user,PasswordStrategyInfo psi,LoginResult result) {
    	// Without a strategy there is no counter: the state is Error with zero attempts left and
    	// nothing is written back.
    	if(psi==null) {
    		result.state = LoginState.Error;
            result.auxInfo = 0;
            return;
    	}
        short defaultWrongNum = 0;
        short defaultLlockTime = 0;
    	
        defaultWrongNum = psi.retryTime;
        defaultLlockTime = psi.lockTime;
        
        UserService userSrv=new UserService();
        
        UserLogon userLogon=userSrv.getUserLogonObj(user.id);
        // Same derivation as in checkUserIsLocking: stored failures plus the current one, and the
        // gap in minutes since the last recorded attempt.
        int wrongNum=userLogon.getPlWrongNum()+1;
        long lastLogonTime=userLogon.getPlLogonTime().getTime()+1;
        
        long systemTime = userSrv.getSystemTime();
        long timeGap = compare_time(lastLogonTime, systemTime, true);
        
        // Example: retryTime 5 and 2 stored failures give wrongNum 3, so the state is Error,
        // auxInfo 2 remaining tries, and the failure is recorded through updateLogonInfo.
        if (wrongNum<defaultWrongNum){//次数不满
            result.state=LoginState.Error;
            result.auxInfo = defaultWrongNum - wrongNum;
            userSrv.updateLogonInfo(user.id, false);
        }else if (wrongNum>=defaultWrongNum){//次数满
            if (timeGap<defaultLlockTime){//锁定
            	result.state = LoginState.Locked;
            	result.auxInfo = (int)(defaultLlockTime - timeGap); 
            }else{//不锁了
            	// Once the lock window has passed the state is still set to Locked, and the
            	// attempt is recorded through updateLogonInfo.
            	result.state = LoginState.Locked;
            	userSrv.updateLogonInfo(user.id, false); 
            }
        }
    }
    
	/**
	 * Judges the stored password user.pwd, the value checkLogin just matched, against the
	 * strategy's character classes, then checks its age against the expiry and reminder days.
	 */
	private void checkPasswordStrategy(UserInfo user,PasswordStrategyInfo psi,LoginResult result) {
		if (psi==null || StringUtils.isBlank(psi.id)) {
            //没有配置密码策略。
            result.state = LoginState.Normal;
            return;
        }
        // Both values are in days and are compared with the whole-day gap returned by
        // compare_time.
        short dafaultOverdueDay = psi.overdueDay;
        short dafaultRemideDay = psi.remideDay;
        String password=user.pwd;
        match: //密码策略校验
        {
            // requiredType is the least number of distinct character classes; charTypes is a bit
            // mask of the classes the strategy allows.
            int requiredType = psi.requiredType;
            int containsTypes = psi.charTypes;

            //当前字符串包含的类型

            int actualTypes = 0;

            //当前字符串实际的类型数目

            int typeCount = 0;

            //下面是字符类型标记。4个bit

            //0001 代表数字，0010代表小写字母，0100代表大写字母，1000代表符号
            String symbol = "[ _`~!@#$%^&*()-+={[}]|\\'\":;,.<>/?";
            // Each character sets the bit for its class; characters that are neither digits, lower
            // or upper case, nor in the symbol string set no bit and do not fail the check.
            for (int i = 0; i < password.length(); i++) {
                char c = password.charAt(i);
                if (Character.isDigit(c))
                    actualTypes = actualTypes | 0x0001;
                else if (Character.isLowerCase(c))
                    actualTypes = actualTypes | 0x0002;
                else if (Character.isUpperCase(c))
                    actualTypes = actualTypes | 0x0004;
                else if (symbol.indexOf(c) > -1)
                    actualTypes = actualTypes | 0x0008;

            }

            // Counts the set bits 1, 2, 4 and 8. Example: "abC1" sets digit, lower and upper, so
            // actualTypes is 7 and typeCount is 3.
            for (int i = 0; i < 4; i++) {
                int type = (int) Math.pow(2, i);
                if ((actualTypes & type) == type) {
                    typeCount++;
                }
            }

            // The first test requires every class present to be allowed. Example: charTypes 3
            // (digits and lower case) with "abC1" gives 7 & 3 = 3, not 7, so the state is
            // PWPolicyUpdated.
            if (//当前包含的字符类型落在声明的范围内
                    ((actualTypes & containsTypes) == actualTypes)
                    //最少实际字符类型数目  符合要求
                    && typeCount >= requiredType) {//通过初步检验
                long pwdUpdateTime=user.pwdUpdateTime;
                long systemTime = new UserService().getSystemTime();
                // Whole days since the last password change, truncated, so 47 hours counts as one
                // day.
                int date = compare_time(pwdUpdateTime, systemTime, false);
                // A zero update time marks a password never changed, and InitialPW wins over any
                // expiry check.
                if(0L==pwdUpdateTime){//初始密码
                	result.state = LoginState.InitialPW;
                }else if(date>dafaultOverdueDay && user.userType>=1){//密码已过期
                	result.state = LoginState.PWExpired;
                }else{
                    if ((actualTypes & containsTypes) == actualTypes && typeCount >= requiredType) {
                        // Example: overdueDay 90, remideDay 7 and 85 days passed leave 5 days,
                        // within the reminder window, so PWWillExpire with auxInfo 5; at 80 days
                        // 10 remain and the state is Normal.
                        if(dafaultOverdueDay>date && (dafaultOverdueDay-date)<=dafaultRemideDay && user.userType>=1){
                            int pwValidity=dafaultOverdueDay-date;
                            result.state = LoginState.PWWillExpire;
                            result.auxInfo = pwValidity;
                        }else{
                        	result.state = LoginState.Normal;
                        }
                    }else{
                        result.state = LoginState.PWPolicyUpdated;
                    }
                }
            	break match;
            } else {
                //不符合当前密码策略，需要修改密码
                result.state = LoginState.PWPolicyUpdated;
                break match;
            }
        }
	}
	
    /**
     * Compares the name with the admin, developer and root names from configuration; a null name
     * throws inside the try, is logged, and yields false.
     */
    private boolean isSuperUser(String userName) {
    	// 根据配置文件里配置的用户名判断是否为超级用户
    	try {
    		SystemCfgDelegate conf = new SystemCfgDelegate();
    		String userNameAdmin = conf.getConfigValue("user.admin");
    		String userNameDeveloper = conf.getConfigValue("user.developer");
    	    String userNameRoot = conf.getConfigValue("user.rooter");
    	    // A missing configuration key yields null, which equals never matches, so that role is
    	    // simply not recognised.
    	    if( userName.equals(userNameAdmin) || userName.equals(userNameDeveloper)||userName.equals(userNameRoot) ) {
    	        return true;
    	    }
    	} catch(Exception e) {
    		ServerWithLog4j.logger.error(e);
    	}
        return false;
    }
    
    public int checkRoleIsquotedCount(String id) throws PLException{
    	
    	int count=0;
    	try {
    		RoleService service=new RoleService();
    		count=service.checkRoleIsquotedCount(id);
    	}catch(Exception e){
    		// Any failure is reported as code 120307 and the cause is not kept.
    		throw new PLException("120307", new String[0]);
    	}
    	
    	return count;
    }

    public DeptInfo[] fetchDepartmentInfo() throws PLException {    	
    	// Served from the organisation cache rather than the department service.
    	return OrgCacheProvider.getDepts();
    }

    public DeptInfo[] fetchDeptByUserNames(String[] userNames)
			throws PLException {
        List<Department> list = null;
        
        try {
        	DepartmentService departmentService = new DepartmentService();
            // Read through the service, not the cache; failures become code 120101.
            list = departmentService.fetchDeptByUserNames(userNames);
        } catch(Exception e) {
            throw new PLException("120101",new String[0]);
        }

        return changeDepartmentToDepartmentInfos(list);
	}
    public DeptInfo fetchDepartmentInfoById(String id) throws PLException {    	
    	// Cached lookup; any null the cache returns is passed on unchanged.
    	return OrgCacheProvider.getDepartment(id);
    }
    
    
    public DeptInfo fetchManageDept(String rmTypeId) throws PLException {
    	// Starts with an empty DeptInfo, so a missing managing department returns an empty object
    	// rather than null.
    	DeptInfo info=new DeptInfo();
    	Department depart=null;
    	try {
    		DepartmentService service=new DepartmentService();
    		depart=service.fetchManageDept(rmTypeId);
    		if(depart!=null)info=ObjectConvert.changeDepartmentToDepartmentInfo(depart);
    	}catch(Exception e) {
    		throw new PLException("120104",new String[0]);
    	}
    	return info;
	}
    
    public DeptInfo fetchManageOfMaterialsDept(String rmTypeId) throws PLException {
    	// Same empty-object rule as fetchManageDept; any failure becomes code 120104.
    	DeptInfo info=new DeptInfo();
    	Department depart=null;
    	try {
    		DepartmentService service=new DepartmentService();
    		depart=service.fetchManageOfMaterialsDept(rmTypeId);
    		if(depart!=null)info=ObjectConvert.changeDepartmentToDepartmentInfo(depart);
    	}catch(Exception e) {
    		throw new PLException("120104",new String[0]);
    	}
    	return info;
	}
    
    public DeptInfo fetchDeptByUserId(String userId) throws PLException {	
    	
    	// Returns a DeptInfo or throws: an empty one when the user has no department id or the
    	// cache has no such department. createToken relies on this for the session.
    	DeptInfo info = new DeptInfo();
        try {
        	
        	String deptId =OrgCacheProvider.getUserDepartment(userId);
        	if(!StringUtils.isBlank(deptId)) {
        		info =OrgCacheProvider.getDepartment(deptId);
        	}
        	if(info==null) {
        		info = new DeptInfo();
        	}
        } catch(Exception e) {
            throw new PLException("120104",new String[0]);
        }
        return info;
    }
    public String fetchDeptIdByUserId(String userId) throws PLException {

    	// Returns the cache's raw value, which can be blank or null when the user has no
    	// department.
    	return OrgCacheProvider.getUserDepartment(userId);


    }
    public DeptInfo fetchDeptByDeptName(String deptName) throws PLException {
    	Department depart=null;
    	// An empty DeptInfo is returned when no department has this name.
    	DeptInfo info = new DeptInfo();
    	
    	try {
    		DepartmentService service=new DepartmentService();
    		depart =service.selectDepartmentByName(deptName);
    		if(depart!=null)
    		{
    			info =ObjectConvert.changeDepartmentToDepartmentInfo(depart);
    		}
    	}catch(Exception e) {
    		throw new PLException("120104",new String[0]);
    	}
        return info;
	}
    public DeptInfo fetchDeptByParentIdAndName(String parentId, String deptName) throws PLException {
    	Department depart=null;
    	// Both parent id and name must match; otherwise an empty DeptInfo comes back.
    	DeptInfo info = new DeptInfo();
    	
    	try {
    		DepartmentService service=new DepartmentService();
    		depart =service.fetchDeptByParentIdAndName(parentId, deptName);
    		if(depart!=null)
    		{
    			info =ObjectConvert.changeDepartmentToDepartmentInfo(depart);
    		}
    	}catch(Exception e) {
    		throw new PLException("120104",new String[0]);
    	}
        return info;
	}
    

    public DeptInfo[] fetchDepartmentInfoRoot() throws PLException {
        List<?> list = null;
        try {
        	DepartmentService departmentService = new DepartmentService();
            // The true flag selects top-level departments; the filter string is left empty.
            list = departmentService.getDepartmentListByFilter(true,"");
            // 对list 排列。
            Collections.sort(list, new DeptNameComparator());
             
        } catch(Exception e) {
            // A sort failure, such as a non-Department element in the list, also ends here as code
            // 120105.
            throw new PLException("120105",new String[0]);
        }
        return changeDepartmentToDepartmentInfos(list);
    }

    /**
     * Casts both arguments to Department, so the list it sorts must hold only Department objects.
     */
    static class DeptNameComparator implements Comparator<Object>{
       /**
        * Each sort call builds a new comparator, so this collator is not shared across calls.
        */
       private final Collator collator = Collator.getInstance();
       @Override
       public int compare(Object arg0, Object arg1) {
           Department di1 = (Department) arg0;
           Department di2 = (Department) arg1;
           return collator.compare(di1.getName(), di2.getName());
       }
       
    }
    
    public DeptInfo[] fetchDepartmentInfoByParentId(String prtoid) throws PLException {
        List<?> list = null;
        try {
        	DepartmentService departmentService = new DepartmentService();
            // The false flag makes the service filter by the given parent id.
            list = departmentService.getDepartmentListByFilter(false,prtoid);
        } catch(Exception e) {
            throw new PLException("120106",new String[0]);
        }
        return changeDepartmentToDepartmentInfos(list);
    }
    
    public DeptInfo[] fetchDepartmentInfosById(String id) throws PLException {
        List<?> list = null;
        try {
        	 DepartmentService departmentService = new DepartmentService();
            // Failures are reported as code 120107, the same code used by the upward walk below.
            list = departmentService.getDepartmentListById(id);
        } catch(Exception e) {
            throw new PLException("120107",new String[0]);
        }
        return changeDepartmentToDepartmentInfos(list);
    }
    /**
     * 从指定部门开始沿父部门向上获取部门链
     */
    public DeptInfo[] fetchDepartmentInfosBySonId(String id) throws PLException {
        // Walks from the given department up through parent ids, nearest first. Example: C with
        // parent B, B with parent A and A with a blank parent gives [C, B, A].
        List<DeptInfo> list = new ArrayList<>();
		String idDept = id;
		try {
			// The id "root" returns every cached department instead of a chain.
			if ("root".equals(id)) { // 系统根需要获取顶层目录。
				return OrgCacheProvider.getDepts();
			}
			// The walk relies on the parent links ending at a blank id or at an id the cache does
			// not know.
			while (true) {
				if (StringUtils.isBlank(idDept)) {
					break;
				}
				DeptInfo dept = OrgCacheProvider.getDepartment(idDept);
				if (dept == null || StringUtils.isBlank(dept.id)) {
					break;
				}
				idDept = dept.parentId;
				list.add(dept);
			}
		} catch (Exception e) {
			throw new PLException("120107", new String[0]);
		}
		return list.toArray(new DeptInfo[0]);
    }
    
    public RoleInfo fetchRoleInfoById(String roleId) throws PLException {
        // Role lookups by id, by name and for all roles are served from the organisation cache.
        return OrgCacheProvider.getRole(roleId);
    }
    public RoleInfo fetchRoleByName(String name) throws PLException {
        return OrgCacheProvider.getRoleByName(name);
    }
    public RoleInfo[] fetchRoleInfo() throws PLException {
        return OrgCacheProvider.getRoles();
    }
    
    public RoleInfo[] fetchRoleInfoByType(int type) throws PLException {
        // The next several role queries share one shape: the service list is converted element by
        // element, each element cast to Role, and any service failure becomes code 120302.
        List<?> list = null;
        try {
            RoleService roleService = new RoleService();
            list = roleService.getRoleListByType(type);
        } catch(Exception e) {
            throw new PLException("120302",new String[0]);
        }
        int size = list.size();
        RoleInfo[] roleInfo = new RoleInfo[size];
        for(int i = 0; i < size; i++) {
            roleInfo[i] = ObjectConvert.changeRoleToRoleInfo((Role)list.get(i));
        }
        return roleInfo;
    }
	
	
	/**
	 * Same conversion as fetchRoleInfoByType but through getRoleByRoleType.
	 */
	public RoleInfo[] fetchRoleInfoByRoleType(int type) throws PLException {
		 List<?> list = null;
        try {        	
        	RoleService roleService = new RoleService();            
            list = roleService.getRoleByRoleType(type);
        } catch(Exception e) {
            throw new PLException("120302",new String[0]);
        }
		int size = list.size();
        RoleInfo[] roleInfo = new RoleInfo[size];
        for(int i = 0; i < size; i++) {
            roleInfo[i] = ObjectConvert.changeRoleToRoleInfo((Role)list.get(i));
        }
        return roleInfo;
	}

    
    public RoleInfo[] getRoleListByTypeForMeasure(int type) throws PLException {
    	List<?> list = null;
        try {
            RoleService roleService = new RoleService();
            list = roleService.getRoleListByTypeForMeasure(type);
        } catch(Exception e) {
            throw new PLException("120302",new String[0]);
        }
        int size = list.size();
        RoleInfo[] roleInfo = new RoleInfo[size];
        for(int i = 0; i < size; i++) {
            roleInfo[i] = ObjectConvert.changeRoleToRoleInfo((Role)list.get(i));
        }
        return roleInfo;
	}

	/**
	 * createToken uses this to fill the session roles; a failure here leaves the login without a
	 * token.
	 */
	public RoleInfo[] fetchRoleInfoByUserId(String userId) throws PLException {    	
    	
    	List<?> list = null;
        try {
            RoleService roleService = new RoleService();
            list = roleService.getRoleListByUserId(userId);
        } catch(Exception e) {
            throw new PLException("120302",new String[0]);
        }
        int size = list.size();
        RoleInfo[] roleInfo = new RoleInfo[size];
        for(int i = 0; i < size; i++) {
            roleInfo[i] = ObjectConvert.changeRoleToRoleInfo((Role)list.get(i));
        }
        return roleInfo;
    }
    
    public RoleInfo[] fetchRoleInfoByUserName(String userName) throws PLException {    	
    	
    	List<?> list = null;
        try {
            RoleService roleService = new RoleService();
            list = roleService.getRoleListByUserName(userName);
        } catch(Exception e) {
            throw new PLException("120302",new String[0]);
        }
        int size = list.size();
        RoleInfo[] roleInfo = new RoleInfo[size];
        for(int i = 0; i < size; i++) {
            roleInfo[i] = ObjectConvert.changeRoleToRoleInfo((Role)list.get(i));
        }
        return roleInfo;
    }

    public RoleInfo[] fetchRoleInfoByUserType(String userType) throws PLException {    	
    	
    	List<?> list = null;
        try {
            RoleService roleService = new RoleService();
            list = roleService.getRoleListByUserType(userType);
        } catch(Exception e) {
            throw new PLException("120302",new String[0]);
        }
        int size = list.size();
        RoleInfo[] roleInfo = new RoleInfo[size];
        for(int i = 0; i < size; i++) {
            roleInfo[i] = ObjectConvert.changeRoleToRoleInfo((Role)list.get(i));
        }
        return roleInfo;
    }
    
    /**
     * Paged form: pageNo and pageSize are passed through unchanged to the service.
     */
    public RoleInfo[] fetchRoleInfoByUserName(int pageNo, int pageSize, String userName)	
			throws PLException {
        List<Role> list = null;
        try {
            RoleService roleService = new RoleService();
            list = roleService.getRoleListByUserName(pageNo, pageSize, userName);
        } catch(Exception e) {
            throw new PLException("120302",new String[0]);
        }
        int size = list.size();
        RoleInfo[] roleInfo = new RoleInfo[size];
        for(int i = 0; i < size; i++) {
            roleInfo[i] = ObjectConvert.changeRoleToRoleInfo((Role)list.get(i));
        }
        return roleInfo;
	}
    
    public int getRoleTotalByUserName(String userName)
			throws PLException {
        // Total for the paged role list above; failures become code 120308.
        int total = 0;
        try {
            RoleService roleService = new RoleService();
            total = roleService.getRoleTotalByUserName(userName);
        } catch(Exception e) {
            throw new PLException("120308",new String[0]);
        }
        
        return total;
	}
    
    public UserInfo[] fetchUserInfo() throws PLException {
    	
    	// All users come from the cache.
    	return OrgCacheProvider.getUsers();
    }
    
    public UserInfo[] fetchUserInfoWithOutSanYuan() throws PLException {    	
    	
    	List<?> list = null;
        try {
            UserService userService = new UserService();
            // Passes through to getUserListWithOutSanYuan; failures become code 120401.
            list = userService.getUserListWithOutSanYuan();
        } catch(Exception e) {
            throw new PLException("120401",new String[0]);
        }
        int size = list.size();
        UserInfo[] userInfo = new UserInfo[size];
        for(int i = 0; i < size; i++) {
            userInfo[i] = ObjectConvert.changeUserToUserInfo((User)list.get(i));
        }
        return userInfo;
    }
    
    public UserInfo[] fetchUserInfoByCondition(String searchName, String searchUserName, String deptId, String roleId,
    		String userName, int pageNo, int pageSize) throws PLException {    	
    	
    	List<?> list = null;
        try {
        	// The final service flag is the inverse of isSuperUser, so super users call it with
        	// false and everyone else with true.
        	boolean bSuper = isSuperUser(userName);
            UserService userService = new UserService();
            list = userService.getUserListByCondition(searchName, searchUserName, deptId, roleId, userName, pageNo, pageSize, !bSuper);
        } catch(Exception e) {
            throw new PLException("120401",new String[0]);
        }
        int size = list.size();
        UserInfo[] userInfo = new UserInfo[size];
        for(int i = 0; i < size; i++) {
            userInfo[i] = ObjectConvert.changeUserToUserInfo((User)list.get(i));
        }
        return userInfo;
    }
    
    public UserInfo[] fetchUserInfoByConditionUnited(String searchName, String searchUserName, String deptId, String roleId,
    		String userName, int pageNo, int pageSize) throws PLException {    	
    	
    	List<?> list = null;
        try {
        	// Same super-user flag rule as fetchUserInfoByCondition, applied to the united query.
        	boolean bSuper = isSuperUser(userName);
            UserService userService = new UserService();
            list = userService.getUserListByConditionUnited(searchName, searchUserName, deptId, roleId, userName, pageNo, pageSize, !bSuper);
        } catch(Exception e) {
            throw new PLException("120401",new String[0]);
        }
        int size = list.size();
        UserInfo[] userInfo = new UserInfo[size];
        for(int i = 0; i < size; i++) {
            userInfo[i] = ObjectConvert.changeUserToUserInfo((User)list.get(i));
        }
        return userInfo;
    }
    
    public int getUserTotalByCondition(String searchName, String searchUserName, String deptId, String roleId,
    		String userName) throws PLException {    	
    	
    	int total=0;
        try {
        	UserService userService = new UserService();
            // Always passes false as the final flag, unlike getNormalUserTotalByCondition which
            // uses the super-user check.
            total=userService.getUserTotalByCondition(searchName, searchUserName, deptId, roleId, userName, false);
        } catch(Exception e) {
            throw new PLException("120413",new String[0]);
        }
        
        return total;
    }

    public UserInfo[] fetchUserInfoByType(short type) throws PLException {    	
    	
    	List<?> list = null;
        try {
            UserService userService = new UserService();
            list = userService.getUserListByType(type);
        } catch(Exception e) {
            throw new PLException("120402",new String[0]);
        }
        int size = list.size();
        UserInfo[] userInfo = new UserInfo[size];
        for(int i = 0; i < size; i++) {
            userInfo[i] = ObjectConvert.changeUserToUserInfo((User)list.get(i));
        }
        return userInfo;
    }
    
    public UserInfo fetchUserInfoByName(String userName) throws PLException {   
    	// "developer" in any letter case gets a built-in record with a fixed id instead of a cache
    	// lookup; a null name throws NullPointerException.
    	if(userName.equalsIgnoreCase("developer")){
    		UserInfo user=new UserInfo();
    		user.id="00000000000000000000000000000000000";
    		user.userName=userName;
    		try {
    			// A missing resource gives a null stream, and wrapping it throws, so the catch
    			// below supplies the built-in fallback string.
    			InputStream is = this.getClass().getResourceAsStream("/properties/developer.properties");
    			BufferedReader br = new BufferedReader(new InputStreamReader(is));
    			String s="";
    			// Each line read overwrites pwd, so the last line of the file is the value kept.
    			while((s=br.readLine())!=null){
    				user.pwd=s;
    			}
    			br.close();
    			is.close();
    		} catch(Exception e) {
    			user.pwd="ptbnYXdQMrY=";
    		}
    		// The key must be set on the ThreeDES instance before getDesString transforms the
    		// stored string.
    		ThreeDES des=new ThreeDES();
		    des.getKey("<THREE_DES_KEY>");
		    user.pwd=des.getDesString(user.pwd);
		    return user;
    	}else{
    		// Every other name goes to the organisation cache.
    		return OrgCacheProvider.getUser(userName);
    	}
    }
    
    public UserInfo[] fetchUserInfoByRoleId(String roleId, short type) throws PLException {    	

    	List<?> list = null;
        try {
            UserService userService = new UserService();
            // The type value is passed straight to the service; saveRight uses type 1 for current
            // role members.
            list =userService.fetchUserInfoByRoleId(roleId, type);
        } catch(Exception e) {
            throw new PLException("120401",new String[0]);
        }
        int size = list.size();
        UserInfo[] userInfo = new UserInfo[size];
        for(int i = 0; i < size; i++) {
            userInfo[i] = ObjectConvert.changeUserToUserInfo((User)list.get(i));
        }
        return userInfo;
    }
    
    public UserInfo[] fetchUsersByRoleId(String roleId) throws PLException {    	
    	
    	List<?> list = null;
        try {
            UserService userService = new UserService();
            list =userService.fetchUsersByRoleId(roleId);
        } catch(Exception e) {
            throw new PLException("120401",new String[0]);
        }
        int size = list.size();
        UserInfo[] userInfo = new UserInfo[size];
        for(int i = 0; i < size; i++) {
            userInfo[i] = ObjectConvert.changeUserToUserInfo((User)list.get(i));
        }
        return userInfo;
    }
    
    public UserInfo[] fetchUserInfoByDeptAndRole(String[] deptIds, String[] roleIds) 
    		throws PLException {
    	List<User> list = null;
        try {
            UserService userService = new UserService();
            // Both id arrays are handed to the service together; failures become code 120401.
            list = userService.fetchUserInfoByDeptAndRole(deptIds, roleIds);
        } catch(Exception e) {
            throw new PLException("120401",new String[0]);
        }
        int size = list.size();
        UserInfo[] userInfo = new UserInfo[size];
        for(int i = 0; i < size; i++) {
            userInfo[i] = ObjectConvert.changeUserToUserInfo(list.get(i));
        }
        
        return userInfo;
    }
    
    public UserInfo[] selectUserByRoleId(String roleId) throws PLException {    	

    	List<?> list = null;
        try {
            UserService userService = new UserService();
            list =userService.selectUserByRoleId(roleId);
        } catch(Exception e) {
            throw new PLException("120401",new String[0]);
        }
        int size = list.size();
        UserInfo[] userInfo = new UserInfo[size];
        for(int i = 0; i < size; i++) {
            userInfo[i] = ObjectConvert.changeUserToUserInfo((User)list.get(i));
        }
        return userInfo;
    }
    
    public boolean saveRight(String roleId, String[] userIds, UserEntityInfo userEntityInfo) throws PLException {
        // Replaces a role's members and logs each added and removed user; rs is whatever the
        // service's saveRight returned.
        boolean rs=true;
        try {
            RoleService roleService;
            roleService = new RoleService();
            UserService userService = new UserService();
            UserEntityDelegate.setUserEntityToService(roleService, userEntityInfo);
            // Current members must be read before saveRight runs, otherwise the comparison below
            // would see the new membership and log nothing.
            List<?> lstUser = userService.fetchUserInfoByRoleId(roleId, (short) 1);
            rs = roleService.saveRight(roleId, userIds);
            Role role = roleService.selectRole(roleId);


            List<String> lstUserID = new ArrayList<String>();
            for (String id : userIds) {
				lstUserID.add(id);
			}
            List<User> lstDel = new ArrayList<User>();
            for(int i=0;i<lstUser.size();i++)
            {
                User user = (User)lstUser.get(i);
                // Example: old members {u1, u2}, new ids [u2, u3]; u2 is removed from the new
                // list, leaving u3 logged as added, and u1 goes to the removed list.
                if(lstUserID.contains(user.getId())){
                	// remove drops only the first match, so an id listed twice in userIds with one
                	// existing member still leaves one copy logged as added.
                	lstUserID.remove(user.getId());
                }else{
                	lstDel.add(user);
                }
            	
            }

            //row log info
            StringBuilder log=null;
            for (String id : lstUserID) {
				log = new StringBuilder();
				log.append(role.getLogInfo() + "->[增加用户]->");
				// An id with no user record makes get(0) throw; the membership was already saved,
				// yet the caller receives code 120306.
				User user = (User) userService.getUserInfoList(id).get(0);
				log.append("[" + user.getUserName() + "(" + user.getTrueName() + ")]");
				LogUtils.writeLog(userEntityInfo, "角色增加成员", "成功", log.toString(), LogType.General, role.getId());
			}
            for (User u : lstDel) {
				log = new StringBuilder();
				log.append(role.getLogInfo() + "->[减少用户]->");
				log.append("[" + u.getUserName() + "(" + u.getTrueName() + ")]");
				LogUtils.writeLog(userEntityInfo, "角色减少成员", "成功", log.toString(), LogType.General, role.getId());
			}
        } catch(Exception e) {
            throw new PLException("120306",new String[0]);
        }
        return rs;
    }

	public boolean saveSpecialRole(String roleId, String[] userIds, UserEntityInfo userEntityInfo) throws PLException {
		// Like saveRight but through saveSpecialRole, and only newly added members are logged.
		boolean rs=true;
        try {
            RoleService roleService;
            roleService = new RoleService();
            UserService userService = new UserService();
            UserEntityDelegate.setUserEntityToService(roleService, userEntityInfo);
            List<?> lstUser = userService.fetchUserInfoByRoleId(roleId, (short)1);
            rs = roleService.saveSpecialRole(roleId, userIds);
            Role role = roleService.selectRole(roleId);
            // Copied into an ArrayList because the list from Arrays.asList cannot shrink and
            // remove is called on it below.
            List<String> lstUserID = new ArrayList<String>(Arrays.asList(userIds));
            List<User> lstDel = new ArrayList<User>();
            for(int i=0;i<lstUser.size();i++)
            {
                User user = (User)lstUser.get(i);
                String userID=user.getId();
                if(lstUserID.contains(userID)){
                	lstUserID.remove(userID);
                }
            }

            //row log info
            StringBuilder log=null;
            for (String id : lstUserID) {
				log = new StringBuilder();
				log.append(role.getLogInfo() + "->[增加用户]->");
				User user = (User) userService.getUserInfoList(id).get(0);
				log.append("[" + user.getUserName() + "(" + user.getTrueName() + ")]");
				LogUtils.writeLog(userEntityInfo, "角色增加成员", "成功", log.toString(), LogType.General, role.getId());
			}

        } catch(Exception e) {
            throw new PLException("120306",new String[0]);
        }
        return rs;
	}
    public boolean saveRighForDept(String deptId, String[] userIds, UserEntityInfo userEntityInfo) throws PLException {
        // Department version of saveRight: current members come from getUserByDeptId before the
        // save, then added and removed users are logged with the department path.
        boolean rs=true;
        try {
            DepartmentService deptService;
            deptService = new DepartmentService();
            UserService userService = new UserService();
            List<?> lstUser = userService.getUserByDeptId(deptId);
            UserEntityDelegate.setUserEntityToService(deptService, userEntityInfo);
            rs = deptService.saveRight(deptId, userIds);

            List<String> lstUserID = new ArrayList<String>();
            for (String id : userIds) {
				lstUserID.add(id);
			}
            List<User> lstDel = new ArrayList<User>();
            for(int i=0;i<lstUser.size();i++)
            {
                User user = (User)lstUser.get(i);
                if(lstUserID.contains(user.getId())){
                	lstUserID.remove(user.getId());
                }else{
                	lstDel.add(user);
                }
            	
            }

            // The path is built once after the save and reused for every log line.
            String deptPath = getDepartmentPath(deptId);
            StringBuilder log=null;
            for (String id : lstUserID) {
				log = new StringBuilder();
				log.append("[" + deptPath + "]->[增加用户]->");
				User user = (User) userService.getUserInfoList(id).get(0);
				log.append("[" + user.getUserName() + "(" + user.getTrueName() + ")]");
				LogUtils.writeLog(userEntityInfo, "部门增加成员", "成功", log.toString(), LogType.General, deptId);
			}
            for (User u : lstDel) {
				log = new StringBuilder();
				log.append("[" + deptPath + "]->[减少用户]->");
				log.append("[" + u.getUserName() + "(" + u.getTrueName() + ")]");
				LogUtils.writeLog(userEntityInfo, "部门减少成员", "成功", log.toString(), LogType.General, deptId);
			}
        } catch(Exception e) {
            throw new PLException("120111",new String[0]);
        }
        return rs;
    }

    public boolean saveRights(String[] roleIds, String[] userIds, UserEntityInfo userEntityInfo) throws PLException {
        // Gives each user all the listed roles; rs keeps only the last user's result.
        boolean rs=true;
        try {
            UserService userService = new UserService();
            RoleService roleService = new RoleService();
            UserEntityDelegate.setUserEntityToService(userService, userEntityInfo);
            StringBuilder log=null;
            // One log entry per user and role pair, so 2 users and 3 roles write 6 entries.
            for(String userId : userIds){
            	log = new StringBuilder();
            	log.append("用户名：");
                rs = userService.saveRights(roleIds, userId);
                List list= userService.getUserInfoList(userId);
                // A non-null but empty list still makes get(0) throw, which ends the whole call
                // with code 120111.
                if(list != null){
                    log.append( ((User) list.get(0)).getUserName() );
                }
                log.append("->");
                
                //row log info
            	for(String roleId : roleIds) {
            		Role role = roleService.selectRole(roleId);
            		LogUtils.writeLog(userEntityInfo, "成员分配角色", "成功", log.toString() + "[" + role.getName() + "]", LogType.General, "角色ID:" + roleId + " 用户ID:" + userId);
            	}
            }
        } catch(Exception e) {
            throw new PLException("120111",new String[0]);
        }
        return rs;
    }

    /**
     * Moves users into a department one by one, skipping those already there; rs keeps the last
     * save result.
     */
    public boolean saveUserDept(String[] userIds, String deptId, UserEntityInfo userEntityInfo) throws PLException {
        boolean rs=true;
        try {
            UserService userService = new UserService();
            DepartmentService departmentService = new DepartmentService();
            UserEntityDelegate.setUserEntityToService(userService, userEntityInfo);
            StringBuilder log=null;

            String deptPath = getDepartmentPath(deptId);
            
            log = new StringBuilder();
            for(String userId : userIds){
            	
            	
            	// The builder is reused and cleared per user so each log entry describes only that
            	// user.
            	log.setLength(0);
            	List<?> list = userService.getUserInfoList(userId);
                
            	if(list!=null && list.size()>= 1){
            		Department old = departmentService.fetchDeptByUserId(userId);
            		// Ids are compared ignoring case; a user already in the target department is
            		// skipped with no save and no log.
            		if(old != null && old.getId().equalsIgnoreCase(deptId))
            		{
            			continue;
            		}
            		
            		User user = (User)list.get(0);
            		rs = userService.saveUserDept(userId, deptId);
            		log.append("用户").append("[" + user.getUserName() + "(" + user.getTrueName() + ")]:");
            		if(old != null){
            			// The old department path is added only when the user had a department
            			// before the move.
            			log.append("[").append(getDepartmentPath(old.getId())).append("]->");
            		}         		
            		log.append("[").append(deptPath).append("]");
            	}
                // Written for every user not skipped, so an id with no user record gets a log
                // entry with empty text.
                LogUtils.writeLog(userEntityInfo, "用户分配部门", "成功", log.toString(), LogType.General, "部门ID:" + deptId + " 用户id：" + userId);
            }
        } catch(Exception e) {
        	ServerWithLog4j.logger.error(e);
            throw new PLException("120111",new String[0]);
        }
        return rs;
    }
    
    /**
	 * 获取当前部门的层级结构
	 * 
	 * @param deptId
	 * @return
	 */
	private String getDepartmentPath(String deptId) {
		// Turns the nearest-first chain from fetchDepartmentInfosBySonId into a top-down path.
		// Example: [C, B, A] becomes "A-B-C"; on failure the error is logged and an empty string
		// returned.
		StringBuilder sbDepName = new StringBuilder();
		try {
			DeptInfo[] depts = fetchDepartmentInfosBySonId(deptId);
			for (int i = depts.length - 1; i >= 0; i--) {
				if (sbDepName.length() > 0) {
					sbDepName.append("-");
				}
				sbDepName.append(depts[i].name);
			}
		} catch (PLException e) {
			ServerWithLog4j.logger.error(e);
		}
		return sbDepName.toString();
	}

    public String saveDepartment(DeptInfo departmentInfo, UserEntityInfo userEntityInfo) throws PLException {
    	Department department = ObjectConvert.changeDepartmentInfoToDepartment(departmentInfo);
        // A blank id gets a new one, written back into departmentInfo too so the cached copy and
        // the saved row share it.
        if(StringUtils.isBlank(department.getId())){
            String id = ObjectUtility.getNewObjectID36();
            department.setId(id);
            departmentInfo.id = id;
        }
        
        try {
        	DepartmentService departmentService = new DepartmentService();
        	UserEntityDelegate.setUserEntityToService(departmentService, userEntityInfo);
        	departmentService.saveDepartment(department);
        	//将信息缓存
        	DeptCacheUtil.getInstance().setObject(departmentInfo);
        	String log = String.format("添加部门：%s [%s]", department.getName(), LogUtils.toNewLogString(department));
        	LogUtils.writeLog(userEntityInfo, "添加", "成功", log, LogType.General, department.getId());
        } catch(Exception e) {
            throw new PLException("120109",new String[0]);
        }
        return department.getId();
    }


    public boolean batchSaveDepart(DeptInfo[] deptInfos,
            UserEntityInfo userEntityInfo) throws PLException {

            // Conversion runs outside the try, so a conversion error reaches the caller without
            // the 120112 wrapping.
            Department[] depts = new Department[deptInfos.length];
            for(int i=0;i<deptInfos.length;i++){
                depts[i] = ObjectConvert.changeDepartmentInfoToDepartment(deptInfos[i]);
            }

        try {
            DepartmentService departmentService = new DepartmentService();
            UserEntityDelegate.setUserEntityToService(departmentService, userEntityInfo);
            departmentService.batchSaveDepart(depts);
            //将信息缓存
            for(DeptInfo dept: deptInfos){
                // Cached from the incoming DeptInfo objects; unlike saveDepartment no ids are
                // generated here.
                DeptCacheUtil.getInstance().setObject(dept);
            }
            return true;
        }catch(Throwable e) {
            ServerWithLog4j.logger.error(e);
            throw new PLException("120112",new String[0]);
        }
    }

    
    
	public String saveRole(RoleInfo roleInfo, UserEntityInfo userEntityInfo) throws PLException {
    	Role role = ObjectConvert.changeRoleInfoToRole(roleInfo);
        // A new id is always generated, replacing any id in roleInfo; roleInfo itself is not
        // updated, so use the returned id.
        String id = ObjectUtility.getNewObjectID36();
        role.setId(id);
        
        try {
        	RoleService roleService = new RoleService();
        	UserEntityDelegate.setUserEntityToService(roleService, userEntityInfo);
        	roleService.saveRole(role);
        	//将信息缓存
        	RoleCacheUtil.getInstance().setObject(role);
        	String log = String.format("添加角色：%s [%s]", role.getName(), LogUtils.toNewLogString(role));
        	LogUtils.writeLog(userEntityInfo, "添加", "成功", log, LogType.General, role.getId());
        } catch(Exception e) {
        	ServerWithLog4j.logger.error(e);
            throw new PLException("120304",new String[0]);
        }
        return id;
    }
    public RoleInfo selectRole(String id) {
    	RoleService roleService = new RoleService();
    	// Not wrapped: a service exception reaches the caller as is.
    	Role role = roleService.selectRole(id);
    	return ObjectConvert.changeRoleToRoleInfo(role);
    }

    public String saveUser(UserInfo userInfo,UserEntityInfo userEntityInfo) throws PLException {
    	User user = ObjectConvert.changeUserInfoToUser(userInfo);
        String id = "";
        // An existing id is kept; otherwise a new one is created and written back into userInfo
        // before it is cached.
        if(user.getId() != null && !user.getId().equals("")) {
        	id = user.getId();
        } else {
        	// 生成新的id值。
            id = ObjectUtility.getNewObjectID36();
            user.setId(id);
            userInfo.id = id;
        }
        try {
            UserService userService = new UserService();
        	UserEntityDelegate.setUserEntityToService(userService, userEntityInfo);
        	userService.saveUser(user);
        	//将信息缓存
        	UserCacheUtil.getInstance().setObject(userInfo);
        	String log = String.format("添加用户：%s [%s]", user.getUserName(), LogUtils.toNewLogString(user));
        	LogUtils.writeLog(userEntityInfo, "添加", "成功", log, LogType.General, user.getId());
        } catch(Exception e) {
        	ServerWithLog4j.logger.error(e);
            throw new PLException("120404",new String[0]);
        }
        return id;
    }
    public boolean updateDepartment(DeptInfo departmentInfo, UserEntityInfo userEntityInfo) throws PLException {

    	boolean rs = true;
        Department departmentAfter = ObjectConvert.changeDepartmentInfoToDepartment(departmentInfo);
        try {
        	DepartmentService departmentService = new DepartmentService();
        	UserEntityDelegate.setUserEntityToService(departmentService, userEntityInfo);
        	// The stored state is read before the update so the log can show the difference
        	// between before and after.
        	Department departBefore = departmentService.selectDepartmentById(departmentAfter.getId());
        	String log="";
        	log = String.format("更改部门：%s; %s",departmentAfter.getName(),LogUtils.toUpdataLogString(departBefore, departmentAfter));
            rs = departmentService.updateDepartment(departmentAfter);
        	//将信息缓存
        	DeptCacheUtil.getInstance().setObject(departmentInfo);
        	if(rs){
        		LogUtils.writeLog(userEntityInfo, "更新", "成功", log, LogType.General, departmentAfter.getId());
        	}else{
        		LogUtils.writeLog(userEntityInfo, "更新", "失败", log, LogType.General, departmentAfter.getId());
        	}
        	
        } catch(Exception e) {
        	ServerWithLog4j.logger.error(e);
            throw new PLException("120110",new String[0]);
        }
        return rs;
    }

    public boolean updateRole(RoleInfo roleInfo, UserEntityInfo userEntityInfo) throws PLException {
    	
    	boolean rs = true;
        Role role = ObjectConvert.changeRoleInfoToRole(roleInfo);
        
        try {
        	RoleService roleService = new RoleService();
        	UserEntityDelegate.setUserEntityToService(roleService, userEntityInfo);
        	// Read before the update for the difference log; the cache and a success log entry are
        	// then written whatever updateRole returned.
        	Role roleBefroe = roleService.selectRole(role.getId());
        	String log="";
        	log = String.format("更改角色：%s; %s",role.getName(),LogUtils.toUpdataLogString(roleBefroe, role));
            rs = roleService.updateRole(role);
        	//将信息缓存
        	RoleCacheUtil.getInstance().setObject(roleInfo);
        	LogUtils.writeLog(userEntityInfo, "更新", "成功", log, LogType.General, role.getId());
        } 
        catch(Exception e) {
        	ServerWithLog4j.logger.error(e);
            throw new PLException("120305",new String[0]);
        }
        
        return rs;
    }
    
    public boolean saveOrUpdateUser(UserInfo userInfo, UserEntityInfo userEntityInfo) throws PLException {
    	
    	boolean rs = true;
        User user = ObjectConvert.changeUserInfoToUser(userInfo);
        
        try {
        	UserService userService = new UserService();
        	UserEntityDelegate.setUserEntityToService(userService, userEntityInfo);
        	// Matched by user name: an unknown name is saved under a new id, a known one is
        	// updated under the existing record's id. No operation log is written.
        	User sysUser = userService.selectUserByName(userInfo.userName);
        	if(sysUser==null){
        		String id = ObjectUtility.getNewObjectID36();
                user.setId(id);
                userService.saveUser(user);
        	}else{
        		user.setId(sysUser.getId());
                userService.updateUser(user);
        	}
        	
        	
        	//将信息缓存
        	UserCacheUtil.getInstance().setObject(userInfo);
        } 
        catch(Exception e) {
        	ServerWithLog4j.logger.error(e);
            throw new PLException("120405",new String[0]);
        }
        
        return rs;
    }
    
    public boolean updateUser(UserInfo userInfo, UserEntityInfo userEntityInfo) throws PLException {
    	
    	boolean rs = true;
        User user = ObjectConvert.changeUserInfoToUser(userInfo);
        
        try {
        	UserService userService = new UserService();
        	UserEntityDelegate.setUserEntityToService(userService, userEntityInfo);
        	// Read first so the log can compare the stored user with the incoming values.
        	User userBefroe = userService.getUserObjectByoid(user.getId());
        	String log="";
            log = String.format("更改用户：%s；%s",user.getUserName(),LogUtils.toUpdataLogString(userBefroe, user));
            userService.updateUser(user);
        	//将信息缓存
        	UserCacheUtil.getInstance().setObject(userInfo);
        	LogUtils.writeLog(userEntityInfo, "更新", "成功", log, LogType.General, user.getId());
        } 
        catch(Exception e) {
        	ServerWithLog4j.logger.error(e);
            throw new PLException("120405",new String[0]);
        }
        
        return rs;
    }
    
    /**
     * 根据用户ID检查密码是否符合该用户的密码策略
     * @param userId 用户ID
     * @param password  密码
     * @return 空字符串：符合；否则为不符合的原因
     * @throws PLException
     */
    public String checkPasswordStrategyByUserId(String userId,String password) throws PLException{
    	// Returns an empty string when the password fits the strategy, otherwise a message; a user
    	// with no strategy also gets a non-empty message.
    	try {
			PasswordStrategyInfo psi = fetchPasswordStrategyByUserId(userId);
			if(psi == null || StringUtils.isBlank(psi.id)){
				return "没有配置密码策略";
			}
			return checkPasswordStrategy(psi, password);
		} catch (Exception e) {
			// Every failure, including a PLException from the check, is rewrapped with the
			// original message as the argument.
			throw new PLException("检查密码策略符合性异常", new String[]{e.getMessage()});
		}
    }
    /**
     * 修改用户密码
     * @param idUser 用户ID
     * @param oldPW 旧密码
     * @param newPW 新密码（不加密）
     * @param userEntityInfo 日志信息
     * @return 修改结果，空字符串成功，否则为失败原因
     */
    public String modifyUserPassword(String idUser,String oldPW,String newPW, UserEntityInfo userEntityInfo) throws PLException {
        // Returns an empty string on success or the reason on failure; each failure path writes a
        // failure log entry before returning.
        boolean rs=true;
        String error="";
        try {
            UserService userService = new UserService();
            UserEntityDelegate.setUserEntityToService(userService, userEntityInfo);
            User user = userService.getUserObjectByoid(idUser);
            // An empty id on the returned user is treated as an unknown user.
            if(StringUtils.isEmpty(user.getId()) ){
            	error=String.format("用户ID无效:%s",idUser);
            	LogUtils.writeLog(userEntityInfo, "修改密码", "失败", error, LogType.General, user.getId());
            	return error;
            }
            ThreeDES des=new ThreeDES();
            // The key is set before any encryption so both the old and the new password use it.
            des.getKey("<THREE_DES_KEY>");
            String log="更改密码";
            // The old password is encrypted and compared with the stored encrypted value, so no
            // decryption happens.
            oldPW=des.getEncString(oldPW);
            if(!user.getPassword().equals(oldPW)){
            	error=String.format("更改[%s]密码失败，输入旧密码不正确！",user.getUserName());
            	LogUtils.writeLog(userEntityInfo, "修改密码", "失败", error, LogType.General, user.getId());
            	return error;
            }
            // The plaintext new password is checked; a user with no strategy gets the "no
            // strategy" message here and the change is refused.
            error = checkPasswordStrategyByUserId(idUser, newPW);//根据密码策略对新密码进行校验。
            if(!StringUtils.isEmpty(error)){
            	log=String.format("更改用户密码：%s", user.getUserName())+"; "+error;
            	LogUtils.writeLog(userEntityInfo, "修改密码", "失败",log, LogType.General, user.getId());
            	return error;
            }else{
            	String desPwd=des.getEncString(newPW);
                rs = userService.chanageUserPassword(idUser,desPwd);
                if(!rs){
                	error="修改用户密码失败";
                	LogUtils.writeLog(userEntityInfo, "修改密码", "失败",String.format("更改用户密码：%s", user.getUserName())+"; "+error, LogType.General, user.getId());
                	return error;
                }
                user.setPassword(desPwd);
                // The cached copy gets the new encrypted password and the update time from this
                // JVM's clock.
                user.setPwdUpdateTime(new Timestamp(System.currentTimeMillis()));
                // 修改缓存信息。
        		UserCacheUtil.getInstance().setObject(user);
                
                log=String.format("更改用户密码：%s", user.getUserName());
            	LogUtils.writeLog(userEntityInfo, "修改密码", "成功", log, LogType.General, user.getId());
            	return "";
            }
        } catch(PLException e) {
        	// PLExceptions from the steps above pass through unchanged; anything else becomes code
        	// 120405.
        	throw e;
        } catch(Exception e) {
            throw new PLException("120405",new String[0]);
        }
    }
    /**
     * 修改密码校验 - 分段-校验用户给出密码是否符合此策略
     * @param psi 密码策略
     * @param pw 用户给出的密码
     * @return 校验结果
     */
    private String checkPasswordStrategy(PasswordStrategyInfo psi, String pw) throws PLException {
    	// Returns an empty string when the password fits; otherwise a message listing the allowed
    	// classes, the required count and the length range.
    	String error="";
    	
    	// charTypes 为允许的字符类型，requiredType 为最少需要的类型数目
    	long cts=psi.charTypes;
        
        long pasLen=psi.passwordLen;
    	long pasMaxLen=psi.passwordMaxLen;
        
    	long requiredType=psi.requiredType;
    	
    	String names="";
    	
    	// Builds the list of allowed class names. Example: charTypes 3 gives the digit and
    	// lower-case names, and the trailing separator is cut off.
    	if((cts&1)==1)names+="数字，";
    	if((cts&2)==2)names+="小写字母，";
    	if((cts&4)==4)names+="大写字母，";
    	if((cts&8)==8)names+="符号，";
    	if(names.length()>1)names=names.substring(0, names.length()-1);
    	error="密码必须中必须含有【"+names+"】中的【"+requiredType+"】种密码组合方式，";
    	error+="且密码长度必须在【"+pasLen+"-"+pasMaxLen+"】范围内。";
    	
    	// Length outside the passwordLen to passwordMaxLen range returns the general message.
    	// Example: a range of 6 to 20 rejects a 5-character password.
    	if(pw.length()<psi.passwordLen || pw.length()>psi.passwordMaxLen){
    		return error;
    	} else if(pw.length()<pasLen){
    	    error="密码长度不能小于"+pasLen+",且密码必须包含‘"+names+"’中的"+requiredType+"种组合! 请重新输入密码!";
    		return error;
    	} else if(pw.length()>pasMaxLen){
    		error="密码长度不能大于"+pasMaxLen+",且密码必须包含‘"+names+"’中的"+requiredType+"种组合! 请重新输入密码!";
    		return error;
    	}
    	
    	String symbol="[ _`~!@#$%^&*()-+={[}]|\\'\":;,.<>/?";
    	
    	int[] types=new int[4];
    	
    	types[0]=0;
    	types[1]=0;
    	types[2]=0;
    	types[3]=0;
    	
		char c;
		boolean coincident=true;//表示密码 范围 是否符合
		// Scanning stops at the first character of a disallowed class, so classes after it are not
		// counted; characters in none of the four classes are ignored.
		for(int i=0;i<pw.length();i++){
			c = pw.charAt(i);
			
			if(Character.isDigit(c)){
				if((cts&1)!=1){ coincident=false;break;}
				else types[0]=1;
			}else if(Character.isLowerCase(c)){
				if((cts&2)!=2){coincident=false; break;}
				else types[1]=1;
			}else if(Character.isUpperCase(c)){
				if((cts&4)!=4){coincident=false; break;}
				else types[2]=1;
			}else if(symbol.indexOf(c)>-1){
				if((cts&8)!=8){coincident=false; break;}
				else types[3]=1;
			}
			
		}
    	
		int typeCount=0;
		for(int flag1:types){ if(flag1==1)typeCount++;}
		// The count is checked before the disallowed flag. Example: charTypes 3, requiredType 2
		// and "A1b2" stop at 'A', count 0 classes, and return the count message.
		if(typeCount<requiredType){
			error="密码必须包含["+names+"]中的"+requiredType+"种类型，请重新输入密码!";
    		return error;
		}
		
		if(!coincident){
			error="您输入的密码不正确,密码必须中必须含有‘"+names+"’中的"+requiredType+"种密码组合方式,\n"
			+"或密码组合方式取值范围中不含有您输入的字符,请确认!";
			return error;
		}
    	
    	return "";
    }

     public boolean deleteDepartment(String[] id,UserEntityInfo userEntityInfo) throws PLException {

        // Each id is read, deleted and removed from the cache in turn; a failure midway leaves
        // earlier departments deleted and no log written.
        boolean rs = true;
        try {
        	 DepartmentService departmentService = new DepartmentService();
        	 UserEntityDelegate.setUserEntityToService(departmentService, userEntityInfo);
        	int size = id.length;
        	LinkedHashMap<String, String> map=new LinkedHashMap<String, String>();
        	for (int i = 0; i < size; i++) {
        		Department department=departmentService.selectDepartmentById(id[i]);
        		// Keyed by log text, so two departments with identical log text produce one log
        		// entry.
        		map.put(department.getLogInfo(), department.getId());
                 departmentService.deleteDepartment(id[i]);
                 //将信息缓存
                 DeptCacheUtil.getInstance().delObject(id[i]);
            }
        	for(Iterator<String> it = map.keySet().iterator(); it.hasNext();) { 
        		String deptId=it.next();
    			LogUtils.writeLog(userEntityInfo, "删除", "成功", deptId, LogType.General, map.get(deptId));
    		}
         } catch(Exception e) {
        	 ServerWithLog4j.logger.error(e);
             throw new PLException("120108",new String[0]);
         }
        return rs;
    }
    
    public boolean updateDeptParentId(String id, String parentId , UserEntityInfo userEntityInfo) throws PLException {
        boolean rs = true;
        try {
            DepartmentService departmentService = new DepartmentService();
            UserEntityDelegate.setUserEntityToService(departmentService, userEntityInfo);
            // The parent id on the cached DeptInfo is changed before storage is updated, and the
            // object is written back to the cache afterwards.
            DeptInfo dept = OrgCacheProvider.getDepartment(id);
            if(dept != null){
            	dept.parentId = parentId;
            }
            rs = departmentService.updateDeptParentId(id, parentId);
            if(dept != null){
            	DeptCacheUtil.getInstance().setObject(dept);
            }
            if(rs){
        		// Only a successful update is logged, with the new parent id as the message text.
        		LogUtils.writeLog(userEntityInfo, "更新", "成功", parentId, LogType.General, id);
        	}
        } catch(Exception e) {
        	ServerWithLog4j.logger.error(e);
            throw new PLException("120110",new String[0]);
        }
        return rs;
    }
    
    public boolean deleteRole(String[] ids,UserEntityInfo userEntityInfo) throws PLException {

        boolean rs = true;
        try {
            RoleService roleService = new RoleService();
        	UserEntityDelegate.setUserEntityToService(roleService, userEntityInfo);
        	// All roles are read before the bulk delete so their log text is still available
        	// afterwards.
        	LinkedHashMap<String, String> map=new LinkedHashMap<String, String>();
        	for (String id : ids) {
        		Role role=roleService.selectRole(id);
        		map.put(role.getId(), role.getLogInfo());
			}
            // One bulk delete for all ids; cache removal and logging then follow per id in input
            // order.
            rs = roleService.deleteRoleByMQL(ids);
        	for(Iterator<String> it = map.keySet().iterator(); it.hasNext();) { 
        		String id=it.next();
    			RoleCacheUtil.getInstance().delObject(id);
    			LogUtils.writeLog(userEntityInfo, "删除", "成功", map.get(id), LogType.General, id);
    		}
        } catch(Exception e) {
        	ServerWithLog4j.logger.error(e);
            throw new PLException("120303",new String[0]);
        }
        return rs;
    }

    public boolean deleteUser(String[] ids, UserEntityInfo userEntityInfo) throws PLException {

        boolean rs = true;
        try {
            UserService userService = new UserService();
        	UserEntityDelegate.setUserEntityToService(userService, userEntityInfo);
            int size = ids.length;
            
        	LinkedHashMap<String, String> map=new LinkedHashMap<String, String>();
            // Per user: read for the log, delete, drop from the cache by id, then remove the
            // user's rights; rs keeps the last deletion result.
            for(int i=0; i<size; i++){
                User user=(User) userService.getUserInfoList(ids[i]).get(0);
                map.put(user.getId(), user.getLogInfo());
                rs = userService.deleteUser(ids[i]);
                //将信息缓存
                UserCacheUtil.getInstance().delObjectById(ids[i]);
                userService.deleteRights(ids[i]);
            }
        	for(Iterator<String> it = map.keySet().iterator(); it.hasNext();) { 
        		String id=it.next();
    			LogUtils.writeLog(userEntityInfo, "删除", "成功", map.get(id), LogType.General, id);
    		}
        } catch(Exception e) {
        	ServerWithLog4j.logger.error(e);
            throw new PLException("120403",new String[0]);
        }

        return rs;
    }

    public boolean stopUsers(String[] id, boolean flag, UserEntityInfo userEntityInfo)
			throws PLException {
        boolean rs = true;
        try {
            UserService userService = new UserService();
        	UserEntityDelegate.setUserEntityToService(userService, userEntityInfo);
            int size = id.length;
            StringBuilder log=null;
            for(int i=0; i<size; i++){
            	log=new StringBuilder();
            	log.append("用户名：");
            	User user=(User) userService.getUserInfoList(id[i]).get(0);
            	log.append(user.getLogInfo());
                rs = userService.stopUsers(id[i], flag);
                // A true flag stores status 1, which both login methods treat as frozen; false
                // stores 0.
                user.setStatus(flag?(short)1:(short)0);
                //将信息缓存
        		UserCacheUtil.getInstance().setObject(user);
            	// Each user's log records that user's outcome, while rs returns only the last one.
            	LogUtils.writeLog(userEntityInfo, "停用、启用", rs?"成功":"失败", log.toString(), LogType.General, user.getId());
            }
        } catch(Exception e) {
        	ServerWithLog4j.logger.error(e);
            throw new PLException("120412",new String[0]);
        }

        return rs;
	}
    
    public UserInfo[] getUserByDeptId(String deptId) throws PLException {
		// Converts each User returned for the department; failures become code 120411.
		List<User> list = new ArrayList<User>();
		try {
			UserService userService = new UserService();
			list = userService.getUserByDeptId(deptId);
		} catch (Exception e) {
			throw new PLException("120411", new String[0]);
		}
		int size = list.size();
		UserInfo[] userInfo = new UserInfo[size];
		for (int i = 0; i < size; i++) {
			userInfo[i] = ObjectConvert.changeUserToUserInfo(list.get(i));
		}
		return userInfo;
	}
    
    public UserInfo[] fetchUserInfoByModelId(String modelId) throws PLException {
		// Same conversion for users linked to a model id.
		List<User> list = new ArrayList<User>();
		try {
			UserService userService = new UserService();
			list = userService.fetchUserInfoByModelId(modelId);
		} catch (Exception e) {
			throw new PLException("120411", new String[0]);
		}
		int size = list.size();
		UserInfo[] userInfo = new UserInfo[size];
		for (int i = 0; i < size; i++) {
			userInfo[i] = ObjectConvert.changeUserToUserInfo(list.get(i));
		}
		return userInfo;
    }
    public UserInfo[] fetchUserInfoByModel(String model) throws PLException {
		List<User> list = new ArrayList<User>();
		try {
			UserService userService = new UserService();
			list = userService.fetchUserInfoByModel(model);
		} catch (Exception e) {
			throw new PLException("120411", new String[0]);
		}
		int size = list.size();
		UserInfo[] userInfo = new UserInfo[size];
		for (int i = 0; i < size; i++) {
			userInfo[i] = ObjectConvert.changeUserToUserInfo(list.get(i));
		}
		return userInfo;
    }
    
    public PasswordStrategyInfo[] fetchAllPasswordStrategy() throws PLException{
    	
    	// Strategy failures in this group use codes in the 5555xx range instead of the 120xxx
    	// ones.
    	List<PasswordStrategy> list=new ArrayList<PasswordStrategy>();
    	try {
    		PasswordStrategyService service=new PasswordStrategyService();
			list=service.getPasswordStrategyList();
		} catch (Exception e) {
			throw new PLException("555555",new String[0]);
		}
    	
    	int size = list.size();
    	PasswordStrategyInfo[] infos=new PasswordStrategyInfo[size];
    	for (int i = 0; i < size; i++) {
    		infos[i] = ObjectConvert.changePasswordStrategyToInfo(list.get(i));
		}
    	
    	return infos;
    }
    
    
    public PasswordStrategyInfo[] fetchAllPasswordStrategy(int pageNo, int pageSize) throws PLException{
	
	    List<PasswordStrategy> list=new ArrayList<PasswordStrategy>();
	    try {
	        PasswordStrategyService service=new PasswordStrategyService();
	        // Paged list; pageNo and pageSize go to the service unchanged.
	        list=service.getPasswordStrategyList(pageNo, pageSize);
	    } catch (Exception e) {
	        throw new PLException("555555",new String[0]);
	    }
	    
	    int size = list.size();
	    PasswordStrategyInfo[] infos=new PasswordStrategyInfo[size];
		for (int i = 0; i < size; i++) {
			infos[i] = ObjectConvert.changePasswordStrategyToInfo(list.get(i));
		}
		return infos;
	}
	
	
	public int getPasswordStrategyTotal() throws PLException{
		
		int count=0;
		try {
			PasswordStrategyService service=new PasswordStrategyService();
			count=service.getPasswordStrategyTotal();
		} catch (Exception e) {
			throw new PLException("555572",new String[0]);
		}
		
		return count;
	}
    
    public boolean savePasswordStrategy(PasswordStrategyInfo info,UserEntityInfo userEntityInfo) throws PLException{
    	boolean res=false;
    	try {
    		 PasswordStrategyService srv = new PasswordStrategyService();
    		 UserEntityDelegate.setUserEntityToService(srv, userEntityInfo);
    		 PasswordStrategy passwordStrategy = ObjectConvert.changePassStrategyInfoToEntity(info);
    		 // The success log is written whatever savePasswordStrategy returned.
    		 res = srv.savePasswordStrategy(passwordStrategy);
    		 LogUtils.writeLog(userEntityInfo, "添加", "成功", passwordStrategy.getLogInfo(), LogType.General, passwordStrategy.getId());
		} catch (Exception e) {
			ServerWithLog4j.logger.error(e);
			throw new PLException("555556",new String[0]);
		}
    	
    	
    	return res;
    }
    
    public boolean editPasswordStrategy(PasswordStrategyInfo info,UserEntityInfo userEntityInfo) throws PLException{
    	boolean res=true;
    	try {
   		     PasswordStrategyService srv = new PasswordStrategyService();
   		     UserEntityDelegate.setUserEntityToService(srv, userEntityInfo);
    		 PasswordStrategy passwordStrategy = ObjectConvert.changePassStrategyInfoToEntity(info);
    		 // The stored strategy is read before the update so both states appear in the log
    		 // text.
    		 PasswordStrategy passwordStrategyBefore=(PasswordStrategy) srv.getPasswordObjById(passwordStrategy.getId()).get(0);
    		 //row log info
    		 StringBuilder log = new StringBuilder();
    		 log.append("更新前："+passwordStrategyBefore.getLogInfo());
    		 log.append(" 更新后："+passwordStrategy.getLogInfo());
    		 res=srv.updatePasswordStrategy(passwordStrategy);
			 LogUtils.writeLog(userEntityInfo, "更新", "成功",log.toString(), LogType.General, passwordStrategyBefore.getId());
		} catch (Exception e) {
			ServerWithLog4j.logger.error(e);
			throw new PLException("555557", new String[0]);
		}

		return res;
    }
    
    public boolean deletePasswordStrategy(String[] ids,UserEntityInfo userEntityInfo) throws PLException{
    	
    	boolean res=true;
    	try {
   		     PasswordStrategyService srv = new PasswordStrategyService();
   		     UserEntityDelegate.setUserEntityToService(srv, userEntityInfo);
	        	LinkedHashMap<String, String> map=new LinkedHashMap<String, String>();
	        	for (String id : ids) {
	        		// Each strategy is read before deleting it; keyed by log text, so identical
	        		// texts share one entry.
	        		PasswordStrategy pass=(PasswordStrategy) srv.getPasswordObjById(id).get(0);
	        		map.put(pass.getLogInfo(), pass.getId());
	        		res= srv.deletePasswordStrategyById(id);
				}
	        	for(Iterator<String> it = map.keySet().iterator(); it.hasNext();) { 
	        		String id=it.next();
	        		LogUtils.writeLog(userEntityInfo, "删除", "成功", id, LogType.General, map.get(id));
	    		}

		} catch (Exception e) {
			ServerWithLog4j.logger.error(e);
			throw new PLException("555558",new String[0]);
		}

		return res;
    }

    public int checkPasswordStrategyIsquotedCount(String id) throws PLException {
        int count=0;
        try {
            PasswordStrategyService service=new PasswordStrategyService();
            count=service.checkPasswordStrategyIsquotedCount(id);
        }catch(Exception e){
            throw new PLException("555565", new String[0]);
        }

        return count;
    }

    
    public PasswordStrategyInfo fetchPasswordStrategyByUserId(String userId) throws PLException{
    	
    	// Returns a new empty PasswordStrategyInfo when the user has no strategy; checkLogin
    	// detects that case by the blank id.
    	PasswordStrategyInfo info=new PasswordStrategyInfo();
    	PasswordStrategy entity;
    	try {
    		PasswordStrategyService service=new PasswordStrategyService();
    		entity=service.getPasswordObjByUserId(userId);
		} catch (Exception e) {
			throw new PLException("555555",new String[0]);
		}
    	
    	if(entity!=null)info=ObjectConvert.changePasswordStrategyToInfo(entity);
    	
    	return info;
    }
    
    
    public boolean saveUserPasswordStrateg(String[] userIds,String passwordStrategId,UserEntityInfo userEntityInfo) throws PLException{
    	boolean rs=true;
    	try {
            UserService userService = new UserService();
            PasswordStrategyService srv = new PasswordStrategyService();
            UserEntityDelegate.setUserEntityToService(userService, userEntityInfo);

            // The strategy is looked up once before the loop; an unknown id makes get(0) throw
            // before any user is changed.
            List list = srv.getPasswordObjById(passwordStrategId);
            PasswordStrategy passwordStrategy = (PasswordStrategy)list.get(0);
            StringBuilder log=null;
        	for(String userId : userIds){
        		
            	log = new StringBuilder();
            	log.append("用户名:");
            	User user = (User) userService.getUserInfoList(userId).get(0);
            	log.append("[" + user.getUserName() + "]");	
                // rs keeps the result for the last user only.
                rs = userService.saveUserPasswordStrateg(userId, passwordStrategId);
                log.append("->");
                log.append(passwordStrategy.getLogInfo());
                LogUtils.writeLog(userEntityInfo, "为成员分配密码策略", "成功", log.toString(), LogType.General, userId+"密码策略ID:"+passwordStrategId);
            }
		} catch (Exception e) {
			ServerWithLog4j.logger.error(e);
			throw new PLException("555567",new String[0]);
		}

        return rs;
    }
    
    public UserLogonInfo fetchUserLogonObj(String userId) throws PLException{
    	UserLogonInfo res=new UserLogonInfo();
    	UserLogon userLogon=null;
    	try {
    		UserService userSrv=new UserService();
    		userLogon=userSrv.getUserLogonObj(userId);
    		// Without a stored record the user is reported with zero failures and a logon time
    		// from this JVM's clock.
    		if (userLogon==null){ 
    			res=new UserLogonInfo();
    			res.pluserOid = userId;
    			res.plWrongNum = 0;
    			res.plLogonTime = System.currentTimeMillis();
    		}else{
    			res=ObjectConvert.changeUserLogonToUserLogonInfo(userLogon);
    		}
    		
    		return res;
		} catch (Exception ex) {
			ServerWithLog4j.logger.error(ex);
			throw new PLException("555568",new String[0]);
		}
    }
    
    public long getSystemTime() throws PLException{
    	long sysTime=0L;
    	try {
    		UserService userSrv=new UserService();
    		// Same UserService clock that the lock calculations use.
    		sysTime=userSrv.getSystemTime();
    		return sysTime;
		} catch (Exception ex) {
			ServerWithLog4j.logger.error(ex);
			throw new PLException("555569",new String[0]);
		}
    }
    public void updateLogonInfo(String userId,boolean flag) throws PLException{
    	try {
    		UserService userSrv=new UserService();
    		// The flag is passed through unchanged; the login code passes false when recording a
    		// failed attempt.
    		userSrv.updateLogonInfo(userId, flag);
		} catch (Exception ex) {
			ServerWithLog4j.logger.error(ex);
			throw new PLException("555570",new String[0]);
		}
    }

    public void deblock(String[] ids,UserEntityInfo userEntityInfo) throws PLException{
    	try {
    		UserService userSrv=new UserService();
    		UserEntityDelegate.setUserEntityToService(userSrv, userEntityInfo);
    		// All ids are unlocked in one call, then one unlock log entry is written per user.
    		userSrv.deblock(ids);
    		for(String userId:ids){
    			User user = userSrv.getUserObjectByoid(userId);
    			LogUtils.writeLog(userEntityInfo, "解锁用户", "解锁成功", "["+user.getLogInfo()+"]", LogType.UnlockUser, userId);
    		}
		} catch (Exception ex) {
			ServerWithLog4j.logger.error(ex);
			throw new PLException("555571",new String[0]);
		}
    }
    
    /**
     * 获取所有的密码组合方式
     * @return
     */
	public CombinationInfo[] fetchAllCombinations() throws PLException {
		List<Combination> list = null;
        try {
        	CombinationService service = new CombinationService();
            // All combinations, converted with the null-to-default rules of
            // changeCombinationToInfo.
            list = service.getAllList();
        } catch(Exception e) {
            throw new PLException("120501",new String[0]);
        }
        int size = list.size();
        CombinationInfo[] info = new CombinationInfo[size];
        for(int i = 0; i < size; i++) {
            info[i] = changeCombinationToInfo((Combination)list.get(i));
        }
		return info;
	}

    /**
     * 分页获取密码组合方式
     * @return
     */
	public CombinationInfo[] fetchCombinationsToPage(int pageIndex,int pageSize) throws PLException {
		List<Combination> list = null;
        try {
        	CombinationService service = new CombinationService();
            list = service.fetchCombinationsToPage(pageIndex,pageSize);
        } catch(Exception e) {
            throw new PLException("120501",new String[0]);
        }
        int size = list.size();
        CombinationInfo[] info = new CombinationInfo[size];
        for(int i = 0; i < size; i++) {
            info[i] = changeCombinationToInfo((Combination)list.get(i));
        }
		return info;
	}
	
	/**
	 * 密码组合方式保存
	 * @param info
	 * @return
	 */
	public String saveCombination(CombinationInfo info,UserEntityInfo userEntityInfo) throws PLException{
		Combination comb = changeCombinationInfoToCombination(info);
		// A new id is always generated for the saved combination and returned.
		String id = ObjectUtility.getNewObjectID36();		
		comb.setId(id);
		try {
			CombinationService Service = new CombinationService();
			UserEntityDelegate.setUserEntityToService(Service, userEntityInfo);
			Service.saveCombination(comb);
			LogUtils.writeLog(userEntityInfo,"添加","成功",comb.getLogInfo(),LogType.General,comb.getId());
		} catch(Exception e) {
		    throw new PLException("120502",new String[0]);
		}
		return id;
	}

	/**
	 * 修改密码组合方式
	 * @param info
	 * @return
	 */
	public boolean updateCombination(CombinationInfo info,UserEntityInfo userEntityInfo) throws PLException {
    	boolean rs = true;
        Combination comb = changeCombinationInfoToCombination(info);
        
        try {
        	CombinationService Service = new CombinationService();
        	UserEntityDelegate.setUserEntityToService(Service, userEntityInfo);
        	// The stored combination is read before the update for the before/after log.
        	Combination combinationBefore=(Combination) Service.getCombinationsObjById(comb.getId()).get(0);
            rs = Service.updateCombination(comb);
            //row log info
   		    StringBuilder log = new StringBuilder();
   		    log.append("更新前："+combinationBefore.getLogInfo());
   		    log.append(" 更新后："+comb.getLogInfo());
   		    LogUtils.writeLog(userEntityInfo, "更新", "成功",log.toString(), LogType.General, comb.getId());
        } catch(Exception e) {
            throw new PLException("120503",new String[0]);
        }
        
        return rs;
	}

	/**
	 * 根据ids删除密码组合方式
	 * @param id
	 * @return
	 */
	public boolean deleteCombination(String[] id,UserEntityInfo userEntityInfo) throws PLException {
		boolean rs = true;
        try {
        	CombinationService Service = new CombinationService();
        	UserEntityDelegate.setUserEntityToService(Service, userEntityInfo);
        	LinkedHashMap<String, String> map=new LinkedHashMap<String, String>();
        	// All combinations are read before the bulk delete; an unknown id makes get(0) throw
        	// and nothing is deleted.
        	for (String string : id) {
				Combination combin=(Combination) Service.getCombinationsObjById(string).get(0);
				map.put(combin.getLogInfo(), combin.getId());
			}
            rs = Service.deleteCombinationByMQL(id);
            
        	for(Iterator<String> it = map.keySet().iterator(); it.hasNext();) { 
        		String logKey=it.next();
    			LogUtils.writeLog(userEntityInfo, "删除", "成功", logKey, LogType.General, map.get(logKey));
    		}
        } catch(Exception e) {
            throw new PLException("120504",new String[0]);
        }
        return rs;
	}

	/**
	 * 根据父ID查询值
	 * @param parentId
	 * @return
	 */
	public CombinationValueInfo[] fetchCombinationValuesByParentId(String parentId) throws PLException {
		List<CombinationValue> list = null;
        try {
        	CombinationValueService service = new CombinationValueService();
            list = service.getCombinationValuesByParentId(parentId);
        } catch(Exception e) {
            throw new PLException("120505",new String[0]);
        }
        int size = list.size();
        CombinationValueInfo[] info = new CombinationValueInfo[size];
        for(int i = 0; i < size; i++) {
            info[i] = changeCombinationValueToInfo((CombinationValue)list.get(i));
        }
		return info;
	}

	/**
	 * 保存值
	 * @param valueInfos
	 * @return
	 */
	public String saveCombinationValue(CombinationValueInfo[] valueInfos,UserEntityInfo userEntityInfo) throws PLException {
		
		// Every incoming value is checked for an existing entry with the same parent and value
		// before anything is saved; this check runs outside the try, so its 120507 PLException
		// reaches the caller unwrapped.
		CombinationValueService service = new CombinationValueService();
		//检查是否重复
		int length = valueInfos.length;
		for(int i = 0; i < length; i++){
			List<CombinationValue> combVal = service.getCombValByClsfIdAndVal(valueInfos[i].parentId, valueInfos[i].value);
			if(combVal.size() > 0){
				// Duplicates inside the incoming array are not compared with each other, only with
				// stored values.
				throw new PLException("120507 ",new String[]{""});
			}
		}
		
		try {
			CombinationValue[] combinationValues  = new CombinationValue[length];
			for(int i = 0; i < length; i++){
				// Each value gets a new id before the single batch save.
				String id = ObjectUtility.getNewObjectID36();		
				combinationValues[i] = changeCombinationValueInfoToVal(valueInfos[i]);
				combinationValues[i].setId(id);
			}
			UserEntityDelegate.setUserEntityToService(service, userEntityInfo);
			service.saveCombinationValue(combinationValues);
			for (CombinationValue value : combinationValues) {
   				LogUtils.writeLog(userEntityInfo, "添加", "成功", value.getLogInfo(), LogType.General, value.getId());
   			}
		} catch(Exception e) {
		     throw new PLException("120506",new String[0]);
		}
		
		return "";
	}

	/**
	 * 编辑值
	 * @param valueInfo
	 * @return
	 */
	public boolean updateCombinationValue(CombinationValueInfo valueInfo,UserEntityInfo userEntityInfo) throws PLException {
		boolean rs = true;
		  
		CombinationValue combVal = changeCombinationValueInfoToVal(valueInfo);
		CombinationValueService service = new CombinationValueService();

		// The duplicate check runs before the try, so its PLException is not turned into 120508.
		List<CombinationValue> combValSame = service.getCombValByClsfIdAndVal(valueInfo.parentId, valueInfo.value);
		if(combValSame.size() > 0){
			throw new PLException("120507 ",new String[]{""});
		}
		
		try {
			UserEntityDelegate.setUserEntityToService(service, userEntityInfo);
			CombinationValue combinationValueBefroe=(CombinationValue) service.getCombinationValueObjById(combVal.getId()).get(0);
			//row log info
   		    StringBuilder log = new StringBuilder();
   		    log.append("更新前："+combinationValueBefroe.getLogInfo());
   		    log.append(" 更新后："+combVal.getLogInfo());
			rs = service.updateCombinationValue(combVal);
			LogUtils.writeLog(userEntityInfo, "更新", "成功",log.toString(), LogType.General, combVal.getId());
		 } catch(Exception e) {
		     throw new PLException("120508",new String[0]);
		 }
		
		return rs;
	}

	/**
	 * 根据IDs删除可选密码组合方式值
	 * @param id
	 * @return
	 */
	public boolean deletCombinationValues(String[] id,UserEntityInfo userEntityInfo) throws PLException {
		boolean rs = true;
		 try {
	        	CombinationValueService service = new CombinationValueService();
	        	CombinationService combinService = new CombinationService();
	        	Combination combin = null;
	        	UserEntityDelegate.setUserEntityToService(service, userEntityInfo);
	            StringBuilder log=new StringBuilder();
	            StringBuilder combinIds = new StringBuilder();
	            StringBuilder valuesIds = new StringBuilder();
				combinIds.append("密码组合方式ID：");
	            valuesIds.append("值ID: ");
				// Ids with no stored value are left out of the log but still passed to the bulk
				// delete.
				for (String ID : id) {
					List list=service.getCombinationValueObjById(ID);
					if(list.size()>0){
						CombinationValue value = (CombinationValue)list.get(0);
						// Only the first value found sets the combination named in the log, so one
						// log entry covers the whole batch.
						if(combin == null){
							combin = (Combination) combinService.getCombinationsObjById(value.getParentId()).get(0);
							log.append(combin.getLogInfo() + "->");
							combinIds.append(combin.getId());
						}
						log.append(value.getLogInfo() + " ");
						valuesIds.append(value.getId() + " ");
					}
				}
	            rs = service.deleteCombinationValueByMQL(id);
	            LogUtils.writeLog(userEntityInfo, "删除", "成功", log.toString(), LogType.General, combinIds.toString() + valuesIds.toString());
	         } catch(Exception e) {
	        	 e.printStackTrace();
	             throw new PLException("120509",new String[0]);
	         }
		return rs;
	}
	
	/**
	 * 根据密码策略id获取密码组合方式
	 * @param pstId 密码策略id
	 * @return 密码组合方式
	 */
	public CombinationInfo[] fetchCombinationsByPstId(String pstId) throws PLException{
		List<Combination> list = null;
        try {
        	CombinationService service = new CombinationService();
            // Combinations linked to the given password strategy id; failures share code 120501
            // with the other list methods.
            list = service.fetchCombinationsByPstId(pstId);
        } catch(Exception e) {
            throw new PLException("120501",new String[0]);
        }
        int size = list.size();
        CombinationInfo[] info = new CombinationInfo[size];
        for(int i = 0; i < size; i++) {
            info[i] = changeCombinationToInfo((Combination)list.get(i));
        }
		return info;
	}
	
	/**
	 * 根据密码组合方式id查看引用计数
	 * @param combinationd 密码组合方式id
	 * @return 引用计数
	 */
	public int checkCombinationIsquotedCount(String combinationd) throws PLException {
		int count=0;
        try {
        	CombinationService service=new CombinationService();
            // Reference count for a combination; failures become code 120510.
            count=service.checkCombinationIsquotedCount(combinationd);
        }catch(Exception e){
            throw new PLException("120510", new String[0]);
        }
        return count;
	}
	
	/**
	 * 可选值转换对象元类
	 * @param combValue
	 * @return
	 */
	private CombinationValueInfo changeCombinationValueToInfo(CombinationValue combValue){
		CombinationValueInfo info = new CombinationValueInfo();
		info.id = combValue.getId();
		info.parentId = combValue.getParentId();
		info.value = combValue.getValue();
		return info;
	}

	/**
	 * 可选值转换对象元类
	 * @param info
	 * @return
	 */
	private CombinationValue changeCombinationValueInfoToVal(CombinationValueInfo info){
		CombinationValue val = new CombinationValue();
		 val.setId(info.id == ""? null : info.id);
		 val.setParentId(info.parentId == ""? null : info.parentId);
		 val.setValue(info.value == ""? null : info.value);
		return val;
	}

	/**
	 * 密码组合方式实体转换为对象元类DO
	 * @param comb
	 * @return
	 */
	private CombinationInfo changeCombinationToInfo(Combination comb) {
		CombinationInfo info = new CombinationInfo();
		info.id = comb.getId();
		// Null text fields become empty strings and null timestamps become the current time, so
		// the returned info has no nulls.
		info.name = comb.getName()==null ? "" : comb.getName() ;
		info.description = comb.getDesc()==null ? "" : comb.getDesc(); 
		info.createTime = comb.getCreateTime()==null ? System.currentTimeMillis() : comb.getCreateTime().getTime();
		info.createUser = comb.getCreateUser()==null ? "" : comb.getCreateUser();
		info.updateTime = comb.getUpdateTime()==null ? System.currentTimeMillis() : comb.getUpdateTime().getTime();
		info.updateUser = comb.getUpdateUser()==null ? "" : comb.getUpdateUser();
		info.grantor = comb.getGrantor()==null ? "" : comb.getGrantor();

		return info;
	}
	
	/**
	 * 密码组合方式对象元类转换为实体
	 * @param info
	 * @return
	 */
	public Combination changeCombinationInfoToCombination(CombinationInfo info) {
		Combination comb = new Combination();
		comb.setId(info.id == "" ? null : info.id);
		comb.setDesc(info.description == "" ? null : info.description);
		comb.setName(info.name == "" ? null : info.name);
		// A zero time is replaced by the current time; any other value is used as milliseconds.
		comb.setCreateTime(info.createTime == 0 ? new Timestamp(System.currentTimeMillis()) : new Timestamp(info.createTime));
		comb.setCreateUser(info.createUser == "" ? null : info.createUser);
		comb.setUpdateTime(info.updateTime == 0 ? new Timestamp(System.currentTimeMillis()) : new Timestamp(info.updateTime));
		comb.setUpdateUser(info.updateUser == "" ? null : info.updateUser);
		comb.setGrantor(info.grantor == "" ? null : info.grantor);
		return comb;
	}

    public DeptInfo[] changeDepartmentToDepartmentInfos(List<?> list) {
        int size = list.size();
        DeptInfo[] departmentInfo = new DeptInfo[size];
        for(int i = 0; i < size; i++) {
            // Every element must be a Department, or the cast throws.
            departmentInfo[i] = ObjectConvert.changeDepartmentToDepartmentInfo((Department)list.get(i));
        }
        return departmentInfo;
    }      
    
    public DeptInfo fetchDeptByNum(String num) throws PLException {
    	List<Department> list = null;
        try {
        	DepartmentService service = new DepartmentService();
            list = service.fetchDeptByNum(num);
        } catch(Exception e) {
            throw new PLException("120101",new String[0]);
        }
        int size = list.size();
        DeptInfo deptInfo = new DeptInfo();
        // Only the first match is used; with none an empty DeptInfo comes back.
        if(size > 0) {
        	deptInfo = ObjectConvert.changeDepartmentToDepartmentInfo((Department)list.get(0));
        }
        return deptInfo;
    }
    
    public UserInfo[] fetchUserInfoByPvolumeId(String pvolumeId, int type)
			throws PLException {
    	List<?> list = null;
        try {
            UserService userService = new UserService();
            // The type value is passed to the service unchanged.
            list = userService.fetchUserInfoByPvolumeId(pvolumeId, type);
        } catch(Exception e) {
            throw new PLException("120401",new String[0]);
        }
        int size = list.size();
        UserInfo[] userInfo = new UserInfo[size];
        for(int i = 0; i < size; i++) {
            userInfo[i] = ObjectConvert.changeUserToUserInfo((User)list.get(i));
        }
        return userInfo;
	}
    
    /**
     * 保存普通操作日志
     */
	public void savelogGeneralOperation(String result, String message,
			UserEntityInfo userEntityInfo, String dataId, String plType) throws PLException {
		
		// plType is used as the operation name of the log entry, whose type is always General.
		LogUtils.writeLog(userEntityInfo, plType, result, message, LogType.General, dataId);

	}

	public DeptInfo[] fetchDepartmentInfoByIds(String[] ids) throws PLException {
		// 用id 获取部门列表
		return OrgCacheProvider.getDepts(ids);
	}
	
	public DeptInfo[] fetchChildrenDeptByParentOid(String prtoid,boolean iscontains,String otherFiterString) throws PLException {
        List<Department> list = null;
        try {
        	DepartmentService departmentService = new DepartmentService();
            // The include flag and extra filter string go to the service unchanged.
            list = departmentService.fetchChildrenDeptByParentOid(prtoid,iscontains,otherFiterString);
        } catch(Exception e) {
            throw new PLException("120106",new String[0]);
        }
        return changeDepartmentToDepartmentInfos(list);
    }
	
	public DeptInfo[] gridDeptDataGrids(String filter, int pageNo, int pageSize) throws PLException {
        List<Department> list = null;
        try {
        	DepartmentService departmentService = new DepartmentService();
            // Paged department list; gridDeptDataGridsCount gives the matching total.
            list = departmentService.gridDeptDataGrids(filter, pageNo, pageSize);
        } catch(Exception e) {
            throw new PLException("120107",new String[0]);
        }
        return changeDepartmentToDepartmentInfos(list);
    }
	
	public int gridDeptDataGridsCount(String filter) throws PLException {
		int count = 0;
        try {
        	DepartmentService departmentService = new DepartmentService();
            count = departmentService.gridDeptDataGridsCount(filter);
        } catch(Exception e) {
            throw new PLException("120307",new String[0]);
        }
        return count;
    }
	
	public RoleInfo[] queryRoleInfos(String filter, int pageNo, int pageSize) throws PLException{
		List<Role> list = null;
        try {
        	RoleService roleService = new RoleService();
            // Paged role query; queryRoleInfosCount gives the matching total.
            list = roleService.queryRoleInfos(filter, pageNo, pageSize);
        } catch(Exception e) {
            throw new PLException("120301",new String[0]);
        }
        
        int size = list.size();
        RoleInfo[] roleInfo = new RoleInfo[size];
        for(int i = 0; i < size; i++) {
            roleInfo[i] = ObjectConvert.changeRoleToRoleInfo((Role)list.get(i));
        }
        return roleInfo;
	}
	
	public int queryRoleInfosCount(String filter) throws PLException {
		
		int count = 0;
        try {
        	RoleService roleService = new RoleService();
        	count = roleService.queryRoleInfosCount(filter);
        } catch(Exception e) {
            throw new PLException("120307",new String[0]);
        }
        return count;
	}
	
	public UserInfo[] fetchUserInfoByFilterString(String filterString, int pageNo, int pageSize) throws PLException {
		
		List<User> list = null;
        try {
            UserService userService = new UserService();
            list = userService.fetchUserInfoByFilterString(filterString, pageNo, pageSize);
            
            // Here the conversion sits inside the try, so a conversion failure also becomes code
            // 120401.
            int size = list.size();
            UserInfo[] userInfos = new UserInfo[size];
            for(int i = 0; i < size; i++) {
            	userInfos[i] = ObjectConvert.changeUserToUserInfo((User)list.get(i));
            }
            
    		return userInfos;
        } catch(Exception e) {
            throw new PLException("120401",new String[0]);
        }
	}
	
	public int fetchUserInfoByFilterStringCount(String filterString) throws PLException {
		
		try {
            UserService userService = new UserService();
            return userService.fetchUserInfoByFilterStringCount(filterString);
        } catch(Exception e) {
            throw new PLException("120401",new String[0]);
        }
	}
	
	public UserInfo[] fetchUserInfosByFilterStringsql(String filterString) throws PLException {
		
		List<User> list = null;
        try {
            UserService userService = new UserService();
            list = userService.fetchUserInfosByFilterStringsql(filterString);
            
            int size = list.size();
            UserInfo[] userInfos = new UserInfo[size];
            for(int i = 0; i < size; i++) {
            	userInfos[i] = ObjectConvert.changeUserToUserInfo((User)list.get(i));
            }
            
    		return userInfos;
        } catch(Exception e) {
            throw new PLException("120401",new String[0]);
        }
	}

	public UserInfo[] fetchUserInfoByNames(String[] userNames)
			throws PLException {
		// Users by name, id or ids all come from the organisation cache.
		return OrgCacheProvider.getUsers(userNames);
	}

	public UserInfo getUserObjectByoid(String userOid) throws PLException {
		return OrgCacheProvider.getUserByID(userOid);
	}
	
	public UserInfo[] getUserObjectByoids(String[] userOids) throws PLException {
		return OrgCacheProvider.getUserByIds(userOids);
	}

	public String getSessionInfo(String token) {
		// Reads the stored session record by token and returns its JSON text, or an empty string
		// when there is none.
		VciSessionInfoDAOImpl sessionDao = new VciSessionInfoDAOImpl();
		VciSessionInfoDO sessionInfoDO = (VciSessionInfoDO) sessionDao.getById(token);
		if (sessionInfoDO != null) {
			return sessionInfoDO.getJsonString();
		}
		return "";
	}
	
	public UserInfo[] fetchNormalUserInfoByConditionUnited(String searchName, String searchUserName, String deptId, String roleId,
    		String userName, int pageNo, int pageSize) throws PLException {    	
    	
    	List<?> list = null;
        try {
            UserService userService = new UserService();
            // Always passes true as the final flag, whoever the caller is.
            list = userService.getUserListByConditionUnited(searchName, searchUserName, deptId, roleId, userName, pageNo, pageSize, true);
        } catch(Exception e) {
            throw new PLException("120401",new String[0]);
        }
        int size = list.size();
        UserInfo[] userInfo = new UserInfo[size];
        for(int i = 0; i < size; i++) {
            userInfo[i] = ObjectConvert.changeUserToUserInfo((User)list.get(i));
        }
        return userInfo;
    }
	
	public int getNormalUserTotalByCondition(String searchName, String searchUserName, String deptId, String roleId,
    		String userName) throws PLException {    	
    	int total=0;
        try {
        	boolean bSuper = isSuperUser(userName);
        	UserService userService = new UserService();
            // Uses the super-user flag rule, unlike getUserTotalByCondition which always passes
            // false.
            total=userService.getUserTotalByCondition(searchName, searchUserName, deptId, roleId, userName, !bSuper);
        } catch(Exception e) {
            throw new PLException("120413",new String[0]);
        }
        return total;
    }
	
	public UserInfo[] fetchNormalUserInfoByCondition(String searchName, String searchUserName, String deptId, String roleId,
    		String userName, int pageNo, int pageSize) throws PLException {    	
    	
    	List<?> list = null;
        try {
        	// Same query and flag as fetchUserInfoByCondition.
        	boolean bSuper = isSuperUser(userName);
            UserService userService = new UserService();
            list = userService.getUserListByCondition(searchName, searchUserName, deptId, roleId, userName, pageNo, pageSize, !bSuper);
        } catch(Exception e) {
            throw new PLException("120401",new String[0]);
        }
        int size = list.size();
        UserInfo[] userInfo = new UserInfo[size];
        for(int i = 0; i < size; i++) {
            userInfo[i] = ObjectConvert.changeUserToUserInfo((User)list.get(i));
        }
        return userInfo;
    }
	
	 /**
	 * 计算两个时间之间的间隔
	 * @param time1 起始时间
	 * @param time2 结束时间
	 * @param flag 是否返回分钟，true：返回分钟，false：返回天数
	 * @return
	 */
	 private int compare_time(long time1, long time2,boolean flag) {
	        Date dt1 = null;
	        dt1 = new Date(time1);   
	        Date dt2 = null;
	        dt2 = new Date(time2);  
	        // Milliseconds are truncated to seconds, then to minutes or days. Example: 5,400,000
	        // ms is 5,400 s, giving 90 minutes or 0 days.
	        long millis = dt2.getTime() - dt1.getTime();
	        long secnods = millis / 1000;
	         
	        long days = secnods / (24 * 60 * 60);

	        long minutes=secnods/60;
	        if(flag) return (int)minutes;
	        else          return (int)days;
         
    }

	public SecretGradeInfo[] getSecretGrades(boolean user) {
		// true selects type 1 and false type 2; the service is built from the inherited
		// userEntity.
		short type = (short) (user ? 1 : 2);
		
		SecretGradeService service = new SecretGradeService(userEntity);
		
		List<?> list = service.getSecretGradeList(type);
		if(list == null || list.isEmpty()){
			return new SecretGradeInfo[0];
		}else{
			List<SecretGradeInfo> lstSGI = new ArrayList<SecretGradeInfo>();
			for(Object obj : list){
				lstSGI.add(converObjToInfo((SecretGrade) obj));
			}
			return lstSGI.toArray(new SecretGradeInfo[0]);
		}
	}
	
	public void saveSecretGrades(boolean user, SecretGradeInfo[] sgs) throws PLException {
		// Syncs the stored grades of one type with the given list. Example: stored {a, b, c} and
		// incoming [a, x] update a, save x and delete b and c.
		SecretGradeService service = new SecretGradeService(userEntity);
		
		short type = (short) (user ? 1 : 2);
		List<?> list = service.getSecretGradeList(type);

		List<String> lstOID = new ArrayList<String>();
		for(Object obj : list){
			lstOID.add(((SecretGrade) obj).getOid());
		}

		List<SecretGrade> lstUpdate = new ArrayList<SecretGrade>();
		List<SecretGrade> lstSave = new ArrayList<SecretGrade>();
		for(SecretGradeInfo sgi : sgs){
			// An incoming oid found in storage is taken off the list, so whatever remains
			// afterwards is deleted.
			if(lstOID.contains(sgi.oid)){
				lstOID.remove(sgi.oid);
				lstUpdate.add(converInfoToObj(sgi));
			}else{
				lstSave.add(converInfoToObj(sgi));
			}
		}
		try {
			// Saves run first, then updates, then deletes; only SQLException is caught and becomes
			// 120501 with its message and SQL state.
			if(!lstSave.isEmpty()){
				service.saveSecretGrades(lstSave.toArray(new SecretGrade[0]));
			}
			if(!lstUpdate.isEmpty()){
				service.updateSecretGrades(lstUpdate.toArray(new SecretGrade[0]));
			}
			for(String oid : lstOID){
				service.deleteSecretGrade(oid);
			} 
        } catch(SQLException e) {
        	ServerWithLog4j.logger.error(e);
            throw new PLException("120501",new String[]{e.getMessage(),e.getSQLState()});
        }
	}
	
	public int getSecretGradeMinValue(boolean user) {
		SecretGradeService service = new SecretGradeService(userEntity);
		short type = (short) (user ? 1 : 2);
		// Same type mapping as the other secret-grade methods.
		return service.getSecretGradeMinValue(type);
	}

	private SecretGradeInfo converObjToInfo(SecretGrade sg) {
		SecretGradeInfo sgi=new SecretGradeInfo();
		sgi.oid=sg.getOid();
		sgi.type=sg.getType();
		sgi.name=sg.getName();
		sgi.value=sg.getValue();
		sgi.description=sg.getDescription();
		sgi.creator=sg.getCreator();
		// Both timestamps must be set, since getTime is called on them directly.
		sgi.createTime=sg.getCreateTime().getTime();
		sgi.modifier=sg.getModifier();
		sgi.modifyTime=sg.getModifyTime().getTime();
		return sgi;
	}

	private SecretGrade converInfoToObj(SecretGradeInfo sgi) {
		SecretGrade sg=new SecretGrade();
		sg.setOid(sgi.oid);
		sg.setType(sgi.type);
		sg.setName(sgi.name);
		sg.setValue(sgi.value);
		sg.setDescription(sgi.description);
		sg.setCreator(sgi.creator);
		// Times are taken as milliseconds and turned into Timestamps as they are.
		sg.setCreateTime(new Timestamp(sgi.createTime));
		sg.setModifier(sgi.modifier);
		sg.setModifyTime(new Timestamp(sgi.modifyTime));
		return sg;
	}

    public UserInfo[] getUserByDeptIds(String[] deptIds) throws PLException {
		// Empty or null input returns an empty array without calling the service.
		if(deptIds==null || deptIds.length==0) {
			return new UserInfo[0];
		}		
		try {
			List<User> list = new UserService().getUserByDeptIds(deptIds);
			int size = list.size();
	        UserInfo[] userInfo = new UserInfo[size];
	        for(int i = 0; i < size; i++) {
	            userInfo[i] = ObjectConvert.changeUserToUserInfo(list.get(i));
	        }
			return userInfo;
		} catch (Exception e) {
            throw new PLException("120401",new String[0]);
		}		
	}

	public UserInfo[] fetchUsersByRoleIds(String[] roleIds) throws PLException {
		// Same empty-input shortcut as getUserByDeptIds.
		if(roleIds==null || roleIds.length==0) {
			return new UserInfo[0];
		}		
		try {
			UserService userService = new UserService();
			List<?> list =userService.fetchUsersByRoleIds(roleIds);
			int size = list.size();
	        UserInfo[] userInfo = new UserInfo[size];
	        for(int i = 0; i < size; i++) {
	            userInfo[i] = ObjectConvert.changeUserToUserInfo((User)list.get(i));
	        }
	        return userInfo;
		} catch (Exception e) {
            throw new PLException("120401",new String[0]);
		}
	}

	public UserDeptRoleIds[] fetchUserDeptRoleIds() throws PLException {
        try {
            UserService userService = new UserService();
            // Returned as the service builds it; any failure becomes code 120401.
            return userService.fetchUserDeptRoleIds();
        } catch(Exception e) {
            throw new PLException("120401",new String[0]);
        }
	}
	
    
}
