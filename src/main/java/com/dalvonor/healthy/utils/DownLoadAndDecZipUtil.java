/*
 * Downloads a zip over HTTP on an AsyncTask worker thread, saves it at decZipToFile and unpacks it
 * into the ota folder under the external cache directory. doInBackground drives the flow: connect,
 * stream to disk, call upZipFile, then send DownloadOtaZipSuccessBrocast, or
 * DownloadOtaZipFailBrocast if any step throws. upZipFile resolves entries through getRealFileName
 * and checks them with isInsideDir. The outcome reaches listeners only by broadcast, since the
 * Boolean result is null on every path.
 */
package com.dalvonor.healthy.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DownLoadAndDecZipUtil extends AsyncTask<Void,Integer,Boolean>{
    /**
     * Content length from the server, -1 when the response gives none; currentLength counts the
     * bytes written so far.
     */
    private int totalLength;
    private int currentLength;
    private Context context;
    private String downUrl;
    private String decZipToFile;

    public DownLoadAndDecZipUtil(Context context,String downUrl,String decZipToFile){
        this.context=context;
        this.downUrl=downUrl;
        this.decZipToFile=decZipToFile;
    }

    public static String getZipFileName(){
        return "ota.zip";
    }

    public static String getSaveZipPath(Context context){
        // The trailing slash matters: upZipFile builds directory entry paths by plain string
        // concatenation with this value.
        return context.getExternalCacheDir().getPath()+"/ota/";
    }

    //开始下载
    @Override
    protected Boolean doInBackground(Void... voids) {
        // Without a URL the task ends at once and sends neither broadcast.
        if(downUrl==null||downUrl.isEmpty()) return null;
        try {
            URL url=new URL(downUrl);
            HttpURLConnection connection=(HttpURLConnection) url.openConnection();
            // Connect and read each give up after 5 seconds; a timeout throws and lands in the
            // catch, which sends the failure broadcast.
            connection.setConnectTimeout(5*1000);
            connection.setReadTimeout(5*1000);
            connection.connect();
            InputStream inputStream=connection.getInputStream();

            //获取文件大小,开始读取数据
            totalLength=connection.getContentLength();
            currentLength=0;

            File saveFile=new File(decZipToFile);
            // When the target file does not exist yet, the ota cache directory from getSaveZipPath
            // is created along with any missing parents.
            if(!saveFile.exists())
            {
                File file=new File(getSaveZipPath(context));
                file.mkdirs();
            }

            saveFile.setReadable(true);
            saveFile.setWritable(true);
            saveFile.setExecutable(true);

            FileOutputStream fos=new FileOutputStream(saveFile);
            byte[] buf=new byte[512];
            int len;
            while((len=inputStream.read(buf))!=-1){
                fos.write(buf,0,len);
                // Each progress call carries this chunk's length, at most 512 bytes, not the
                // running total.
                publishProgress(len);
                currentLength+=len;
            }
            inputStream.close();
            fos.flush();
            fos.close();
            connection.disconnect();
            upZipFile(saveFile, getSaveZipPath(context));
            Log.i("main","doInBackground: 下载完成");
            //告知下载完成
            BroadcastUtil.sendBrocast(context,BroadcastUtil.DownloadOtaZipSuccessBrocast);
        }catch(Exception e){
            //告知下载失败
            BroadcastUtil.sendBrocast(context,BroadcastUtil.DownloadOtaZipFailBrocast);
            Log.e("main","doInBackground: 下载失败出错:"+ e.getMessage());
        }
        return null;
    }

    /**
     * Removes a file or a directory tree depth first, since File.delete only removes empty
     * directories; a missing path returns at once.
     */
    public void deleteDir(File dir) {
        if(dir.exists()==false){
            return;
        }else{
            if (dir.isDirectory()) {
                File [] fl=dir.listFiles();
                if (fl == null || fl.length == 0) {
                    dir.delete();
                }
                for (int i = 0; fl != null && i < fl.length; i++) {
                    deleteDir(fl[i]);
                }
            }
            dir.delete();
        }
    }

    public void upZipFile(File zipFile, String folderPath) throws IOException {
        File desDir = new File(folderPath);
        if (!desDir.exists()) {
            desDir.mkdir();
        }
        ZipFile zf = new ZipFile(zipFile);
        for (Enumeration<?> entries = zf.entries(); entries.hasMoreElements();) {
            ZipEntry entry = ((ZipEntry) entries.nextElement());
            // Directory entry names are re-decoded from ISO-8859-1 bytes as GB2312 and created
            // only if they resolve inside the target folder; one that resolves outside is skipped
            // without failing the extraction.
            if(entry.isDirectory()){
                String path = folderPath+entry.getName();
                String name = new String(path.getBytes("8859_1"), "GB2312");
                File dir = new File(name);
                if (isInsideDir(desDir, dir)) dir.mkdirs();
                continue;
            }

            File target = getRealFileName(folderPath, entry.getName());
            // A file entry that resolves outside the folder aborts the whole extraction: the zip
            // is closed and the IOException sends doInBackground to its failure broadcast, while
            // entries already written stay on disk.
            if (!isInsideDir(desDir, target)) {
                zf.close();
                throw new IOException("Zip entry outside target folder: " + entry.getName());
            }
            // Existing files are kept, never overwritten, so a rerun into the same folder writes
            // only the missing entries.
            if(target.exists()){
                continue;
            }
            InputStream in = null;
            OutputStream out = null;
            try {
                in = new BufferedInputStream(zf.getInputStream(entry));
                out = new BufferedOutputStream(new FileOutputStream(target));
                byte[] buffer = new byte[1024];
                int len = 0;
                while (-1 != (len = in.read(buffer, 0, buffer.length))) {
                    out.write(buffer, 0, len);
                }
            } finally {
                if (null != in) {
                    in.close();
                }
                if (null != out) {
                    out.close();
                }
            }
        }
        zf.close();
    }

    /**
     * Canonical paths resolve '..' and symbolic links before comparing. The separator is appended
     * so that, with base /cache/ota, /cache/ota/a.bin counts as inside but /cache/ota2/a.bin does
     * not.
     */
    private static boolean isInsideDir(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        if (targetPath.equals(basePath)) {
            return true;
        }
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.startsWith(prefix);
    }

    /**
     * 给定根目录，返回一个相对路径所对应的实际文件名.
     *
     * @param baseDir     指定根目录
     * @param absFileName 相对路径名,来自于ZipEntry中的name
     * @return java.io.File 实际的文件
     */
    public File getRealFileName(String baseDir, String absFileName) {
        String[] dirs = absFileName.split("/");
        File ret = new File(baseDir);
        String substr = null;
        // For an entry such as a/b/c.bin, segments a and b are re-decoded and created as folders
        // under baseDir, giving baseDir/a/b/c.bin; a name with no slash is used as is, without the
        // charset conversion.
        if (dirs.length > 1) {
            for (int i = 0; i < dirs.length - 1; i++) {
                substr = dirs[i];
                try {
                    substr = new String(substr.getBytes("8859_1"), "GB2312");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                ret = new File(ret, substr);
            }
            if (!ret.exists())
                ret.mkdirs();
            substr = dirs[dirs.length - 1];
            try {
                substr = new String(substr.getBytes("8859_1"), "GB2312");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            ret = new File(ret, substr);
            return ret;
        } else {
            return new File(ret, absFileName);
        }
    }
}
