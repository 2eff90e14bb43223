package com.quametro.pisaen.wechat;

public final class R {
	private R() {
		/* cannot be instantiated */
	}
}
