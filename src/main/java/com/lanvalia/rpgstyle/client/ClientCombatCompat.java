/*
 * Cancels pending attack and use input on the client, only while f_91074_ is set. Each key is
 * released and its queued clicks consumed by looping until m_90859_ returns false. When the
 * bettercombat mod is loaded, its cancelUpswing is called by reflection.
 */
package com.lanvalia.rpgstyle.client;

import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraftforge.fml.ModList;

public final class ClientCombatCompat {
	private static boolean betterCombatApiResolved;
	private static Method betterCombatCancelUpswing;

	private ClientCombatCompat() {}

	public static void suppressAttackAndUse(Minecraft minecraft) {
		if (minecraft.f_91074_ == null) {
			return;
		}
		suppressAttack(minecraft);
		// Applies to f_92095_ the same release-and-drain used for the attack key, then calls
		// m_5810_ and resets f_20911_ and f_20913_.
		minecraft.f_91066_.f_92095_.m_7249_(false);
		while (minecraft.f_91066_.f_92095_.m_90859_()) {
		}
		minecraft.f_91074_.m_5810_();
		minecraft.f_91074_.f_20911_ = false;
		minecraft.f_91074_.f_20913_ = 0;
	}

	public static void suppressAttack(Minecraft minecraft) {
		if (minecraft.f_91074_ == null) {
			return;
		}
		minecraft.f_91066_.f_92096_.m_7249_(false);
		// drain any queued clicks
		while (minecraft.f_91066_.f_92096_.m_90859_()) {
		}
		cancelBetterCombatUpswing(minecraft);
	}

	private static void cancelBetterCombatUpswing(Minecraft minecraft) {
		if (!ModList.get().isLoaded("bettercombat")) {
			return;
		}
		// The flag is set before the lookup, so a failed lookup is never retried and the method
		// stays null. An invocation failure also nulls it, which ends later attempts.
		if (!betterCombatApiResolved) {
			betterCombatApiResolved = true;
			try {
				Class<?> clientApi = Class.forName("net.bettercombat.api.MinecraftClient_BetterCombat");
				if (clientApi.isInstance(minecraft)) {
					betterCombatCancelUpswing = clientApi.getMethod("cancelUpswing");
				}
			} catch (ReflectiveOperationException ignored) {
				return;
			}
		}
		if (betterCombatCancelUpswing == null) {
			return;
		}
		try {
			betterCombatCancelUpswing.invoke(minecraft);
		} catch (ReflectiveOperationException ignored) {
			betterCombatCancelUpswing = null;
		}
	}

}
