/*
 * Produces a Glide thumbnail bitmap for one list entry. Audio and video first try the on-disk
 * thumb cache; on a miss FFmpeg reads the file, takes a scaled frame for video or the embedded
 * picture for audio, and records the duration text once per cache name. APK files yield the
 * package icon. The callback always receives the result, which is null when nothing could be made.
 */
package app.filebrowser;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

import app.ads.SeekPreviewController;
import brivelin.app.lee.R;
import brivelin.app.lee.fileqwert.FileqwertFolderActivityQw;

import java.io.File;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class ThumbnailFetcher implements DataFetcher<Bitmap>
{
	public Context context;
	public FileInfo info;
	
	public ThumbnailFetcher(Context context, FileInfo info)
	{
		this.context = context;
		this.info = info;
	}

	@Override
	public Class<Bitmap> getDataClass()
	{
		return Bitmap.class;
	}

	@Override
	public void cleanup()
	{
	}

	@Override
	public void cancel()
	{
	}

	@Override
	public DataSource getDataSource()
	{
		return DataSource.LOCAL;
	}

	@Override
	public void loadData(Priority priority, DataFetcher.DataCallback<? super Bitmap> callback)
	{
		Bitmap bitmap = null;

		File file = info.file;

		String type = FileUtils.getMimeType(info.name);

		if(type.startsWith("audio") || type.startsWith("video"))
		{
			// A cached thumb skips FFmpeg entirely, so no duration gets recorded on that path.
			bitmap = ThumbCache.loadThumb(context, info.cacheName);

			if(bitmap == null)
			{
				FFmpegMediaMetadataRetriever ffmpeg = new FFmpegMediaMetadataRetriever();
				boolean failed = false;

				try
				{
					ffmpeg.setDataSource(file.getAbsolutePath());
				}
				catch(IllegalArgumentException e)
				{
					e.printStackTrace();
					failed = true;
				}
				catch(RuntimeException e)
				{
					e.printStackTrace();
					failed = true;
				}

				// Either failure type releases the retriever and nulls it, so the metadata block
				// is skipped and bitmap stays null.
				if(failed)
				{
					ffmpeg.release();
					ffmpeg = null;
				}
				
				if(ffmpeg != null)
				{
					// Duration stays -1 when the key is missing or not a number, which leaves time
					// null and skips the time-based frame.
					long duration = -1;
					String durationStr = ffmpeg.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_DURATION);

					if(durationStr != null)
					{
						try
						{
							duration = Long.parseLong(durationStr.trim());
						}
						catch(NumberFormatException e)
						{
							e.printStackTrace();
						}
					}
					
					String time = (duration != -1) ? FileUtils.formatDuration(duration) : null;

					if(type.startsWith("video"))
					{
						long frameTime = -1;
						
						// Picks the frame 30% of the way in: a duration of 10000 gives 10000 × 0.3
						// × 1000 = 3,000,000 as the frame time.
						if(duration != -1) frameTime = Math.round(duration * .3f * 1000);
						
						String videoWidth = ffmpeg.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
						String videoHeight = ffmpeg.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
						int size = context.getResources().getDimensionPixelSize(R.dimen.lxfm_rv_cwidth);

						// The target width and height come from PreviewSize, built from the
						// video's reported dimensions with the cell width lxfm_rv_cwidth as both
						// bounds.
						SeekPreviewController.PreviewSize previewSize = new SeekPreviewController.PreviewSize(videoWidth, videoHeight, size, size);

						int width = previewSize.width;
						int height = previewSize.height;

						if(frameTime != -1)
							bitmap = ffmpeg.getScaledFrameAtTime(frameTime, FFmpegMediaMetadataRetriever.OPTION_PREVIOUS_SYNC, width, height);

						// If no time-based frame was taken, or that attempt returned null, a frame
						// at time -1 is tried.
						if(bitmap == null)
							bitmap = ffmpeg.getScaledFrameAtTime(-1, width, height);
					}
					else
					{
						byte[] data = ffmpeg.getEmbeddedPicture();

						if(data != null && data.length > 1)
							bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					}
					
					ffmpeg.release();

					if(time != null)
					{
						String cacheName = info.cacheName;

						// A duration is recorded once per cache name, both in savedDurations and as a
						// "name=time" line appended to dur_tmp.txt.
						if(!FileqwertFolderActivityQw.savedDurations.containsKey(cacheName))
						{
							// An audio file without artwork gets a trailing space on its duration
							// text, both in the map and in the file line.
							if(bitmap == null && type.startsWith("audio")) time += " ";

							FileqwertFolderActivityQw.savedDurations.put(cacheName, time);

							// For cache name "a" and time "t", the appended line is "a=t".
							cacheName += "=" + time;
							FileWriter.writeFile(context, "dur_tmp.txt", cacheName + "\n", null);
						}
					}
				}
			}
		}
		else if(FileUtils.endsWith(file.getName(), ".apk", true))
		{
			PackageManager packageManager = context.getPackageManager();
			bitmap = null;

			try
			{
				PackageInfo packageInfo = packageManager.getPackageArchiveInfo(file.getAbsolutePath(), 0);
				// Pointing sourceDir and publicSourceDir at the archive lets the package manager
				// load the icon's resources from the uninstalled APK.
				packageInfo.applicationInfo.sourceDir = file.getAbsolutePath();
				packageInfo.applicationInfo.publicSourceDir = file.getAbsolutePath();

				Drawable icon = packageManager.getApplicationIcon(packageInfo.applicationInfo);

				// A BitmapDrawable icon is taken as it is; any other type, such as an adaptive
				// icon, is drawn into a bitmap of its own size.
				if(icon instanceof BitmapDrawable) bitmap = ((BitmapDrawable) icon).getBitmap();
				else if(icon != null) {
					bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
					icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
					icon.draw(new Canvas(bitmap));
				}
			}
			catch(Exception e)
			{
				// Any failure, including a null package info from an unreadable archive, leaves
				// bitmap null.
				e.printStackTrace();
			}
		}
		
		callback.onDataReady(bitmap);
	}


}
