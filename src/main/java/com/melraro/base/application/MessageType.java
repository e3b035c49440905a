package com.melraro.base.application;

import java.util.Locale;

/**
 * Content type of a message (SocketContent.m_type); the SYSTEM_* values mark the built-in entries.
 */
public enum MessageType {
	TEXT, PICTURE, AUDIO, VIDEO, SYSTEM_NEWS, SYSTEM_REDIRECT_SEARCH, SYSTEM_SEARCH_DOCTOR,
	SYSTEM_INVITE, SYSTEM_COMMUNITY, SYSTEM_CUSTOMER;

	public String getValue() {
		return name().toLowerCase(Locale.ROOT);
	}
}
