/*
 * Stores, serves and manages files under configured volume directories. Most path arguments first
 * go through hanlderOS, which replaces a leading "volumeId:" with that volume's directory,
 * normalizes separators for the running OS, and rejects paths that fall outside the volumes.
 * Uploads arrive block by block through receiveFile. The blocks go into a "$transfer" temp file
 * whose handle stays in hashtable between calls; on the last block the older copies rotate to
 * .bak0, .bak1 and so on, and the temp file is renamed into place. Downloads either come in blocks
 * from sendFile or receiveIntegrationFile, which take a FileControl read lock at offset 0 and
 * release it on the final block, or all at once from downloadFile. When a file carries an
 * encryption header, sizes and read offsets skip that header and the bytes pass through RC4 with
 * fileKey.
 */
package com.taltatro.server.volume;

import com.taltatro.corba.common.PLException;
import com.taltatro.corba.framework.data.PvolumeInfo;
import com.taltatro.corba.volume.VolumeService;
import com.taltatro.corba.volume.data.FileInfo;
import com.taltatro.corba.volume.data.VolumeUseInfo;
import com.taltatro.server.BaseService;
import com.taltatro.server.cache.VolumeCacheProvider;
import com.taltatro.server.volume.delegate.FileControl;
import com.taltatro.server.volume.delegate.RC4;
import com.taltatro.server.volume.objects.VolumeFileUploadStatusInfo;
import com.taltatro.server.volume.uitls.EncryFileUtil;
import com.taltatro.server.volume.uitls.VolumeProperties;
import com.taltatro.server.volume.uitls.VolumeWithLog4j;
import com.zeroc.Ice.Current;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.lang3.StringUtils;

/**
  * 实现卷服务接口
  */
public class VolumeServiceImpl extends BaseService implements VolumeService{

    //每次发送字节数据块的大小
    int blockLength = 0;
    //文件历史备份版本数
    int intBackUpCount = 0;
    /**
     * When true, receiveFile writes an encryption header at the start of each new upload and
     * passes every block through RC4 first; the read paths decide per file through
     * EncryFileUtil.isEncryFile rather than through this flag.
     */
    Boolean isFileEncry = false;
    /**
     * Only receiveFile consults this flag; when it is set, every upload call is rejected with
     * 710000 before any path handling.
     */
    Boolean isReadOnly = false;
    /**
     * Named lock table keyed by resolved path strings: uploads take write locks on the temp and
     * final names, and the block readers take read locks on the main (non-.bak) name.
     */
    FileControl fileControl = new FileControl();
    /**
     * Key passed to RC4.encry_RC4_byte in both directions; the same call is used to encode
     * uploaded blocks and to decode blocks being sent back.
     */
    String fileKey ="<FILE_KEY>";

    /**
     * Reads the transfer settings once per instance; if one property read throws, the ones after
     * it keep their defaults (0 or false) and the error is only logged.
     */
    public VolumeServiceImpl(){
        try
        {
            // The setting is in kilobytes, so a configured 64 gives blocks of 65536 bytes; every
            // block reader and writer below slices on this byte count.
            blockLength = VolumeProperties.blockLength() * 1024;
            intBackUpCount = VolumeProperties.historyCopyCount();
            isFileEncry = VolumeProperties.isFileEncry();
            isReadOnly = VolumeProperties.isReadOnly();
        }
        catch(Exception e)
        {
            VolumeWithLog4j.logger.error(e);
        }
    }

    //存放volume信息(缓存提高速度)
    Hashtable<String,PvolumeInfo> mapVolumn = new Hashtable<String,PvolumeInfo>();

    //正在上传的文件句柄
    Hashtable<String,RandomAccessFile> hashtable = new Hashtable<String,RandomAccessFile>();

    /**
     * The name comes from configuration, not from the class.
     */
    @Override
    public String getServiceName() {
        return VolumeProperties.VolumeServiceName();
    }

    /**
     * A missing file throws 710001 inside the try, but the catch below turns it into 710002, so
     * callers see 710002 both for a missing file and for any other failure.
     */
    public long getFileModifiedTime(String fileName ,Current current) throws PLException{
        fileName = hanlderOS(fileName);
        long modifiedTime = 0;
        try
        {
            File currentFile = new File(fileName);
            if(! currentFile.exists())
            {
                throw new PLException("710001", new String[]{fileName});
            }
            else
            {
                // Milliseconds since the epoch, which receiveFile sets from the client's own
                // modified time once an upload completes.
                modifiedTime = currentFile.lastModified();
                return modifiedTime;
            }
        }
        catch(Exception g)
        {
            VolumeWithLog4j.logger.error("710002", g);
            throw new PLException("710002", new String[]{});
        }
    }

    /**
     * Reports the logical size of the content: the on-disk length minus the encryption header when
     * one is present. The catch maps a missing file and any other failure to 710003.
     */
    public long getFileSize(String fileName,Current current) throws PLException{
        fileName = hanlderOS(fileName);
        long size = -1;
        try
        {
            File file = new File(fileName);

            if(!file.exists())
            {
                throw new PLException("710001", new String[]{});
            }
            // Decided per file rather than from isFileEncry, so files stored with either setting
            // report the size the client uploaded.
            boolean isEncry = EncryFileUtil.isEncryFile(file);
            size = file.length() - (isEncry ? EncryFileUtil.ENCRYHEADERSIZE :0);
            return size;
        }
        catch(Exception g)
        {
            VolumeWithLog4j.logger.error("710003", g);
            throw new PLException("710003", new String[1]);
        }
    }

    //存放文件上传状态信息
    private Map<String, VolumeFileUploadStatusInfo> uploadStateInfoMap = new ConcurrentHashMap<String, VolumeFileUploadStatusInfo>();

