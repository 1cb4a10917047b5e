/*
 * Holds an account name, its password and an integer boot value in memory for the app's lifetime,
 * reachable from any component through the Application instance.
 */
package com.Global;

import android.app.Application;

public class Global extends Application {
	/**
	 * Both strings start empty rather than null, so getters return empty text until a setter
	 * stores something else.
	 */
	private  String strAccounts="";
	private  String strAccountsPWD="";
	private  int  Boot=0;
	/*宣告一個像C的struct，裡面放我們所需要的變數或物件*/
	
	public  void  setBoot(int Boot)
	{
		this.Boot=Boot;
		
	
	}	
	public  int  getBoot()
	{
		return Boot;
		
	}	
	
	public  void  setAccounts(String Accounts)
	  {
		  this.strAccounts=Accounts;
	
	  }
	
	public   String getAccounts()
	{
		
		return strAccounts;
		
	}
	
	public  void  setAccountsPassWord(String PassWord)
	{
		  this.strAccountsPWD=PassWord;
	
	}
	public   String getAccountsPassWord()
	{
		return strAccountsPWD;
	}
}
