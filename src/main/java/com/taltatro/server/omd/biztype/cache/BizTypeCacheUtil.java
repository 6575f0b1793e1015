/*
 * Keeps business types in one Redis hash, "BIZTYPES", keyed by lower-cased type name, with the
 * type stored as JSON. It also keeps a list of image paths read from a folder. initCache empties
 * the hash, refills it from BTMService and then rebuilds the image list. setBizType and delBizType
 * keep single entries current after writes.
 */
package com.taltatro.server.omd.biztype.cache;

import com.alibaba.fastjson.JSONObject;
import com.taltatro.common.exception.VciExceptionTool;
import com.taltatro.common.resource.CommonProperties;
import com.taltatro.corba.common.PLException;
import com.taltatro.corba.omd.btm.BizType;
import com.taltatro.server.base.exception.ExceptionLocalHandler;
import com.taltatro.server.cache.redis.RedisUtil;
import com.taltatro.server.omd.biztype.service.BTMService;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class BizTypeCacheUtil {
    /**
     * A lazily created singleton whose only job is to make pathList exist. The double-checked
     * locking depends on this field being volatile.
     */
    private static volatile BizTypeCacheUtil instance = null;

    private static ArrayList<String> pathList = null;

    public static void initCache() {
        clearCache();
        // Load failures are printed, not rethrown, so a failed load can leave the hash empty or
        // only partly filled.
        try {
            getInstance().initBTMItem();
            getInstance().initImagePaths();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clearCache() {
        RedisUtil.getInstance().del("BIZTYPES");
    }

    public static void setBizType(BizType item) {
        if (item == null) {
            return;
        }
        String jsonObj = JSONObject.toJSONString(item);
        // Names are lower-cased on both write and delete, so "Part" and "PART" share one field and
        // the later write wins.
        RedisUtil.getInstance().hset("BIZTYPES", item.name.toLowerCase(), jsonObj);
    }

    public static void delBizType(String name) {
        if (StringUtils.isBlank(name)) {
            return;
        }
        RedisUtil.getInstance().hdel("BIZTYPES", name.toLowerCase());
    }

    private BizTypeCacheUtil() {
        pathList = new ArrayList<>();
    }

    private static BizTypeCacheUtil getInstance() {
        if (instance == null) {
            synchronized (BizTypeCacheUtil.class) {
                if (instance == null) {
                    instance = new BizTypeCacheUtil();
                }
            }
        }
        return instance;
    }

    private void initBTMItem() throws Exception {
        BizType[] bts = BTMService.getInstance().getAllBtmItem("");
        for (int i = 0; i < bts.length; i++) {
            BizTypeCacheUtil.setBizType(bts[i]);
        }
    }

    private void initImagePaths() throws Exception {
        pathList.clear(); // initCache runs again when a cache service starts or reloads
        String imagePath = CommonProperties.getStringProperty("imagePath");
        File imageFolder = new File(imagePath);
        // listFiles yields null when the path is not a readable directory, and the list then stays
        // empty.
        File[] files = imageFolder.listFiles();
        if (files == null || files.length <= 0) {
            return;
        }
        for (File file : files) {
            if (file == null) {
                continue;
            }
            String name = file.getName();
            // Every entry, subfolders included, becomes a relative path; for example, file a.png
            // becomes "images/a.png".
            pathList.add("images/" + name);
        }
    }

    public static String[] getImagePaths() throws PLException {
        // 确保单例已创建, pathList 已初始化
        getInstance();
        return pathList.toArray(new String[0]);
    }

    protected PLException getLocalVciError(String errorCode, Throwable e) {
        PLException error = new PLException(errorCode, new String[]{VciExceptionTool.getExceptionStr(e), VciExceptionTool.getExceptionDetail(e)});
        PLException rsError = ExceptionLocalHandler.getInstance().getLocalString(error,
                "PLMBTM");
        return rsError;
    }
}
