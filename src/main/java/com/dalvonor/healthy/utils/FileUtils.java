/*
 * Holds three separate helpers: a file size probe, a reader that returns a text asset as one
 * string, and a parser that maps a JSON array onto Province objects with Gson.
 */
package com.dalvonor.healthy.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.gson.Gson;
import com.dalvonor.healthy.entity.Province;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileUtils {
    /**
     * 获取指定文件下的文件大小
     * @param file
     * @return
     */
    public static long getFileSize(File file){
        // A missing file is created empty and 0 is returned; any exception is printed and the size
        // read so far is returned.
        long size=0;
        try{
            if(file.exists()){
                FileInputStream fis=new FileInputStream(file);
                size=fis.available();
                fis.close();
            }else{
                file.createNewFile();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return size;
    }

    public static String getProvinceJson(Context context, String fileName){
        StringBuilder sb = new StringBuilder();

        try {
            AssetManager am = context.getAssets();//获得该应用的AssetManager
            InputStreamReader isr= new InputStreamReader(am.open(fileName));
            BufferedReader br = new BufferedReader(isr);

            // The fileName parameter is reused to hold each line, and readLine drops line breaks,
            // so the lines are joined with nothing between them; on error the text read so far,
            // possibly empty, is returned.
            while ((fileName = br.readLine()) != null) {
                sb.append(fileName);
            }
            br.close();
            isr.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

    public static ArrayList<Province> parseCityData(String jsonStr) {
        ArrayList<Province> list=new ArrayList<Province>();
        try {
            // Invalid array text throws here and yields an empty list; otherwise each element is
            // turned back into JSON text and mapped by Gson onto Province.
            JSONArray jsonArray=new JSONArray(jsonStr);
            Gson gson=new Gson();
            for(int i=0;i<jsonArray.length();i++){
                JSONObject jsonObject=jsonArray.optJSONObject(i);
                Province province=gson.fromJson(jsonObject.toString(), Province.class);
                list.add(province);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

}