    /**
     * Receives one upload block per call. The client must send blocks in order starting at offset
     * 0, because each block is appended at the held RandomAccessFile's current position and
     * pointoffile is used only to tell the first and last blocks apart. The last block is the
     * first one for which filesize minus pointoffile is at most blockLength. It is written, then
     * the old file is rotated into backups and the temp file is renamed to the final name.
     */
    public boolean receiveFile(String fileName, byte[] data, long pointoffile,long modifiedtime,long filesize,Current current)
        throws PLException{

        // Checked before path resolution, so a read-only server never creates temp files or locks.
        if(isReadOnly)
        {
            throw new PLException("710000", new String[]{});
        }

        fileName = hanlderOS(fileName);
        // The upload is staged in fileName + "$transfer" so that readers of the final name never
        // see a partial file.
        String TempProfix  = getTempFileSufixx();
        File newfile = new File(fileName + TempProfix);
        // A new offset-0 call restarts the upload: any handle still open from an unfinished
        // attempt for the same name is closed, and its status entry and temp-file lock are dropped
        // before the lock is taken again.
        if(pointoffile == 0)
        {
            //重新开始上传：关闭未传完的上次上传并释放其锁
            RandomAccessFile unfinished = hashtable.remove(fileName);
            if(unfinished != null)
            {
                try
                {
                    unfinished.close();
                }
                catch(Exception e)
                {
                    VolumeWithLog4j.logger.error(fileName, e);
                }
                uploadStateInfoMap.remove(fileName);
                // Releases the temp-file write lock the abandoned attempt held, before lockWrite
                // below requests it again for this attempt.
                fileControl.unlockWrite(fileName + TempProfix);
            }
            // A failed lock means the temp name is already locked elsewhere; the call stops with
            // 710004 before touching the file.
            if(!fileControl.lockWrite(fileName + TempProfix))
            {
                throw new PLException("710004", new String[]{});
            }
        }

        boolean islast = false;
        // Status is only stored in uploadStateInfoMap after a non-final block, so a file that fits
        // in one block gets a fresh status object that is logged and then discarded.
        boolean alreadExistInMap = uploadStateInfoMap.containsKey(fileName);
        VolumeFileUploadStatusInfo uploadInfo = new VolumeFileUploadStatusInfo();
        if(alreadExistInMap)
        {
            uploadInfo = uploadStateInfoMap.get(fileName);
        }
        else
        {
            uploadInfo.setClientFileSize(filesize);
            uploadInfo.setDestFileFullName(fileName);
            uploadInfo.setBeginTransferTime(System.currentTimeMillis());
        }
        RandomAccessFile destfile = null;
        try
        {
             //如果是第一次传送数据，
             if(pointoffile == 0 )
             {
                 // mkdirs creates the whole path as directories and delete removes the leaf,
                 // leaving the parent directories in place; if a stale temp file already exists,
                 // mkdirs does nothing and delete removes it, so each restart begins from an empty
                 // file.
                 newfile.mkdirs();
                 newfile.delete();

                 destfile = new RandomAccessFile(newfile.getPath(), "rw");
                //是否加密文件(加密文件头部信息)
                 if(isFileEncry)
                 {
                     //加密文件头部信息
                     byte[] encryHeader = EncryFileUtil.getEncryHeader(fileName);
                     // The header is written only at offset 0, so it sits in front of all data
                     // bytes; getFileSize, sendFile and downloadFile skip exactly ENCRYHEADERSIZE
                     // bytes for it.
                     if(encryHeader!=null && encryHeader.length>0)
                     {
                         destfile.write(encryHeader, 0, encryHeader.length);
                     }
                 }

                 // Keyed by the resolved final name, which lets later calls for the same file find
                 // the open temp handle.
                 hashtable.put(fileName, destfile);
             }
             // For blocks after the first, a name with no offset-0 call yields null here, and the
             // write below throws into the catch, which answers 710005.
             destfile = hashtable.get(fileName);
             // The whole received array is transformed before slicing, so the bytes written are
             // the encoded ones when encryption is on.
             data = encryByte(data);
             // Example with blockLength 65536 and filesize 150000: the blocks at offsets 0 and
             // 65536 each write 65536 bytes, because 150000 and 84464 both exceed 65536; at offset
             // 131072 only 18928 remain, so that block is final and writes 18928 bytes.
             if(filesize - pointoffile > blockLength)
             {
                 destfile.write(data,0,blockLength);

                 //接收成功后更新上传信息
                 uploadInfo.setTransferCount(uploadInfo.getTransferCount() + 1);
                 uploadInfo.setEndTransferTime(System.currentTimeMillis());
                 uploadInfo.setSpanTransfer(uploadInfo.getEndTransferTime() - uploadInfo.getBeginTransferTime());

                 uploadStateInfoMap.put(fileName, uploadInfo);
             }
             else
             {
                 // The final length comes from filesize minus pointoffile rather than from
                 // data.length, so padding the client sends past the end of the file is not
                 // written.
                 destfile.write(data,0,(int)(filesize - pointoffile));
                 // The handle is closed and removed from hashtable before the rename, so the temp
                 // file is no longer held open when it is moved.
                 destfile.close();
                 destfile = null;
                 hashtable.remove(fileName);

                 // Holds a write lock on the final name while the current file is rotated into
                 // .bak0 and replaced.
                 fileControl.lockWrite(fileName);
                 File file0 = new File(fileName);
                 //处理元数据文件的历史副本
                 this.handleDataFileHistoryCopy(fileName);

                 // The client's modified time is applied after the rename, so getFileModifiedTime
                 // afterwards matches the client's copy.
                 newfile.renameTo(file0);
                 //设置文件新的修改时间
                 file0.setLastModified(modifiedtime);
                 fileControl.unlockWrite(fileName);
                 fileControl.unlockWrite(fileName + TempProfix);

                 //上传信息最终更新
                 uploadInfo.setTransferCount(uploadInfo.getTransferCount() + 1);
                 uploadInfo.setEndTransferTime(System.currentTimeMillis());
                 uploadInfo.setSpanTransfer(uploadInfo.getEndTransferTime() - uploadInfo.getBeginTransferTime());
                 // Marks completion so the finally block can drop the status entry.
                 islast = true;
                 //日志打印该上传的文件信息
                 VolumeWithLog4j.logger.info(uploadInfo.toString());
             }
        }catch(Exception eRe)
        {
            // On any failure, the temp lock, the open handle, the hashtable entry and the
            // final-name lock are all released. The client must restart from offset 0, because the
            // handle that held its position is gone.
            eRe.printStackTrace();
            VolumeWithLog4j.logger.error(fileName, eRe);

            try
            {
                fileControl.unlockWrite(fileName + TempProfix);
                if(destfile != null)
                {
                    destfile.close();
                    destfile = null;
                }
            }
            catch(Exception dd)
            {
                VolumeWithLog4j.logger.error(fileName, dd );
            }

            try
            {
                hashtable.remove(fileName);
            }catch(Exception ee)
            {
                VolumeWithLog4j.logger.error(fileName, ee );
            }

            fileControl.unlockWrite(fileName);
            VolumeWithLog4j.logger.error("710005", eRe);
            throw new PLException("710005", new String[0]);
        }
        finally
        {
            // Removes the status only after a completed multi-block upload; single-block uploads
            // never entered the map.
            if(islast && alreadExistInMap)
            {
                //清除上传信息表
                uploadStateInfoMap.remove(fileName);
            }
        }

        return true;
    }

    /**
     * Suffix appended to the final path to name the staging file for an upload in progress.
     */
    private String getTempFileSufixx()
    {
        return "$transfer";
    }

