package com.cyvalix.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteStatement;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

import com.cyvalix.db.TodoStore;

public class SyncClient {

	private Context context;
	private SharedPreferences prefs;
	private int userId = 0;

	public SyncClient(Context context) {
		this.context = context;
		database = new TodoStore( context);
		prefs = PreferenceManager.getDefaultSharedPreferences( context);
		userId = prefs.getInt( "userId", userId);
	}

	private TodoStore database;

	/**
	 * Returns 1 only when the reply parses, has rtime, and has rvalue 1, after saving uId as
	 * userId; bad JSON, a missing key or any other rvalue gives 0.
	 */
	public int parseLoginResponse(String result) {
		int ret = 1;
		try {

			JSONObject jobj = new JSONObject( result);

			long rtime = jobj.getLong( "rtime");
			final int rvalue = jobj.getInt( "rvalue");
			if (rvalue == 1) {
				final int uId = jobj.getInt( "uId");
				prefs.edit().putInt( "userId", uId).commit();
				return ret;
			}
		} catch (Exception e) {
			// malformed response
		}
		return 0;

	}

	public int sendRequest(String request, int requestType) {
		int ret = 0;
		// Lifts StrictMode limits for the calling thread, so the blocking HTTP call below is not
		// flagged on a thread that forbids network access.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy( policy);

		final String syncUrl = System.getProperty( "weekplan.sync.url", "https://sync.example/mobileAjax");
		Log.v( "weekplan", "Request" + request);
		HttpURLConnection urlConnection;
		try {

			// create connection
			URL urlToRequest = new URL( syncUrl);
			urlConnection = (HttpURLConnection) urlToRequest.openConnection();
			urlConnection.setReadTimeout( 10000);
			urlConnection.setConnectTimeout( 15000);
			urlConnection.setRequestMethod( "POST");
			urlConnection.setRequestProperty( "Content-Type", "application/json");
			urlConnection.setRequestProperty( "Accept", "application/json");
			// Encoding once makes Content-Length a byte count, not a character count; e.g. "é" is
			// one char but two UTF-8 bytes.
			byte[] body = request.getBytes( "UTF-8");
			urlConnection.setRequestProperty( "Content-Length", Integer.toString( body.length));
			urlConnection.setRequestProperty( "Content-Language", "en-US");
			urlConnection.setUseCaches( false);
			urlConnection.setDoInput( true);
			urlConnection.setDoOutput( true);

			// Send request
			DataOutputStream wr = new DataOutputStream( urlConnection.getOutputStream());
			wr.write( body);
			wr.flush();
			wr.close();

			// Get Response
			InputStream is = urlConnection.getInputStream();
			BufferedReader rd = new BufferedReader( new InputStreamReader( is));
			StringBuffer response = new StringBuffer();
			String line;
			// Each line break becomes a carriage return, which JSON parsing treats as whitespace.
			while ((line = rd.readLine()) != null) {
				response.append( line);
				response.append( '\r');
			}
			rd.close();
			final String result = response.toString();
			// getInputStream already throws IOException for status 400 and above, so the code is
			// read after the body; another status such as 201 skips parsing and returns 0.
			final int resCode = urlConnection.getResponseCode();
			Log.v( "weekplan", "ResCode:" + resCode);
			Log.v( "weekplan", "Ressult:" + response.toString());

			if (resCode == HttpURLConnection.HTTP_OK) {
				// A type outside 1 to 4 matches no case and returns 0.
				switch (requestType) {
					case 1: // login
						ret = parseLoginResponse( result);
						break;
					case 2: // sync
						ret = parseSyncResponse( result);
						break;
					case 3: // subscription sync
						ret = parseSubscribedSyncResponse( result);
						break;
					case 4: // purchase
						ret = parsePurchaseResponse( result);
						break;

				}
			}
		} catch (IOException e) {
			// Timeouts (15 s connect, 10 s read) and error statuses end here, returning 0.
			Log.v( "weekplan", "Request");
		}
		return ret;
	}

