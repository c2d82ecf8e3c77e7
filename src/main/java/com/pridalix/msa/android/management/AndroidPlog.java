/*
 * Implements PersistentLog by storing log lines in the app database and uploading the latest ones
 * on request. log appends the game's uuid and the chain of app-package stack frames that led to
 * the call, then stores the record with the current time. send fetches entries, prefixes the login
 * name when one exists, formats one line per entry, gzips the text into memory and POSTs it, then
 * shows the response status through the game's message display.
 */
package com.pridalix.msa.android.management;

import android.content.Context;
import android.util.Log;

import com.pridalix.msa.MsaGame;
import com.pridalix.msa.game.Login;
import com.pridalix.msa.game.management.Management;
import com.pridalix.msa.game.management.PersistentLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class AndroidPlog implements PersistentLog {

	private Context ctx;

	public AndroidPlog(Context ctx) {
		this.ctx = ctx;
	}

	@Override
	public void log(String tag, String method, String para) {

		StringBuilder sb = new StringBuilder();
		sb.append(para).append(" ").append(MsaGame.getInstance().uuid);

		// Append the calling frames of the app's own classes
		try {
			// Throwing and catching here only serves to capture the current call stack.
			throw new Exception();
		} catch (Exception e) {
			StackTraceElement[] traces = e.getStackTrace();
			// Starts at 1 to skip log itself and stops at the first frame outside
			// com.pridalix.msa; frames [log, Foo.bar, Baz.qux, android.X] record Foo.bar and
			// Baz.qux.
			for (int i = 1; i < traces.length; i++) {
				if (!traces[i].getClassName().startsWith("com.pridalix.msa")) break;
				sb.append(" ").append(traces[i].getClassName()).append(".").append(traces[i].getMethodName()).append(" ").append("(").append(traces[i].getFileName()).append(":").append(traces[i].getLineNumber()).append(")");
			}
		}

		Management.getInstance().getDatabaseHelper().putPlog(System.currentTimeMillis(), tag, method, sb.toString());
	}

	@Override
	public boolean supportsSend() {
		return true;
	}

	@Override
	public void send(long duration) {
		// Requests entries from the database helper with a limit argument of 200.
		List<Entry> e = Management.getInstance().getDatabaseHelper().getPlog(200);

		StringBuilder sb = new StringBuilder();
		Login login = Management.getInstance().getDatabaseHelper().getLogin();
		if (login != null) sb.append(login.getName()).append("\n\n");
		for (Entry en : e) {
			// Each line is the timestamp as year-month-day hour:minute:second.millis, then tag,
			// method and para separated by spaces.
			sb.append(String.format(
				"%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL %2$s %3$s %4$s\n",
				en.timestamp,
				en.tag,
				en.method,
				en.para
			));
		}

		MsaGame.getInstance().showMessage("Sending log to server (" + sb.length() + " bytes)");

		// The system property msa.log, when set, replaces the default upload URL.
		String fileUrl = System.getProperty("msa.log", "https://logs.example/plog.php");

		try {
			HttpClient httpclient = new DefaultHttpClient();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			GZIPOutputStream gos = new GZIPOutputStream(baos);
			gos.write(sb.toString().getBytes());
			// Closing the gzip stream writes its trailer, so baos holds complete compressed data
			// only after this call.
			gos.close();
			InputStream data = new ByteArrayInputStream(baos.toByteArray());
			HttpPost httppost = new HttpPost(fileUrl);
			// A length of -1 tells the entity its content length is unknown.
			InputStreamEntity reqEntity = new InputStreamEntity(data, -1);
			reqEntity.setContentType("binary/octet-stream");
			reqEntity.setChunked(false);
			httppost.setEntity(reqEntity);

			HttpResponse response = httpclient.execute(httppost);

			String server = response.getStatusLine().getStatusCode() + "";
			httpclient.getConnectionManager().shutdown();
			// Any status other than 200 is shown as its numeric code.
			if (server.equals("200")) server = "Ok";

			MsaGame.getInstance().showMessage("Server: " + server);
		} catch (Exception e1) {
			// Compression or network failures are only logged; the user sees no server message.
			Log.e("PLOG", "Cannot contact server!", e1);
		}
	}

}
