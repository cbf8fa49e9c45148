/*
 * Holds one hall row: its label, an icon code whose negative values mark special rows, and a flag
 * for the search row. The defaults are an empty label, code 0 and not a search row.
 */
package com.galletro.app;

public class ContentItem {

	private String from = "";
	private int from_icon = 0;  // -1 提示或搜索条目, -2 本地服务器, -3 未购买游戏
	private boolean enterGame = false;  // 搜索游戏条目

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public int getFrom_icon() {
		return from_icon;
	}

	public void setFrom_icon(int from_icon) {
		this.from_icon = from_icon;
	}

	public boolean isEnterGame() {
		return enterGame;
	}

	public void setEnterGame(boolean enterGame) {
		this.enterGame = enterGame;
	}
}
