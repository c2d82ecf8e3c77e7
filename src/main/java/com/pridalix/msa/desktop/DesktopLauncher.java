/*
 * Starts the game on the desktop: main puts the game from createGame into an LWJGL3 window of 1280
 * by 720. createGame first registers the global Management and gives it a log, then creates the
 * game. Management gets a SQLite connection provider on the given file, a device whose id lives
 * beside it, and a Swing text input. Text dialogs run on the Swing event thread, and their result
 * is posted back to the libGDX thread.
 */
package com.pridalix.msa.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.pridalix.msa.MsaGame;
import com.pridalix.msa.game.management.DatabaseConnectionProvider;
import com.pridalix.msa.game.management.Device;
import com.pridalix.msa.game.management.Management;
import com.pridalix.msa.game.management.PersistentLog;
import com.pridalix.msa.game.management.TextInput;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.UUID;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Starts the game in a desktop window. The database file is the setting msa.db (default
 * ~/.msa/data.sqlite); the device id is kept beside it.
 */
public class DesktopLauncher {

	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("MSA");
		config.setWindowedMode(1280, 720);
		// With msa.db unset and user.home "/home/a", the file is "/home/a/.msa/data.sqlite".
		new Lwjgl3Application(createGame(new File(System.getProperty("msa.db",
				System.getProperty("user.home") + "/.msa/data.sqlite"))), config);
	}

	/**
	 * Creates the global Management for the desktop and the game
	 * @param dbFile the database file, created on first use
	 */
	public static MsaGame createGame(final File dbFile) {
		// getAbsoluteFile gives a bare name such as "data.sqlite" a parent folder; otherwise
		// getParentFile would be null. mkdirs lets SQLite create the file there.
		dbFile.getAbsoluteFile().getParentFile().mkdirs();
		Management.create(new DatabaseConnectionProvider() {
			@Override
			public Connection createConnection() {
				try {
					// Each call opens a new connection. On failure the error is logged and the
					// caller gets null.
					return DriverManager.getConnection("jdbc:sqlite:" + dbFile.getPath());
				} catch (SQLException e) {
					Gdx.app.error("MSA", "Could not create database connection!", e);
					return null;
				}
			}
		}, new DesktopDevice(new File(dbFile.getPath() + ".id")), new DesktopTextInput());
		Management.getInstance().setPlog(new PersistentLog.SysoPlog());
		return MsaGame.createInstance();
	}

	/**
	 * The desktop computer: its id is made once and kept in a file
	 */
	static class DesktopDevice implements Device {
		private final File idFile;

		DesktopDevice(File idFile) {
			this.idFile = idFile;
		}

		@Override
		public void exit() {
			Gdx.app.exit();
		}

		@Override
		public String getId() {
			try {
				// The first call stores a random UUID, and later calls read the same one back.
				// trim drops surrounding whitespace. I/O errors become unchecked.
				if (!idFile.exists())
					Files.write(idFile.toPath(), UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
				return new String(Files.readAllBytes(idFile.toPath()), StandardCharsets.UTF_8).trim();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		public boolean supportsGcm() {
			// The desktop has no GCM, so getGcm returns only "".
			return false;
		}

		@Override
		public String getGcm() {
			return "";
		}
	}

	/**
	 * Text input through a Swing dialog; the listener is called on the render thread
	 */
	static class DesktopTextInput implements TextInput {
		@Override
		public void getInput(final Input.TextInputListener listener, final TextType type, final String text) {
			// The modal dialog blocks, so it runs on the Swing thread rather than the render
			// thread.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					JTextField field = new JTextField(text, 20);
					if (type == TextType.Numeric) {
						((AbstractDocument) field.getDocument()).setDocumentFilter(new DocumentFilter() {
							@Override
							public void replace(FilterBypass fb, int offset, int length, String s, AttributeSet attrs)
									throws BadLocationException {
								// Typed or pasted text keeps only its digits, so "12a3" inserts
								// "123". A null string is passed on unchanged.
								super.replace(fb, offset, length, s == null ? null : s.replaceAll("[^0-9]", ""), attrs);
							}
						});
					}
					// Cancel and closing the dialog both give ok false.
					final boolean ok = JOptionPane.showConfirmDialog(null, field, "MSA", JOptionPane.OK_CANCEL_OPTION,
							JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION;
					final String input = field.getText();
					// postRunnable makes the listener run on the libGDX thread.
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							if (ok)
								listener.input(input);
							else
								listener.canceled();
						}
					});
				}
			});
		}
	}
}
