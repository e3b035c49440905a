package com.melraro.base.application;

import java.util.Locale;

/**
 * Kind of conversation a message belongs to: a chat between two users, or a built-in entry
 * (customer service and the other system accounts).
 */
public enum ChatType {
	CHAT, CUSTOMER;

	public String getValue() {
		return name().toLowerCase(Locale.ROOT);
	}
}
