package com.calvolia.nativepermissions;

public final class R {
	private R() {}		
}
