/*
 * Builds the options screen: four checkboxes bound to the stored Login, a button that opens
 * ControlMenu, a language selector filled from the i18n/languages file, a log-send button when the
 * log supports sending, and a HelpWidget. Any checkbox change writes all four flags back to the
 * shared login object and saves it. Picking a language saves its code and replaces this screen
 * with a newly built OptionsMenu.
 */
package com.pridalix.msa.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pridalix.msa.MsaGame;
import com.pridalix.msa.game.Login;
import com.pridalix.msa.game.management.Management;
import com.pridalix.msa.utils.Utils;

public class OptionsMenu extends BaseMenu {
	/**
	 * Read once when the menu is created; the checkbox listener changes this same object and saves
	 * it back.
	 */
	private Login login = Management.getInstance().getDatabaseHelper().getLogin();
	private SelectBox<String> lang;

	public OptionsMenu(final MsaGame game) {
		super(game, false);
	}

	@Override
	protected void initialize(final Table table, final float w, final float h, final float xcm, final float ycm,
			final float cm) {
		super.initialize(table, w, h, xcm, ycm, cm);

		Table ctable = new Table(getSkin());
		table.add(ctable);
		// Translucent yellow panel with 20% alpha behind the option rows.
		ctable.setBackground(Utils.getInstance().getBackground(new Color(1, 1, 0, 0.2f)));
		ctable.pad(xcm / 4f);

		ctable.add(Management.getInstance().getTexts().get("vibrate")).left().space(cm / 4f).spaceRight(xcm / 2f);
		CheckBox vibrate = new CheckBox("", getSkin());
		ctable.add(vibrate).space(cm / 4f).row();
		ctable.add(Management.getInstance().getTexts().get("sound")).left().space(cm / 4f).spaceRight(xcm / 2f);
		CheckBox sound = new CheckBox("", getSkin());
		ctable.add(sound).space(cm / 4f).row();
		ctable.add(Management.getInstance().getTexts().get("invertpitch")).left().space(cm / 4f).spaceRight(xcm / 2f);
		CheckBox pitch = new CheckBox("", getSkin());
		ctable.add(pitch).space(cm / 4f).row();
		ctable.add(Management.getInstance().getTexts().get("invertroll")).left().space(cm / 4f).spaceRight(xcm / 2f);
		CheckBox roll = new CheckBox("", getSkin());
		ctable.add(roll).space(cm / 4f).row();
		ctable.add(Management.getInstance().getTexts().get("control")).left().spaceRight(xcm / 2f).spaceTop(ycm / 4f)
				.spaceBottom(ycm / 4f);
		TextButton config = new TextButton(Management.getInstance().getTexts().get("config"), getSkin());
		ctable.add(config).prefWidth(w / 2f).spaceTop(ycm / 4f).spaceBottom(ycm / 4f).row();
		config.addListener(new ClickListener() {
			@Override
			public void clicked(final InputEvent event, final float x, final float y) {
				game.setScreen(new ControlMenu(game));
			}
		});

		ctable.add(Management.getInstance().getTexts().get("language")).left().spaceRight(xcm / 2f).spaceTop(ycm / 4f)
				.spaceBottom(ycm / 4f);
		lang = new SelectBox<String>(getSkin());
		ctable.add(lang).prefWidth(w / 2f).spaceTop(ycm / 4f).spaceBottom(ycm / 4f).row();

		if (Management.getInstance().getPLog().supportsSend()) {
			ctable.add("Logs").left().spaceRight(xcm / 2f).spaceTop(ycm / 4f).spaceBottom(ycm / 4f);
			TextButton sendlog = new TextButton("Send", getSkin());
			ctable.add(sendlog).prefWidth(w / 2f).spaceTop(ycm / 4f).spaceBottom(ycm / 4f).row();
			sendlog.addListener(new ClickListener() {
				@Override
				public void clicked(final InputEvent event, final float x, final float y) {
					Management.getInstance().getPLog().send(5 * 60 * 1000);
				}
			});
		}

		// An empty cell is kept so the help widget can be swapped for a new one later.
		Cell<HelpWidget> helpCell = table.add();
		helpCell.setActor(new HelpWidget(getSkin(), login)).expandX().fillX().pad(cm / 8f);

		pitch.getImageCell().fill().prefWidth(ycm / 4f).prefHeight(xcm / 4f);
		roll.getImageCell().fill().prefWidth(ycm / 4f).prefHeight(xcm / 4f);
		vibrate.getImageCell().fill().prefWidth(ycm / 4f).prefHeight(xcm / 4f);
		sound.getImageCell().fill().prefWidth(ycm / 4f).prefHeight(xcm / 4f);

		// The boxes are filled from the login before any listener is attached, so setting them
		// here does not trigger a save.
		pitch.setChecked(login.isSwitchPitch());
		roll.setChecked(login.isSwitchRoll());
		vibrate.setChecked(login.isVibrate());
		sound.setChecked(login.isSound());

		ChangeListener cl = new ChangeListener() {
			boolean shown = true;

			@Override
			public void changed(ChangeEvent event, final Actor actor) {
				if (!shown && (login.isSwitchPitch() != pitch.isChecked() || login.isSwitchRoll() != roll.isChecked())) {
					helpCell.setActor(new HelpWidget(getSkin(), login)).expandX().fillX().pad(cm / 8f);
					shown = true;
				}
				// All four flags are written on every change, so one listener can serve every box.
				login.setSwitchPitch(pitch.isChecked());
				login.setSwitchRoll(roll.isChecked());
				login.setVibrate(vibrate.isChecked());
				login.setSound(sound.isChecked());
				Management.getInstance().getDatabaseHelper().setLogin(login);
			}
		};
		pitch.addListener(cl);
		roll.addListener(cl);
		vibrate.addListener(cl);
		sound.addListener(cl);

		// each line: language code, tab, display name
		final String[] languageLines = Gdx.files.internal("i18n/languages").readString().split("\n");
		final String[] codes = new String[languageLines.length];
		for (int i = 0; i < languageLines.length; ++i) {
			// The code is the text before the first tab, e.g. "de\tDeutsch" gives "de"; a line
			// without a tab makes substring(0, -1) throw.
			codes[i] = languageLines[i].substring(0, languageLines[i].indexOf('\t'));
		}
		// Stays 0, the first language, if the stored language matches no code; the match ignores
		// case.
		int select = 0;
		String clang = Management.getInstance().getDatabaseHelper().getLanguage();

		for (int i = 0; i < languageLines.length; ++i) {
			// The lines are replaced in place by their display names, so an entry and its code
			// share the same index in both arrays.
			languageLines[i] = languageLines[i].substring(languageLines[i].indexOf('\t') + 1);
			if (codes[i].equalsIgnoreCase(clang)) {
				select = i;
			}
		}

		lang.setItems(languageLines);
		// The saved language is selected before the listener is attached, so this does not start a
		// reload.
		lang.setSelectedIndex(select);
		lang.addListener(new EventListener() {
			@Override
			public boolean handle(Event event) {
				boolean handled = true;
				// Only change events are handled; every other event returns false and is left for
				// other listeners.
				if (event instanceof ChangeListener.ChangeEvent) {
					Management.getInstance().getDatabaseHelper().setLanguage(codes[lang.getSelectedIndex()]);
					// After the new code is saved, a freshly built OptionsMenu replaces this one,
					// so its labels are created again.
					game.setScreen(new OptionsMenu(game));
					game.popScreens(1);
				} else {
					handled = false;
				}
				return handled;
			}
		});
	}

	@Override
	protected void updateContent() {
	}
}
