/*
 * Runs one HTTP GET for a download job, optionally for a byte range, and writes the body to one of
 * three places depending on the status code and whether a RandomAccessFile is passed. Redirects
 * are not followed by the connection: download returns the Location value and
 * downloadFollowingRedirects loops on it. On a ranged response with a local file it first compares
 * the file's last bytes with the server's first bytes and writes only on a match. Without a file
 * it records the total size from Content-Range and, for a one-chunk job, saves the body as that
 * chunk. Failures come back in Result.error rather than as exceptions.
 */
package app.download;

import config.DownloadConfig;
import app.util.DownloadStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.regex.Pattern;

public class HttpDownloader {

	/**
	 * A start and end of -1 means no range is requested; download may rewrite url by appending
	 * range parameters, and redirects overwrite it.
	 */
	public static class Request {
		public String url;
		public long startOffset = -1;
		public long endOffset = -1;

		public Request(String url, long requestedOffsetStart, long requestedOffsetEnd) {

			this.url = url;
			this.startOffset = requestedOffsetStart;
			this.endOffset = requestedOffsetEnd;
		}
	}

	public static class Result {

		public String url;
		public String redirectUrl;
		public String error;
		public boolean acceptsRanges;

		public Result(String url) {
			this.url = url;
		}
	}

