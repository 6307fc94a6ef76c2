/*
 * File helpers for the loader: reading JSON configs from assets or disk, copying assets into
 * folders, unpacking zip archives and copying or moving single files. Paths are built by plain
 * string concatenation, so folder arguments are expected to end with a separator, as the BasePaths
 * values do. The JSON readers swallow every exception and return null or default values, while the
 * copy and unzip helpers let IOExceptions reach the caller.
 */
package com.zentero.insdk;

import android.content.Context;

import com.zentero.framework.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

public final class FileUtils
{

    public static VersionInfo parseVersionInfo(String path)
    {
        JSONObject jsonobject = null;
        VersionInfo versioninfo = new VersionInfo();
        try
        {
            // Fields are filled in order, so a missing key leaves it and every later field empty;
            // a file with only resversion yields that value plus two empty strings. A missing or
            // unparsable file makes readJsonFile return null, the first getString throws, and all
            // three stay empty.
            jsonobject = readJsonFile(path);
            versioninfo.resVersion = jsonobject.getString("resversion");
            versioninfo.outsdkVersion = jsonobject.getString("outsdkversion");
            versioninfo.insdkVersion = jsonobject.getString("insdkversion");
        }
        catch(Exception exception)
        {
            LogUtil.e("Utils", "Exception", exception);
        }
        return versioninfo;
    }

    /**
     * Reads the whole cfg.ini asset into memory in 1 KB chunks and parses it as JSON using the
     * platform default charset; any failure, including a missing asset or bad JSON, returns null.
     */
    public static JSONObject readAssetConfig(Context context)
    {
        JSONObject jsonobject = null;
        try
        {
            InputStream inputstream = context.getAssets().open("cfg.ini");
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            byte abyte0[] = new byte[1024];
            do
            {
                int i = inputstream.read(abyte0);
                if(i == -1)
                {
                    break;
                }
                bytearrayoutputstream.write(abyte0, 0, i);
            } while(true);
            bytearrayoutputstream.close();
            inputstream.close();
            jsonobject = new JSONObject(bytearrayoutputstream.toString());
        }
        catch(Exception exception)
        {
            LogUtil.e("Utils", "Exception", exception);
        }
        return jsonobject;
    }

    /**
     * Copies an asset byte for byte into folder plus fileName, creating the folder first; an
     * existing file is truncated and overwritten. Errors from opening the asset or writing
     * propagate to the caller.
     */
    public static void copyAssetToFile(Context context, String assetName, String folder, String fileName)
        throws IOException
    {
		//文件夹不存在，创建
        File file = new File(folder);
        if(!file.exists())
        {
            file.mkdirs();
        }
        // Joined without adding a separator: folder "/a/load/" and name "pro.jar" give
        // "/a/load/pro.jar", whereas "/a/load" would give "/a/loadpro.jar".
        File file1 = new File(folder + fileName);
		//文件不存在，创建
        if(!file1.exists())
        {
            file1.createNewFile();
        }
        InputStream inputstream = context.getAssets().open(assetName);
        FileOutputStream fileoutputstream = new FileOutputStream(file1);
        byte abyte0[] = new byte[4096];
        do
        {
            int i = inputstream.read(abyte0);
            if(i == -1)
            {
                break;
            }
            fileoutputstream.write(abyte0, 0, i);
        } while(true);
        fileoutputstream.flush();
        fileoutputstream.close();
        inputstream.close();
    }

	/*
	* 解压zip文件到指定目录
	* */
    public static void unzip(String zipPath, String folder)
        throws IOException
    {
		//文件夹不存在时，创建文件夹
        File file = new File(folder);
        if(!file.exists())
        {
            file.mkdirs();
        }
		//找到指定的zip包file
        File file1 = new File(zipPath);
        if(file1.exists())
        {
            ZipFile zipfile = new ZipFile(file1);
            Enumeration enumeration = zipfile.entries();
            // Entries are unpacked in archive order, one shared 1 KB buffer serving every file.
            byte abyte0[] = new byte[1024];
            do
            {
                if(!enumeration.hasMoreElements())
                {
                    break;
                }
                ZipEntry zipentry = (ZipEntry)enumeration.nextElement();
                // Every entry is checked before anything is written for it; the first entry
                // resolving outside the target stops the whole unzip with an IOException, leaving
                // earlier entries already on disk.
                if(!isWithinFolder(folder, zipentry.getName()))
                {
                    throw new IOException("Zip entry outside target folder: " + zipentry.getName());
                }
				//解压时，如果是文件夹，就在目标文件中创建文件夹
                if(zipentry.isDirectory())
                {
                    // mkdir creates only the last path level; file entries create their own
                    // parents through getEntryFile, so a file listed before its directory entry
                    // still unpacks.
                    String dirPath = folder + zipentry.getName();
                    (new File(dirPath)).mkdir();
                } else
                {
					//如果不是文件夹，就在目标文件中创建文件
                    BufferedOutputStream bufferedoutputstream = new BufferedOutputStream(new FileOutputStream(getEntryFile(folder, zipentry.getName())));
                    BufferedInputStream bufferedinputstream = new BufferedInputStream(zipfile.getInputStream(zipentry));
                    do
                    {
                        int i = bufferedinputstream.read(abyte0, 0, 1024);
                        if(i == -1)
                        {
                            break;
                        }
                        bufferedoutputstream.write(abyte0, 0, i);
                    } while(true);
					//关流
                    bufferedinputstream.close();
                    bufferedoutputstream.close();
                }
            } while(true);
            zipfile.close();
        } else
        {
			//zip文件不存在
            LogUtil.e("Utils", "\u6587\u4EF6\u4E0D\u5B58\u5728");
        }
        // Logged whether or not the archive existed.
        LogUtil.d("Utils", "\u89E3\u538B\u7F29:" + zipPath);
    }

