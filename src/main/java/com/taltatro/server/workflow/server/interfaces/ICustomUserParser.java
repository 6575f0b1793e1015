/*
 * Resolves user ids into the actual user ids, returned as an array.
 */
package com.taltatro.server.workflow.server.interfaces;

public interface ICustomUserParser
{
    /**
     * 根据人员ID 获取实际的人员ID
     * @param users 人员ID 集合（不应为角色、组、职位）
     * @return 解析后对应的实际的人员ID 集合
     */
    public String[] getuserNames(String[] users);
}
