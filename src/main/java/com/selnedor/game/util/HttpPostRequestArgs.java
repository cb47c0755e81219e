package com.selnedor.game.util;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * Form fields and the optional attachment of an AsyncHttpPostRequest.
 */
public class HttpPostRequestArgs
{
	private final ArrayList<NameValuePair> m_params;
	private final HttpRequestAttachmentParams m_attachment;

	public HttpPostRequestArgs(ArrayList<NameValuePair> params, HttpRequestAttachmentParams attachment)
	{
		m_params = params;
		m_attachment = attachment;
	}

	public ArrayList<NameValuePair> getParams()
	{
		return m_params;
	}

	public HttpRequestAttachmentParams getAttachmentParams()
	{
		return m_attachment;
	}

	/**
	 * No boundary of its own (null), so the request's default boundary applies.
	 */
	public String getBoundary()
	{
		return null;
	}
}
