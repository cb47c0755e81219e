package com.selnedor.game.util;

/**
 * One download of AsyncHttpFileRequest: in is the remote URL, out the local file.
 */
public class AsyncHttpFileRequestParam
{
	public final String in;
	public final String out;

	public AsyncHttpFileRequestParam(String in_arg, String out_arg)
	{
		in = in_arg;
		out = out_arg;
	}
}
