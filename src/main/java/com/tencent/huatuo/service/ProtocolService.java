/*
 * Builds network protocol requests through ProtocolFactory, attaches the caller's listener and
 * hands each request to ProtocolExecutor, returning its execution token; results arrive through
 * the listener.
 */
package com.tencent.huatuo.service;

import com.tencent.huatuo.protocol.ProtocolBase;
import com.tencent.huatuo.protocol.ProtocolExecutor;
import com.tencent.huatuo.protocol.ProtocolFactory;
import com.tencent.huatuo.protocol.ShareProtocol;
import com.tencent.huatuo.protocol.VerProtocol;
import com.tencent.huatuo.storage.RoutineStorage;

public final class ProtocolService {
	private static final ProtocolService sInstance = new ProtocolService();

	private ProtocolService() {
	}

	public static ProtocolService getInstance() {
		return sInstance;
	}

	public ProtocolExecutor.ExecuteToken getShareUrl(
			String routineId,
			ProtocolBase.ProtocolListener<ShareProtocol.ShareProtocolResult> listener) {
		// The saved result text for this routine becomes the share request's parameter, and it is
		// null when no stored row matches the id.
		String routineResultText = RoutineStorage.getInstance().get(routineId);
		ShareProtocol protocol = (ShareProtocol) ProtocolFactory.create(ProtocolFactory.PROTOCOL_SHARE);
		protocol.setRequestParam(routineResultText);
		protocol.setListener(listener);
		return ProtocolExecutor.getInstance().start(protocol);
	}


	public ProtocolExecutor.ExecuteToken getLatestVer(
			ProtocolBase.ProtocolListener<VerProtocol.VerProtocolResult> listener) {
		// No request parameter is set here; the version request starts with only the listener
		// attached.
		VerProtocol verProtocol = (VerProtocol) ProtocolFactory.create(ProtocolFactory.PROTOCOL_VER);
		verProtocol.setListener(listener);
		return ProtocolExecutor.getInstance().start(verProtocol);
	}

}
