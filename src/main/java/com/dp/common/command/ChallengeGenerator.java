/*
 * Returns a fresh 8-byte random challenge from one shared SecureRandom on each call.
 */
package com.dp.common.command;

import java.security.SecureRandom;

/**
 * 连接验证的随机挑战数据，长度与命令 1F 28 45 08 00 中的 8 一致
 */
public final class ChallengeGenerator {
	private static final SecureRandom random = new SecureRandom();

	public static byte[] generate() {
		byte[] challenge = new byte[8];
		random.nextBytes(challenge);
		return challenge;
	}
}
