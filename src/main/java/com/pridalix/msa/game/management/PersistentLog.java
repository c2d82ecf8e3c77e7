package com.pridalix.msa.game.management;

import com.pridalix.msa.MsaGame;

/**
 * Provides means for persistent logging
 *
 */
public interface PersistentLog {

	/**
	 * Sends the data of the log
	 * @param duration the session duration
	 */
	void send(long duration);

	/**
	 * Logs a message
	 * @param tag a tag for the message
	 * @param method the method for the message
	 * @param para the message
	 */
	void log(String tag, String method, String para);
	
	boolean supportsSend();
	
	/**
	 * Dummy PersistentLog that discards any logging
	 */
	public static class DummyPlog implements PersistentLog {

		@Override
		public void send(long duration) {
		}

		@Override
		public void log(String tag, String method, String para) {
		}

		@Override
		public boolean supportsSend() {
			return false;
		}
		
	}
	
	/**
	 * Logs messages to the console
	 *
	 */
	public static class SysoPlog implements PersistentLog {

		@Override
		public void send(long duration) {
		}

		@Override
		public void log(String tag, String method, String para) {
			StringBuilder sb = new StringBuilder();
			sb.append(para).append(" ").append(MsaGame.getInstance().uuid);
			// Append the calling methods from the stack trace, skipping this method
			try {
				throw new Exception();
			} catch (Exception e) {
				StackTraceElement[] trace = e.getStackTrace();
				for (int i = 1; i < trace.length; i++) {
					StackTraceElement el = trace[i];
					if (el.getClassName().startsWith("com.pridalix.msa")) {
						sb.append(" ").append(el.getClassName()).append(".").append(el.getMethodName())
							.append(" (").append(el.getFileName()).append(":").append(el.getLineNumber()).append(")");
					} else
						break;
				}
				System.out.println(System.currentTimeMillis()+" "+tag+" "+method+" "+sb.toString());
			}
		}

		@Override
		public boolean supportsSend() {
			return false;
		}
		
	}

	/**
	 * Represents a log entry
	 *
	 */
	public static class Entry {
		public String tag;
		public String para;
		public String method;
		public long timestamp;
	}
	
}
