/*
 * Posts a JSON string to a URL on an AsyncTask worker thread and hands the response body, or a
 * failure, to a Listener on the UI thread. execute takes the URL first and the JSON text second.
 * doInBackground sends the text as UTF-8 with a fixed length, reads whichever stream matches the
 * HTTP status, and returns it as one string, or null on bad input or any exception. onPostExecute
 * treats null as failure and anything else, an error body included, as success.
 */
package com.selnedor.game.util;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asynchronously post JSON request
 * <pre>
 * {@code
 * new AsyncHttpPostJSONRequest(0x1234, new AsyncHttpPostJSONRequest.Listener()
 * {
 *    public void onRequestSucceeded(int id, String json_response) {  }
 *    public void onRequestFailed(int id) {  }
 * }).execute(rpc_url, json_request);
 * }
 * </pre>
 */

public class AsyncHttpPostJSONRequest extends AsyncTask<String, Void, String>
{
	/**
	 * Indexes into execute()'s varargs: URL at 0, JSON body at 1.
	 */
	final private int param_URL = 0;
	final private int param_JSON_data = 1;
	final private String CRLF = "\r\n";	

	private int cookie = 0;
	private Listener listener = null;
	
	public AsyncHttpPostJSONRequest(int id, Listener listener_arg)
	{
		cookie = id;
		listener = listener_arg;
	}
	
	
	@Override
	protected String doInBackground(String ... params)
	{
		String response = null;
		
		// A missing or empty argument returns null, which onPostExecute reports through
		// onRequestFailed.
		if( params.length < 2
		 || params[param_URL] == null 
		 || params[param_URL].isEmpty()
		 || params[param_JSON_data] == null 
		 || params[param_JSON_data].isEmpty()
		 )
		{
			return response;
		}
		
		HttpURLConnection connection = null;
		try
		{
			// Encoded once up front so the byte count, not the char count, sets the fixed length;
			// "é" is one char but two UTF-8 bytes.
			byte[] post_data = params[param_JSON_data].getBytes("UTF-8");

			URL url = new URL(params[param_URL]);
		    connection = (HttpURLConnection)url.openConnection();
		    connection.setDoInput(true);
		    connection.setDoOutput(true);
		    connection.setUseCaches(false);
		    // With redirects off, a 3xx status is not followed and its body is read through
		    // getInputStream like any other success.
		    connection.setInstanceFollowRedirects(false);
		    connection.setFixedLengthStreamingMode(post_data.length);
		    // Only the connect step is bounded; no read timeout is set.
		    connection.setConnectTimeout(3000); // 3 seconds
		    connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json-rpc;");
			connection.setRequestProperty("Connection", "close");
		
		    // The full body must be written, matching the fixed length, before the status is read.
		    OutputStream os = connection.getOutputStream();
		    os.write(post_data);
		    os.close();
		    InputStream input = null;
			int http_code = connection.getResponseCode();
			// For status 400 and above getInputStream throws, so the error stream is read instead;
			// if it is null, the InputStreamReader constructor throws and the result becomes null.
			if( http_code >= 400 )
			{
				input = connection.getErrorStream();
			}
			else
			{
				input = connection.getInputStream();
			}
		    
		    response = inputStream2String(input);
		    
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(connection != null)
			{
				connection.disconnect();
			}			
		}
		
		return response;
	}
	
	@Override 
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);
		if( listener != null )
		{
			if( result != null )
			{
				listener.onRequestSucceeded(cookie, result);
			}
			else
			{
				listener.onRequestFailed(cookie);
			}
		}
	}
	
	/**
	 * Joins lines with no separator, so line breaks are dropped: "a\nb" comes back as "ab".
	 * Returns null if reading throws.
	 */
	private String inputStream2String(InputStream stream)
	{
		BufferedReader reader = null;
		StringBuilder builder = new StringBuilder();
		try
		{
			reader = new BufferedReader(new InputStreamReader(stream));
			String line = "";
			while ((line = reader.readLine()) != null)
			{
				builder.append(line);
			}
		}
		catch (Exception e)
		{
			// A body cut off while reading is no response.
			e.printStackTrace();
			return null;
		}
		finally
		{
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		return builder.toString();
	}
	
	public interface Listener
	{
		public void onRequestSucceeded(int id, String response);
		public void onRequestFailed(int id);
	};	
}
