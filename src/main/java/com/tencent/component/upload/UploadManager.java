/*
 * Runs one process-wide upload queue. addTask and addTasks append FileUploadTask objects to
 * taskQueue and call startWorkers, which starts UploadWorker threads while fewer than two are
 * counted as running; each worker pulls tasks with takeTask and drives them over one socket until
 * the queue is empty. A separate low-priority readThread prepares PicUploadTask objects given to
 * addPicTask and sets their finished flag, and a worker polls that flag before it sends control
 * requests, so a picture task must go to both addPicTask and addTask. Workers retry failures with
 * fixed delays, port switching and mode switching, report each task result to the listener, and
 * call onAllCompleted when the last worker ends with nothing queued.
 */
package com.tencent.component.upload;

import android.content.Context;
import android.util.Log;

import com.tencent.component.common.NetworkState;
import com.tencent.component.upload.image.PicUploadTask;
import com.tencent.component.upload.report.BatchReporter;
import com.tencent.component.upload.report.UploadStat;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public class UploadManager
{

	/**
	 * Created once by getInstance; because the constructor is private, UploadManager.this inside
	 * UploadWorker and getInstance() are the same object.
	 */
	private static UploadManager instance;

	/**
	 * Must be set through setContext before a PicUploadTask is prepared while external storage is
	 * not mounted, because that path reads the cache directory from it.
	 */
	private Context context = null;

	private String host = "uploadhost.example";

	/**
	 * Read by each UploadWorker constructor, so a change affects only workers started afterwards.
	 */
	private int port = 80;
	/**
	 * Swapped in by retryWithFallback on the second connect failure of a task.
	 */
	private int fallbackPort = 8080;

	/**
	 * One cached IPv4 string per network type, indexed by NetworkState.getNetworkType(), so that
	 * value must stay within 0..3.
	 */
	private String ipCaches[] = new String[4];

	/**
	 * FIFO of tasks waiting for a worker; every access in this class except startWorkers' size
	 * check locks the list itself.
	 */
	private LinkedList<FileUploadTask> taskQueue = null;
	/**
	 * Picture tasks waiting for readThread, guarded by their own lock so preparation never blocks
	 * taskQueue.
	 */
	private ArrayList<PicUploadTask> picTaskList = new ArrayList();

	/**
	 * Workers started and not yet finished; changed only under the manager's monitor in
	 * startWorkers and onWorkerFinished.
	 */
	private Integer runningCount = 0;

	private UploadManager.UploadListener listener = null;

	// prepares queued picture tasks in the background and marks them as finished
	private Thread readThread = new Thread(new Runnable()
	{
		@Override
		public void run()
		{
			// Polls forever: an empty list costs a 500 ms sleep per round, and an exception from a
			// task's onStart is swallowed after the finally block so later tasks are still served.
			while (true)
				try
				{
					PicUploadTask task = null;
					// Only the removal is locked, so addPicTask can add tasks while a picture is
					// being prepared.
					synchronized (picTaskList)
					{
						if (!picTaskList.isEmpty())
							task = (PicUploadTask)picTaskList.remove(0);
					}
					if (task == null)
					{
						Thread.sleep(500L);
					}
					else
					{
						// The finished flag is set once onStart ends, even by throwing, so
						// UploadWorker.onData, which waits on this flag before it sends control
						// requests, goes on and ends a task whose file could not be prepared.
						try
						{
							task.onStart();
						}
						finally
						{
							task.finished = true;
						}
					}
				}
				catch (Exception e)
				{
				}
		}
	});

	/**
	 * Synchronized so two first callers cannot create two managers, which would start two
	 * readThreads.
	 */
	public static synchronized UploadManager getInstance()
	{
		if (instance == null)
			instance = new UploadManager();
		return instance;
	}

	private UploadManager()
	{
		if (this.taskQueue == null)
			this.taskQueue = new LinkedList();
		// Priority 1 is Thread.MIN_PRIORITY, so image preparation yields to the upload threads.
		this.readThread.setPriority(1);
		this.readThread.start();
	}

	public void addPicTask(PicUploadTask task)
	{
		synchronized (this.picTaskList)
		{
			this.picTaskList.add(task);
		}
	}

	public void addTask(FileUploadTask task)
	{
		synchronized (this.taskQueue)
		{
			this.taskQueue.addLast(task);
		}
		startWorkers();
	}

	public void addTasks(ArrayList<FileUploadTask> newTaskList)
	{
		synchronized (this.taskQueue)
		{
			Iterator it = newTaskList.iterator();
			while (it.hasNext())
				this.taskQueue.addLast((FileUploadTask)it.next());
		}
		startWorkers();
	}

	/**
	 * Only removes a task still waiting; a task a worker has already taken keeps running. Returns
	 * whether the task was found.
	 */
	public boolean removeTask(FileUploadTask task)
	{
		synchronized (this.taskQueue)
		{
			return this.taskQueue.remove(task);
		}
	}

	/**
	 * Returns null instead of throwing on an empty queue; workers treat null as no more work and
	 * stop.
	 */
	private FileUploadTask takeTask()
	{
		synchronized (this.taskQueue)
		{
			if (this.taskQueue.size() == 0)
				return null;

			return (FileUploadTask)this.taskQueue.removeFirst();
		}
	}

	/**
	 * At most two threads per call, and the loop also ends once runningCount reaches two or the
	 * index passes the queue size. Example: 5 queued and 1 running starts one worker, runningCount
	 * becomes 2 and the loop ends. The count is raised before start() so a worker that ends at
	 * once cannot take it below zero.
	 */
	private synchronized void startWorkers()
	{
		for (int i = 0; (i < this.taskQueue.size()) && (i < 2) && (this.runningCount.intValue() < 2); ++i)
		{
			Thread t = new Thread(new UploadManager.UploadWorker());
			t.setName("UploadTask-" + this.runningCount);
			this.runningCount = Integer.valueOf(this.runningCount.intValue() + 1);
			t.start();
		}
	}

	private void onWorkerStart(UploadManager.UploadWorker uploadWorker)
	{
	}

	private void onWorkerFinished(UploadManager.UploadWorker uploadWorker)
	{
		synchronized (this)
		{
			this.runningCount = Integer.valueOf(this.runningCount.intValue() - 1);
		}
	}

	private synchronized int getRunningCount()
	{
		return this.runningCount.intValue();
	}

	public void setContext(Context context)
	{
		this.context = context;
	}

	public Context getContext()
	{
		return this.context;
	}

	public void setHost(String host)
	{
		this.host = host;
	}

	/**
	 * The first value becomes the primary port and the second the fallback; a null array changes
	 * nothing.
	 */
	public void setPorts(int... ports)
	{
		if (ports == null)
			return;
		this.port = ports[0];
		if (ports.length > 1)
			this.fallbackPort = ports[1];
	}

	/**
	 * Looks the host up once per network type and caches the dotted string; each byte is masked
	 * with 0xFF so a byte of -64 prints as 192. When the lookup fails the host name itself is
	 * returned and nothing is cached, so the next call tries again.
	 */
	public String resolveHostIp()
	{
		int networktype = NetworkState.getInstance().getNetworkType();
		String str = this.ipCaches[networktype];
		if (str == null)
		{
			long cost = 0L;
			long l = System.currentTimeMillis();
			try
			{
				byte[] ips = InetAddress.getByName(this.host).getAddress();
				if (ips.length == 4)
				{
					StringBuffer sb = new StringBuffer();
					sb.append(ips[0] & 0xFF).append('.').append(ips[1] & 0xFF).append('.').append(ips[2] & 0xFF).append('.').append(ips[3] & 0xFF);
					str = sb.toString();
					this.ipCaches[networktype] = str;
				}
			}
			catch (UnknownHostException e)
			{
				str = this.host;
				e.printStackTrace();
			}
			cost = System.currentTimeMillis() - l;
		}
		return str;
	}

	public void setListener(UploadManager.UploadListener l)
	{
		this.listener = l;
	}

	/**
	 * One upload thread that keeps a single connection for consecutive tasks. state records the
	 * phase (0 before the first response, 1 after the control response, 2 while data is sent) and
	 * picks the recovery path in onError; the failure counters belong to the current task and are
	 * cleared when it ends.
	 */
	private class UploadWorker extends SocketUploader
	{
		private static final int STATE_PREPARE = 0;
		private static final int STATE_UPLOAD = 1;
		private static final int STATE_RETRY = 2;
		private static final int TIMEOUT_MS = 40000;
		private static final int RETRY_DELAY_MS = 5000;

		private FileUploadTask currentTask = null;
		private int state = 0;
		private int hostFailCount = 0;
		private int portFailCount = 0;
		private int errorCount = 0;
		private int retryStep = 0;
		private long startTime = 0L;
		private int networkType = 0;
		private boolean resendPending = false;

		/**
		 * Waits between connectivity checks in connectAndUpload, 110 seconds in all; retryStep
		 * indexes it.
		 */
		private final long[] RETRY_DELAYS_MS = { 5000L, 15000L, 30000L, 30000L, 30000L };

		public UploadWorker()
		{
			setPort(UploadManager.this.port);
			setMode(0);
		}

		@Override
		protected boolean canRun()
		{
			UploadManager.getInstance().onWorkerStart(this);
			this.currentTask = UploadManager.getInstance().takeTask();
			// Another worker may have taken the task this one was started for. run() then ends
			// without onFinish, so this worker's place in runningCount is given back here.
			if (this.currentTask == null)
				onFinish();
			return this.currentTask != null;
		}

		@Override
		protected void onBeforeConnect()
		{
			this.startTime = System.currentTimeMillis();
			setHost(UploadManager.this.host);
			// Short 5000 ms select timeout while connecting; onConnected raises it to 40000 ms for
			// transfers.
			setSelectTimeout(5000);
			setState(0);
		}

		@Override
		public void onConnected()
		{
			setSelectTimeout(40000);
			// Set by onData when data must go out on a fresh connection; the data requests are
			// then sent at once instead of restarting the control exchange.
			if (this.resendPending)
			{
				this.startTime = System.currentTimeMillis();
				this.portFailCount = 0;
				this.retryStep = 0;
				setState(2);
				prepareQueue(this.currentTask.buildDataRequests(), this.currentTask.getOffset(), this.currentTask.getTotalLength());
				return;
			}
			// With a live connection another worker may start if tasks are still queued;
			// onData(null) asks the task for its first step with no response yet.
			UploadManager.getInstance().startWorkers();
			onData(null);
		}

		@Override
		public void onData(byte[] data)
		{
			if (this.currentTask == null)
				return;
			// The result picks the next step: 0 accepts the control response and goes on to the
			// code after the switch, 1 sends data from getOffset(), 2 waits for more data, 3 ends
			// the task, 100 retries once on this connection, and any other value fails the task.
			switch (this.currentTask.handleResponse(data))
			{
			case 0:
				this.startTime = System.currentTimeMillis();
				this.networkType = NetworkState.getInstance().getNetworkType();
				this.hostFailCount = 0;
				setState(1);
				break;
			case 3:
				this.resendPending = false;
				closeChannels();
				return;
			case 1:
				// In mode 1 data goes out on a new connection: stop and resume reconnect, and
				// onConnected sends it because resendPending is true.
				if (getMode() == 1)
				{
					this.resendPending = true;
					stop();
					resume();
					return;
				}
				this.startTime = System.currentTimeMillis();
				this.resendPending = false;
				this.portFailCount = 0;
				this.retryStep = 0;
				setState(2);
				prepareQueue(this.currentTask.buildDataRequests(), this.currentTask.getOffset(), this.currentTask.getTotalLength());
				return;
			case 2:
				return;
			case 100:
				handleRetry(this.currentTask.getError(), false);
				return;
			default:
				failCurrentTask(this.currentTask.getError(), false);
				return;
			}
			// Only case 0 reaches this loop. It polls every 100 ms until finished is true; in this
			// file only readThread sets it, so a task never given to addPicTask keeps this worker
			// waiting here.
			while (!this.currentTask.finished)
			{
				try
				{
					Thread.sleep(100L);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			// For a PicUploadTask this returns early when readThread has already chosen an output
			// file.
			this.currentTask.onStart();
			prepareQueue(this.currentTask.buildControlRequests(), 0L, this.currentTask.getTotalLength());
		}

		@Override
		public void onError(UploadException e)
		{
			// Return code 4 is ignored entirely: no retry and no failure.
			if (4 == e.getRetCode())
				return;

			this.resendPending = false;
			switch (this.state)
			{
			case 0:
				retryWithFallback(e);
				return;
			case 1:
				retryOnNetworkError(e);
				return;
			}

			// In the sending phase codes 1, 3, 5 and 6 get one retry with a reconnect; every other
			// code fails the task and reconnects for the next one.
			switch (e.getRetCode())
			{
			case 1:
			case 3:
			case 5:
			case 6:
				handleRetry(e, true);
				return;
			case 2:
			case 4:
			}
			failCurrentTask(e, true);
		}

		/**
		 * Schedule: failures 1 and 3 wait 5 s and reconnect; failure 2 also swaps ports, so with
		 * port 80 and fallbackPort 8080 a socket on 80 moves to 8080 and one on 8080 back to 80;
		 * from the fourth failure connectAndUpload decides.
		 */
		private void retryWithFallback(UploadException e)
		{
			int i;
			this.hostFailCount += 1;
			switch (this.hostFailCount)
			{
			case 1:
			case 3:
				sleepQuietly(5000L);
				resume();
				return;
			case 2:
				sleepQuietly(5000L);
				i = getPort();
				int port = i == UploadManager.this.fallbackPort ? UploadManager.this.port : UploadManager.this.fallbackPort;
				setPort(port);
				resume();
				return;
			}

			switch (connectAndUpload())
			{
			case 1:
				this.portFailCount = 0;
				resume();
				return;
			case 0:
				// Puts the task back at the end of the queue so a running worker can take it.
				UploadManager.this.addTask(this.currentTask);
				break;
			case 2:
				failCurrentTask(e, true);
			}
		}

		/**
		 * Same pattern for network errors during the control exchange: the first failure waits 5
		 * s, the second also toggles mode between 0 and 1, the third onward goes to
		 * connectAndUpload.
		 */
		private void retryOnNetworkError(UploadException e)
		{
			this.portFailCount += 1;
			switch (this.portFailCount)
			{
			case 1:
				sleepQuietly(5000L);
				resume();
				return;
			case 2:
				sleepQuietly(5000L);
				int mode = getMode();
				setMode(mode == 0 ? 1 : 0);
				resume();
				return;
			}

			switch (connectAndUpload())
			{
			case 1:
				this.portFailCount = 0;
				resume();
				return;
			case 0:
				UploadManager.this.addTask(this.currentTask);
				break;
			case 2:
				failCurrentTask(e, true);
			}
		}

		// 0: hand the task back to the queue, 1: network is back, retry, 2: give up
		private int connectAndUpload()
		{
			// A connected network means the failure is not about connectivity, so the result is 2.
			// Offline with other workers running, the task goes back to the queue; offline alone,
			// the worker checks before each delay. retryStep is kept until a task ends, so a later
			// call continues the schedule instead of starting over.
			if (!NetworkState.getInstance().isConnected())
			{
				if (UploadManager.this.getRunningCount() > 1)
					return 0;
				while (this.retryStep < this.RETRY_DELAYS_MS.length)
				{
					if (NetworkState.getInstance().isConnected())
						return 1;
					sleepQuietly(this.RETRY_DELAYS_MS[this.retryStep]);
					this.retryStep += 1;
				}
				return 2;
			}
			return 2;
		}

		private void handleRetry(UploadException e, boolean needReconnect)
		{
			// errorCount is cleared only when a task ends, so the first retryable error of a task
			// retries and any second one fails it; needReconnect chooses a reconnect or re-asking
			// the task on the same connection.
			this.errorCount += 1;
			switch (this.errorCount)
			{
			case 1:
				if (needReconnect)
				{
					resume();
					return;
				}
				onData(null);
				return;
			}
			failCurrentTask(e, needReconnect);
		}

		/**
		 * Marks the task failed, reports it, clears all counters and the mode, then carries on
		 * with the next queued task on this worker, stopping it when none is left.
		 */
		private void failCurrentTask(UploadException e, boolean reconnect)
		{
			this.currentTask.fail(e);
			reportResult(e);
			this.errorCount = (this.retryStep = this.portFailCount = this.hostFailCount = 0);
			setMode(0);
			this.currentTask = UploadManager.getInstance().takeTask();
			if (this.currentTask == null)
			{
				stop();
				return;
			}
			if (reconnect)
			{
				resume();
				return;
			}
			onData(null);
		}

		/**
		 * Success path for result 3: reports with no error, so code 0, and goes on with the next
		 * task on the open connection.
		 */
		private void closeChannels()
		{
			reportResult(null);
			this.errorCount = (this.retryStep = this.portFailCount = this.hostFailCount = 0);
			this.currentTask = UploadManager.getInstance().takeTask();
			if (this.currentTask == null)
			{
				stop();
				return;
			}
			onData(null);
		}

		private void setState(int state)
		{
			this.state = state;
		}

		/**
		 * After giving back this worker's place, the last worker to end with an empty queue
		 * triggers onAllCompleted through readBody.
		 */
		@Override
		protected void onFinish()
		{
			UploadManager.getInstance().onWorkerFinished(this);
			if ((UploadManager.this.taskQueue.size() == 0) && (UploadManager.this.getRunningCount() == 0))
				readBody();
		}

		/**
		 * Reports only when the network type equals the one stored when the control response was
		 * accepted, so a result spanning a network change is dropped. Success gives code 0 and no
		 * message; failure gives the exception's return code and stack trace, timed from startTime
		 * to now.
		 */
		private void reportResult(UploadException e)
		{
			if (UploadManager.this.listener != null)
			{
				int code = 0;
				String msg = null;
				if (e != null)
				{
					code = e.getRetCode();
					msg = Log.getStackTraceString(e);
				}
				int netType = NetworkState.getInstance().getNetworkType();
				if (this.networkType == netType)
				{
					long size = this.currentTask.getTotalLength();
					BatchReporter.ReportEntry stat = new BatchReporter.ReportEntry(netType, code, size, this.startTime, System.currentTimeMillis(), msg);
					UploadManager.this.listener.onResult(stat);
				}
			}
		}

		private void readBody()
		{
			if (UploadManager.this.listener != null)
				UploadManager.this.listener.onAllCompleted();
		}
	}

	public static abstract interface UploadListener
	{
		public abstract void onResult(UploadStat stat);

		public abstract void onAllCompleted();
	}
}