    /**
     * Same read-then-parse pattern as readAssetConfig but from a filesystem path; returns null on
     * any failure, which parseVersionInfo turns into empty fields.
     */
    private static JSONObject readJsonFile(String path)
    {
        JSONObject jsonobject = null;
        try
        {
            FileInputStream fileinputstream = new FileInputStream(path);
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            byte abyte0[] = new byte[1024];
            do
            {
                int i = fileinputstream.read(abyte0);
                if(i == -1)
                {
                    break;
                }
                bytearrayoutputstream.write(abyte0, 0, i);
            } while(true);
            bytearrayoutputstream.close();
            fileinputstream.close();
            jsonobject = new JSONObject(bytearrayoutputstream.toString());
        }
        catch(Exception exception)
        {
            LogUtil.e("Utils", "Exception", exception);
        }
        return jsonobject;
    }

    /**
     * The source is removed only after both streams close, so a stream error propagates before any
     * delete, and a failed delete is only logged, leaving identical files at both paths.
     */
    public static void moveFile(String src, String dest)
        throws IOException
    { //对比copyFile，只是多一步删除源文件的操作
        File file = new File(src);
        File file1 = new File(dest);
		//找到源文件，才进行一系列的操作，否则不操作，也不抛出异常
        if(file.exists())
        {
			//目标文件夹不存在，就创建文件夹
            File file2 = file1.getParentFile();
            // getParentFile is null for a bare file name, in which case no folder is created.
            if(file2 != null && !file2.exists())
            {
                file2.mkdirs();
            }
			//创建流
            BufferedInputStream bufferedinputstream = new BufferedInputStream(new FileInputStream(file));
            BufferedOutputStream bufferedoutputstream = new BufferedOutputStream(new FileOutputStream(file1, false));
            byte abyte0[] = new byte[1024];
            do
            {
				//读到流中
                int i = bufferedinputstream.read(abyte0, 0, abyte0.length);
                if(i == -1)
                {
                    break;
                }
				//从流中写入文件
                bufferedoutputstream.write(abyte0, 0, i);
            } while(true);
			//关流
            bufferedoutputstream.close();
            bufferedinputstream.close();
			//删除源文件
            if(!file.delete())
            {
                LogUtil.e("Utils", "delete file failed");
            }
        }
    }

	/*
	* 复制文件
	* */
    public static void copyFile(String src, String dest)
        throws IOException
    {
		//源文件和目标文件
        File file = new File(src);
        File file1 = new File(dest);
		//源文件存在才操作，否则就不管
        if(file.exists())
        {
			//目标文件夹不存在，就创建
            File file2 = file1.getParentFile();
            if(file2 != null && !file2.exists())
            {
                file2.mkdirs();
            }
			//开流
            BufferedInputStream bufferedinputstream = new BufferedInputStream(new FileInputStream(file));
            // Opening with append false replaces an existing destination; with a missing source
            // the method returns normally, so a clean return does not prove a copy was made.
            BufferedOutputStream bufferedoutputstream = new BufferedOutputStream(new FileOutputStream(file1, false));
            byte abyte0[] = new byte[1024];
            do
            {
                int i = bufferedinputstream.read(abyte0, 0, abyte0.length);
                if(i == -1)
                {
                    break;
                }
                bufferedoutputstream.write(abyte0, 0, i);
            } while(true);
			//关流
            bufferedoutputstream.close();
            bufferedinputstream.close();
        }
    }

    /**
     * Splits the entry name on '/' and creates every directory level except the last name; folder
     * "/x/" with entry "img/a/b.png" creates /x/img/a and returns /x/img/a/b.png, while "b.png"
     * alone returns /x/b.png without creating anything.
     */
    private static File getEntryFile(String folder, String entryName)
    {
		//按条目路径创建父目录，返回解压目标文件
        String names[] = entryName.split("/");
        File file = new File(folder);
        if(names.length > 1)
        {
            for(int i = 0; i < names.length - 1; i++)
            {
                file = new File(file, names[i]);
            }

            if(!file.exists())
            {
                file.mkdirs();
            }
        }
        file = new File(file, names[names.length - 1]);
        return file;
    }

    /**
     * Compares canonical paths, so '..' segments and symbolic links are resolved first; folder
     * /x/load with entry ../a resolves to /x/a and is rejected. A separator is appended before the
     * prefix test so a sibling such as /x/loadold does not count as inside /x/load.
     */
    private static boolean isWithinFolder(String folder, String entryName)
        throws IOException
    {
        String folderPath = new File(folder).getCanonicalPath();
        String entryPath = new File(folder, entryName).getCanonicalPath();
        return entryPath.equals(folderPath) || entryPath.startsWith(folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator);
    }

    private static final char hexDigits[] = {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
        'A', 'B', 'C', 'D', 'E', 'F'
    };
}
