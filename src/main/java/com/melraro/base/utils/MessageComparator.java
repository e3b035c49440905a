package com.melraro.base.utils;

import com.melraro.base.model.socket.SocketContent;

import java.util.Comparator;
import java.util.Set;

/**
 * Orders conversations: peers in the sort set first, then the newest created_time first; entries
 * without a time come after dated ones.
 */
public class MessageComparator implements Comparator<SocketContent> {

	private final Set<String> sortSet;

	public MessageComparator(Set<String> sortSet) {
		this.sortSet = sortSet;
	}

	@Override
	public int compare(SocketContent a, SocketContent b) {
		int result = Boolean.compare(isSorted(b), isSorted(a));
		if (result != 0) {
			return result;
		}
		String ta = a.getCreated_time(), tb = b.getCreated_time();
		boolean ea = ta == null || ta.isEmpty(), eb = tb == null || tb.isEmpty();
		if (ea || eb) {
			return Boolean.compare(ea, eb);
		}
		// "yyyy-MM-dd HH:mm:ss" texts compare in time order.
		return tb.compareTo(ta);
	}

	private boolean isSorted(SocketContent message) {
		if (sortSet == null) {
			return false;
		}
		return message.getPeer_uid() != null && sortSet.contains(message.getPeer_uid());
	}
}
