/*
 * Result of one AsyncHttpFileRequest download: whether it succeeded and the request it answers.
 */
package com.selnedor.game.util;

public class AsyncHttpFileRequestResult
{
	public boolean succeeded;
	public final AsyncHttpFileRequestParam request_params;

	public AsyncHttpFileRequestResult(boolean succeeded_arg, AsyncHttpFileRequestParam request_params_arg)
	{
		succeeded = succeeded_arg;
		request_params = request_params_arg;
	}
}
