/*
 * Downloads one song file on its own thread into local storage under songs/. Progress goes to the
 * first slot of a caller-owned int array as one of the DL_ constants. The request URL carries the
 * song index and a hex SHA-256 of that index joined to a fixed string, and it targets the host in
 * PianoX.as.rif.ip. Another thread may call AbortDl at any time; the copy loop checks the volatile
 * flag between chunks, and an aborted run deletes the partial file.
 */
package com.norlarex.pianox;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.MessageDigest;

public class SongDownload extends Thread 
{
	/**
	 * These are the values stored in download_result[0]; success is 0 and inactive is 1.
	 */
	public static final int DL_INACTIVE = 1, DL_SUCCESS = 0, DL_FAIL = 2, DL_IN_PROGRESS = 3, DL_ABORTED = 4;
	
	String orig_name;
	int remote_dx;
	String address, local_name;
	int download_result[];
	URLConnection conn = null;
	InputStream in = null;
	private volatile boolean execute;
	FileHandle out_file;
	
	public SongDownload(String song_name, int _remote_dx, int[] _dl_res)
	{
		orig_name = song_name;
		remote_dx = _remote_dx;
		local_name = song_name;
		// The array is shared with the caller, who reads slot 0 while this thread runs.
		download_result = _dl_res;
		download_result[0] = DL_INACTIVE;
		execute = true;	
		out_file = Gdx.files.local("songs/"+local_name);		
	}

	public void run() 
	{
		// Any earlier copy is removed first because the chunks below are appended, not
		// overwritten.
		if (out_file.exists()) out_file.delete();

		download_result[0] = DL_IN_PROGRESS;

		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("SHA-256");
		} catch (Exception e)
		{
			System.out.println("SHA-256 ! found");
			download_result[0] = DL_FAIL;
		}
		// request signature: hex SHA-256 of the song index plus a shared salt
        String mes = Integer.toString(remote_dx)+"SALT_PLACEHOLDER";
        md.update(mes.getBytes());
        byte[] mdbytes = md.digest();
        StringBuffer hash = new StringBuffer();
        for (int i = 0; i < mdbytes.length; i++) { 
            // Each byte becomes exactly two lowercase hex digits: adding 0x100 forces a leading 1
            // that substring drops, so 0x0a gives 266, then "10a", then "0a".
            hash.append(Integer.toString((mdbytes[i]&0xff) + 0x100, 16).substring(1));
        } 
		
		try 
		{
			address = "http://"+PianoX.as.rif.ip.getHostAddress()+"/gs.php?sdx="+remote_dx+"&h="+URLEncoder.encode(hash.toString(),"UTF-8");
		} 
		catch (UnsupportedEncodingException e1) 
		{
			 download_result[0] = DL_FAIL; 
		}
		  
	    try 
	    {
	       URL url = new URL(address);
	       conn = url.openConnection();
	       conn.setConnectTimeout(10000);
	       conn.setReadTimeout(10000);
	       conn.connect();
           
	       if (conn instanceof HttpURLConnection) 
	       {
	           HttpURLConnection httpConnection = (HttpURLConnection) conn;
	           int code = httpConnection.getResponseCode();
	           if (code != HttpURLConnection.HTTP_OK) 
	           {
	        	   download_result[0] = DL_FAIL;
	           }
	       } else 	// a problem
	       {
	    	   download_result[0] = DL_FAIL;
	           System.err.println("error - not a http request!");
	       }
	       
	       // The body is read only if no earlier step set DL_FAIL.
	       if (download_result[0] != DL_FAIL)
	       {
	    	   in = conn.getInputStream();
		       byte[] buffer = new byte[1024];
		       int numRead;
		       long numWritten = 0;
		       if (!execute) AbortNExit();
		       
		       // The execute flag is tested after each read, so an abort takes effect within one
		       // 1024-byte chunk.
		       while ((numRead = in.read(buffer)) != -1  && execute) 
		       {			    	   
			       // Append mode: each chunk goes on the end of the file.
			       out_file.writeBytes(buffer,0,numRead, true);
		           numWritten += numRead;
		       }
		       if (!execute) AbortNExit();
		       else download_result[0] = DL_SUCCESS;
	       }
	       
	    } catch (Exception exception) 
	    {
	      exception.printStackTrace();
	      download_result[0] = DL_FAIL;
	    } finally {
	      try {
	        if (in != null) 
	        {
	          in.close();
	        }     
	      } 
	      catch (IOException ioe) 
	      {
	    	  download_result[0] = DL_FAIL;
	      }
	    }
	}

	/**
	 * Marks the download aborted, removes the partial file and closes the stream, and a close
	 * error replaces the result with DL_FAIL.
	 */
	void AbortNExit()
	{
		download_result[0] = DL_ABORTED;
		if (out_file.exists()) out_file.delete();
	    try {
	        if (in != null) 
	        {
	          in.close();
	        }
	      } 
	      catch (IOException ioe) 
	      {
	    	  download_result[0] = DL_FAIL;
	      }
	}

	/**
	 * Only clears the flag; the download thread sees it at its next check and does the cleanup
	 * itself.
	 */
	public void AbortDl() 
	{
		execute = false;
	} 
}