	public static boolean verbose = false;
	public static Result download(Request req, ResumableDownloader job, RandomAccessFile raf) {

		Result result = new Result(req.url);

		HttpURLConnection conn = null;
		InputStream is = null;
		OutputStream os = null;
		
		DownloadInfo info = job.downloadInfo;
		
		// probeable and rangeOffsetStart are set together and drive the byte compare after the
		// response; rangeInParams lets a 200 count as a ranged reply.
		boolean probeable = false;
		boolean rangeInParams = false;
		long rangeOffsetStart = -1;

		try {
			
			String rangeHeader = null;

			// With a compare size of 4 and a 100-byte file, a request for 100-199 becomes 96-199 and the
			// probe compares bytes 96-99.
			if (req.startOffset != -1 && req.endOffset != -1) {

				long realStartOffset = req.startOffset;

				// re-request the last compare-size bytes already on disk so they can be compared
				if(raf != null && DownloadConfig.partialMismatchedCompareSize > 0)
				{
					long rafSize = raf.length();

					// A file shorter than the compare size gets no probe, and the request then
					// starts at startOffset unchanged.
					if(rafSize >= DownloadConfig.partialMismatchedCompareSize)
					{
						rangeOffsetStart = rafSize - DownloadConfig.partialMismatchedCompareSize;
						realStartOffset -= DownloadConfig.partialMismatchedCompareSize;
						probeable = true;
					}
				}

				// The range goes into the query only when a local file is given; downloadByGet is
				// split on "<||>" into two parameter names. With names from and to, start 96 and
				// end 199, the URL gains "&from=96&to=199".
				if(DownloadConfig.downloadByGet != null && req.url != null && raf != null)
				{
					String extraParam = DownloadConfig.downloadByGet;
					String[] extraParamParts = extraParam.split(Pattern.quote("<||>"));
					req.url = req.url+"&"+extraParamParts[0]+"="+realStartOffset+"&"+extraParamParts[1]+"="+req.endOffset;
					rangeInParams = true;
				}
				else {
					// Both ends of a Range header are inclusive, so 96-199 asks for 104 bytes.
					rangeHeader = "bytes=" + realStartOffset + "-" + req.endOffset; // Range specification
				}
			}

			URL url = new URL(req.url);
			conn = (HttpURLConnection) url.openConnection();
			// Redirects are turned off so the Location header can be returned to the caller
			// instead of being followed silently.
			conn.setInstanceFollowRedirects(false);

			// A timeout raises an IOException, which becomes "Error - IOException".
			conn.setReadTimeout(5000);
			conn.setConnectTimeout(5000);

			if(DownloadConfig.headers != null)
			{
				for (Map.Entry<String, String> entry : DownloadConfig.headers.entrySet())
				{
					String key = entry.getKey();
					String val = entry.getValue();
					
					// A host value of get_from_app is replaced by the host of the URL being
					// opened.
					if(key.equalsIgnoreCase("host") && val.equalsIgnoreCase("get_from_app")) {
						val = url.getHost();
					}

					// For a user-agent starting with get_from_app, DownloadConfig.userAgent wins;
					// otherwise the text after "<||>" in the value is used.
					if(key.equalsIgnoreCase("user-agent") && val.startsWith("get_from_app")) {

						if(DownloadConfig.userAgent != null)
							val = DownloadConfig.userAgent;
						else {
							String[] extraParamParts = val.split(Pattern.quote("<||>"));
							val = extraParamParts[1];
						}

					}

					conn.setRequestProperty(key, val);
				}
			}

			// Set after the configured headers, so it replaces any Range they contain.
			if (rangeHeader != null)
				conn.setRequestProperty("Range", rangeHeader);

			is = conn.getInputStream();

			// Any Location header ends the call with redirectUrl set and nothing written.
			String redirectUrl = conn.getHeaderField("location");
			if (redirectUrl != null) { //redirect
				result.redirectUrl = redirectUrl;
				return result;
			} else { // normal response

				result.url = conn.getURL().toString();

			}

			int responseCode = conn.getResponseCode();

			// A 206 reply, or a 200 when the range was sent as query parameters, means the server
			// honoured the range.
			if (responseCode == HttpURLConnection.HTTP_PARTIAL || (rangeInParams && responseCode == HttpURLConnection.HTTP_OK)) {

				result.acceptsRanges = true;

				if(raf != null) {

					boolean allow = true;

					if(probeable)
					{
						byte[] probeLocalBytes = new byte[DownloadConfig.partialMismatchedCompareSize];
						byte[] probeServerBytes = new byte[DownloadConfig.partialMismatchedCompareSize];

						// read the probed tail of the local file and the first bytes from the server

						{
							// rangeOffsetStart is the file length minus the compare size, so this
							// reads the file's last compare-size bytes.
							raf.seek(rangeOffsetStart);

							int offset = 0;
							int len = 0;
							// Reads a byte at a time until compare-size bytes are in or the stream
							// ends; a short read leaves zeros in the array, which then take part
							// in the compare.
							while ((len = raf.read(probeLocalBytes, offset, 1)) != -1) {
								if (len > 0) {
									offset++;
									if (offset >= DownloadConfig.partialMismatchedCompareSize)
										break;
								}
							}
						}

						{
							// Reading these bytes consumes the re-requested overlap, so the write
							// loop below starts with data from the original startOffset.
							int offset = 0;
							int len = 0;
							while ((len = is.read(probeServerBytes, offset, 1)) != -1) {
								if (len > 0) {
									offset++;
									if (offset >= DownloadConfig.partialMismatchedCompareSize)
										break;
								}
							}
						}

						// A single differing byte rejects the response with MISMATCHED_ERROR, and
						// nothing is written to the file.
						for (int i = 0; i < DownloadConfig.partialMismatchedCompareSize; i++) {
							if (Byte.compare(probeLocalBytes[i], probeServerBytes[i]) != 0) {
								allow = false;
								result.error = "MISMATCHED_ERROR";
								break;
							}
						}
					}

					// After a probe the file pointer sits at the old file length, so new data is
					// appended. Writing stops at end of stream or once the job is cancelled.
					if(allow) {
						int len = 0;
						byte[] buffer = new byte[DownloadConfig.bufferSize];
						while ((len = is.read(buffer)) != -1 && !job.cancelled) {
							raf.write(buffer, 0, len);
						}
					}

				} else { // No local file: take the total size from content-range and save a single chunk

					if(info.totalSize == -1)
					{
						// For a header such as "bytes 0-99/1000", the part after the last slash
						// gives 1000. A non-numeric part is printed and the size stays unknown.
						String totalSize = conn.getHeaderField("content-range");
						if (totalSize != null) {
							int separatorIndex = totalSize.lastIndexOf("/");
							if (separatorIndex != -1) {
								totalSize = totalSize.substring(separatorIndex + 1);
								try {
									long _totalSize = Long.parseLong(totalSize);
									if(_totalSize > 0)
									{
										info.totalSize = _totalSize;
										DownloadUtils.accessLongPref(job.context, DownloadStore.suffixCl(info.id), _totalSize);
									}
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
							}
						}
					}

					// A known total size marks the job resumable.
					if(info.totalSize != -1)
						info.resumable = true;

					if(info.chunkCount == 1)
					{
						if(info.totalSize != -1)
						{
							// A total of 1000 names the chunk after range 0 to 999. If that file
							// already exists, the call returns before any body is read.
							String fileName = DownloadChunk.makeRange(0, info.totalSize - 1);
							String filePath = job.chunkPath(fileName);

							File outputFile = new File(filePath);
							if(outputFile.exists()) {
								return result;
							}

							// A non-null return is an error message that aborts the call.
							String error = job.ensureChunkFolder();

							if(error != null) {
								result.error = error;
								return result;
							}

							os = new FileOutputStream(outputFile);

							int len = 0;
							byte[] buffer = new byte[DownloadConfig.bufferSize];
							while ((len = is.read(buffer)) != -1) {
								os.write(buffer, 0, len);
							}
						}
					}
				}

			}
			else if (responseCode == HttpURLConnection.HTTP_OK) {

				if(info.totalSize == -1)
				{
					// A total size parsed from Content-Length is used only when the job does not
					// know it yet; values of zero or less are ignored.
					String totalSize = conn.getHeaderField("content-length");
					if (totalSize != null) {

						try {

							long _totalSize = Long.parseLong(totalSize);
							if(_totalSize > 0)
							{
								info.totalSize = _totalSize;
								DownloadUtils.accessLongPref(job.context, DownloadStore.suffixCl(info.id), _totalSize);
							}

						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}

				// The progress timer is started only on this full-file path.
				job.startProgressTimer();

				String inFileName = ResumableDownloader.getFilePath(info.id, job.fileKey);

				// The append flag is false, so any earlier file content is replaced from byte 0.
				os = new FileOutputStream(inFileName, false);

				int len = 0;
				byte[] buffer = new byte[DownloadConfig.bufferSize];
				while ((len = is.read(buffer)) != -1 && !job.cancelled) {
					os.write(buffer, 0, len);
				}
			}
			else {
				// A 404, for example, yields "Error - 404".
				result.error = "Error - " + responseCode;
				return result;
			}
			

		} catch (MalformedURLException e) {
			result.error = "Error - MalformedURLException";
		} catch (IOException e) {
			result.error = "Error - IOException";
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (conn != null) {
				conn.disconnect();
			}
		}


		return result;

	}


	public static Result downloadFollowingRedirects(Request req, ResumableDownloader job, RandomAccessFile raf) {
		// Starting at -1 lets six redirects be followed; a seventh Location pushes the count to 6
		// and sets the error.
		int redirectCount = -1;

		Result result = download(req, job, raf);

		while (result.redirectUrl != null) {
			// On cancellation the loop stops with redirectUrl still set and no error.
			if (job.cancelled) {
				break;
			}

			redirectCount++;
			if (redirectCount > 5) {
				result.error = "Too many URL redirections detected";
				break;
			}
			req.url = result.redirectUrl;

			result = download(req, job, raf);
		}

		return result;

	}

}
