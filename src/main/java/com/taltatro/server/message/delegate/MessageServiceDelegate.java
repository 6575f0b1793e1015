/*
 * Converts between the CORBA-facing PLMessage and PLRefObject types and the server-side
 * MessageEntity, RefObject and MessageTo rows, and passes each request on to a MessageService.
 * Read paths load entities, attach their referenced objects in one batched lookup and map them to
 * PLMessage arrays. Write paths build entities and one MessageTo per recipient. Role and
 * department recipients are first expanded to user names through the framework service. Each
 * method creates its own MessageService and no state is shared between calls. Any failure comes
 * back as a PLException carrying a code for that kind of operation and the cause's message.
 */
package com.taltatro.server.message.delegate;

import com.taltatro.common.util.CollectionUtils;
import com.taltatro.common.utility.ObjectUtility;
import com.taltatro.corba.common.PLException;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.framework.data.UserInfo;
import com.taltatro.corba.message.data.PLMessage;
import com.taltatro.corba.message.data.PLMsgStatus;
import com.taltatro.corba.message.data.PLMsgType;
import com.taltatro.corba.message.data.PLRefObject;
import com.taltatro.server.base.utility.ServerServiceProvider;
import com.taltatro.server.base.utility.SessionUtils;
import com.taltatro.server.message.dao.MessageService;
import com.taltatro.server.message.objects.MessageEntity;
import com.taltatro.server.message.objects.MessageTo;
import com.taltatro.server.message.objects.RefObject;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class MessageServiceDelegate {
    /**
     * Counts messages in the given status for the user bound to the current session, so callers
     * need no user name; any failure, including a session lookup failure, is rethrown as
     * PLException 160001.
     */
    public long checkMyMessageTotal(PLMsgStatus status) throws PLException {
        long count = 0;
        try {
            MessageService msgService = new MessageService();
            String user = SessionUtils.getUserName();
            count = msgService.checkUserMessageTotal(user, status);
        } catch (Exception e) {
            e.printStackTrace();
            throw new PLException("160001", new String[]{e.getMessage()});
        }
        return count;
    }

    /**
     * Same count for an explicit user; a blank or null user yields 0 without touching the service.
     */
    public long checkUserMessageTotal(String user, PLMsgStatus status) throws PLException {
        long count = 0;
        if (StringUtils.isBlank(user)) {
            return count;
        }
        try {
            MessageService msgService = new MessageService();
            count = msgService.checkUserMessageTotal(user, status);
        } catch (Exception e) {
            e.printStackTrace();
            throw new PLException("160001", new String[]{e.getMessage()});
        }
        return count;
    }

    /**
     * Loads one message, then its referenced objects by a second query; a blank id returns null
     * rather than throwing.
     */
    public PLMessage getMessage(String msgid) throws PLException {
        if (StringUtils.isBlank(msgid)) {
            return null;
        }
        try {
            MessageService msgService = new MessageService();
            MessageEntity msg = msgService.getMessage(msgid);
            PLMessage plmsg = messageToPLMessage(msg);
            // When there are no references, refObjs stays as the fresh PLMessage left it, so
            // callers see the same shape as messages from referMsgRefObj that have no references.
            List<RefObject> list = msgService.getRefObjByMsgId(msgid);
            if (!CollectionUtils.isEmpty(list)) {
                PLRefObject[] refObjArr = new PLRefObject[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    refObjArr[i] = refObjToPLRefObj(list.get(i));
                }
                plmsg.refObjs = refObjArr;
                return plmsg;
            } else {
                return plmsg;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new PLException("160002", new String[]{e.getMessage()});
        }
    }

    /**
     * Null oid or type becomes an empty string, so the CORBA struct never carries null strings.
     */
    private PLRefObject refObjToPLRefObj(RefObject refObject) {
        PLRefObject plrefObj = new PLRefObject();
        plrefObj.objOid = refObject.getObjOid() == null ? "" : refObject.getObjOid();
        plrefObj.btName = refObject.getObjType() == null ? "" : refObject.getObjType();
        return plrefObj;
    }

    /**
     * Every string field is defaulted to empty when null; createTime, status and msgType have no
     * null guard and are copied directly.
     */
    private PLMessage messageToPLMessage(MessageEntity msg) {
        PLMessage plmsg = new PLMessage();
        plmsg.oid = msg.getOid() == null ? "" : msg.getOid();
        plmsg.title = msg.getTitle() == null ? "" : msg.getTitle();
        plmsg.content = msg.getContent() == null ? "" : msg.getContent();
        plmsg.creator = msg.getCreator() == null ? "" : msg.getCreator();
        // Stored as epoch milliseconds; converMsgToMsgEntity reads this form back, treating 0 as
        // "use now".
        plmsg.createTime = msg.getCreateTime().getTime();
        // Turns the stored short back into the enum, the reverse of the casts in
        // converMsgToMsgEntity.
        plmsg.status = PLMsgStatus.valueOf(msg.getStatus());
        plmsg.description = msg.getDescription() == null ? "" : msg.getDescription();
        plmsg.msgType = PLMsgType.valueOf(msg.getMsgType());
        return plmsg;
    }

    /**
     * Returns an empty array, never null, for a blank user or when the service finds nothing;
     * otherwise references are attached through referMsgRefObj.
     */
    public PLMessage[] getMessages(String user) throws PLException {
        if (StringUtils.isBlank(user)) {
            return new PLMessage[0];
        }
        try {
            MessageService msgService = new MessageService();
            List<MessageEntity> msgList = msgService.getMessages(user);
            if (CollectionUtils.isEmpty(msgList)) {
                return new PLMessage[0];
            }
            return referMsgRefObj(msgList);
        } catch (Exception e) {
            e.printStackTrace();
            throw new PLException("160002", new String[]{e.getMessage()});
        }
    }

    /**
     * Attaches references to many messages with a single lookup instead of one query per message.
     * For example, messages A and B with references r1 and r2 both pointing at A give A refObjs
     * [r1, r2], while B keeps its default refObjs. The output array keeps msgList order, and
     * references keep the order the service returned them.
     */
    public PLMessage[] referMsgRefObj(List<MessageEntity> msgList) {
        MessageService msgService = new MessageService();
        // A set, so a message listed twice is looked up only once.
        Set<String> msgOidSet = new HashSet<String>();
        for (MessageEntity msg : msgList) {
            msgOidSet.add(msg.getOid());
        }
        List<RefObject> refList = msgService.getRefObjByMsgIds(msgOidSet);
        Map<String, List<RefObject>> refObjListMap = new HashMap<String, List<RefObject>>();
        List<RefObject> list = null;
        // Groups references by owning message oid; the list is created on first sight of an oid
        // and reused for later ones.
        for (RefObject refObj : refList) {
            if (refObjListMap.containsKey(refObj.getMsgOid())) {
                list = refObjListMap.get(refObj.getMsgOid());
                list.add(refObj);
            } else {
                list = new ArrayList<RefObject>();
                list.add(refObj);
            }
            refObjListMap.put(refObj.getMsgOid(), list);
        }
        PLMessage[] plmsgArr = new PLMessage[msgList.size()];
        for (int j = 0; j < msgList.size(); j++) {
            MessageEntity msg = msgList.get(j);
            PLMessage plmsg = messageToPLMessage(msg);
            List<RefObject> refObjList = refObjListMap.get(msg.getOid());
            // A message with no entry in the map had no references returned, so its refObjs field
            // is left as is.
            if (refObjList != null) {
                PLRefObject[] refObjArr = new PLRefObject[refObjList.size()];
                for (int i = 0; i < refObjList.size(); i++) {
                    refObjArr[i] = refObjToPLRefObj(refObjList.get(i));
                }
                plmsg.refObjs = refObjArr;
            }
            plmsgArr[j] = plmsg;
        }
        return plmsgArr;
    }

    /**
     * Copies the ids into a list for the service; a null or empty array returns an empty result
     * without a query.
     */
    public PLMessage[] getMessagesByIds(String[] msgids) throws PLException {
        if (msgids == null || msgids.length == 0) {
            return new PLMessage[0];
        }
        try {
            List<String> msgIdList = new ArrayList<String>();
            for (String msgId : msgids) {
                msgIdList.add(msgId);
            }
            MessageService msgService = new MessageService();
            List<MessageEntity> msgList = msgService.getMessagesByIds(msgIdList);
            if (CollectionUtils.isEmpty(msgList)) {
                return new PLMessage[0];
            }
            return referMsgRefObj(msgList);
        } catch (Exception e) {
            e.printStackTrace();
            throw new PLException("160002", new String[]{e.getMessage()});
        }
    }

    /**
     * Pages only when both pageNo and pageSize are positive; with pageNo 0 or pageSize -1, all of
     * the user's messages in that status are returned.
     */
    public PLMessage[] getMessagesByPage(String user, PLMsgStatus status, int pageNo, int pageSize) throws PLException {
        if (StringUtils.isBlank(user)) {
            return new PLMessage[0];
        }
        try {
            MessageService msgService = new MessageService();
            List<MessageEntity> msgList = null;
            if (pageNo > 0 && pageSize > 0) {
                msgList = msgService.getMessagesByPage(user, status, pageNo, pageSize);
            } else {
                msgList = msgService.getMessages(user, status);
            }
            if (CollectionUtils.isEmpty(msgList)) {
                return new PLMessage[0];
            }
            return referMsgRefObj(msgList);
        } catch (Exception e) {
            e.printStackTrace();
            throw new PLException("160002", new String[]{e.getMessage()});
        }
    }

    /**
     * Returns false for a blank user or id and true once the service call completes; service
     * errors become PLException 160003.
     */
    public boolean setMessageReaded(String user, String msgid) throws PLException {
        if (StringUtils.isBlank(user) || StringUtils.isBlank(msgid)) {
            return false;
        }
        try {
            MessageService msgService = new MessageService();
            msgService.setMessageReaded(user, msgid);
        } catch (Exception e) {
            e.printStackTrace();
            throw new PLException("160003", new String[]{e.getMessage()});
        }
        return true;
    }

    /**
     * Batch form of setMessageReaded; an empty id array returns false without a service call.
     */
    public boolean setMessagesReaded(String user, String[] msgids) throws PLException {
        if (StringUtils.isBlank(user) || msgids.length == 0) {
            return false;
        }
        try {
            MessageService msgService = new MessageService();
            msgService.setMessagesReaded(user, msgids);
        } catch (Exception e) {
            e.printStackTrace();
            throw new PLException("160003", new String[]{e.getMessage()});
        }
        return true;
    }

    /**
     * Returns false for a blank user or id; service errors become PLException 160004.
     */
    public boolean setMessageCompleted(String user, String msgid) throws PLException {
        if (StringUtils.isBlank(user) || StringUtils.isBlank(msgid)) {
            return false;
        }
        try {
            MessageService msgService = new MessageService();
            msgService.setMessageCompleted(user, msgid);
        } catch (Exception e) {
            e.printStackTrace();
            throw new PLException("160004", new String[]{e.getMessage()});
        }
        return true;
    }

    /**
     * Batch form of setMessageCompleted; an empty id array returns false.
     */
    public boolean setMessagesCompleted(String user, String[] msgids) throws PLException {
        if (StringUtils.isBlank(user) || msgids.length == 0) {
            return false;
        }
        try {
            MessageService msgService = new MessageService();
            msgService.setMessagesCompleted(user, msgids);
        } catch (Exception e) {
            e.printStackTrace();
            throw new PLException("160004", new String[]{e.getMessage()});
        }
        return true;
    }

    /**
     * A blank title is rejected with 160006 before any conversion; other failures are reported as
     * 160005.
     */
    public String createMessage(PLMessage plmsg) throws PLException {
        if (StringUtils.isBlank(plmsg.title)) {
            throw new PLException("160006", new String[]{});
        }
        try {
            MessageEntity msg = converMsgToMsgEntity(plmsg);
            // The oid is read before saving, so the caller gets either the id it supplied or the
            // one just generated.
            String msgOid = msg.getOid();
            MessageService msgService = new MessageService();
            msgService.createMessage(msg);
            return msgOid;
        } catch (Exception e) {
            e.printStackTrace();
            throw new PLException("160005", new String[]{e.getMessage()});
        }
    }

    /**
     * Fills in defaults so a sparse PLMessage can be saved: a new 36-character object id, the
     * session user as creator, and the current time as creation time.
     */
    public MessageEntity converMsgToMsgEntity(PLMessage plmsg) throws Exception {
        MessageEntity msg = new MessageEntity();
        if (StringUtils.isBlank(plmsg.oid)) {
            msg.setOid(ObjectUtility.getNewObjectID36());
        } else {
            msg.setOid(plmsg.oid);
        }
        msg.setTitle(plmsg.title);
        msg.setContent(plmsg.content);
        msg.setDescription(plmsg.description);
        if (StringUtils.isBlank(plmsg.creator)) {
            msg.setCreator(SessionUtils.getUserName());
        } else {
            msg.setCreator(plmsg.creator);
        }
        // 0 stands for "not set". For example, createTime 1000 is kept as that millisecond value,
        // while 0 becomes the current time.
        if (plmsg.createTime == 0) {
            msg.setCreateTime(new Timestamp(System.currentTimeMillis()));
        } else {
            msg.setCreateTime(new Timestamp(plmsg.createTime));
        }
        // A new entity starts with modifier and modify time equal to creator and creation time.
        msg.setModifier(msg.getCreator());
        msg.setModifyTime(msg.getCreateTime());

        // The enum values are narrowed to short for storage; messageToPLMessage maps them back
        // with valueOf.
        msg.setStatus((short) plmsg.status.value());
        msg.setMsgType((short) plmsg.msgType.value());
        return msg;
    }

    /**
     * Creates the message and its recipient rows in one service call. An empty users array still
     * creates the message, with no recipients.
     */
    public boolean createAndSendMessage(PLMessage plmsg, String[] users) throws PLException {
        if (StringUtils.isBlank(plmsg.title)) {
            throw new PLException("160006", new String[]{});
        }
        try {
            MessageEntity msg = converMsgToMsgEntity(plmsg);
            List<MessageTo> msgToList = new ArrayList<MessageTo>();
            // Each recipient gets its own row id, status Created and matching create and modify
            // times; the message oid links the row to the entity built above.
            for (String user : users) {
                MessageTo msgTo = new MessageTo();
                msgTo.setOid(ObjectUtility.getNewObjectID36());
                msgTo.setMsgOid(msg.getOid());
                msgTo.setUserName(user);
                msgTo.setStatus((short) PLMsgStatus.Created.value());
                msgTo.setCreateTime(new Timestamp(System.currentTimeMillis()));
                msgTo.setModifyTime(msgTo.getCreateTime());
                msgToList.add(msgTo);
            }
            MessageService msgService = new MessageService();
            msgService.createMessage(msg, msgToList);
        } catch (Exception e) {
            e.printStackTrace();
            throw new PLException("160005", new String[]{e.getMessage()});
        }
        return true;
    }

    /**
     * Adds recipients to an already stored message; a blank id or no users returns false, and
     * service errors become PLException 160008.
     */
    public boolean sendMessageTo(String msgid, String[] users) throws PLException {
        if (StringUtils.isBlank(msgid)) {
            return false;
        }
        if (users == null || users.length == 0) {
            return false;
        }
        try {
            List<MessageTo> msgToList = new ArrayList<MessageTo>();
            for (String user : users) {
                MessageTo msgTo = new MessageTo();
                msgTo.setOid(ObjectUtility.getNewObjectID36());
                msgTo.setMsgOid(msgid);
                msgTo.setUserName(user);
                msgTo.setStatus((short) PLMsgStatus.Created.value());
                msgTo.setCreateTime(new Timestamp(System.currentTimeMillis()));
                msgTo.setModifyTime(msgTo.getCreateTime());
                msgToList.add(msgTo);
            }
            MessageService msgService = new MessageService();
            msgService.sendMessageTo(msgToList);
        } catch (Exception e) {
            e.printStackTrace();
            throw new PLException("160008", new String[]{e.getMessage()});
        }
        return true;
    }

    /**
     * 角色下的用户：框架服务按单个角色查询，这里逐个角色取并按用户去重
     */
    private UserInfo[] fetchUsersByRoleIds(String[] roleIds) throws PLException {
        // The LinkedHashMap keyed by user id drops a user reached through several roles and keeps
        // the order in which users were first seen.
        Map<String, UserInfo> users = new LinkedHashMap<String, UserInfo>();
        try {
            for (String roleId : roleIds) {
                for (UserInfo user : ServerServiceProvider.getFrameService().fetchUsersByRoleId(roleId)) {
                    users.put(user.id, user);
                }
            }
        } catch (VCIError e) {
            // A PLException is rethrown unchanged; any other VCIError is rewrapped with its own
            // code and messages.
            throw e instanceof PLException ? (PLException) e : new PLException(e.code, e.messages);
        }
        return users.values().toArray(new UserInfo[users.size()]);
    }

    /**
     * 部门下的用户：框架服务按单个部门查询，这里逐个部门取并按用户去重；没有部门时为空
     */
    private UserInfo[] getUserByDeptIds(String[] deptIds) throws PLException {
        // Null departments give an empty array, so callers can skip a null check;
        // fetchUsersByRoleIds has no such guard.
        if (deptIds == null) {
            return new UserInfo[0];
        }
        Map<String, UserInfo> users = new LinkedHashMap<String, UserInfo>();
        try {
            for (String deptId : deptIds) {
                for (UserInfo user : ServerServiceProvider.getFrameService().getUserByDeptId(deptId)) {
                    users.put(user.id, user);
                }
            }
        } catch (VCIError e) {
            throw e instanceof PLException ? (PLException) e : new PLException(e.code, e.messages);
        }
        return users.values().toArray(new UserInfo[users.size()]);
    }

    /**
     * Expands roles to distinct user names, then delegates, so title checks and error codes are
     * those of createAndSendMessage.
     */
    public boolean createAndSendMessageToRole(PLMessage plmsg, String[] roles) throws PLException {
        UserInfo[] userInfoArr = fetchUsersByRoleIds(roles);
        String[] users = new String[userInfoArr.length];
        for (int i = 0; i < userInfoArr.length; i++) {
            users[i] = userInfoArr[i].userName;
        }
        return createAndSendMessage(plmsg, users);
    }

    /**
     * Role version of sendMessageTo; if the roles contain no users, the empty name array makes
     * sendMessageTo return false.
     */
    public boolean sendMessageToRole(String msgid, String[] roles) throws PLException {
        UserInfo[] userInfoArr = fetchUsersByRoleIds(roles);
        String[] users = new String[userInfoArr.length];
        for (int i = 0; i < userInfoArr.length; i++) {
            users[i] = userInfoArr[i].userName;
        }
        return sendMessageTo(msgid, users);
    }

    /**
     * Department version of createAndSendMessage; null depts yield no recipients, but the message
     * is still created.
     */
    public boolean createAndSendMessageToDept(PLMessage plmsg, String[] depts) throws PLException {
        UserInfo[] userInfoArr = getUserByDeptIds(depts);
        String[] users = new String[userInfoArr.length];
        for (int i = 0; i < userInfoArr.length; i++) {
            users[i] = userInfoArr[i].userName;
        }
        return createAndSendMessage(plmsg, users);
    }

    /**
     * Department version of sendMessageTo; null or empty departments end in a false return.
     */
    public boolean sendMessageToDept(String msgid, String[] depts) throws PLException {
        UserInfo[] userInfoArr = getUserByDeptIds(depts);
        String[] users = new String[userInfoArr.length];
        for (int i = 0; i < userInfoArr.length; i++) {
            users[i] = userInfoArr[i].userName;
        }
        return sendMessageTo(msgid, users);
    }

    /**
     * Merges direct users, department users and role users into one recipient list before a single
     * create-and-send call.
     */
    public boolean createAndSendMessageToAll(PLMessage plmsg, String[] users, String[] roles, String[] depts) throws PLException {
        List<String> userList = new ArrayList<String>();
        // Direct users are copied as given; only department and role users are checked against the
        // list before being appended.
        Collections.addAll(userList, users);
        UserInfo[] userInfoArrForDept = getUserByDeptIds(depts);
        // Null roles are treated as none here, matching how getUserByDeptIds treats null
        // departments.
        UserInfo[] userInfoArrForRole = roles == null ? new UserInfo[0]
                : fetchUsersByRoleIds(roles);
        // Department users are compared by user name, not by id, so a user reached through both a
        // department and a role is added once.
        for (UserInfo userInfo : userInfoArrForDept) {
            if (!userList.contains(userInfo.userName)) {
                userList.add(userInfo.userName);
            }
        }
        for (UserInfo userInfo : userInfoArrForRole) {
            if (!userList.contains(userInfo.userName)) {
                userList.add(userInfo.userName);
            }
        }
        String[] result = userList.toArray(new String[userList.size()]);
        return createAndSendMessage(plmsg, result);
    }

    /**
     * Same merge as createAndSendMessageToAll, but it targets an existing message, so an empty
     * merged list returns false.
     */
    public boolean sendMessageToAll(String msgid, String[] users, String[] roles, String[] depts) throws PLException {
        List<String> userList = new ArrayList<String>();
        Collections.addAll(userList, users);
        UserInfo[] userInfoArrForDept = getUserByDeptIds(depts);
        UserInfo[] userInfoArrForRole = roles == null ? new UserInfo[0]
                : fetchUsersByRoleIds(roles);
        for (UserInfo userInfo : userInfoArrForDept) {
            if (!userList.contains(userInfo.userName)) {
                userList.add(userInfo.userName);
            }
        }
        for (UserInfo userInfo : userInfoArrForRole) {
            if (!userList.contains(userInfo.userName)) {
                userList.add(userInfo.userName);
            }
        }
        String[] result = userList.toArray(new String[userList.size()]);
        return sendMessageTo(msgid, result);
    }
}
