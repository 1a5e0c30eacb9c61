package com.tencent.huatuo.tool.log;

import android.content.Context;
import android.util.Log;

import com.tencent.huatuo.tool.LogTags;
import com.tencent.huatuo.tool.util.DateExt;
import com.tencent.huatuo.tool.util.FileExt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 文件日志
 * <li>日志文件大小无限制</li>
 * <li>自动删除过期日志文件</li>
 */
public final class LogFileTarget implements LogTarget
{
	/**
	 * Per-line time prefix: month-day, the time, then milliseconds as three digits. Not thread
	 * safe, so formatLog is synchronized.
	 */
	private SimpleDateFormat mLineFormat = new SimpleDateFormat("MM-dd HH:mm:ss SSS");
	private Writer mWriter;
	private String mLogDir;
	
	/**
	 * Order matters: the directory must exist before old files are listed and today's file is
	 * created.
	 */
	LogFileTarget()
	{
		tryMakeLogDir();
		removeExpiredLog();
		initializeCurrentLogWriter();
	}//end LogFileTarget()
	
	/**
	 * Requires LogConfig.initialize to have stored a non-null context.
	 */
	private void tryMakeLogDir()
	{
		// 创建日志文件目录
		Context context = LogConfig.getApplicationContext();
		mLogDir = context.getFilesDir() + File.separator + "log" + File.separator;
		File logDir = new File(mLogDir);
		// mkdirs returns false when the directory already exists, so false alone does not mean
		// failure.
		boolean result = logDir.mkdirs();
		Log.i(LogTags.LOG_TAG_LOG, "make log dir result: " + result);
	}//end tryMakeLogDir()
	
	private void removeExpiredLog()
	{
		File logDir = new File(mLogDir);
		File[] fileArr = logDir.listFiles();
		if (fileArr == null)
			return;
		
		SimpleDateFormat sdf = getLogNameFormat();
		Date now = new Date();
		
		for (File f : fileArr)
		{
			// Subdirectories are deleted outright and then skipped, since isFile is false for them
			// afterwards.
			if (f.isDirectory())
				FileExt.delete(f);
			
			if (!f.isFile())
				continue;
			
			String fileName = f.getName();
			try 
			{
				// parse reads a leading date and ignores any trailing text. A name with no leading
				// date throws, and that file is kept.
				Date fileDate = sdf.parse(fileName);
				long expiredDays = DateExt.days(now, fileDate);
				// With LOG_SAVE_DAYS = 3, a day count of 2 or more deletes the file, so only
				// counts 0 and 1 survive. A negative count is deleted too.
				if (expiredDays + 1 >= LogConfig.LOG_SAVE_DAYS || expiredDays < 0)
				{
					// 删除多余或过期日志
					f.delete();
				}//end if
				
			}//end try 
			catch (ParseException e) 
			{
				e.printStackTrace();
			}//end catch 
		}//end for
		
	}//end removeExpiredLog()
	
	private void initializeCurrentLogWriter()
	{
		Date now = new Date();
		SimpleDateFormat sdf = getLogNameFormat();
		// There is one file per day, named by the yyyy-MM-dd pattern, directly under files/log.
		String logName = mLogDir + sdf.format(now);
		File curFile = new File(logName);
		try 
		{
			curFile.createNewFile();
			
			// Opened in append mode, so a restart on the same day adds to the existing file. If
			// opening fails, mWriter stays null and every write is skipped.
			mWriter = new OutputStreamWriter(new FileOutputStream(curFile, true), "UTF8");
			
		}//end try 
		catch (IOException e) 
		{
			e.printStackTrace();
		}//end catch 
		
	}//end initializeCurrentLogWriter()
	
	private SimpleDateFormat getLogNameFormat()
	{
		return new SimpleDateFormat("yyyy-MM-dd");
	}//end getLogNameFormat()
	
	private synchronized String formatLog(String level, String tag, String log)
	{
		Date now = new Date();
		String timeText = mLineFormat.format(now);
		return String.format("%s %s/%s: %s\r\n", timeText, level, tag, log);
	}//end formatLog(String, String, String)

	@Override
	public void v(String tag, String log) 
	{
		if (mWriter == null)
			return;
		
		String line = formatLog("V", tag, log);
		try 
		{
			mWriter.write(line);
		}//end try 
		catch (IOException e) 
		{
			e.printStackTrace();
		}//end catch 
	}//end v(String, String)

	@Override
	public void i(String tag, String log) 
	{
		if (mWriter == null)
			return;
		
		String line = formatLog("I", tag, log);
		try 
		{
			mWriter.write(line);
		}//end try 
		catch (IOException e) 
		{
			e.printStackTrace();
		}//end catch 
	}//end i(String, String)

	@Override
	public void d(String tag, String log) 
	{
		if (mWriter == null)
			return;
		
		String line = formatLog("D", tag, log);
		try 
		{
			mWriter.write(line);
		}//end try 
		catch (IOException e) 
		{
			e.printStackTrace();
		}//end catch 
	}//end d(String, String)

	@Override
	public void w(String tag, String log) 
	{
		if (mWriter == null)
			return;
		
		String line = formatLog("W", tag, log);
		try 
		{
			mWriter.write(line);
		}//end try 
		catch (IOException e) 
		{
			e.printStackTrace();
		}//end catch 
	}//end w(String, String)

	@Override
	public void e(String tag, String log) 
	{
		if (mWriter == null)
			return;
		
		// Stack traces contain bare newlines; converting them matches the CRLF that ends each
		// written line.
		String line = formatLog("E", tag, log.replace("\n", "\r\n"));
		try 
		{
			mWriter.write(line);
		}//end try 
		catch (IOException e) 
		{
			e.printStackTrace();
		}//end catch 
	}//end e(String, String)

	@Override
	public void flush() 
	{
		if (mWriter != null)
		{
			try 
			{
				mWriter.flush();
			}//end try 
			catch (IOException e) 
			{
				e.printStackTrace();
			}//end catch 
		}//end if
	}//end flush()

	@Override
	public void close() 
	{
		if (mWriter != null)
		{
			try 
			{
				mWriter.close();
			}//end try 
			catch (IOException e) 
			{
				e.printStackTrace();
			}//end catch
		}//end if
	}//end close()
}//end class LogFileTarget
