package com.tencent.huatuo.tool.shell;

import android.util.Log;

import com.tencent.huatuo.tool.LogTags;
import com.tencent.huatuo.tool.log.CLog;
import com.tencent.huatuo.tool.log.Stopwatch;
import com.tencent.huatuo.tool.util.StringExt;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 运行ShellCommand类
 */
public final class LinuxShell 
{
	/**
	 * Used only to give each shell a distinct name: LinuxShell0, LinuxShell1, and so on.
	 */
	private static int sShellNumber = 0;
	
	private final String mName;
	/**
	 * Holds running processes and is guarded by synchronizing on this list, so abort on another
	 * thread can find and kill them.
	 */
	private List<Process> mProcesses = new ArrayList<Process>();
	private boolean mIsAborted = false;
    private LinuxShellMonitor mMonitor = new LinuxShellMonitor();
	
	private LinuxShell(String name)
	{
		mName = name;
	}//end LinuxShell(String)
	
	public static LinuxShell create()
	{
		return new LinuxShell("LinuxShell" + sShellNumber++);
	}//end create()
	
	public CommandResult exec(String command)
	{
		// The default timeout is 10 watchdog ticks, about 10 seconds without new output.
		return exec(command, null, 10);
	}//end exec(String)

	/**
	 * 执行LinuxShell
	 * @param command Shell命令
	 * @param commandListener 监听命令输出信息
	 * @param out_time 命令输出超时
	 */
	public CommandResult exec(String command, final CommandListener commandListener, final int out_time)
	{
		// Returns null for an empty command, a failed start or any other exception. An interrupted
		// wait still returns a result, with exit code -1.
		if (StringExt.isNullOrEmpty(command))
			return null;
		
		Stopwatch.StopwatchRecord sr = null;
		
		StringBuilder sb = new StringBuilder();
		long elapsedTime = 0;
		int exitValue = -1;

		sr = Stopwatch.start(LogTags.LOG_TAG_SHELL, String.format("%s exec \"%s\"...", mName, command));
		Process process = null;
		try 
		{
			long startTime = System.nanoTime();
			try 
			{
				process = Runtime.getRuntime().exec(command);
				
			}//end try 
			catch (IOException e)
			{
				CLog.e(LogTags.LOG_TAG_SHELL, e);
				return null;
			}//end catch

			if (process == null)
				return null;

			synchronized (mProcesses)
			{
                mProcesses.add(process);
			}//end synchronized

            // An out_time below 1 disables the watchdog. The count restarts on every output line,
            // so the limit is idle time, not total run time.
            mMonitor.monitor(process, out_time);

			// Only standard output is read; standard error is drained on its own thread and not
			// captured in the result, so a command writing much to it does not block.
			final InputStream err = process.getErrorStream();
			new Thread(new Runnable() {
				@Override
				public void run() {
					byte[] b = new byte[1024];
					try {
						while (err.read(b) != -1) {
						}
					} catch (IOException e) {
					}
				}
			}, mName + " stderr").start();
			BufferedReader br = new BufferedReader (new InputStreamReader (process.getInputStream()));
			String line = null;
			try
			{
				while ((line = br.readLine()) != null)
				{
					mMonitor.reset(process);
					if (commandListener != null)
						commandListener.reportLine(line);

					sb.append(line + "\n");
				}   //end while

			}//end try
			catch (IOException e)
			{
				CLog.e(LogTags.LOG_TAG_SHELL, e);
				try
				{
					br.close();
				}//end try
				catch (IOException e1)
				{
					CLog.e(LogTags.LOG_TAG_SHELL, e1);
				}//end catch
			}//end catch
			try
			{
				// Reached even when reading failed, so the process is still waited for. Once it has
				// exited, destroy only closes its streams.
				exitValue = process.waitFor();
				process.destroy();
			}//end try
			catch (InterruptedException e)
			{
				CLog.e(LogTags.LOG_TAG_SHELL, e);
			}//end catch

			synchronized (mProcesses)
			{
                mProcesses.remove(process);
			}//end synchronized

			long endTime = System.nanoTime();
			elapsedTime = endTime - startTime;

			return new CommandResult(sb.toString(), elapsedTime, exitValue);
		}//end try
		catch (Exception e)
		{
			CLog.e(LogTags.LOG_TAG_SHELL, e);
		}//end catch
		finally
		{
			// Runs on every path, including early null returns, where elapsedTime is still 0 and
			// exitValue is -1.
			Stopwatch.complete(sr, String.format("%s exec \"%s\" finished. exitCode=\"%d\", elapsedTime=\"%.3fms\"",
					mName, command, exitValue, elapsedTime / 1000000.0));
            // Stops the watchdog for this process. The process may be null here, which getTask
            // tolerates.
            mMonitor.cancel(process);
		}//end finally

		return null;
	}//end exec(String, CommandListener, int)
	
