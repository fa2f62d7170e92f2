/*
 * Schedules native analysis of recorded GPS data on a background HandlerThread and publishes the
 * resulting stats. init must run first: it builds the native TrackTool, points it at the input,
 * output and resort directories, and starts the handler thread. startTrackTool throttles runs to
 * one per RUN_PERIOD unless the data is final, and copies the GPS file (and optionally the
 * accelerometer file) into the input directory. startTrackToolProcessing then queues a message
 * whose handler extracts bundled resort files if needed and runs doTrackTool. Copying input and
 * processing both lock on trackTool, so they never overlap.
 */
package com.sytevel.trtool;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.dorrevex.android.common.AppConfig;
import com.sytevel.common.providers.TrToolProvider;
import com.sytevel.core.util.Compress;
import com.sytevel.core.util.ExLog;
import com.sytevel.core.util.SDCardController;
import com.sytevel.core.wear.ByteConverter;
import com.sytevel.models.TrToolStatsEvent;
import com.sytevel.models.wear.TrToolStatCollection;
import com.sytevel.trace.lib.User;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SnowTrToolProvider extends TrToolProvider {
	private final static String TAG = "TRTOOLSNOW:";

    /**
     * Message codes for the handler; handleMessage drops any message whose what is below
     * DO_TRTOOL.
     */
    private static int DO_TRTOOL = 11, DO_TRTOOL_FINAL = 12;
	/**
	 * WAIT_NEXT_RUN is a sentinel for nextRunMillis that makes startTrackTool skip every run;
	 * RUN_PERIOD is five minutes in milliseconds.
	 */
	private static long WAIT_NEXT_RUN = -1, RUN_PERIOD = 1000 * 60 * 5;

	/**
	 * Earliest wall-clock time a non-final run may start; each accepted start, each finished
	 * analysis and each pause push it forward.
	 */
	private long nextRunMillis;
	private boolean resortsInited = false;
	private boolean isDebug = false, useAcc = false, useTrtool = true;

	private volatile Looper mServiceLooper;
    private volatile ServiceHandler mServiceHandler;

    private File inputDir;

    private Context context;
	private TrackTool trackTool;

	@Override
	public void init(Context context) {
        super.init(context);
        isDebug = AppConfig.isDebug();
		this.context = context;

		log("Initiliaze TrTool library");

		trackTool = new TrackTool();

		String path = SDCardController.getTrtoolInputDirectoryPath(context);
		inputDir = new File(path);
		trackTool.addSourcePath(path);
        trackTool.setOutputDir(SDCardController.getTrtoolOutputDirectoryPath(context));
        trackTool.setResortsDir(SDCardController.getResortsDirectoryPath(context));

		HandlerThread thread = new HandlerThread(TAG);
		thread.start();

		// Get the HandlerThread's Looper and use it for our Handler 
		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);

		// The first non-final run is allowed only one full period after init.
		nextRunMillis  = System.currentTimeMillis() + RUN_PERIOD;
	}

	private void ensureResorts() {
		log("Ensure having resorts json files");

		// Resorts are extracted only when the bundled version line differs from the extracted one;
		// unzip failures are only logged.
		if (!getInternalResortsVersion().equals(getExternalResortsVersion())) {
			try {
				InputStream is = context.getAssets().open("resorts.zip");
				Compress.unzip(is, new File(SDCardController.getResortsDirectoryPath(context)));
			} catch (Exception e) {
				log("Exception while unzipping resorts " + e.toString()); 
			}
		}

		// Set even when extraction failed, so later messages do not retry it.
		resortsInited = true;
		log("done with resorts json files");
	}

	/**
	 * Reads the first line of the bundled version asset; any failure falls through to the fallback
	 * return, and the stream is closed in finally.
	 */
	private String getInternalResortsVersion() {
		InputStream is = null;
		try {
			is = context.getAssets().open("resorts.ver");
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));

			String ver = reader.readLine();

			return ver;

		} catch(Exception ex) {
		} finally {
			try {
				if (is != null)
					is.close();
			} catch(IOException e){
			}
		}

		return ""; 
	}

	/**
	 * Reads the version line of the extracted resorts; returns "--" when the file is absent or
	 * cannot be read.
	 */
	private String getExternalResortsVersion() {
		InputStream is = null;

		try {
			File dir = new File(SDCardController.getResortsDirectoryPath(context));
			File f = new File(dir, "resorts.ver");

			if (!f.exists())
				return "--";

			is = new FileInputStream(f);
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));

			String ver = reader.readLine();

			return ver;

		} catch(Exception ex) {
		} finally {
			try {
				if (is != null)
					is.close();
			} catch(IOException e){
			}
		}

		return "--"; 
	}

	private void startProcessing() {
	}

	private void finishProcessing() {
	}

	/**
	 * Tries a multi-run pass first and, only if it fails, a single-run pass. The collection is
	 * persisted only on success, but it is posted on the EventBus either way. The deadline is then
	 * reset, so the next non-final run waits a full period after completion.
	 */
	private void doTrackTool(boolean isFinalData) {
		TrToolStatCollection col = new TrToolStatCollection();
		col.isFinalData = isFinalData;

		trackTool.setSingleRunMode(false);
		log("Analyzing gps data: multi-run pass mode");

		if (doProcessTrack()) {
			col.success = true;
			col.singleRunMode = false;
			col.hasRuns = trackTool.fillResults(col.dataMap);
		} else {
			log("Analyzing gps data: single-run pass mode");
			trackTool.setSingleRunMode(true);
			col.singleRunMode = true;
			if (doProcessTrack()) {
				col.hasRuns = trackTool.fillResults(col.dataMap);
				col.success = true;
			}
		}

		log("Analyzing gps data: done, sending result stats: " + col.dataMap.size());

        //adjust calories by user's weight
        if (col.dataMap.containsKey("calories")) {
            double calories = col.dataMap.get("calories").doubleValue();
            AppConfig cfg = AppConfig.getInstance(context);
            User user = cfg.getApi().currentUser();
            if (user != null)
                calories *= user.getWeight();
            else
                calories *= 72500.0;
            col.dataMap.put("calories", calories);
        }

		try {
			if (col.success)
				AppConfig.getApiInstance().setStringSettingForKey("DashboardActivity_statCol",
                    ByteConverter.getString(col, TrToolStatCollection.class));
		} catch (Exception ex) {
			ExLog.logEx("Can't write trtool to settings", ex);
		}

		EventBus.getDefault().post(new TrToolStatsEvent(col));

		nextRunMillis  = System.currentTimeMillis() + RUN_PERIOD;
	}

	private boolean doProcessTrack() {
		// Holds the trackTool lock so processing cannot run while startTrackTool replaces the
		// input files; the time is logged even if processTrack throws.
		synchronized (trackTool) {
			long start = System.currentTimeMillis();
			try {
				return trackTool.processTrack();
			} finally {
				long time = System.currentTimeMillis() - start;
				log("Trtool call time(ms): " + time);
			}
		}
	}

	private final class ServiceHandler extends Handler {

		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			boolean isFinalData = false;
			try {
				if (!resortsInited)
					ensureResorts();

				// Resorts are ensured before this check. Any what at or above DO_TRTOOL other than
				// DO_TRTOOL_FINAL runs as a non-final pass.
				if (msg == null || msg.what < DO_TRTOOL) {
					log("msg to trtool is not good");
					return;
				}

				if (msg.what == DO_TRTOOL_FINAL) {
					isFinalData = true;
				}

				doTrackTool(isFinalData);

			} catch (Exception ex) {
				// Exceptions are printed rather than rethrown, so the looper thread keeps serving
				// later messages.
				ex.printStackTrace();
			} finally {
				finishProcessing();
			}
		}
	}

	@Override
	public boolean startTrackTool(String gpsFilePath, String accFilePath, boolean isFinalData) {
		long now = System.currentTimeMillis();

		if (!useTrtool) {
			log("Trtool is disabled, do nothing.");
			return false;
		}

		// If init ran at time t, a non-final call at t plus two minutes logs 180000 and returns
		// false; the same call with isFinalData proceeds.
		if (nextRunMillis == WAIT_NEXT_RUN || (now < nextRunMillis && !isFinalData)) {  
			log("Start to analyze gps data: SKIPPED, too early: " + (nextRunMillis - now));
			return false; 
		}

		// The deadline moves before copying, so a failed copy or a null path still blocks
		// non-final runs for a full period.
		nextRunMillis = now + RUN_PERIOD;

		log("Start to analyze gps data: Copy files first...");

		if (gpsFilePath != null) {
			File f = new File(inputDir, "datafile.gps");
			File accF = new File(inputDir, "datafile.acc");

			synchronized (trackTool) {
				try {
					// Both old inputs are deleted first, so a stale accelerometer file is not left
					// behind when none is copied this time.
					f.delete();
					accF.delete();

					SDCardController.copyFile(gpsFilePath, f.getAbsolutePath(), false);

					if (accFilePath != null && useAcc) {
						SDCardController.copyFile(accFilePath, accF.getAbsolutePath(), false);
						log("Start to analyze gps data: acc file copied, size=" + accF.length());
					}
				} catch (Exception ex) {
					ExLog.logEx("TRTOOLSNOW:Error preparing data for trtool", ex);
					return false;
				}
			}

			log("Start to analyze gps data: gps file copied, size=" + f.length());
		} else {
			return false;
		}

		return true;
	}

	@Override
	public void startTrackToolProcessing(boolean isFinalData) {
		startProcessing();
		// Returns at once; the work runs on the handler thread created in init.
		mServiceHandler.sendEmptyMessage(isFinalData ? DO_TRTOOL_FINAL : DO_TRTOOL);
	}

	@Override
	public void setPausedTime(long pausedTime) {
		// Extends the deadline by the paused duration, so paused time does not count toward the
		// period.
		nextRunMillis += pausedTime;
	}

	@Override
	public void setUseAcc(boolean useAcc) {
		super.setUseAcc(useAcc);
		this.useAcc = useAcc;
	}

	@Override
	public void setUseTrtool(boolean useTrtool) {
		this.useTrtool = useTrtool;

		try {
			// The setting is persisted; a failure is only logged, and the in-memory flag has
			// already changed.
			AppConfig.getInstance(context).getApi().setBoolSettingsForKey("use_trtool", useTrtool);
		} catch (Exception ex) {
			log("Exc setting trtool to " + useTrtool + ": " + ex);
		}
	}

	@Override
	public boolean isUseTrtool() {
		return useTrtool;
	}

	private void log(String msg) {
		ExLog.log.info(TAG + msg);
	}
}