    /**
     * Compares the client's size with what the server holds. If the final file exists, its length
     * is used, minus the header when isFileEncry is set (the configuration flag, not per-file
     * detection). Otherwise the raw length of the temp file is compared, and on a match the temp
     * file is renamed to the final name, finishing an upload whose last rename did not happen.
     */
    public boolean verifyFileUploadSuccess(String destFileFullPath, long clientFileSize, String clientFileMD5,
        String[] otherParams, Current current) throws PLException {
        boolean res = true;
        String sInfo = "";

        destFileFullPath = hanlderOS(destFileFullPath);

        VolumeWithLog4j.logger.debug("校验文件:" + destFileFullPath);

        File destFile = new File(destFileFullPath);
        //如果文件已存在
        if(destFile.exists())
        {
            if(isFileEncry)
            {
                // With a header of H bytes, an encrypted stored file of length clientFileSize + H
                // counts as a match.
                res = (clientFileSize == (destFile.length() - EncryFileUtil.ENCRYHEADERSIZE)) ? true : false;
            }
            else
            {
                res = (clientFileSize == destFile.length());
            }
            sInfo = "校验文件 [" + destFileFullPath + "] 结果：" + res + "; 客户端大小：" + clientFileSize + "; 服务端大小:" + destFile.length();
            VolumeWithLog4j.logger.debug(sInfo);
        }
        else
        {
            String TempProfix  = getTempFileSufixx();
            String tempFileFullPath = destFileFullPath + TempProfix;
            File tempFile = new File( tempFileFullPath);
            if(tempFile.exists())
            {
                //如果大小相等(本次上传的文件接收完毕)
                boolean sizeEqual = (clientFileSize == tempFile.length()) ? true : false;
                // Equal sizes mean every block was received, so the staging file is moved to the
                // final name here instead of waiting for another receiveFile call.
                if(sizeEqual)
                {
                    res = true;
                    //确保文件已存在
                    tempFile.renameTo(destFile);
                }
                else
                {
                    res = false;
                }
                sInfo = "校验文件 [" + tempFileFullPath + "]结果：" + res + "; 客户端大小：" + clientFileSize + "; 服务端大小:" + tempFile.length();
                VolumeWithLog4j.logger.debug(sInfo);
            }
            else
            {
                sInfo = "校验文件 [" + tempFileFullPath + "] 失败，临时文件不存在";
                VolumeWithLog4j.logger.debug(sInfo);

                res = false;
            }
        }
        sInfo = "校验文件 [" + destFileFullPath + "]  结束";
        VolumeWithLog4j.logger.debug(sInfo);

        return res;
    }

    //文件加密(RC4) ，输出新的byte数组
    private byte[] encryByte(byte[] file)
    {
        // With encryption off, the caller's own array is returned unchanged; otherwise the RC4
        // result with fileKey is returned.
        if(isFileEncry)
        {
            return RC4.encry_RC4_byte(file, fileKey);
        }
        else
        {
            return file;
        }
    }

    //文件解密(RC4) ，输出解密后的byte数组
    private byte[] decryByte(byte[] file)
    {
        // Applies the same RC4 call as encryByte, which is how stored blocks are turned back into
        // client bytes elsewhere in this class.
        if(isFileEncry)
        {
            return RC4.encry_RC4_byte(file, fileKey);
        }
        else
        {
            return file;
        }
    }

    /**
     * 处理文件历史副本（数据文件）
     * @param sFileName
     * @return
     * @throws PLException
     */
    private boolean handleDataFileHistoryCopy(String sFileName) throws PLException
    {
        // Rotates backups so that at most intBackUpCount .bak copies survive, with the newest in
        // .bak0. Example with intBackUpCount 3, where the file, .bak0, .bak1 and .bak2 exist: the
        // count is 4, which is above 3, so .bak2 is deleted, then .bak1 becomes .bak2, .bak0
        // becomes .bak1 and the file becomes .bak0. With a count of 3 nothing is deleted and the
        // same shift runs.
        boolean isSuccess = false;
        try
        {
            //当前数据文件副本数
            int currentHistoryCopyCount = (int) getDataFileHistoryCopyCount(sFileName);
            // A count below 1 means neither the file nor .bak0 exists, so there is nothing to
            // rotate.
            if(currentHistoryCopyCount < 1)
            {
                isSuccess = true;
                return isSuccess;
            }
            if(currentHistoryCopyCount <= intBackUpCount)
            {
                //修改副本文件名
                for(int i=currentHistoryCopyCount-2; i>=0; i--)
                {
                    // The shift runs from the highest index down, so each rename target has
                    // already been vacated; ChangeFileNameEx refuses an existing target.
                    ChangeFileNameEx(sFileName + ".bak" + i, sFileName + ".bak" + (i+1));
                }
                //修改当前文件名
                ChangeFileNameEx(sFileName, sFileName + ".bak0");
            }
            else
            {
                //删除多余副本文件
                for(int i=intBackUpCount-1; i<currentHistoryCopyCount-1;i++)
                {
                    //删除文件
                    deleteFileEx(sFileName + ".bak" + i);
                }

                //修改副本文件名
                for(int i=intBackUpCount-2; i>=0; i--)
                {
                    ChangeFileNameEx(sFileName + ".bak" + i, sFileName + ".bak" + (i+1));
                }
                //修改当前文件名
                ChangeFileNameEx(sFileName, sFileName + ".bak0");
            }
        }
        catch(Exception e)
        {
            VolumeWithLog4j.logger.error("710006", e);
            throw new PLException("710006", new String[0]);
        }


        return isSuccess;
    }

    /**
     * 得到数据文件的副本个数（含当前文件）
     * @param sFileName
     * @return
     * @throws PLException
     */
    private long getDataFileHistoryCopyCount(String sFileName) throws PLException
    {
        // Counts the main file, if present, plus .bak0, .bak1 and so on up to the first missing
        // index. If .bak0 and .bak2 exist without .bak1, only .bak0 is counted, and .bak0 is still
        // counted when the main file is absent.
        int iHistoryCopyCount = 0;

        String sFileNameTemp = null;
        File sFileTemp = null;

        try
        {
            sFileNameTemp = sFileName;
            sFileTemp = new File(sFileNameTemp);
            if(sFileTemp.exists())
            {
                iHistoryCopyCount ++;
            }
            for(int i=0; true; i++)
            {
                sFileNameTemp = sFileName + ".bak" + i;
                sFileTemp = new File(sFileNameTemp);
                if(sFileTemp.exists())
                {
                    iHistoryCopyCount ++;
                }
                else
                {
                    break;
                }
            }
        }catch(Exception ex)
        {
            VolumeWithLog4j.logger.error("710007", ex);
            throw new PLException("710007", new String[0]);
        }

        return iHistoryCopyCount;
    }

    /**
     * 修改文件名字
     */
    public  boolean ChangeFileName(String resName,String desName,Current current) throws PLException{
        // Both names are resolved and checked against the volume directories before the rename.
        resName = hanlderOS(resName);
        desName = hanlderOS(desName);
        return ChangeFileNameEx(resName, desName);
    }