	/**
	 * With rvalue 1 and hasdata 1 it upserts each row, keyed by its created value, then saves
	 * lastmodified as last_sync and returns 1. Any other rvalue, a missing key or a failed row
	 * write returns 0 and leaves last_sync unchanged.
	 */
	public int parseSyncResponse(String result) {
		int ret = 1;
		int hasdata = 0;
		try {

			JSONObject jobj = new JSONObject( result);

			long rtime = jobj.getLong( "rtime");
			final int rvalue = jobj.getInt( "rvalue");
			final long lastmodified = jobj.getLong( "lastmodified");
			if (rvalue == 1) {
				hasdata = jobj.getInt( "hasdata");
				if (hasdata == 1) {
					JSONArray arr = jobj.getJSONArray( "data");
					final int len = arr.length();
					if (len > 0) {
						try {
							database.open();
							database.beginTransaction();
							SQLiteStatement insert = database.compileSql( TodoStore.insertSql);
							SQLiteStatement update = database.compileSql( TodoStore.softDeleteSql);
							for (int i = 0; i < len; i++) {

								JSONObject rowData = arr.getJSONObject( i);
								long localId = rowData.getInt( "local_id");
								int id = rowData.getInt( "id");
								String date = rowData.getString( "date");
								String desc = rowData.getString( "description");
								int set = rowData.getInt( "time_set");
								// Untimed rows get 23:59:00, and every time is cut to five
								// characters, e.g. "08:30:15" becomes "08:30"; a shorter time
								// throws and rolls back the batch.
								String time = "23:59:00";
								if (set == 1) {
									time = rowData.getString( "time");
								}

								int active = rowData.getInt( "active");
								int deleted = rowData.getInt( "deleted");
								long created = rowData.getLong( "created");
								long modified = rowData.getLong( "modified");
								// An existing created value is rewritten through softDeleteSql,
								// bound with the reply's lastmodified rather than the row's
								// modified; otherwise the row is inserted with the server id.
								if (database.hasCreated( created)) {
									update.bindString( 1, date);
									update.bindString( 2, desc);
									update.bindLong( 3, set);
									update.bindString( 4, time.substring( 0, 5));
									update.bindLong( 5, lastmodified);
									update.bindLong( 6, deleted);
									update.bindLong( 7, active);
									update.bindLong( 8, created);
									update.execute();
								} else {
									insert.bindLong( 1, id);
									insert.bindString( 2, date);
									insert.bindString( 3, desc);
									insert.bindLong( 4, set);
									insert.bindString( 5, time.substring( 0, 5));
									insert.bindLong( 6, created);
									insert.bindLong( 7, modified);
									insert.bindLong( 8, deleted);
									insert.bindLong( 9, active);
									insert.execute();
								}
							}
							// Success is marked only after every row is written, so endTransaction
							// in finally commits all rows or, if one threw, none.
							database.markTransactionSuccessful();
						} catch (Exception e) {
							// rolled back: last_sync stays, so these rows are fetched again
							Log.d( "weekplan", e.getMessage());
							return 0;
						} finally {
							database.endTransaction();
							database.close();

						}
					}

				}
				// Also reached for hasdata 0 or an empty array, so last_sync advances even when
				// nothing was written.
				prefs.edit().putLong( "last_sync", lastmodified).commit();
				return ret;
			}
		} catch (Exception e) {
			// malformed response
		}
		return 0;

	}

	/**
	 * With rvalue 1 it saves uId and weekFirstDay first, then, if is_subscribed is true, inserts
	 * the non-deleted rows and advances last_sync. Unlike parseSyncResponse, it returns 1 for any
	 * other rvalue, for an unsubscribed user and for a failed row write, and 0 when reading the
	 * top-level reply throws.
	 */
	public int parseSubscribedSyncResponse(String result) {
		int ret = 1;
		int hasdata = 0;
		try {

			JSONObject jobj = new JSONObject( result);

			long rtime = jobj.getLong( "rtime");
			final int rvalue = jobj.getInt( "rvalue");
			final long lastmodified = jobj.getLong( "lastmodified");
			if (rvalue == 1) {
				final int uId = jobj.getInt( "uId");
				prefs.edit().putInt( "userId", uId).commit();
				final int weekFirstDay = jobj.getInt( "weekFirstDay");
				prefs.edit().putInt( "firstDayOfWeek", weekFirstDay).commit();

				hasdata = jobj.getInt( "hasdata");
				boolean subscribed = prefs.getBoolean( "is_subscribed", false);
				if (subscribed) {
					if (hasdata == 1) {
						JSONArray arr = jobj.getJSONArray( "data");
						final int len = arr.length();
						if (len > 0) {
							try {
								database.open();
								database.beginTransaction();
								SQLiteStatement insert = database.compileSql( TodoStore.insertSql);
								for (int i = 0; i < len; i++) {

									JSONObject rowData = arr.getJSONObject( i);
									int deleted = rowData.getInt( "deleted");
									// Deleted rows are skipped; every other row is inserted with
									// no check for an existing created value.
									if (deleted != 1) {
										long localId = rowData.getInt( "local_id");
										int id = rowData.getInt( "id");
										String date = rowData.getString( "date");
										String desc = rowData.getString( "description");
										int set = rowData.getInt( "time_set");
										String time = "23:59:00";
										if (set == 1) {
											time = rowData.getString( "time");
										}

										long created = rowData.getLong( "created");
										long modified = rowData.getLong( "modified");
										int active = rowData.getInt( "active");

										insert.bindLong( 1, id);
										insert.bindString( 2, date);
										insert.bindString( 3, desc);
										insert.bindLong( 4, set);
										insert.bindString( 5, time.substring( 0, 5));
										insert.bindLong( 6, created);
										insert.bindLong( 7, modified);
										insert.bindLong( 8, deleted);
										insert.bindLong( 9, active);
										insert.execute();
									}
								}
								database.markTransactionSuccessful();
							} catch (Exception e) {
								// rolled back: last_sync stays, so these rows are fetched again
								return ret;
							} finally {
								database.endTransaction();
								database.close();

							}
						}

					}
					// last_sync moves to lastmodified only for a subscribed user; otherwise it
					// stays as it was.
					prefs.edit().putLong( "last_sync", lastmodified).commit();
				}
			}
		} catch (Exception e) {
			ret = 0;
		}
		return ret;

	}

	/**
	 * Returns 1 and sets is_purchase_updated when rvalue is 1; any other value or an unparsable
	 * reply returns 0 and leaves the flag untouched.
	 */
	public int parsePurchaseResponse(String result) {
		int ret = 1;
		try {

			JSONObject jobj = new JSONObject( result);

			final long rtime = jobj.getLong( "rtime");
			final int rvalue = jobj.getInt( "rvalue");
			if (rvalue == 1) {

				prefs.edit().putBoolean( "is_purchase_updated", true).commit();
				return ret;
			}
		} catch (Exception e) {
			// malformed response
		}
		return 0;

	}
}
