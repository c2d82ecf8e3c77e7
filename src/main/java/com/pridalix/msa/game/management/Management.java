package com.pridalix.msa.game.management;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.I18NBundle;

import java.sql.Connection;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Provides globally available services
 */
public class Management {

	private DatabaseConnectionProvider db;
	private Device device;
	private Connection dbConn;
	private DatabaseHelper dbHelper;
	private TextInput textInput;
	PersistentLog plog = new PersistentLog.DummyPlog();
	private WebHelper webHelper;
	private static Management instance;
	private I18NBundle texts;
	private ExecutorService executor;
	private AdHandler adHandler;
	private Billing billing = new Billing();
	private Sounds sounds;
	
	/**
	 * Creates the global Management object
	 * @param db DatabaseConnectionProvider for the database connection that is used by the app
	 */
	public static void create(DatabaseConnectionProvider db, Device device)
	{
		instance = new Management(db, device, null);
	}
	
	/**
	 * Creates the global Management object
	 * @param db DatabaseConnectionProvider for the database connection that is used by the app
	 */
	public static void create(DatabaseConnectionProvider db, Device device, TextInput input)
	{
		instance = new Management(db, device, input);
	}
	
	public static Management getInstance()
	{
		return instance;
	}
	
	private Management(DatabaseConnectionProvider db, Device device, TextInput input) {
		this.db = db;
		this.device = device;
		
		this.textInput = input==null?new DefaultTextInput():input;

		sounds = new Sounds();

	}
	
	public Sounds getSounds() {
		return sounds;
	}
	
	void disposeTexts() {
		this.texts = null;
	}
	
	public I18NBundle getTexts() {
		if (this.texts==null) {
			FileHandle baseFileHandle = Gdx.files.internal("i18n/Texts");
			Locale locale = new Locale(getDatabaseHelper().getLanguage());
			texts = I18NBundle.createBundle(baseFileHandle,locale);
		}
		return texts;
	}
	
	/**
	 * Gets the <code>TextInput</code> for the platform
	 */
	public TextInput getTextInput() {
		return textInput;
	}
	
	/**
	 * Gets the database connection, creating it on first use
	 * @return the database connection
	 */
	public Connection getDatabaseConnection()
	{
		if (dbConn==null)
			dbConn = db.createConnection();
		return dbConn;
	}
	
	/**
	 * Gets a <code>DatabaseHelper</code>
	 */
	public DatabaseHelper getDatabaseHelper() {
		if (dbHelper == null) {
			dbHelper = new DatabaseHelper(getDatabaseConnection());
		}
		return dbHelper;
	}
	
	/**
	 * Gets the PersistentLog
	 * @return the PersistentLog
	 */
	public PersistentLog getPLog() {
		return plog;
	}
	
	public void setPlog(PersistentLog plog) {
		this.plog = plog;
	}
	
	/**
	 * Gets a WebHelper 
	 * @return a WebHelper
	 */
	public WebHelper getWebHelper() {
		if (webHelper==null) {
			webHelper = new WebHelper();
		}
		return webHelper;
	}
	
	/**
	 * Gets the Device object 
	 * @return the device on which this app is running
	 */
	public Device getDeviceIdentity() {
		return device;
	}

	/**
	 * Gets an executor that executes tasks asynchronously in a queue. Use to start background tasks.
	 * @return Executor to execute tasks asynchronously
	 */
	public ExecutorService getAsyncExecutor() {
		if (executor == null) {
			// Name the threads so that they can be debugged
			executor = Executors.newFixedThreadPool(1, new ThreadFactory() {

				@Override
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r, "AsynchExecutor-Thread");
					thread.setDaemon(true);
					return thread;
				}
			});
		}
		return executor;
	}

	/**
	 * Initializes with an <code>AdHandler</code> for a platform
	 */
	public void setAdControl(AdHandler adHandler) {
		this.adHandler = adHandler;
	}

	/**
	 * Gets the <code>AdHandler</code> for the platform or null if no AdHandler exists
	 */
	public AdHandler getAdHandler() {
		return adHandler;
	}
	
	/**
	 * Gets a value indicating whether an <code>AdHandler</code> exists
	 */
	public boolean hasAdHandler()
	{
		return adHandler!=null;
	}

	/**
	 * Initializes with a <code>Billing</code> for a platform
	 */
	public void setBilling(Billing billing) {
		this.billing = billing;
	}

	public Billing getBilling() {
		return billing;
	}



}