    /**
     * Renames a resolved path. A missing source (710001) and an existing target (710008) are both
     * thrown inside the try, but the catch reports every failure, including those two, as 710009.
     * Callers such as handleDataFileHistoryCopy therefore see 710009 for any problem.
     */
    private  boolean ChangeFileNameEx(String resName,String desName) throws PLException{

        try
        {
            File res = new File(resName);
            if(!res.exists())
            {
                throw new PLException("710001", new String[0]);
            }

            File des = new File(desName);
            if(des.exists())
            {
                throw new PLException("710008", new String[0]);
            }
            res.renameTo(des);
            return true;
        }
        catch(Exception g)
        {
            throw new PLException("710009", new String[0]);
        }
    }


    public boolean deleteFile(String fileName,Current current) throws PLException{
        // Deleting a file that is already absent counts as success, so repeated calls give the
        // same answer.
        fileName = hanlderOS(fileName);
        return deleteFileEx(fileName);
    }

    /**
     * Deletes only the named path; its .bak copies are untouched, unlike deleteAllFiles.
     */
    private boolean deleteFileEx(String fileName) throws PLException{
        try
        {
            File filedelete = new File(fileName);
            if(!filedelete.exists())
            {
                return true;
            }
            filedelete.delete();
        }
        catch(Exception g)
        {
            g.printStackTrace();
            throw new PLException("710010", new String[0]);
        }

        return true;
    }

