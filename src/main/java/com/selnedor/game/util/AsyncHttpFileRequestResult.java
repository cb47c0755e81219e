package com.selnedor.game.util;

public class AsyncHttpFileRequestResult
{
	public boolean succeded;
	public final AsyncHttpFileRequestParam request_params;

	public AsyncHttpFileRequestResult(boolean succeded_arg, AsyncHttpFileRequestParam request_params_arg)
	{
		succeded = succeded_arg;
		request_params = request_params_arg;
	}
}
