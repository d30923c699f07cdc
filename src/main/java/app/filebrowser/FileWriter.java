/*
 * Writes an app-private file in one of two modes. Non-null content is appended as bytes. Otherwise
 * props replaces the whole file with one key=value line per entry. With both null nothing is
 * written, I/O errors are swallowed, and any opened stream is closed in finally.
 */
package app.filebrowser;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FileWriter
{
	public static void writeFile(Context context, String file, String content, HashMap<String, String> props)
	{
		FileOutputStream stream = null;
		try
		{
			if (content != null)
			{
				stream = context.openFileOutput(file, Context.MODE_PRIVATE | Context.MODE_APPEND); 
				stream.write(content.getBytes());
			}
			else if (props != null)
			{

				// MODE_PRIVATE truncates the file.
				stream = context.openFileOutput(file, Context.MODE_PRIVATE); 
				StringBuilder data = new StringBuilder();
				// HashMap order is unspecified, so the line order can change between writes.
				for (Map.Entry<String, String> entry : props.entrySet())
				{
					String key = entry.getKey();
					String value = entry.getValue();
					data.append(key + "=" + value + "\n");
				}
				stream.write(data.toString().getBytes());
			}
		}
		catch (FileNotFoundException ignore)
		{}
		catch (IOException ignore)
		{}
		finally
		{
			if (stream != null)
			{
				try
				{
					stream.close();

				}
				catch (IOException fe)
				{}
			}

		}
	}
}
