/*
 * Copies the bundled asset Astronomic.dat into the app's private files directory as ast/ast.dat on
 * first use and returns that file's path. Later calls skip the copy because the file already
 * exists. close does nothing.
 */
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
		 String filesPath=context.getFilesDir().getPath();
		 File  AstronomicPath =new File(filesPath+"/ast/ast.dat");
		 if(!AstronomicPath.exists())
		 {
			try { 
				//建立資料夾
				File astDir=new File(filesPath+"/ast");
				Log.i("Myinfo", "AstronomicPath: "+astDir.getPath());
				 astDir.mkdirs();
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
				// A partial copy is deleted so that the next call retries, instead of finding a
				// truncated file that passes the exists check.
				AstronomicPath.delete();
			}
			
		 }
		
		 return filesPath+"/ast/ast.dat";
	}
	
	
	public  void close()
	{
	
	}
}
