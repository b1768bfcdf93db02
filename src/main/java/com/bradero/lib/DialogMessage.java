package com.bradero.lib;

// The title and message of a dialog that showMessageBox hands to the handler.
public class DialogMessage {
	public final String title;
	public final String message;

	public DialogMessage(String title, String message) {
		this.title = title;
		this.message = message;
	}
}
