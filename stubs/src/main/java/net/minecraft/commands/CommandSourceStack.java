// Stand-in for Minecraft 1.20.1's CommandSourceStack: who runs a command (a player, or the console
// when there is none) and where its feedback goes; feedback is kept as text for the host to read.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final ServerPlayer player;
    private final int permissionLevel;
    private final List<String> successMessages = new ArrayList<>();
    private final List<String> failureMessages = new ArrayList<>();

    public CommandSourceStack(ServerPlayer player, int permissionLevel) {
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    // hasPermission
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    // getPlayerOrException
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    // getPlayer: null for the console.
    public ServerPlayer m_230896_() {
        return player;
    }

    // sendSuccess; there are no other operators to broadcast to, so the flag changes nothing.
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
        successMessages.add(message.get().getString());
    }

    // sendFailure
    public void m_81352_(Component message) {
        failureMessages.add(message.getString());
    }

    public List<String> getSuccessMessages() {
        return successMessages;
    }

    public List<String> getFailureMessages() {
        return failureMessages;
    }
}
