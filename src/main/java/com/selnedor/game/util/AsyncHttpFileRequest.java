/*
 * Downloads one URL into a local file on an AsyncTask worker thread and reports the outcome to a
 * Listener on the UI thread. doInBackground copies the HTTP body to the output path in 1 KB chunks
 * and returns a result holding the request params and a success flag. onPostExecute picks the
 * success or failure callback and passes back the id given to the constructor.
 */
package com.selnedor.game.util;

import android.os.AsyncTask;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asynchronously download file.
 * Proper way to use: 
 * new AsyncHttpFileRequest(0x1234, new AsyncHttpFileRequest.Listener()
 * {
 *    public void onRequestSucceeded(int id, AsyncHttpFileRequestParam params) {  }
 *    public void onRequestFailed(int id, AsyncHttpFileRequestParam params) {  }
 * }).execute(new AsyncHttpFileRequestParam(remote_fname, local_fname));
 */
public class AsyncHttpFileRequest extends AsyncTask<AsyncHttpFileRequestParam, Void, AsyncHttpFileRequestResult>
{
	/**
	 * Caller-chosen id, echoed unchanged to both Listener callbacks so one listener can tell
	 * several requests apart.
	 */
	private int cookie = 0;
	private Listener listener = null;
	
	public AsyncHttpFileRequest(int id, Listener listener_arg)
	{
		cookie = id;
		listener = listener_arg;
	}
	
	@Override
	protected AsyncHttpFileRequestResult doInBackground(AsyncHttpFileRequestParam ... params)
	{
		AsyncHttpFileRequestResult response = null;
		// Only params[0] is used and any further params are ignored; with none, the result is a
		// failure holding an empty-named param.
		if( params.length < 1 )
		{
			// Report error;
			response = new AsyncHttpFileRequestResult(false, new AsyncHttpFileRequestParam("", ""));
		}
		else
		{
			// Starts as failed, so every exception path below leaves succeeded false.
			response = new AsyncHttpFileRequestResult(false, params[0]);
			try
			{
				int read_bytes = 0;
				// A malformed address throws MalformedURLException, which is an IOException and
				// lands in the catch below.
				URL url = new URL(params[0].in);
			    HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			    connection.setDoInput(true);
			    connection.connect();
			    // Both streams are closed, and the connection let go, however the copy ends.
			    try (InputStream input = connection.getInputStream();
			         FileOutputStream output = new FileOutputStream(params[0].out))
			    {
			        byte[] buffer = new byte[1024];
			        // read returns -1 at end of stream; the > 0 test also ends the loop on a
			        // zero-length read.
			        while( (read_bytes = input.read(buffer)) > 0 )
			        {
			            output.write(buffer, 0, read_bytes);
			        }
			    }
			    finally
			    {
			        connection.disconnect();
			    }
			    // Reached only when the copy and both stream closes finished without throwing.
			    response.succeeded = true;
			}
			catch (IOException e)
			{
				response.succeeded = false;
			}
		}
		return response;
	}
	
	@Override 
	protected void onPostExecute(AsyncHttpFileRequestResult result)
	{
		super.onPostExecute(result);
		if( listener != null )
		{
			if( result != null && result.succeeded )
			{
				listener.onRequestSucceeded(cookie, result.request_params);
			}
			else
			{
				listener.onRequestFailed(cookie, result != null ? result.request_params : null);
			}
		}
	}
	
	public interface Listener
	{
		public void onRequestSucceeded(int id, AsyncHttpFileRequestParam params);
		public void onRequestFailed(int id, AsyncHttpFileRequestParam params);
	};
}
