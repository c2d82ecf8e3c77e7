/*
 * Shows the control help screen: it reads the stored login once when constructed and, after the
 * base layout, adds a HelpWidget that fills the table's width and draws the controls for that
 * login.
 */
package com.pridalix.msa.menu;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.pridalix.msa.MsaGame;
import com.pridalix.msa.game.Login;
import com.pridalix.msa.game.management.Management;

public class HelpMenu extends BaseMenu {

	private Login login;

	public HelpMenu(MsaGame g) {
		super(g, false);
		login = Management.getInstance().getDatabaseHelper().getLogin();
	}

	@Override
	protected void initialize(Table table, float w, float h, float xcm, float ycm, float cm) {
		super.initialize(table, w, h, xcm, ycm, cm);

		HelpWidget help = new HelpWidget(getSkin(), login);
		table.add(help).expandX().fillX().pad(cm / 8);
		help.showHelp();
	}

	@Override
	protected void updateContent() {
	}
}
