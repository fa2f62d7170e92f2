/*
 * Java facade over a native track-analysis library. The static block loads both native libraries,
 * each instance calls native init on construction, and only native code touches cppObj.
 */
package com.sytevel.trtool;

import java.util.Map;

public class TrackTool {
	static {
		System.loadLibrary("trtool");
		System.loadLibrary("trtooljni");
	}

	private long cppObj;

	public TrackTool()
	{
		init();
	}

	public native void init();
	public native void dispose();
	public native void setOutputDir(String path);
	public native void addSourcePath(String path);
	public native void setResortsDir(String path);
	public native boolean processTrack();
	public native void setSingleRunMode(boolean singleRunMode);
	public native boolean fillResults(Map<String, Double> result);
	public native String getErrorMessage();
}