	public void abort()
	{
		synchronized (mProcesses)
		{
            // Cancels the shared timer, which stops every watchdog of this shell.
            mMonitor.cancelAll();
			CLog.i(LogTags.LOG_TAG_SHELL, String.format("%s will abort %d process", mName, mProcesses.size()));
			for (Process p : mProcesses)
			{
				tryKillProcess(p);
			}//end for

			// This is only a flag for callers to poll through isAborted; reset clears it.
			mIsAborted = true;
			
			mProcesses.clear();
		}//end synchronized
	}//end abort()
	
	public boolean isAborted()
	{
		synchronized (mProcesses)
		{
			return mIsAborted;
		}//end synchronized
	}//end isAborted()
	
	public void reset()
	{
		synchronized (mProcesses)
		{
			mIsAborted = false;
			// abort cancelled the watchdog timer, so a new one serves later commands.
			mMonitor = new LinuxShellMonitor();
		}//end synchronized
	}//end reset()
	
	private int getProcessId(Process p)
	{
		int pid = 0;
		if (p != null)
		{
			// 从Process.toString()中"="与"]"之间解析进程号
			String name = p.toString();
            try {
                // For text like "Process[pid=1234]" or "Process[pid=1234, exitValue=0]" this gives
                // 1234. Any parse failure leaves 0.
                int i = name.indexOf("=") + 1;
                int j = name.indexOf(",") > 0 ? name.indexOf(",") : name.indexOf("]");
                name = name.substring(i, j);
                pid = Integer.parseInt(name);
            } catch (Exception e) {
            }
		}//end if

		return pid;
	}//end getProcessId(Process)
	
	private void tryKillProcess(Process p)
	{
		if (p != null)
		{
			int pid = getProcessId(p);
			// An id of 0 means unknown, so neither killProcess nor destroy is tried.
			if (pid != 0)
			{
				try
				{
					android.os.Process.killProcess(pid);
				}//end try
				catch (Exception e)
				{
				}//end catch
				
				try
				{
					p.destroy();
				}//end try
				catch(Exception e)
				{
				}//end catch
			}//end if
		}//end if
	}//end tryKillProcess(Process)

    private class LinuxShellMonitorTask extends TimerTask {
        /**
         * Atomic because the timer thread increments it while the reading thread resets it.
         */
        private final AtomicInteger mTimeCount = new AtomicInteger();
        private final int mTimeout;
        private final Process mProcess;

        public LinuxShellMonitorTask(Process process, int timeout) {
            this.mTimeout = timeout;
            mTimeCount.set(0);
            this.mProcess = process;
        }

        @Override
        public void run() {
            int timeCount = mTimeCount.incrementAndGet();
            Log.d("LinuxShellMonitor", String.format("process=%s, time timeCount=%d, mTimeout=%d", this.mProcess.toString(), timeCount, this.mTimeout));
            // Fires after timeout ticks of 1 s with no reset, then the task cancels itself.
            if(timeCount >= this.mTimeout) {
                LinuxShell.this.tryKillProcess(mProcess);
                cancel();
            }
        }

        public void reset() {
            mTimeCount.set(0);
        }
    }

    private class LinuxShellMonitor {
        /**
         * A daemon timer, so its thread does not keep the process alive.
         */
        private Timer mTimer = new Timer(true);
        private final HashMap<Integer, LinuxShellMonitorTask> mMap = new HashMap<Integer, LinuxShellMonitorTask>();

        public void monitor(Process process, int timeout) {
            if(process != null && timeout >= 1) {
                LinuxShellMonitorTask task = new LinuxShellMonitorTask(process, timeout);
                int pid = LinuxShell.this.getProcessId(process);
                Log.d("LinuxShellMonitor", String.format("process=%s, start", process.toString()));
                synchronized(this.mMap) {
                    // Keyed by process id. Processes whose id parses to 0 share one entry, and the
                    // latest replaces the earlier one.
                    this.mMap.put(pid, task);
                }

                // The first tick comes after 1 s, then one every 1 s.
                this.mTimer.schedule(task, 1000L, 1000L);
            }

        }

        private LinuxShellMonitorTask getTask(Process process) {
            LinuxShellMonitorTask task = null;
            if(process != null) {
                int pid = LinuxShell.this.getProcessId(process);
                synchronized(this.mMap) {
                    task = this.mMap.get(pid);
                }
            }

            return task;
        }

        public void reset(Process process) {
            LinuxShellMonitorTask task = this.getTask(process);
            Log.d("LinuxShellMonitor", String.format("process=%s, reset", process));
            if(task != null) {
                task.reset();
            }

        }

        public void cancel(Process process) {
            LinuxShellMonitorTask task = this.getTask(process);
            Log.d("LinuxShellMonitor", String.format("process=%s, cancel", process));
            if(task != null) {
                task.cancel();
                synchronized(this.mMap) {
                    this.mMap.values().remove(task);
                }
            }

        }

        public void cancelAll() {
            this.mTimer.cancel();
        }
    }

}//end class LinuxShell
