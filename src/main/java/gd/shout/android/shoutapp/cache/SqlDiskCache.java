package gd.shout.android.shoutapp.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import gd.shout.android.shoutapp.ShoutApplication;
import gd.shout.android.shoutapp.api.CompletionListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * <strong>Overview:</strong> A key/value store on disk: one SQLite database per cache, whose
 * values are Java-serialised objects. A new database version drops the stored values.
 *
 * Reads and writes run one after another on the cache's own thread, in the order they were made;
 * get answers on another thread, never the caller's.
 *
 * @param <T> Type of the stored values; must be Serializable.
 */
public class SqlDiskCache<T> {
	final static String tag = "shout.cache.SqlDiskCache";
	private static final String TABLE = "cache";

	private final SQLiteOpenHelper helper;
	private final ExecutorService dbExecutor = Executors.newSingleThreadExecutor();
	private final ExecutorService callbackExecutor = Executors.newCachedThreadPool();

	/**
	 * @param dbName Name of the database file
	 * @param version Version of the stored data; a higher one empties the cache
	 */
	public SqlDiskCache(String dbName, int version) {
		helper = new SQLiteOpenHelper(ShoutApplication.context(), dbName, null, version) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (key TEXT PRIMARY KEY, value BLOB)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				db.execSQL("DROP TABLE IF EXISTS " + TABLE);
				onCreate(db);
			}
		};
	}

	/**
	 * Loads the value stored under a key.
	 * @param callback Called with the value, or null when there is none
	 */
	public void get(final String key, final CompletionListener<T> callback) {
		dbExecutor.execute(new Runnable() {
			@Override
			public void run() {
				T value = null;
				Cursor cursor = null;
				try {
					cursor = helper.getReadableDatabase().rawQuery(
							"SELECT value FROM " + TABLE + " WHERE key = ?", new String[]{key});
					if (cursor.moveToFirst()) {
						value = deserialize(cursor.getBlob(0));
					}
				} catch (Exception e) {
					Log.e(tag, "get " + key + " failed", e);
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}

				final T result = value;
				callbackExecutor.execute(new Runnable() {
					@Override
					public void run() {
						callback.complete(result);
					}
				});
			}
		});
	}

	/**
	 * Stores a value under a key, replacing any earlier one.
	 */
	public void put(final String key, final T value) {
		dbExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					ObjectOutputStream out = new ObjectOutputStream(bytes);
					out.writeObject(value);
					out.close();

					ContentValues row = new ContentValues();
					row.put("key", key);
					row.put("value", bytes.toByteArray());
					helper.getWritableDatabase().insertWithOnConflict(TABLE, null, row, SQLiteDatabase.CONFLICT_REPLACE);
				} catch (Exception e) {
					Log.e(tag, "put " + key + " failed", e);
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	private T deserialize(byte[] data) throws IOException, ClassNotFoundException {
		ObjectInputStream in = new AppObjectInputStream(new ByteArrayInputStream(data));
		try {
			return (T) in.readObject();
		} finally {
			in.close();
		}
	}

	/**
	 * Resolves classes with the app's class loader.
	 */
	private static class AppObjectInputStream extends ObjectInputStream {
		AppObjectInputStream(InputStream in) throws IOException {
			super(in);
		}

		@Override
		protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
			try {
				return Class.forName(desc.getName(), false, SqlDiskCache.class.getClassLoader());
			} catch (ClassNotFoundException e) {
				return super.resolveClass(desc);
			}
		}
	}
}
