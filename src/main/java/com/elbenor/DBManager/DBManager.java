package com.elbenor.DBManager;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DBManager{
	private Context context;
	private final int BUFFER_SIZE=128;
		
	public DBManager(Context context) {
	    this.context=context;

	}
	public String openDatabase(){
		 String ApkFilePath=context.getFilesDir().getPath();
		 File  AstronomicPath =new File(ApkFilePath+"/ast/ast.dat");
		 if(!AstronomicPath.exists())
		 {
			try { 
				//建立資料夾
				File AstPaht=new File(ApkFilePath+"/ast");
				Log.i("Myinfo", "AstronomicPath: "+AstPaht.getPath());
				 AstPaht.mkdirs();
				 AssetManager am =context.getAssets();
				 InputStream is =am.open("Astronomic.dat");
				 FileOutputStream  fos =new  FileOutputStream(AstronomicPath);
				 byte[] buffer=new byte[BUFFER_SIZE];
				 int count=0;
				 int AllCount=0;
					while((count=is.read(buffer))>0)
					{
						fos.write(buffer, 0, count);
						AllCount+=count;
					}
				 fos.flush();
				 fos.close();
				 is.close();
				 
			 
			}  catch (IOException e)
			{
				e.printStackTrace();
				AstronomicPath.delete();
			}
			
		 }
		
		 return ApkFilePath+"/ast/ast.dat";
	}
	
	
	public  void close()
	{
	
	}
}
