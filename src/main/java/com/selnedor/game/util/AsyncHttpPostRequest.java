/*
 * Builds a multipart/form-data body in memory from name/value params and at most one file, then
 * posts it on an AsyncTask worker thread and hands the response text to a Listener on the UI
 * thread. The constructor stores the args. doInBackground checks the URL and that there is
 * something to post, then writes each param part, the file part and the closing boundary into a
 * byte buffer, and sends that buffer with a fixed length. A null result means failure; any body,
 * an error body included, means success.
 */
package com.selnedor.game.util;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * Asynchronously post multipart request. Can post up to 1 file attachment.
 * Proper usage:
 * <pre>
 * {@code
 * new AsyncHttpPostRequest(0x1234, 
 *   new AsyncHttpPostRequest.Listener() 
 *   {
 *      public void onRequestSucceeded(int id, String json_response) {  }
 *      public void onRequestFailed(int id) {  }
 *   },
 *   new HttpPostRequestArgs(
 *     new ArrayList<NameValuePair>() {{
 *       add(new BasicNameValuePair("param-name", "param-value"));
 *     }},
 *     new HttpRequestAttachmentParams("/sdcard/backup.json", "file", 
 *       "application/json-rpc;", "backup.json")
 *   )
 * ).execute(url);
 * }
 * </pre>
 */
public class AsyncHttpPostRequest extends AsyncTask<String, Void, String>
{
	/**
	 * Only the URL travels through execute(); the body comes from the args given to the
	 * constructor.
	 */
	final private int param_URL = 0;
	final private String CRLF = "\r\n";	

	private int cookie = 0;
	private Listener listener = null;
	private HttpPostRequestArgs requestArgs = null;
	
	/**
	 * Nothing is posted when "data" has neither params nor attachment.
	 */
	public AsyncHttpPostRequest(int id, Listener listener_arg, 
	   HttpPostRequestArgs data)
	{
		cookie = id;
		requestArgs = data;
		listener = listener_arg;
	}
	

	/**
	 * True when args exist and either the param list is non-empty or an attachment is set. An
	 * attachment counts even if its file is absent, so the body may end up holding only the
	 * closing boundary.
	 */
	private boolean hasDataToPost()
	{
		boolean result = false;
		if(requestArgs != null)
		{
			ArrayList<NameValuePair> params = 
			  requestArgs.getParams();
			HttpRequestAttachmentParams attachment =
			  requestArgs.getAttachmentParams();
			
			result = 
			 (params != null && !params.isEmpty())
			 || (attachment != null);
		}
		return result;
	}

	
	@Override
	protected String doInBackground(String ... params)
	{
		String response = null;		
		if( params.length < 1
		 || params[param_URL] == null 
		 || params[param_URL].isEmpty()
		 )
		{
			return response;
		}
			
		// pre-condition: has data to post
		if(!hasDataToPost())
		{
			return response;
		}
		
		// if boundary is not set use this:
		final String default_boundary = "shs-boundary";
		// otherwise use the one from the 
		// current request
		String boundary = 
		  StringUtils.DefValue(requestArgs.getBoundary(), default_boundary);		
		// This boundary must be the same one written between the parts below, or the server cannot
		// split them.
		String requestContentType = 
		  "multipart/form-data; boundary=" + boundary;
		
		HttpURLConnection connection = null;
		try
		{
			// The whole body, file included, is assembled in memory first so its exact length is
			// known for setFixedLengthStreamingMode.
			ByteArrayOutputStream bos =
			  new ByteArrayOutputStream();
			// PrintWriter's autoflush fires only on println, printf and format, not on append,
			// hence the explicit flush calls. Each flush must happen before raw file bytes go
			// straight into bos, so text and bytes land in order.
			PrintWriter writer = 
			  new PrintWriter(
			    new OutputStreamWriter(bos, "UTF-8"), true);

			// put POST params in the stream
			if(requestArgs.getParams() != null)
			{
				for(NameValuePair nv : requestArgs.getParams())
				{
					// Each part is CRLF, "--" and the boundary, CRLF, the disposition header, two
					// CRLFs, then the value. With boundary "b" and pair (a, 1) it reads: CRLF --b
					// CRLF Content-Disposition: form-data; name="a"; CRLF CRLF 1.
					writer					
					  .append(CRLF)
					  .append("--" + boundary)
					  .append(CRLF)
					  .append("Content-Disposition: form-data; name=\"")
					  .append(nv.getName())
					  .append("\";")
					  .append(CRLF)					  
					  .append(CRLF)
					  .append(nv.getValue())					  
					  .flush();
				}
			}

			// put attachment in output stream
			HttpRequestAttachmentParams attachmentParams =
			  requestArgs.getAttachmentParams();
			if(attachmentParams != null)
			{
				File file = 
				  new File(attachmentParams.getFilePath());
				// When the file does not exist, no part is written for it and the request still
				// goes out.
				if(file.exists())
				{
					String paramName = 
					  StringUtils.DefValue(
					    attachmentParams.getName(), 
					    "bin_file");
					String fileName = 
					  StringUtils.DefValue(
					    attachmentParams.getFileName(), 
					    "file.bin");
					String contentType = 
					  StringUtils.DefValue(
					    attachmentParams.getContentType(), 
					    "application/octet-stream");
					  
					writer
					  .append(CRLF)
					  .append("--" + boundary)
					  .append(CRLF)
					  .append("Content-Disposition: form-data; name=\"")
					  .append(paramName)
					  .append("\"; filename=\"")
					  .append(fileName)
					  .append("\";")
					  .append(CRLF)					  
					  .append("Content-Type: " + contentType)
					  .append(CRLF)					  
					  .append(CRLF)
					  .flush();						

					FileInputStream fileInputStream
					  = new FileInputStream(file);

					FileChannel fileChannel = 
					  fileInputStream.getChannel();
					WritableByteChannel writableByteChannel =
					  Channels.newChannel(bos);
					// Writes the raw file bytes, from position 0 for the channel's size, right
					// after the part headers already flushed into bos.
					fileChannel
					  .transferTo(0,
					    fileChannel.size(),
					    writableByteChannel);
					fileInputStream.close();
					bos.flush();
				}
			}
			
			// Mark end of the multipart data.
			writer
			  .append(CRLF)
			  .append("--")
			  .append(boundary)
			  .append("--")
			  .append(CRLF)
			  .flush();
			// Closing a ByteArrayOutputStream has no effect, so toByteArray below still returns
			// every byte written.
			bos.close();

			// convert output stream to array of bytes
			byte[] data = bos.toByteArray();
			
			URL url = new URL(params[param_URL]);
		    connection = (HttpURLConnection)url.openConnection();
		    connection.setDoInput(true);
		    connection.setDoOutput(true);
		    connection.setUseCaches(false);
		    connection.setInstanceFollowRedirects(false);
		    // The length is the exact buffer size, so the single os.write below must send all of
		    // data.
		    connection.setFixedLengthStreamingMode(data.length);
		    connection.setRequestMethod("POST");
			connection.setRequestProperty(
			  "Content-Type", requestContentType);

			// write data to the output stream of URL connection
		    OutputStream os = connection.getOutputStream();
		    os.write(data);
		    os.close();
		    InputStream input = null;
			int http_code = connection.getResponseCode();
			// Statuses 400 and above are read from the error stream because getInputStream throws
			// for them.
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
	 * Joins lines with no separator, dropping line breaks; returns null if reading throws,
	 * including on a null stream.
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
