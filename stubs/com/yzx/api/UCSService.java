package com.yzx.api;

import com.yzx.service.ConnectionControllerService;

/** Stand-in for the VoIP SDK's connection to its cloud: connected while its service runs. */
public class UCSService {
	public static boolean isConnected() {
		return ConnectionControllerService.getInstance() != null;
	}
}
