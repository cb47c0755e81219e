package com.selnedor.game.util;

/**
 * The one file AsyncHttpPostRequest attaches: its path, form field name, content type and file name.
 */
public class HttpRequestAttachmentParams
{
	private final String m_file_path;
	private final String m_name;
	private final String m_content_type;
	private final String m_file_name;

	public HttpRequestAttachmentParams(String file_path, String name, String content_type, String file_name)
	{
		m_file_path = file_path;
		m_name = name;
		m_content_type = content_type;
		m_file_name = file_name;
	}

	public String getFilePath()
	{
		return m_file_path;
	}

	public String getName()
	{
		return m_name;
	}

	public String getContentType()
	{
		return m_content_type;
	}

	public String getFileName()
	{
		return m_file_name;
	}
}