    /**
     * Copies the stored bytes as they are, so an encrypted file keeps its header and encoded
     * content. An existing target is refused, but like every other failure it surfaces as 710023
     * from the catch.
     */
    public boolean copyFile(String fromFileName, String copyFileName, Current current)
        throws PLException {
        fromFileName = hanlderOS(fromFileName);
        copyFileName = hanlderOS(copyFileName);

        BufferedInputStream inbuff = null;
        BufferedOutputStream outbuff = null;
        try
        {
            File res = new File(fromFileName);
            if(!res.exists())
            {
                throw new PLException("710001", new String[0]);
            }

            File des = new File(copyFileName);
            if(des.exists())
            {
                throw new PLException("710008", new String[0]);
            }

            // The target cannot exist at this point; mkdirs followed by delete creates the parent
            // directories and leaves the leaf name free for the output stream.
            if(!des.exists())
            {
                des.mkdirs();
                des.delete();
            }

            //使用缓冲流，效率高
            inbuff = new BufferedInputStream(new FileInputStream(res));
            outbuff = new BufferedOutputStream(new FileOutputStream(des));
            // The 5 KB buffer only sets the chunk size of each read and write; the copy loop runs
            // until read returns -1.
            byte[] b= new byte[5 * 1024]; //缓冲区
            int len ;
            while((len = inbuff.read(b)) != -1){
                outbuff.write(b,0, len);
            }

            outbuff.flush();
            return true;
        }
        catch(Exception g)
        {
            throw new PLException("710023", new String[0]);
        }
        finally
        {
            // Both streams are closed whether the copy succeeded or failed, and a close error is
            // only printed.
            try
            {
                if(inbuff!= null){
                    inbuff.close();
                }
                if(outbuff != null){
                    outbuff.close();
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * 存储的文件的服务端统一处理路径
     * @param strFileName
     * @return
     */
    private String hanlderOS(String strFileName) throws PLException
    {
        String strNewFileName ;
        strNewFileName = strFileName;
        PvolumeInfo[] volumes = null;

        // Text before the first colon, when it is not at position 0, is treated as a volume id.
        // Example: "V1:/docs/a.txt" with volume path "/data/vol1/" becomes "/data/vol1/docs/a.txt"
        // once the trailing separator is stripped. A Windows drive path such as "C:\x" makes "C" a
        // lookup; if no such volume exists, the path is left as given.
        int index = strNewFileName.indexOf(":");
        //是否包含了卷ID信息
        if(index > 0)
        {
            String volumn = strNewFileName.substring(0,index);
            try
            {
                PvolumeInfo pv = getVolumnInfo(volumn);
                if(pv!= null && !StringUtils.isEmpty(pv.id))
                {
                    String path = pv.path;
                    if(path.endsWith("\\") || path.endsWith("/"))
                    {
                        path = path.substring(0,path.length()- 1);
                    }
                    strNewFileName = strNewFileName.replace(volumn + ":",path);
                    volumes = new PvolumeInfo[]{pv};
                }
            }
            catch(PLException re)
            {
                VolumeWithLog4j.logger.error(strFileName, re);
            }
        }

        // Separators are turned into the running OS's form and doubled separators are collapsed,
        // so mixed client paths such as "dir\\sub/a" map to one local spelling.
        String osStr = System.getProperty("os.name");

        if(!osStr.startsWith("Win"))
        {
            strNewFileName = strNewFileName.replace('\\','/');
            strNewFileName =  strNewFileName.replace("//", "/");
        }
        else if(osStr.startsWith("Win"))
        {
            strNewFileName = strNewFileName.replace('/','\\');
            strNewFileName =  strNewFileName.replace("\\\\", "\\");
        }

        //文件须在卷的目录之内：带卷名时在该卷内，否则在任一卷内
        boolean inside = strNewFileName.isEmpty();
        java.nio.file.Path file = new File(strNewFileName).getAbsoluteFile().toPath().normalize();
        // Only the named volume counts when a prefix was resolved; otherwise a path inside any
        // cached volume is accepted.
        for(PvolumeInfo pv : volumes != null ? volumes : VolumeCacheProvider.getAllVolumes())
        {
            inside = inside || file.startsWith(new File(pv.path).getAbsoluteFile().toPath().normalize());
        }
        if(!inside)
        {
            throw new PLException("710001", new String[]{strFileName});
        }
        return strNewFileName;
    }

    /**
     * Returns the server clock so clients can relate it to the file times this service reports and
     * sets.
     */
    public long getCurrrentTimeMillions(Current current){
        return System.currentTimeMillis();
    }

    /**
     * If the names are equal, returns true without resolving them. Otherwise a non-empty
     * historyDirectory must be an empty directory (710011 when it has entries). If it is not a
     * directory, list returns null and the resulting exception is reported as 710012. The new
     * directory is then created with its parents, and an existing one counts as success.
     */
    public  boolean createDirectory(String historyDirectory,String directoryName,Current current) throws PLException{
        if(historyDirectory.equals(directoryName))
        {
            return true;
        }
        directoryName = hanlderOS(directoryName);
        historyDirectory = hanlderOS(historyDirectory);

        try
        {
            if(!("").equalsIgnoreCase(historyDirectory))
            {
                //当前目录下，是否已经存在了文件
                File formerFile = new File(historyDirectory);
                String[] tempList = formerFile.list();
                if(tempList.length != 0)
                {
                    throw new PLException("710011", new String[0]);
                }
            }
            File filedir = new File(directoryName);
            //哪在判断是当前目录是否已经存在该文件夹，如果已经存在，此处不创建，直接当作创建成功.
            if(!filedir.exists())
            {
                filedir.mkdirs();
            }
            return true;
        }
        catch(PLException re)
        {
            throw re;
        }
        catch(Exception e)
        {
            throw new PLException("710012", new String[0]);
        }
    }

    /**
     * Resolves each name into the caller's array in place, then deletes the file and its .bak0 to
     * .bak(intBackUpCount-1) copies. The first missing or failing name stops the loop with 710013,
     * and files earlier in the array stay deleted. A name outside the volumes fails in hanlderOS
     * before the try and surfaces as 710001.
     */
    public boolean deleteAllFiles(String[] sFileNames, Current current) throws PLException
    {
        boolean isSuccess = true;
        File delFile = null;
        int length = sFileNames.length;
        for(int i=0; i<length; i++)
        {
            sFileNames[i] = hanlderOS(sFileNames[i]);
            try
            {
                delFile = new File(sFileNames[i]);
                if(false == delFile.exists())
                {
                    throw new PLException("710001", new String[0]);
                }
                delFile.delete();

                String sBackFileName = null;
                for(int j=0; j<intBackUpCount; j++)
                {
                    sBackFileName = sFileNames[i] + ".bak" + j;
                    delFile = new File(sBackFileName);
                    if(delFile.exists())
                    {
                        delFile.delete();
                    }
                }
            }catch(Exception g)
            {
                VolumeWithLog4j.logger.error("710013", g);

                isSuccess = false;
                throw  new PLException("710013", new String[0]);
            }
        }

        return isSuccess;
    }

    /**
     * Removes .bak0 to .bak(intBackUpCount-1) but keeps the main file, which must exist, otherwise
     * 710014 is raised. Copies beyond intBackUpCount are not looked for.
     */
    public boolean deleteAllBakFiles(String sFileName, Current current) throws PLException
    {
        boolean isSuccess = false;
        File delFile = null;
        sFileName = hanlderOS(sFileName);
        try
        {
            delFile = new File(sFileName);
            if(false == delFile.exists())
            {
                throw new PLException("710001", new String[0]);
            }

            String sBackFileName = null;
            for(int j=0; j<intBackUpCount; j++)
            {
                sBackFileName = sFileName + ".bak" + j;
                delFile = new File(sBackFileName);
                if(delFile.exists())
                {
                    delFile.delete();
                }
            }
        }catch(Exception g)
        {
            VolumeWithLog4j.logger.error("710014", g);
            throw new PLException("710014", new String[0]);
        }

        isSuccess = true;
        return isSuccess;
    }

    /**
     * Returns one download block starting at pointoffile. Example with blockLength 65536 and a
     * 100000-byte file with no header: offset 0 takes the read lock and returns 65536 bytes;
     * offset 65536 has 34464 left, which is at most 65536, so it returns 34464 bytes and releases
     * the lock.
     */
    public  byte[] sendFile(String fileName,long pointoffile,Current current)
        throws PLException{

        fileName = hanlderOS(fileName);

        int bak = fileName.lastIndexOf(".bak");
        // When ".bak" occurs after index 16, the lock name is the text before it, so reading
        // "/data/vol1/docs/a.txt.bak2" locks "/data/vol1/docs/a.txt" and a backup cannot be read
        // while its main file is being replaced.
        String lockName = bak > 16 ? fileName.substring(0,bak) : fileName;
        boolean lockRead = false;
        // The read lock is requested only on the first block; later offsets rely on the lock taken
        // then.
        if(pointoffile == 0 && bak > 16 )
        {
            //如果是历史文件，就锁住主文件
            String nameTemp = fileName.substring(0,bak);
            lockRead = fileControl.lockRead(nameTemp);
        }
        else if(pointoffile == 0)
        {
            lockRead = fileControl.lockRead(fileName);
        }

        if(pointoffile == 0 &&  !lockRead)
        {
            VolumeWithLog4j.logger.warn("710004, 文件被锁:" + fileName);
            throw new PLException("710004", new String[0]);
        }

        //开始读取文件

        File resoucefile=new File(fileName);
        if(!resoucefile.exists()){
            VolumeWithLog4j.logger.warn("710001, 文件不存在:" + fileName);
            throw new PLException("710001", new String[0]);
        }

        boolean isEncry = EncryFileUtil.isEncryFile(resoucefile);
        if(isEncry)
        {
            // Client offsets count only content bytes, so the header size is added before seeking;
            // the remaining-length checks below use the shifted offset against the on-disk length.
            pointoffile += EncryFileUtil.ENCRYHEADERSIZE;
        }
        byte[] read=null;
        FileInputStream inputfile = null;
        try{
            inputfile=new FileInputStream(resoucefile);
            inputfile.skip(pointoffile);
            int len=blockLength;
            if (resoucefile.length()-pointoffile<=blockLength){
                len=(int)(resoucefile.length() - pointoffile);
                read=new byte[len];
            }
            else{
                read=new byte[blockLength];
            }
            inputfile.read(read,0,len);
            inputfile.close();

            // Reaching the end of the file releases the lock the offset-0 call took.
            if (resoucefile.length()-pointoffile<=blockLength){
                fileControl.unlockRead(lockName);
            }

            long filesize = resoucefile.length();
            //日志记录本次发送的文件大小和发送的位置
            StringBuffer log = new StringBuffer();
            log.append(("远程文件:" + fileName)).append(",");
            log.append(("文件大小:" + filesize)).append(",");
            log.append(("开始位置:" + pointoffile)).append(",");
            log.append(("开始位置:" + (pointoffile + len))).append("");

            VolumeWithLog4j.logger.debug(log.toString());

        }catch(Exception e1)
        {
            VolumeWithLog4j.logger.error("710015",e1);
            try
            {
                if(inputfile!=null)
                {
                    inputfile.close();
                }
            }catch(Exception e)
            {

            }

            // On a read failure, the lock is released and the stream closed, so the client must
            // start again from offset 0.
            fileControl.unlockRead(lockName);
            throw new PLException("710015", new String[0]);
        }

        // The same RC4 call used on upload is applied to the stored block, so clients receive the
        // bytes they originally sent.
        if(isEncry)
        {
            read = RC4.encry_RC4_byte(read, fileKey);
        }

        return read;
    }

    /**
     * Hashes the bytes as stored, including any header and encoded content, and returns null for
     * anything that is not a regular file. BigInteger's hex form drops leading zeros, so a digest
     * that starts with zero bits gives fewer than 32 characters.
     */
    public String getFileMD5(String fileName,Current current)throws PLException{
        fileName = hanlderOS(fileName);

        File file = new File(fileName);
        if(!file.isFile())
        {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in=null;
        byte buffer[] = new byte[1024];
        int len;
        try
        {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while((len = in.read(buffer,0,1024)) != -1)
            {
                digest.update(buffer,0,len);
            }
            in.close();
        }
        catch(Exception e)
        {
            VolumeWithLog4j.logger.error("710016", e);
            throw new PLException("710016", new String[]{});
        }

        BigInteger bigInt = new BigInteger(1, digest.digest());
        return bigInt.toString(16);
    }

    /**
     * Maps each file under the directory to its MD5, keyed by resolved server path. Subdirectories
     * are recursed into only when listChild is set; otherwise getFileMD5 returns null for them and
     * they are skipped. Each recursive path goes through hanlderOS again. A non-directory argument
     * returns null.
     */
    public Map<String, String> getDirMD5(String fileName,boolean listChild,Current current) throws PLException{
        fileName = hanlderOS(fileName);

        File file = new File(fileName);
        if (!file.isDirectory()) {
            return null;
        }
        Map<String, String> map = new HashMap<String, String>();
        File[] files = file.listFiles();
        for (int i = 0; i < files.length; i++) {
            File f = files[i];
            String filePath = f.getPath();
            if (f.isDirectory()&& listChild) {
                map.putAll(getDirMD5(filePath, listChild,current));
            } else {
                String md5 = getFileMD5(filePath,current);
                if (md5 != null)
                {
                    map.put(f.getPath(), md5);
                }
            }
        }
        return map;
    }

    /**
     * Reads the whole file in one call as blocks of up to blockLength bytes, starting after any
     * header. Example with blockLength 65536 and a 150000-byte file with no header: 65536, 65536,
     * then 18928 bytes. An exactly 131072-byte file gives 65536 and 65536. An empty file gives a
     * single zero-length block.
     */
    public byte[][] downloadFile(String fileName, Current current) throws PLException {
        fileName = hanlderOS(fileName);

        byte[][] bypes = null;
        ArrayList<byte[]> arrayList = new ArrayList<byte[]>();
        File file = new File(fileName);
        if (!file.exists())
        {
            throw new PLException("710001", new String[0]);
        }

        int pos = 0;
        boolean isEncry = EncryFileUtil.isEncryFile(file);
        if(isEncry)
        {
            pos = EncryFileUtil.ENCRYHEADERSIZE;
        }

        try {
            FileInputStream in = new FileInputStream(file);
            // 文件大小
            long fileSize = file.length();

            // A negative block length is rejected with 710017, which the PLException catch
            // rethrows unchanged instead of turning it into 710018.
            if(blockLength<0)
            {
                throw new PLException("710017", new String[0]);
            }

            byte[] fileByte = null;
            //设置一个临时变量做为指针
            long temp = 0;
            if(pos > 0)
            {
                in.skip(pos);
                temp += EncryFileUtil.ENCRYHEADERSIZE;
            }
            //指针小于文件大小,就需要要循环读取文件
            for (; temp < (fileSize-blockLength);) {
                fileByte = new byte[blockLength];
                in.read(fileByte, 0, blockLength);
                arrayList.add(fileByte);
                temp += blockLength;
            }
            int remainSize = (int) (fileSize - temp);
            fileByte = new byte[remainSize];
            in.read(fileByte, 0, remainSize);
            arrayList.add(fileByte);

            in.close();

            int size = arrayList.size();
            bypes = new byte[size][];

            // Each block is decoded separately with RC4 when the file carries a header.
            for (int i = 0; i < size; i++) {
                if(isEncry)
                {
                    bypes[i] = RC4.encry_RC4_byte(arrayList.get(i), fileKey);
                }
                else
                {
                    bypes[i] = arrayList.get(i);
                }
            }
            return bypes;
        }catch(PLException rme)
        {
            throw rme;
        }
        catch (Exception e) {
            VolumeWithLog4j.logger.error("710018", e);
            throw new PLException("710018", new String[0]);
        }
    }

    /**
     * Builds entries whose fileSavePath uses the client's own path spelling. For path "V1:/docs/"
     * resolved to "/data/vol1/docs/", the trailing separators are stripped to "V1:/docs" and
     * "/data/vol1/docs", so "/data/vol1/docs/sub/a.txt" gets save path "V1:/docs" + separator +
     * "sub/a.txt".
     */
    public FileInfo[] getFileList(String path, String savePath,Current current) throws PLException {

        String svrPath = hanlderOS(path);

        FileInfo[] fileInfos = null;
        try {
            ArrayList<FileInfo> infos = new ArrayList<FileInfo>();

            String volPath = path;
            if(volPath.endsWith("\\") || volPath.endsWith("/"))
            {
                volPath = volPath.substring(0,volPath.length() - 1);
            }

            String tempPath = svrPath;

            if(tempPath.endsWith("\\") || tempPath.endsWith("/"))
            {
                tempPath = tempPath.substring(0,tempPath.length() - 1);
            }

            collectFiles(new File(svrPath), volPath, tempPath, infos);

            int size = infos.size();
            fileInfos = new FileInfo[size];
            for (int i = 0; i < size; i++) {
                fileInfos[i] = infos.get(i);
            }

            return fileInfos;
        } catch (Exception e) {
            VolumeWithLog4j.logger.error("710019", e);
            throw new PLException("710019", new String[0]);
        }
    }

    /**
     * Lists only the regular files directly inside the directory, giving each entry its bare name
     * and size with an empty save path. A missing or non-directory path gives an empty array.
     */
    public FileInfo[] getFolderFiles(String path,Current current) throws PLException {

        String svrPath = hanlderOS(path);

        FileInfo[] fileInfos = null;
        try {
            List<FileInfo> infos = new ArrayList<FileInfo>();

            File file = new File(svrPath);
            StringBuffer buf = new StringBuffer();

            if(file.isDirectory()){
                File[] subFiles = file.listFiles();
                if(subFiles != null) {
                    for(File subFile : subFiles) {
                        if(!subFile.isDirectory()) {
                            buf.setLength(0);
                            buf.append(path);
                            buf.append(File.separator);
                            buf.append(subFile.getAbsolutePath().substring(svrPath.length() + 1));

                            FileInfo info = new FileInfo();
                            info.filePath = subFile.getName();
                            info.fileSavePath = "";
                            info.isDirectory = false;
                            info.fileSize = subFile.length();

                            infos.add(info);
                        }
                    }
                }
            }

            fileInfos = infos.toArray(new FileInfo[0]);

            return fileInfos;
        } catch (Exception e) {
            VolumeWithLog4j.logger.error("710019", e);
            throw new PLException("710019", new String[0]);
        }
    }

    /**
     * Walks a file tree and adds FileInfo entries. Files become entries with their size and a save
     * path made of saveDir plus the path relative to folderPath; when the root itself is a file,
     * only its name is used, taken after the last separator. Non-empty directories add no entry of
     * their own. Empty directories other than the root are recorded as directory entries. Files
     * named "patchVersion.properties" are skipped. A directory whose listing returns null falls
     * through to the single-entry branch.
     */
    private void collectFiles(File file, String saveDir, String folderPath, List<FileInfo> infos) {
        File[] subFiles = null;
        StringBuffer buf = new StringBuffer();

        //文件不存在直接返回
        if(!file.exists()) {
            return ;
        }

        if(file.isDirectory()){
            subFiles = file.listFiles();
        } else{
            //补丁上传中的版本文件不需要提交到服务器
            if(file.getName().equals("patchVersion.properties")) {
                return ;
            }
        }

        if(subFiles != null) {
            for(File subFile : subFiles) {
                collectFiles(subFile, saveDir, folderPath, infos);
            }

            //空文件夹也需要作为一条记录返回
            if(subFiles.length == 0){
                if(file.getAbsolutePath().equals(folderPath)) {
                    //如果是空文件夹本身就直接返回
                    return ;
                }

                buf.setLength(0);
                buf.append(saveDir);
                buf.append(File.separator);
                buf.append(file.getAbsolutePath().substring(folderPath.length() + 1));
                FileInfo info = new FileInfo();
                info.filePath = file.getAbsolutePath();
                info.fileSavePath = buf.toString();
                info.isDirectory = file.isDirectory();

                infos.add(info);
            }
            return ;
        }

        buf.setLength(0);
        buf.append(saveDir);
        buf.append(File.separator);
        int len = 0;
        if(file.getAbsolutePath().length()==folderPath.length()){
            len = file.getAbsolutePath().lastIndexOf(File.separator);
        }else{
            len = folderPath.length();
        }
        buf.append(file.getAbsolutePath().substring(len + 1));

        FileInfo info = new FileInfo();
        info.filePath = file.getAbsolutePath();
        info.fileSavePath = buf.toString();
        info.isDirectory = file.isDirectory();
        if(!file.isDirectory()){
            info.fileSize = file.length();
        }

        infos.add(info);
    }

    /**
     * 获取当前目录下的所有子目录名称。
     */
    @Override
    public String[] getSubFolders(String path, Current current) {
        // Resolution failures and missing or non-directory paths give an empty array rather than
        // an exception, unlike the other listing methods.
        String sParent;
        try {
            sParent = hanlderOS(path);
        } catch (PLException e) {
            return new String[0];
        }

        File file = new File(sParent);
        if(file.exists() && file.isDirectory()) {
            //正常处理
        } else {
            return new String[0];
        }

        List<String> lstSubFolder = new ArrayList<String>();
        File[] subFiles = file.listFiles();
        for(File subFile : subFiles) {
            if(subFile.isDirectory() && subFile.getName() != "." && subFile.getName() != "..") {
                lstSubFolder.add(subFile.getName());
            }
        }

        return lstSubFolder.toArray(new String[0]);
    }

    /**
     *获取传输文件的大小，用于判断本地文件与远程文件的大小一致性，来确定是否需要断点续传
     * @param fileName
     * @param current
     * @return
     * @throws PLException
     */
    public long getIntegrationFileSize(String fileName,Current current) throws PLException
    {
        long size = -1;
        try
        {
            // Each character is taken back as one ISO-8859-1 byte and the bytes are read as GBK.
            // This recovers names whose GBK bytes arrived as Latin-1 characters. Unlike
            // getFileSize, the raw on-disk length is returned, so any header is included.
            fileName = new String(fileName.getBytes("ISO-8859-1"),"GBK");
            fileName = hanlderOS(fileName);

            File file1 = new File(fileName);
            if(!file1.exists())
            {
                throw new PLException("710001", new String[0]);
            }

            size = file1.length();
        }
        catch(Exception g)
        {
            VolumeWithLog4j.logger.error("710003", g);
            throw new PLException("710003", new String[0]);
        }

        return size;
    }


    public byte[] receiveIntegrationFile(String fileName, long pointoffile,Current current)  throws PLException{
        // Same block protocol and locking as sendFile, but the name is recoded from ISO-8859-1 to
        // GBK, and the stored bytes are returned as is, with no header skip or RC4. Offsets
        // therefore match the raw length from getIntegrationFileSize, which a client can use to
        // resume.
        fileName = convertISO_8859_1ToGBK(fileName);
        fileName = hanlderOS(fileName);

        int bak = fileName.lastIndexOf(".bak");
        String lockName = bak > 16 ? fileName.substring(0,bak) : fileName;
        boolean lockRead = false;
        if(pointoffile == 0 && bak > 16 )
        {
            //如果是历史文件，就锁住主文件
            String nameTemp = fileName.substring(0,bak);
            lockRead = fileControl.lockRead(nameTemp);
        }
        else if(pointoffile == 0)
        {
            lockRead = fileControl.lockRead(fileName);
        }

        if(pointoffile == 0 &&  !lockRead)
        {
            throw new PLException("710004", new String[0]);
        }

        byte[] read = null;
        File resoucefile=new File(fileName);
        if(!resoucefile.exists()){
            throw new PLException("710001", new String[0]);
        }

        FileInputStream inputfile = null;
        try{
            inputfile = new FileInputStream(resoucefile);
            inputfile.skip(pointoffile);
            int len=blockLength;
            if (resoucefile.length()-pointoffile<=blockLength){
                len = (int)(resoucefile.length()-pointoffile);
                read = new byte[len];
            }
            else{
                read = new byte[blockLength];
            }
            inputfile.read(read,0,len);
            inputfile.close();

            if (resoucefile.length()-pointoffile<=blockLength){
                fileControl.unlockRead(lockName);
            }

        }catch(Exception e1)
        {
            try
            {
                if(inputfile!=null)
                {
                    inputfile.close();
                }
            }catch(Exception e)
            {

            }

            fileControl.unlockRead(lockName);
            VolumeWithLog4j.logger.error("710005", e1);
            throw new PLException("710005", new String[0]);
        }

        return read;
    }

    String  convertGBKToISO_8859_1(String text){
        return convertEncoding(text,"GBK","ISO-8859-1");
    }
    String convertISO_8859_1ToGBK(String text){
       return convertEncoding(text,"ISO-8859-1","GBK");
    }
    /**
     * If either encoding name is not supported, the error is logged and the original text is
     * returned unchanged.
     */
    String convertEncoding(String text, String fromEncoding,String toEncoding){
        String res = text;
        try
        {
           res = new String(text.getBytes(fromEncoding),toEncoding);
        }
        catch (UnsupportedEncodingException e)
        {
            VolumeWithLog4j.logger.error(e);
        }
        return res;
    }

	/**
	 * Overload without the call context; it does no work and always reports success.
	 */
	public boolean testConntect() {
		return true;
	}

	public boolean isFileExist(String fileName ,Current current) throws PLException{
		// Resolution runs outside the try, so a path outside every volume throws 710001 instead of
		// returning false.
		fileName = hanlderOS(fileName);
        try
        {
        	File currentFile = new File(fileName);
        	if(!currentFile.exists())
        	{
        		return false;
        	}
        	else
        	{
        		return true;
        	}
        }
        catch(Exception g)
        {
        	VolumeWithLog4j.logger.error("710002", g);
        	throw new PLException("710002", new String[]{});
        }
	}

    /**
     * Returns the local host address and host name joined by "@|@"; if the host cannot be
     * resolved, the exception's message becomes the error code.
     */
    @Override
    public String getHostInfo(Current current) throws PLException {
        InetAddress address;
        try {
            address = InetAddress.getLocalHost();
            return address.getHostAddress() + "@|@" +address.getHostName();
        } catch (UnknownHostException e) {
            VolumeWithLog4j.logger.error(e);
            throw new PLException(e.getLocalizedMessage(), new String[]{});
        }
    }

    /**
     * Reports every cached volume with its used and total size, both as strings in megabytes; a
     * volume whose path is missing gets a message in usedSize instead of a number.
     */
    @Override
    public VolumeUseInfo[] getVolumeUseInfo(Current current)
            throws PLException {
        PvolumeInfo[] pvolumeInfos = VolumeCacheProvider.getAllVolumes();
        VolumeUseInfo[] volumns = new VolumeUseInfo[pvolumeInfos.length];
         for (int i = 0;i<volumns.length;i++) {
            volumns[i] = new VolumeUseInfo();
            volumns[i].id = pvolumeInfos[i].id;
            volumns[i].name = pvolumeInfos[i].name;
            volumns[i].host = pvolumeInfos[i].host;
            volumns[i].path = pvolumeInfos[i].path;
            volumns[i].type = pvolumeInfos[i].type;
             volumns[i].usedSize = getUsedSize(new File(volumns[i].path));
            volumns[i].diskSize = getDiskSize(new File(volumns[i].path));
        }
        return volumns;
    }

    /**
     * Returns the volume for an id, first from mapVolumn and otherwise from VolumeCacheProvider.
     * Only non-null results are stored, so unknown ids are looked up again each time, and a stored
     * volume keeps its first-seen path for the life of this instance.
     */
    private PvolumeInfo getVolumnInfo(String volumn) throws PLException{


        if(mapVolumn.containsKey(volumn))
        {
            return mapVolumn.get(volumn);
        }

        PvolumeInfo pvolume = VolumeCacheProvider.getVolume(volumn);
        if(pvolume != null)
        {
            mapVolumn.put(volumn,pvolume);
        }

        return pvolume;
    }

    /**
     * 获取路径所在盘的总大小
     *
     * @param file
     * @return file所在的硬盘的大小
     */
    private String getDiskSize(File file) {
        // Picks the file-system root that prefixes the absolute path; if several match, the last
        // in listRoots wins, and on Unix-like systems the single "/" root always matches.
        File[] listRoots = File.listRoots();
        File root = null;
        for (int i = 0; i < listRoots.length; i++) {
            // 判断是否根路径
            if (file.getAbsolutePath().startsWith(listRoots[i].getPath())) {
                // 给盘符赋值
                root = listRoots[i];
            }
        }

        if (root != null)
        // 把字节数转换成M
        {
            // Integer megabytes: 500,107,862,016 bytes divide to 476940.
            long total = root.getTotalSpace() / 1024 / 1024;
            return String.valueOf(total);
        } else
            // 这是异常的情况,没有找到磁盘
            return "未找到磁盘";
    }

    /**
     * 获取文件的大小
     *
     * @param folder
     * @return
     */
    public String getUsedSize(File folder) {
        // 返回值的单位是M
        // 如果只是文件,简单的实现了.
        if (!folder.exists())
            return "文件夹" + folder + "不存在";
        // A single file gives whole megabytes truncated by integer division, while a directory
        // gives a fractional value from the double division below, for example 1,572,864 bytes as
        // "1.5". A missing path gives a message instead of a number.
        if (!folder.isDirectory())
            // 把字节数转换为M
            return String.valueOf(folder.length() / 1024 / 1024);
        else {
            // 如果是一个文件夹,枚举该文件夹内所有的文件和文件夹,递归调用本函数

            try {
                String[] listNames = folder.list();
                // 大于2000个文件，则使用多线程进行计算
                long total = 0;
                // Directories with more than 2000 entries are summed by up to 10 threads in slices
                // of 1800 entries. For 4500 entries, the slices start at 0, 1800 and 3600 with
                // lengths 1800, 1800 and 900.
                if (listNames.length > 2000) {
                    ExecutorService pool = Executors.newFixedThreadPool(10);
                    // A final array holds the running start and length because the anonymous
                    // Callable cannot capture a changing local; each task copies both values into
                    // its own fields when it is created.
                    final int[] diff = new int[2];
                    final int block = 1800;

                    List<Callable<Long>> tasks = new ArrayList<Callable<Long>>();
                    while (diff[0] < listNames.length) {
                        diff[1] = listNames.length - diff[0];
                        diff[1] = diff[1] > block ? block : diff[1];
                        tasks.add(new Callable<Long>() {
                            int start = diff[0];
                            int block = diff[1];

                            @Override
                            public Long call() throws Exception {
                                return getTotalSize(folder, this.start,
                                        this.block);
                            }
                        });
                        diff[0] += diff[1];
                    }
                    // invokeAll returns only after every slice has finished, so the get calls
                    // below do not wait; a failure in any slice surfaces as ExecutionException.
                    List<Future<Long>> results = pool.invokeAll(tasks);
                    pool.shutdown();

                    for (Future<Long> future : results) {
                        long size = future.get();
                        total += size;
                    }
                } else {
                    total = getTotalSize(folder, 0, listNames.length);
                }
                return String.valueOf(1.0 * total / 1024 / 1024);
            } catch (InterruptedException e) {
                VolumeWithLog4j.logger.error(e);
                return "线程执行错误:" + e.getMessage();
            } catch (ExecutionException e) {
                VolumeWithLog4j.logger.error(e);
                return "计算出错:" + e.getMessage();
            }
        }
    }

    /**
     * Sums the sizes of the entries at indexes start to start+block-1 of a fresh listing,
     * recursing fully into subdirectories. The slice bounds are computed from a separate list
     * call, so they match only while the directory contents and listing order stay the same. A
     * start beyond the listing gives 0.
     */
    private long getTotalSize(File folder, int start, int block) {
        long total = 0;
        // 如果是一个文件夹,枚举该文件夹内所有的文件和文件夹,递归调用本函数
        File[] listFiles = folder.listFiles();

        if (start >= listFiles.length)
            return 0;

        int end = start + block;
        for (int i = start; i < end; i++) {
            if (listFiles[i].isDirectory())
                total += getTotalSize(listFiles[i], 0, listFiles[i].list().length);
            else
                total += listFiles[i].length();
        }
        return total;
    }

    /**
     * Checks the path exactly as given, without volume-prefix resolution or separator handling, so
     * callers must pass a real server-side path; any exception counts as absent.
     */
    @Override
    public boolean existPath(String filePath, Current __current)
            throws PLException {
        try {
            File currentFile = new File(filePath);
            if (!currentFile.exists()) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Answers true without doing any work, so a successful call only shows that the service can be
     * reached.
     */
    @Override
    public boolean testConntect(Current __current) {
        return true;
    }

    /**
     * Returns the configured value in kilobytes, not bytes: a setting of 64 is returned as 64,
     * while blocks are 65536 bytes.
     */
    @Override
    public long getTransmitBlockSize(Current __current) throws PLException {
        return VolumeProperties.blockLength();
    }
}
